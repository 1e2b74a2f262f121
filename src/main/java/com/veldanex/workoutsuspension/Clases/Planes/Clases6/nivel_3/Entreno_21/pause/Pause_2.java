/*
 * Runs a 25-second rest countdown and then opens the next exercise screen, MainActivity2. onCreate
 * loads the exercise's name, description, GIF asset and video id, then starts a CountDownTimer
 * that updates a seconds counter and a progress bar every 100 ms, and then wires the buttons. The
 * listeners and the timers share the isPaused, isCanceled and timeRemaining fields. Pausing only
 * sets a flag, and the running timer cancels itself on its next tick. Continue starts a fresh
 * timer from the last recorded remaining time. Left and right leave at once for the neighbouring
 * screens, and the close dialog can leave for Clase6Nivel3Entreno21.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.Clase6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.DialogInfoClases6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Extra exercise slots in the shared layout; onCreate hides all eight of them on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is announced only by the left button; the other four describe the exercise
     * shown here, are passed to the detail screen, and the name is announced when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every button that interrupts or leaves the countdown; each tick reads it and cancels
     * its timer, and Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right or Salir), so a late tick or onFinish cannot
     * open MainActivity2 after navigation has already begun.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is written only by onTick, so after a pause it holds the value from the last
     * unpaused tick, up to about one 100 ms interval above the true remainder.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds; used for the initial timer length and as the divisor of the progress
     * percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which locks this screen to portrait.
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // The info dialog never resumes the countdown; isPaused stays true, so the user must
            // tap Continue afterwards.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno21(Pause_2.this);
            }
        });

        this.ejercicio0Name = getResources().getString(R.string.z55);

        this.ejercicioName = getResources().getString(R.string.z63);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z63);
        this.ejercicioGif = "z63.gif";
        this.ejercicioVideo = "W-whbDygCLM";

        this.ejer8 = (ImageView) findViewById(R.id.ejer8);
        this.ejer8.setVisibility(View.GONE);
        this.ejer9 = (ImageView) findViewById(R.id.ejer9);
        this.ejer9.setVisibility(View.GONE);
        this.ejer10 = (ImageView) findViewById(R.id.ejer10);
        this.ejer10.setVisibility(View.GONE);
        this.ejer11 = (ImageView) findViewById(R.id.ejer11);
        this.ejer11.setVisibility(View.GONE);
        this.ejer12 = (ImageView) findViewById(R.id.ejer12);
        this.ejer12.setVisibility(View.GONE);
        this.ejer13 = (ImageView) findViewById(R.id.ejer13);
        this.ejer13.setVisibility(View.GONE);
        this.ejer14 = (ImageView) findViewById(R.id.ejer14);
        this.ejer14.setVisibility(View.GONE);
        this.ejer15 = (ImageView) findViewById(R.id.ejer15);
        this.ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the IOException is swallowed and setup carries on, so
        // the countdown still starts without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(bytes);

            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // The exercises icon is tinted colorRojo with SRC_IN, which keeps the icon's shape and
        // replaces its colour; Pause_4 does the same to ejer4.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Opens the detail screen for this exercise; the countdown is paused first and stays
            // paused on return until Continue is tapped.
            public void onClick(View v) {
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
        // The banner is loaded once here, and onResume, onPause and onDestroy forward the activity
        // lifecycle to it.
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant text "25", giving a 25-second rest.
        this.duration = Integer.parseInt("25");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill is drawn from the opposite end as
        // progress falls.
        this.progressBar.setRotation(180f);
        this.textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and several buttons queue speech
        // through it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 25 * 1000 = 25000 ms; the product is computed in int before the cast, so it overflows
        // only if duration exceeds about 2,147,483 seconds.
        long milisegundos = (long) (duration * 1000);

        // Ticks every 100 ms, and each tick checks the flags first, so a pause or navigation stops
        // this timer within one interval.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Whole seconds, truncated: 24900 ms shows "24", and anything below 1000 ms shows
                // "0".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Progress in percent of the full pause duration
                int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            // Does nothing if the user paused or already left, so MainActivity2 is not opened over
            // a left, right or Salir navigation.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the voice are on unless the
                // settings store false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent newIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, whereas
                // left and right only finish this one.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // The close dialog pauses the countdown; dismissing it with its X or Continuar leaves
            // it paused until the on-screen continue button is tapped.
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Sharing leaves the screen, so the countdown is paused first and stays paused when
            // the user returns.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;

                // Cleared so the new timer can run; only left, right or Salir set it, and those
                // leave the screen anyway.
                isCanceled = false;
                // Resumes from the value stored by the last tick before the pause; if no tick has
                // run yet, this is still 0.
                final long milisegundos = timeRemaining;
                // The old timer is cancelled explicitly in case it has not yet seen isPaused on a
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    // Same tick logic as the first timer, so any change to the display or the
                    // progress formula must be made in both.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    // Repeats the first timer's finish path: the whistle, the voice, then
                    // MainActivity2 with no transition animation.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent newIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(newIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the running timer cancels itself on its next tick, and
            // timeRemaining keeps the last value for Continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Goes back to MainActivity1 at once; both flags are set first so the running timer
            // neither ticks on nor fires onFinish.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent newIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the pause and opens MainActivity2 immediately, announcing the same
            // name that onFinish would.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent newIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the screen becomes visible, even while the countdown is paused.
     */
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
    }

    /**
     * Stops only the animation when the screen is hidden; the countdown is not touched here.
     */
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the close dialog and pauses, as the close button
     * does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only create an instance and drop
     * the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
            dialog.requestWindowFeature(1);
            // Back-key dismissal also leaves the countdown paused, like the X and Continuar
            // buttons.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonS = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonC = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir sets isCanceled so no timer callback can navigate, then closes this screen and
            // opens Clase6Nivel3Entreno21.
            buttonS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));
                }
            });

            buttonC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The listener callbacks are empty, so ad events have no effect on the countdown.
     */
    private void setUpBottomBanner() {
        this.mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards resume and pause to the banner, as AdView expects from its host activity.
     */
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    /**
     * countDownTimer always holds the latest timer, whether the first one or one created by
     * Continue, so this single cancel stops whichever is running.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
