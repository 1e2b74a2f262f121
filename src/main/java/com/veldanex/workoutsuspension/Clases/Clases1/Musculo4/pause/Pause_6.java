/*
 * Counts down a 40-second rest before the next exercise, showing its title, its GIF from assets
 * and a bottom banner ad. The CountDownTimer ticks every 100 ms and, while running, updates the
 * seconds text, a progress bar and timeRemaining. On finish it can whistle and speak the exercise
 * name, then opens MainActivity6 and clears the activities beneath it. The buttons never stop the
 * timer directly but set the shared isPaused and isCanceled flags it reads, while continue
 * rebuilds a timer from timeRemaining. The left and right buttons jump to MainActivity5 or
 * MainActivity6, the exit dialog returns to the class list, and the "pito" and "voz" preferences
 * (default true) gate whistle and voice.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    /**
     * Rest length in seconds, fixed at 40 in onCreate; each tick divides by duration * 10 to turn
     * milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share, pause, left and right buttons and by back; only continue
     * clears it, and a set flag makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    /**
     * Holds the value start() returns; continue cancels it before creating another, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves through left, right or the exit dialog, so onFinish returns
     * early instead of opening MainActivity6.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, the starting point continue uses; it stays 0
     * until such a tick has run.
     */
    private long timeRemaining = 0;


    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Name of the exercise before this rest, spoken only by the left button.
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


        ejercicio0Name = getResources().getString(R.string.z27);
        // The exercise that follows this rest: its name is shown as the title and spoken when the
        // countdown ends or right is pressed.
        ejercicioName = getResources().getString(R.string.z29);
        ejercicioDesc = getResources().getString(R.string.Desc_z29);
        ejercicioGif = "z29.gif";
        ejercicioVideo = "YQVcMTwQ0Jw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into bytes; if the asset fails to open the
            // exception is ignored and the countdown runs without an animation.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer6);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 indicator with colorRojo; SRC_IN keeps its shape and swaps its colour.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // Final copies captured by the info listener below.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, which only continue resumes.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);

            }
        });
        //Initialize ad for bottom banner.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest always lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or listener can queue speech.
        ttsManager.init(this);


        // duration * 1000 is computed as an int and widened to long: 40 gives 40000 ms.
        long t1 = duration * 1000;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog only pauses; nothing here resumes the countdown.
                DialogInfoClasesM4NoEquip info_clases = new DialogInfoClasesM4NoEquip(Pause_6.this);

            }
        });
        countDownTimer = new CountDownTimer(t1, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops a timer directly; each tick checks the flags and cancels
                // itself, so a pause takes effect within 100 ms and onFinish is not reached after
                // cancel().
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Seconds round down: 25999 ms shows 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms maps to 100, 10000 ms to 25
                    // and anything under 400 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only while running, so a paused screen keeps the value continue will
                    // resume from.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Catches a final call that comes after a pause or cancel but before a tick
                // cancelled the timer.
                if (isPaused || isCanceled) return;
                // Plays the whistle.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                // Speech.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                // Empties the bar before leaving.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those beneath it in the task, leaving
                // MainActivity6 at its base.
                finishAffinity();


            }
        }.start();
        ImageView close;
        close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit dialog and pauses; closing the dialog leaves the countdown
                // paused.
                DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView share;
        share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page link as plain text through the system chooser, with
                // the countdown paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A timer is already running unless the countdown was paused.
                if (!isPaused) {
                    return;
                }

                // Speaks the resume phrase when voice is on.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its ticks run instead of
                // cancelling it.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last running tick: paused at 12650 ms, the new timer starts at
                // 12650, shows 12 and sets progress 31.
                long t1 = timeRemaining;
                // Cancelling first leaves a single timer that can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale stays based on the full 40 s, not on the resumed length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Speech.
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Clears the task below as the first timer does, so MainActivity6 becomes
                        // its base.
                        finishAffinity();



                    }
                }.start();
            }
        });

        ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The running timer cancels itself on its next tick, leaving timeRemaining at its
                // last value.
                gifImageView.stopAnimation();
                isPaused = true;

                // Speech.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
            }
        });

        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well stops the running timer on its next tick, so it
                // cannot later open MainActivity6 after the user has gone back.
                isPaused = true;
                isCanceled = true;
                // Speech.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicio0Name);
                // Opens the previous exercise's screen; finish() removes this pause screen from
                // the back stack.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right;
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancels the countdown before jumping ahead, so its onFinish does not start
                // MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;
                // Speech.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                // Opens the same screen as onFinish, but with finish() rather than
                // finishAffinity(), so activities beneath this one stay in the task.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible and does not read isPaused, so the GIF and the
        // countdown are controlled separately here.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Matches the start in onStart, so the GIF stops while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the exit dialog opens and the countdown pauses, and
        // super.onBackPressed is never called.
        DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Exit confirmation used by the close button and by back; the constructor builds and shows the
     * dialog, so callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it, like the close and continue buttons, and the countdown stays
            // paused.
            dialog.setCancelable(true);

            // A transparent background shows only the layout's own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseCustomDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCloseCustomDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Set before leaving so a pending timer end cannot open MainActivity6 after
                    // the user has gone to the class list.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen, then opens the class list, so back from there does not
                    // return here.
                    finish();
                    Pause_6.this.startActivity(new Intent(Pause_6.this.getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses; the screen's own continue button resumes the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                Pause_6.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the outcome of the ad load changes nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Guards the lifecycle calls in case no banner view was found.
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
        // Stops further ticks or onFinish from touching views of the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's ad resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
