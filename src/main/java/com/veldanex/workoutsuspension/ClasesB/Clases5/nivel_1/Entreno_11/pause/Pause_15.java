/*
 * Runs a 45-second countdown rest screen before the next exercise, with an animated exercise
 * preview, a banner ad and spoken cues. onCreate loads the exercise texts and preview and wires
 * every button to one shared timer state. Two flags, isPaused and isCanceled, drive that state. A
 * pause makes the next tick cancel the running timer. Continuing starts a new timer from
 * timeRemaining. isCanceled stops a natural finish from opening a second screen after the user has
 * already left through the arrows or the exit dialog. When time runs out, a whistle and the
 * exercise name are played, then MainActivity15 opens.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks, the click listeners and DialogCerrarRutina all read and write the same
 * fields of one instance.
 */
public class Pause_15 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is spoken when stepping back with the left arrow. The other four values go to
     * the detail screen, and ejercicioName is also spoken when the next exercise starts.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * isPaused and isCanceled are read on every tick and in onFinish. timeRemaining holds the last
     * ticked value so that a resumed timer continues from it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    // Banner
    private AdView mBottomBanner;
    // Fin


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only raises isPaused; nothing here clears it, so the
                // countdown stays stopped until the continue button is pressed.
                new DialogInfoClases5Nivel1Entreno11(Pause_15.this);
            }
        });


        // Titulos
        ejercicio0Name = getResources().getString(R.string.trx_07);//El nombre del anterior
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // Fin Titulos

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets as a whole byte array. If the asset cannot be opened,
            // the exception is swallowed, the preview stays empty and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
            // Lista
            ImageView ejer = findViewById(R.id.ejer15);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            // The list icon is tinted with the red colour resource through SRC_IN, so only its
            // opaque pixels take the colour.
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                    PorterDuff.Mode.SRC_IN);
            // Fin

            ImageView back = findViewById(R.id.image);
            back.setImageResource(R.drawable.clases_b_05);

            // Final copies are made so the anonymous listener below can capture them.
            final String titulo1 =  ejercicioName;
            final String desc1 =  ejercicioDesc;
            final String gif1 =  ejercicioGif;
            final String video1 =  ejercicioVideo;

        LinearLayout botonInfo = findViewById(R.id.info);
                botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The animation is stopped and the timer paused before the detail screen opens.
                // onStart restarts the animation on return, but isPaused stays true.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // Fin

        // Pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Calling PreferenceManager.getDefaultSharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the value of duration
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as the value drops from full to zero it drains from
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // The TTS engine is set up before any timer callback can queue speech.
        ttsManager.init(this);

        // With duration 45, dur is 45000 ms, ticking every 100 ms.
        long dur = duration * 1000;

        countDownTimer = new CountDownTimer(dur, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0..100. For example,
                    // 45000/450 = 100 at the start and 22500/450 = 50 halfway. The text shows
                    // whole seconds rounded down, so 44999 ms displays 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause does not stop the timer directly; the next tick, within about 100
                    // ms, sees the flag and cancels it. timeRemaining therefore keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard keeps a timer that ends while paused or after leaving from opening
                // MainActivity15.
                if (isPaused || isCanceled) return;
                // The whistle and voice prefer "pito" and "voz" both default to true when they
                // have never been stored.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with back, opening the close dialog pauses the countdown. Only the continue
                // button on the main screen resumes it.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses too, and sends a fixed plain-text message through the system
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continua = findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing only acts while paused; a press during a running countdown is
                // ignored, so two timers never run at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining stays 0 until the first tick records a value, so resuming before
                // any tick would start a timer of 0 ms.
                long rt = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled even though its tick has likely done so already,
                    // so only the new one can reach onFinish.
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic. Progress still divides
                // by the full duration, so resuming at 22500 ms shows 50, not a full bar.
                countDownTimer = new CountDownTimer(rt, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; the flag makes the next tick cancel it, and the
                // spoken pause cue is queued at once.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled, set along with isPaused, stops both tick and finish even if a
                // callback is still queued while the activity closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // The left arrow goes back to the previous exercise screen, announced by its name,
                // and closes only this activity.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The right arrow skips the rest and opens the next exercise screen at once,
                // without the whistle.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Fin

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Animation is tied to visibility, restarting whenever the activity becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses, and the dialog's
        // exit button decides whether to leave.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request registers the DEVICE_ID constant as a test device before the banner loads.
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

    @Override
    public void onResume() {
        super.onResume();
        // Resume Google's banner ad.
        if (mBottomBanner != null) {
            // The banner's own refresh follows the activity lifecycle: resumed here, paused in
            // onPause, released in onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Google's banner ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks and onFinish from touching views or starting activities
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy Google's banner ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Pause
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from within the constructor, so creating an instance is
         * enough to display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed outside its buttons. That leaves
            // isPaused true, just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Fin

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer callback still pending cannot
                    // move on to the next exercise. The user then returns to the
                    // Clase5Nivel1Entreno11 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This only dismisses the dialog. The countdown resumes only through the
                    // continue button on the main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // Fin Pause

}
