/*
 * Runs the rest countdown that comes before one exercise in a workout plan. It shows that
 * exercise's name, GIF and description link, then counts down 40 seconds as whole seconds and a
 * progress bar. At the end it plays the whistle and/or speaks the exercise name, depending on
 * preferences, and opens MainActivity3. Pausing actions (info, share, close, back and pause) all
 * set the shared isPaused flag, and the running timer cancels itself on its next tick. Continue
 * then starts a new timer from timeRemaining. Left and right skip to MainActivity2 or
 * MainActivity3, and the close dialog can exit to Clase5Nivel2Entreno11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Only one countdown is active at a time, held in countDownTimer; isPaused, isCanceled and
 * timeRemaining are the state the click listeners and timer callbacks share on the UI thread.
 */
public class Pause_3 extends AppCompatActivity {

    String ejercicioDesc, ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * True after any pausing action; every tick checks it and cancels the timer, and only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, so that a timer callback still pending
     * after this activity starts leaving does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts the new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full countdown length in seconds; both timers divide by it, so progress stays relative to
     * the whole rest even after a resume.
     */
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno11(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name; it is also passed to DetailActivityClases as the "gif" extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo="8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // cargamos el gif desde assets
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // no se hace nada no se ha encontrado el gif
        }

        ImageView icono = findViewById(R.id.ejer3);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it with colorRojo.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies that the anonymous click listener captures for the detail intent.
        final String titulo_click = ejercicioName;
        final String desc_click = ejercicioDesc;
        final String gif_click = ejercicioGif;
        final String video_click = ejercicioVideo;

        LinearLayout idRelativeInfo = findViewById(R.id.info);
        idRelativeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF file name and video string;
                // the countdown stays paused when this activity is left, until continue is
                // pressed.
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo_click);
                i.putExtra("desc", desc_click);
                i.putExtra("gif", gif_click);
                i.putExtra("video", video_click);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /**
         * Shared Preferences for storing data.
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the timer below runs 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill shrinks toward the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTSManager per activity, shared by all spoken cues below; init needs this Context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (duration) * 1000;

        // Anonymous subclass of the app's own CountDownTimer helper; each callback first checks
        // the shared flags.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause check lives in the tick, so a pause takes effect within about 100 ms.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 0 to 100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // unpaused tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar el contador si isPaused es true, o detener el contador si isCanceled es true
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, which would
                // otherwise leave the screen.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textB = ejercicioName;
                    ttsManager.initQueue(textB);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity() finishes this activity and the ones below it in the task, so
                // back from MainActivity3 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only built and shown here; the pause comes from the flag set two
                // lines later.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare1 = findViewById(R.id.buttonShare);
        buttonShare1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // A spoken cue is given only when resuming; the timer restarts right after it.
                if (sharedPref.getBoolean("voz", true)) {
                    String textA = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textA);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before the field is replaced, so two timers can never
                // tick and finish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer; its onFinish plays the whistle as well.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still uses the full duration, so the bar goes on from where
                            // it stopped: 22000 ms left gives 22000 / 400 = 55.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar el contador si isPaused es true, o detener el contador si isCanceled es true
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textB = ejercicioName;
                            ttsManager.initQueue(textB);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // This finish path is the same as the first timer's, so a resumed rest
                        // ends in the same way.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause1 = findViewById(R.id.pausa);
        buttonPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only stops the GIF and sets the flag; the timer object is cancelled by its
                // own next tick, and timeRemaining keeps the resume point.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textC = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textC);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so neither tick nor finish of the current
                // timer acts any more.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textC = ejercicio0Name;
                    ttsManager.initQueue(textC);
                }

                // Goes back to the previous exercise screen and speaks ejercicio0Name, not the
                // upcoming exercise.
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Uses finish() rather than finishAffinity(), so only this activity is removed
                // from the stack.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skip forward: the same flag handling as left, then on to the upcoming exercise
                // without waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textC = ejercicioName;
                    ttsManager.initQueue(textC);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even while the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set isCanceled and call finish() on the enclosing activity;
     * the constructor builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons; none of these resume the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving, so the paused timer's callbacks stay inert
                    // until onDestroy cancels it.
                    isCanceled = true ;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                }
            });
            // Only dismisses; the countdown stays paused until the activity's own continue button
            // is pressed.
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener's callbacks take no action.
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

    /**
     * The banner's resume and pause follow the activity's lifecycle; the null checks cover a
     * layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // The current timer is cancelled here so that none of its callbacks reach views or start
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
