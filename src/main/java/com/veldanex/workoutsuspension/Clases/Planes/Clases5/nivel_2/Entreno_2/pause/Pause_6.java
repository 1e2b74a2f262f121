/*
 * Runs a 50-second rest screen before the next exercise. It shows that exercise's name and GIF
 * under a get-ready label, and counts down with the same tick and progress scheme as the exercise
 * screens. On time-out it plays the whistle, speaks the exercise name, opens MainActivity6 and
 * calls finishAffinity. Pause, info, share, close and back raise isPaused, so the timer cancels
 * itself on its next tick, and continue rebuilds a timer from timeRemaining. Left returns to
 * MainActivity5 and right skips to MainActivity6; both raise isCanceled first, so the timer cannot
 * also navigate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    /**
     * Rest length in seconds, set to 50 in onCreate. The timer starts at duration * 1000 ms, and
     * duration * 10 is the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Same flag scheme as the exercise screens: isPaused makes a tick cancel its timer, and
     * isCanceled blocks onFinish after leaving.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; continue restarts from this value. It starts at 0.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Name spoken when going back with left, from a different string than the exercise shown here.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise, shown as the title and spoken on time-out and on right.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and only continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno2 dialogInfoClases =
                        new DialogInfoClases5Nivel2Entreno2(Pause_6.this);
            }
        });

        // Fixed exercise data: names and description come from string resources, the GIF is a file
        // name in assets, and the video identifier is only passed on to the detail screen.
        ejercicio0Name = Pause_6.this.getResources().getString(R.string.z38);
        ejercicioName = Pause_6.this.getResources().getString(R.string.z73);
        ejercicioDesc = Pause_6.this.getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Para cargar el GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into bytes. On an IOException the view stays empty and
        // the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
        }

        // Para cargar imagenes y iconos
        ImageView Ejer6 = findViewById(R.id.ejer6);
        // Puts the exercise icon in slot ejer6, tinted red. SRC_IN keeps the icon's shape and
        // replaces its colour.
        Ejer6.setImageResource(R.drawable.ic_ejercicios);
        Ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);


        LinearLayout info = findViewById(R.id.info);

        // Final copies, so the info listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoActivity = new Intent(Pause_6.this, DetailActivityClases.class);

                infoActivity.putExtra("titulo", finalTitulo);
                infoActivity.putExtra("desc", finalDesc);
                infoActivity.putExtra("gif", finalGif);
                infoActivity.putExtra("video", finalVideo);
                startActivity(infoActivity);
            }
        });

        // Slots ejer11 to ejer15 in the shared layout are hidden on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        // The get-ready label marks this as a rest screen rather than an exercise.
        textPausa.setText(R.string.preparate);

        // "voz" turns spoken cues on or off and "pito" the whistle, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 50, so the timer starts at 50000 ms and the divisor is 500:
        // 25000 ms left gives 50.
        duration = Integer.parseInt("50");
        // The bar, the timer text and the TTS manager are all set before the timer starts, because
        // its callbacks use them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. Its body matches the timer built by continue, so a change to one
        // must be made to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds, truncated: 49999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int t = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(t);
                    // Kept on each live tick so continue resumes at most one interval behind.
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // A finish after a pause or after leaving is dropped.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Only the exercise name is spoken, without the pause prefix that the exercise
                    // screens add.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity. The skip buttons instead call finish(), which closes only
                // this screen.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the exit confirmation and pauses the countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                        Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown before opening the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never started over a running one.
                if (!isPaused) return;
                // The voice cue is queued before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled. If no tick has stored a value yet, it
                // is 0 and the new timer finishes at once, opening MainActivity6.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int t = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(t);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same ending as the first timer: whistle, exercise name, bar cleared,
                        // then MainActivity6 with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent descansoActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(descansoActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before navigating, so no pending callback opens
                // MainActivity6. Left speaks ejercicio0Name and returns to MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent activity2 = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(activity2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right skips the rest: it speaks the upcoming name and opens MainActivity6,
                // without the whistle and with finish() rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent activiy = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(activiy);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown stays in whatever state the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit confirmation and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //////////////////////////////////////////// ANUNCIOS //////////////////////////////////////////////////////////

    private AdView mBottomBanner;

    /**
     * The banner is loaded once from onCreate, and its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancelling here stops timer callbacks after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////////////// DIALOGO /////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * Exit confirmation, built and shown in its constructor. Close and continue only dismiss
         * it, so the countdown stays paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            // 1 is the value of Window.FEATURE_NO_TITLE.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leave raises isCanceled so no pending callback navigates. It then dismisses
                    // the dialog, finishes, and opens the plan's overview screen; no interstitial
                    // is shown here.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
                }
            });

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
