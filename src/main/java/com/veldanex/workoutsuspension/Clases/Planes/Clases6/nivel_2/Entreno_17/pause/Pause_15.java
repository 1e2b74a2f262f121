/*
 * Shows a 40-second rest screen that counts down to the next exercise. It displays that exercise's
 * name and GIF, and a timer that ticks every 100 ms updates a seconds label and a progress bar.
 * When the countdown ends it plays a whistle and speaks the exercise name, each according to its
 * preference. It then opens MainActivity15 and clears this task's affinity stack. Every control
 * that halts the countdown (pause, info, share, close, Back, the arrows) only sets isPaused or
 * isCanceled, and the timer cancels itself at its next tick. The continue icon builds a new timer
 * from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.Clase6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.DialogInfoClases6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous timers and the inner dialog class read and write this activity's fields directly,
 * so all of them share one set of pause state.
 */
public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Default preferences. Key "pito" turns the whistle on or off and "voz" turns speech on or
     * off, and each is treated as on when it has never been set.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Held in seconds. Timers multiply it by 1000 to get milliseconds, and the progress math
     * divides by duration * 10 to scale the bar.
     */
    private int duration;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit button of the close dialog. Unlike isPaused, it is
     * cleared again only by the continue icon.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0, and the continue
     * icon restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * ejercicio0Name is spoken by the left arrow. ejercicioName is the title shown here and is
     * spoken on finish and by the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //////////////////////////////////////////////////////////////////////////////////

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. Closing the dialog does not resume
                // it; only the continue icon does.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno17 dialogInfo = new DialogInfoClases6Nivel2Entreno17(Pause_15.this);
            }
        });

        // z89 and z55 are the same keys used by rows nine and ten of the info dialog.
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        //////////////////////////////////////////////////////////////////////////////////

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        //////////////////////////////////////////////////////////////////////////////////

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //////////////////////////////////////////////////////////////////////////////////

        TextView nameExercise = (TextView) findViewById(R.id.titulo);
        nameExercise.setText(ejercicioName);

        //////////////////////////////////////////////////////////////////////////////////

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the view stays empty. onStart also calls startAnimation, so
        // the animation is started again once the activity becomes visible.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //////////////////////////////////////////////////////////////////////////////////

        ImageView end = (ImageView) findViewById(R.id.ejer10);
        // The tenth marker gets the exercise icon. SRC_IN replaces the icon's colors with the red
        // tint while keeping its shape.
        end.setImageResource(R.drawable.ic_ejercicios);
        end.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //////////////////////////////////////////////////////////////////////////////////

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //////////////////////////////////////////////////////////////////////////////////

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout exerciseInfo = (LinearLayout) findViewById(R.id.info);
        exerciseInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that view.
        setUpBottomBanner();

        //////////////////////////////////////////////////////////////////////////////////

        TextView pauseDescription = (TextView) findViewById(R.id.textPausa);
        pauseDescription.setText(R.string.preparate);

        //////////////////////////////////////////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration of 40 seconds, matching the "40" labels shown in the info dialog.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //////////////////////////////////////////////////////////////////////////////////

        ttsManager = new TTSManager();
        // Speech is set up before the timer and the handlers below, which can queue text to it.
        ttsManager.init(this);

        //////////////////////////////////////////////////////////////////////////////////

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The label uses integer division, so 39950 ms shows "39". The progress value
                    // is ms / 400, so 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int u = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(u);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here; pause, the arrows and leaving the routine only
                    // set the flags.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);

                //////////////////////////////////////////////////////////////////////////////////

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //////////////////////////////////////////////////////////////////////////////////

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused in the same handler that opens the dialog means the timer stops
                // at its next tick, whatever the user then chooses.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers the app's store link as plain text through a system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused, which keeps a tap while it
                // runs from starting a second timer next to the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled explicitly because it may not yet have reached a tick
                // where it cancels itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but the progress still divides
                // by the full duration * 10, so the bar resumes at the same point. For example,
                // 18000 ms left gives 18000 / 400 = 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int u = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(u);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);

                        //////////////////////////////////////////////////////////////////////////////////

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag. The timer drops out on its next tick,
                // and timeRemaining keeps the last running value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer);
                }
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        ImageView left01 = (ImageView) findViewById(R.id.left);
        left01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and its onFinish can't
                // open MainActivity15 after this jump. Only finish() is used here, so the
                // activities below stay in place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                //////////////////////////////////////////////////////////////////////////////////

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////

        ImageView right01 = (ImageView) findViewById(R.id.right);
        right01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity15. It speaks
                // the same name that onFinish would, and like the left arrow it sets both flags to
                // stop the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                //////////////////////////////////////////////////////////////////////////////////

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the activity becomes visible, including right after onCreate.
        gifImageView.startAnimation();
    }

    //////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden. The countdown is not stopped here.
        gifImageView.stopAnimation();
    }

    //////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Without a call to super, Back never leaves directly. It pauses and asks through the
        // close dialog instead.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //////////////////////////////////////////////////////////////////////////////////

    private void setUpBottomBanner() {
        // The AdRequest marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events do not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        // Forwards resume to the banner. The null check covers calls that happen before the banner
        // is assigned.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        // Forwards pause to the banner. The countdown keeps running while the activity is paused.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops an active timer from firing onFinish and starting MainActivity15
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {
        /**
         * Declared as an inner class so its buttons can set the activity's isCanceled flag and
         * call finish() and startActivity. Creating an instance shows the dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // No title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or the close icon only dismisses the dialog and leaves isPaused set, so the
            // countdown stays halted.
            dialog.setCancelable(true);
            // And clear the white background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so any timer still running can't advance
                    // to the next exercise. The routine's screen, Clase6Nivel2Entreno17, is then
                    // opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                }
            });

            // Continuing here only closes the dialog. The countdown stays paused until the
            // continue icon is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
