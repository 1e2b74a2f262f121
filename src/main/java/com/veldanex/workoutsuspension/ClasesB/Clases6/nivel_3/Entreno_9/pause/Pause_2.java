/*
 * Shows a rest countdown before the next exercise in this routine. It plays that exercise's GIF
 * from the app assets, counts 50 seconds down on a text view and a progress bar, and when the
 * count ends it whistles and speaks the exercise name if the preferences allow. It then opens
 * MainActivity2 and closes this task's activities. The click handlers and the timers share two
 * flags, isPaused and isCanceled. Setting either flag makes the next tick cancel the running
 * timer. timeRemaining keeps the last ticked value, so the continue button can build a new timer
 * that resumes from that point.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen in the step sequence. The left arrow leads to MainActivity1 and the right arrow or
 * the countdown's end leads to MainActivity2.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Step markers in the shared layout. Only ejer11 to ejer15 are looked up, and each of them is
     * hidden.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer10, ejer9, ejer8;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close, back and both arrows, and cleared only by continue. While
     * it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog, so that a timer tick which is
     * still pending cannot update the views or navigate.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is used to set the timer length and to scale the progress
     * bar on each tick.
     */
    private int duration;
    /**
     * Last millisUntilFinished that a tick saw while the timer was running. It starts at 0 and is
     * the length that continue gives the replacement timer.
     */
    private long timeRemaining = 0;

    /**
     * Next exercise's texts and asset names. ejercicio0Name belongs to the step the left arrow
     * returns to.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets the pause flag. The timer then
                // cancels itself on its next tick, so the user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // Hides the markers from ejer11 to ejer15, so the step row shows fewer entries for this
        // routine.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and the image stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Marks this screen's place in the step row by tinting the ejer2 icon red. SRC_IN keeps
        // the icon's shape and replaces its colours.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        // Final copies are taken because the anonymous listener below can capture only effectively
        // final locals. They become the extras read by DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        //AdMob Bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 50 seconds. Every timer calculation below derives from this value.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The speech engine is created before the timer starts, so onFinish and the buttons can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50000 ms. The int product is widened to long only after it is multiplied.
        long time = duration * 1000;
        // The timer ticks every 100 ms. Because of that, a paused state is noticed within about a
        // tenth of a second.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated. For example, 49999 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int dur = duration * 10;
                    // Maps the remaining time onto a 0 to 100 scale. dur = 50 × 10 = 500, so
                    // 50000/500 = 100 at the start, 25000/500 = 50 halfway and 400/500 = 0 near
                    // the end.
                    int val = (int) (millisUntilFinished / dur);
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly. The first tick after the flag is
                    // set cancels it, and the timeRemaining from the previous tick is kept.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a finish that arrives after a pause or an exit would still
                // whistle and move on to MainActivity2.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);

                // Moves to the next workout screen with no transition animation. finishAffinity
                // then closes this activity and the activities below it in the same task, so back
                // does not return here.
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //// BOTONES

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the exit confirmation and pauses. Dismissing the dialog without leaving
                // keeps the pause until continue is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way, then offers the store link through
                // the system chooser as plain text.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"	));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the screen is paused. Otherwise a second timer would run
                // alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick. For example, pausing at 23400 ms makes a new 23400
                // ms timer, and the progress keeps the same 500 ms divisor.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be scheduled if no tick has run since the pause, so
                    // it is cancelled before the replacement starts.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int dur = duration * 10;
                            int val = (int) (millisUntilFinished / dur);
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause announces itself by voice when the "voz" preference is on or unset. The
                // timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish returns early. Only this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button: stop the timer before leaving so it cannot start
                // MainActivity2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                // Skips the rest of the countdown and speaks the upcoming exercise name, just as
                // the natural finish does.
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while isPaused is true. The
        // countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The timer is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation dialog. It is built and shown in its constructor, so creating an instance
     * is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, with the same effect as
            // the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirms the exit. It cancels the countdown through isCanceled, closes this screen
            // and opens Clase6Nivel3Entreno9.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                }
            });
            // Only closes the dialog. isPaused stays true, so the countdown waits for the continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Crear request para cargar publicidad en el AdView.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Llamados del ciclo de vida de onResume, onPaused y onDestroy que se necesitan para AdView
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView. The null check guards against mBottomBanner not
        // being set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer, so that no tick or finish can touch views or start activities after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
