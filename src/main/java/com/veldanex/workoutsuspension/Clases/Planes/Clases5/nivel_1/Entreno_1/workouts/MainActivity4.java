/*
 * Runs one timed exercise step of a workout plan. It shows the exercise title, an animated GIF
 * read from the app assets and a 35-second countdown with a text readout and progress bar. When
 * the countdown ends it can whistle and speak, then moves on to Pause_5. Every timer callback
 * reads the shared isPaused and isCanceled flags. The pause, info, share and close controls only
 * set isPaused, and the running timer cancels itself on its next tick. Resuming builds a new timer
 * from timeRemaining. The left and right arrows jump to Pause_4 or Pause_5 and finish this screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    /**
     * Created near the end of onCreate. The click handlers that speak can only fire after onCreate
     * returns, so by then it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish. Setting it does not stop the timer at once; the timer
     * calls cancel() on itself at the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left, either by an arrow or by the exit button in the
     * close dialog. The continuar handler is the only place that clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each unpaused tick. Continuar starts its replacement timer
     * from this value, so a resume continues from the last tick seen rather than from the full
     * duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * In seconds. It is also the divisor used to turn the remaining milliseconds into a progress
     * value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,
            ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID =
            "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases5Nivel1Entreno1(MainActivity4.this);
            }
        });

        // Exercise title and description come from string resources. The GIF name and video id are
        // passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // Spoken after the "pausa" text whenever the flow moves forward, either through the right
        // arrow or when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);
        TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored. The GIF view stays empty and
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local final copies, captured by the info listener below, which hands them to
        // DetailActivityClases as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejercEquip = (ImageView) findViewById(R.id.ejer4);
        ejercEquip.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening the detail screen. The user has to press
                // continuar on return to resume it.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity4.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so timeRemaining starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        timeRemaining = duration * 1000;
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the screen is paused. Without this check, a tap while the
                // timer is running would replace it and restart speech for no reason.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer before the field is overwritten, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remainder. For example, pausing at 20400 ms gives a
                // new 20400 ms timer whose first readout is 20400 / 1000 = 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a 0–100 range for a 35 s duration. The
                            // divisor is 35 * 10 = 350, so 35000 ms gives 100 and 17500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so speech is on unless it has been
                // switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF is stopped here. The timer keeps running until its next tick sees
                // isPaused and cancels itself, and timeRemaining keeps the value from the last
                // tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // pause the timer
                isPaused = true;
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that a tick or a late onFinish that arrives before
                // finish() completes cannot also start Pause_5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The two strings are joined with no separator, so any spacing must already be
                    // in the resources.
                    ttsManager.initQueue((text) + next);
                }
                // Moves back to Pause_4. Zero transition animations make the switch instant, and
                // finish() removes this screen from the back stack.
                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue((text) + next);
                }
                Intent f = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself. Pausing here keeps the
                // countdown from running out while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first timer starts straight away with the full duration. Later timers come only from
        // continuar, using timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if isPaused is set. The
        // countdown itself is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the exit confirmation and
        // pauses, just like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that was neither paused nor canceled. It zeroes the bar, plays
     * the whistle if "pito" is on (default true), announces the next exercise and goes to Pause_5,
     * the same target as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue((text) + next);



        }
        Intent i = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        MainActivity4.this.finish();

    }

    /**
     * A confirmation dialog that is built, wired and shown entirely in its constructor. It reaches
     * outer-class state through the flags and the activity methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it without touching isPaused, so the countdown stays
            // stopped until continuar is pressed.
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button next = (Button) dialog2.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // stop the timer
                    isCanceled = true;
                    dialog2.dismiss();
                    // Finishes this activity and those below it in the same task, then starts
                    // Clase5Nivel1Entreno1 as a new entry.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class);
                    startActivity(intent);
                }
            });
            // Only dismisses the dialog. Leaving the dialog this way does not resume the timer;
            // that still needs continuar.
            next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        }
    }

    /**
     * Forwards the lifecycle to the ad view. The null check covers calls made before the banner
     * field is assigned in onCreate.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks do not touch the views or start Pause_5 after this
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
