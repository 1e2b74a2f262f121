/*
 * Runs a 35-second timed exercise for R.string.trx_21, showing its GIF, name, seconds left and a
 * progress bar, and then opens the rest screen Pause_12. onCreate loads the exercise data, wires
 * the buttons and starts the CountDownTimer as its last step. The timer callbacks and the click
 * handlers share isPaused, isCanceled and timeRemaining: pausing only sets a flag, and resuming
 * replaces the timer with one built from timeRemaining. A countdown that ends while running calls
 * onCountdownFinish, which whistles, announces the pause and the next exercise, and navigates.
 * Speech and whistle follow the "voz" and "pito" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;
    /**
     * Name of the exercise after the rest. It is spoken with the pausa string by the next button
     * and by onCountdownFinish.
     */
    String ejercicioNext;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    /**
     * Used only as the test device id in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every handler that stops the countdown. Only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a timer still counting cancels itself and cannot
     * navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each live tick. It is the starting length of the timer that the continue button
     * creates.
     */
    private long timeRemaining = 0;
    /**
     * Stays null until the end of onCreate. Click handlers only run after onCreate returns, so
     * they always find it set.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoExercise = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown. Nothing resumes it except the continue
        // button.
        buttonInfoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity11.this);
            }
        });
        //Nombre de los ejercicios
        ejercicioName = getResources().getString(R.string.trx_21);
        //Descripcion del ejercicio
        ejercicioDesc = getResources().getString(R.string.trx_21);
        //GIF del ejercicio actual
        ejercicioGif = "trx_21.gif";

        //Para cargar el objeto video
        ejercicioVideo = "WNcOTAtM6n4";


        //Para cargar el siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.trx_02);

        //Título del entrenamiento
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Para cargar el objeto gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and the view stays without
        // GIF data. Later start and stop calls still run on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Datos del ejercicio para la pantalla de detalle
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Sets the ejer11 indicator to the ic_tool_8 drawable.
        ImageView tool = (ImageView) findViewById(R.id.ejer11);
        int eq10 = R.drawable.ic_tool_8;
        tool.setImageResource(eq10);
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the detail screen opens, so the countdown cannot end and leave
                // while that screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Holds the "voz" and "pito" booleans read throughout this screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);
        //Para la duración del ejercicio
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the countdown runs are ignored, so no second timer starts next to a
                // live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the saved time, so each pause and resume leaves one
                // timer running at most, since the old one is cancelled first.
                long millisToComplete = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar resumes at its old
                // level. For example, 14000 ms left gives 14000 / 350 = 40.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(millisToComplete, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish reached while paused or cancelled is ignored. Only a running
                        // countdown calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "continue" prompt is queued after the new timer has started.
                if (sharedPref.getBoolean("voz" , true) == true)
                {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Only stops the GIF and sets the flag. The running timer cancels itself at its
                // next tick, keeping timeRemaining for the resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Speaks the pausa string joined with the current exercise's name before moving to
                // the previous rest screen.
                if (sharedPref.getBoolean("voz" , true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNameSound = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNameSound);
                }
                // The previous button goes to Pause_11, while the next button and the end of the
                // countdown both go to Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer still counting cancels itself
                // and onCountdownFinish cannot also open Pause_12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz" , true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextSound = ejercicioNext;
                    // Same announcement as at the natural end: the pausa string followed by the
                    // next exercise's name.
                    ttsManager.initQueue(pausa + ejercicioNextSound);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the exit dialog itself, and the countdown pauses while it
                // is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then offers a fixed text/plain message through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = String.format("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // progressBar and textView must be set before the timer starts, because every onTick
        // writes to both.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms for the first run, with ticks requested every 100 ms.
        long millisToComplete = (long) duration * 1000;
        countDownTimer = new CountDownTimer(millisToComplete, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 34900 ms shows 34 seconds (truncated), and 34900 / 350 = 99 on the
                // bar.
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // When a flag is set, the timer cancels itself, and timeRemaining keeps the
                    // last live value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, independent of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible. The countdown is governed only by the
        // flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Holds no state. The constructor builds and shows the exit dialog, and its handlers change
     * the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog. isPaused stays true, so the countdown waits for the
            // continue button.
            dialog.setCancelable(true);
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
                    // isCanceled blocks a pending finish. finishAffinity closes this activity and
                    // those below it in the task before Clase6Nivel1Entreno11 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //TIME TEXT TO SPEECH ya finalizó
    private void onCountdownFinish() {
        // Shared by both timers. It sets the bar to 0, plays the whistle if "pito" is on and
        // queues the announcement if "voz" is on, then opens Pause_12 without animation and
        // finishes this activity.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextSound = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNextSound);
        }
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //PUBLICIDAD en la parte inferior
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device and loads the banner. The listener's two callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //When main Activity is resumed
    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner. The null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //When main Activity is paused.
    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the banner so it follows the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //WHEN MAIN ACTIVITY IS DESTROYED
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any live timer, so no tick or finish runs against this destroyed activity, and
        // then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
