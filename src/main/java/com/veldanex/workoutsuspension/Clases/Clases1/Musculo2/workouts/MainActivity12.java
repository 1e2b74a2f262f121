/*
 * Runs one timed exercise screen: it loops an exercise GIF read from the app assets, counts down
 * 40 seconds with a seconds label and a progress bar, and then moves on to the Pause_13 screen.
 * Pausing never stops a timer directly. Click handlers set the shared isPaused and isCanceled
 * flags, and the running timer cancels itself on its next tick. Resuming builds a new timer from
 * timeRemaining, the value saved by the last tick. timerGeneration makes every older timer cancel
 * itself, so only the newest one updates the views or finishes the screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds. It sets the total milliseconds and also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;

    private AdView mBottomBanner;

    String ejercicioNext;
    /**
     * Set by every button that stops the exercise. Only the resume button clears it, so each
     * running timer sees it on its next tick and cancels.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. It also stops onFinish from navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which a resumed timer starts from. If resume is pressed
     * before any tick has run, it is still 0.
     */
    private long timeRemaining = 0;
    /**
     * Incremented on each resume; the first timer counts as generation 0. A timer whose captured
     * number no longer matches cancels itself.
     */
    private int timerGeneration = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise name, description and next exercise name come from string resources. The
        // GIF asset name and video id are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z48);

        ImageView rutina = findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view. On an IOException the screen runs
        // on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }

        // The info button's listener captures these locals, which hold the values set above.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;


        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the exercise. The countdown stays stopped when
                // the user returns, until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer runs for 40000 ms and progress is divided by 400.
        duration =Integer.parseInt("40");

        ImageView buttonInfo1 = findViewById(R.id.buttonInfoClases);
        buttonInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog object is the only action here, after the GIF and countdown
                // are paused.
                DialogInfoClasesM2NoEquip dialog = new DialogInfoClasesM2NoEquip(MainActivity12.this);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar el temporizador

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick, not from the full duration.
                long remainingTime = timeRemaining;
                // The generation is raised before the timer is built, so the new timer captures
                // its own number while older timers see a mismatch.
                final int generation = ++timerGeneration;
                if (countDownTimer != null) {
                    // Stops the previous timer at once as well, instead of waiting for its own
                    // tick check.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cannot be stopped from a click handler here, so each tick checks
                        // the flags and cancels itself. Resume clears both flags and starts a new
                        // generation, so any older timer also cancels itself, which leaves at most
                        // one timer writing to the views.
                        if (isPaused || isCanceled || generation != timerGeneration) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // At 20000 ms left, 20000 / (40 * 10) = 50, so progress goes from 100
                            // at the start down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that finishes after a pause or while leaving the screen must not
                        // navigate.
                        if (isPaused || isCanceled) return;
                        if (generation == timerGeneration) {
                            onCountdownFinish();
                        }
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }

        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausar el temporizador

                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag changes; the timer ends at its next tick and timeRemaining keeps
                // the last value for resume.
                isPaused = true;

            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigating, so the running timer cancels and its
                // onFinish returns early. The left button announces the current exercise and opens
                // Pause_12.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio2 = ejercicioName;
                    String salida2 = sn_pausa + nombreEjercicio2;
                    ttsManager.initQueue(salida2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button, but it announces the next exercise's name and opens
                // Pause_13.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String sn_pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio2 = ejercicioNext;
                    String salida2 = sn_pausa + nombreEjercicio2;
                    ttsManager.initQueue(salida2);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it; the object is not kept.
                DialogCerrarRutina Dialog = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Configura la funcionalidad del botón de compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends a plain-text store link through the
                // system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created at the end of onCreate but before any click can run, so the click handlers can
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 = 40000 ms, with a tick every 100 ms.
        long totalCountdown = duration * 1000;
        countDownTimer = new CountDownTimer(totalCountdown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first timer stands for generation 0, so after any resume it cancels itself
                // at its next tick.
                if (isPaused || isCanceled || timerGeneration != 0) {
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
                // Only navigates if no resume has replaced this timer.
                if (timerGeneration == 0) {
                    onCountdownFinish();
                }
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen here. It pauses the exercise and asks for confirmation
     * through the close dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina Dialog = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog built and shown in its constructor, with close, exit and continue
     * buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it. The countdown stays paused
            // as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog closes. isPaused stays true, so the countdown waits for the
                    // resume button.
                    dialog.dismiss();


                }
            });

            dialog.show();
        }
    }

    /**
     * Called only by the current timer when it ends while not paused or canceled. It resets the
     * bar, whistles and speaks if the preferences allow, and replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String sn_next = getResources().getString(R.string.pausa);
            String nombreEjercicio2 = ejercicioNext;
            String salida2 = sn_next + nombreEjercicio2;
            ttsManager.initQueue(salida2);
        }


        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so back from the pause screen does not return to the
        // finished exercise.
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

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
        // Cancelling here stops ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
