/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 35 seconds on a text view and a progress bar, and then moves on to Pause_9. The
 * countdown, the info, pause, continue, share and close buttons, and the lifecycle callbacks all
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields. Pausing stops the
 * running timer at its next tick, and continuing builds a fresh timer from the saved remaining
 * time. The left and right buttons jump to Pause_8 or Pause_9, and the voz and pito preferences
 * decide whether changes are spoken or whistled.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate. Both timers divide by duration * 10 to
     * scale progress, so a resumed timer keeps the same scale as the first one.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise. A running timer notices it on its next
     * tick and cancels itself, and continuar only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned by the left or right button or the dialog's exit, so neither
     * onTick nor onFinish does anything more; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays 0 until the first tick runs, and it
     * is the starting length of any timer that continuar builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInformation = findViewById(R.id.buttonInfoClases);
        buttonInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and raises isPaused, so the countdown
                // halts at its next tick until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno9(MainActivity8.this);
            }
        });

        // Per-exercise data: the name and description strings, the GIF asset file, a video
        // identifier handed to the detail screen, and the next exercise's name, which is spoken
        // when moving forward.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        // Hides the ejer11 to ejer15 icons in the shared layout.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView nombreEjer = findViewById(R.id.titulo);
        nombreEjer.setText(ejercicioName);
        // Inicializar GifImageView

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes;
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory first; if
            // opening or reading fails, the view is left without an animation.
            gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Se ignora si el archivo no se encuentra o falla la lectura
        }


        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView iconoH = findViewById(R.id.ejer8);
        iconoH.setImageResource(R.drawable.ic_tool_8);

// Configurar el OnClickListener para el LinearLayout
        LinearLayout information = findViewById(R.id.info);
        // Pauses first so the countdown does not run while the user is on the detail screen, then
        // passes the title, description, GIF file and video as extras.
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear el Intent y pasar los datos como extras
                final Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz flag, which gates speech, and the pito flag, which
        // gates the whistle; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = 35;

        //Banner

        mBottomBanner = findViewById (R.id.av_bottom_banner);
        setUpBottomBanner ();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the exercise is already running, so a second timer is not
                // started on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // The old timer has usually cancelled itself on a paused tick already; cancelling
                // again covers the case where no tick has run since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining
                // instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example: with duration 35, 17500 ms left gives 17500 / 350 = 50, and
                            // the full 35000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            // A paused or cancelled state stops this timer for good; resuming
                            // always creates a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that arrives after the last tick must not advance the
                        // routine, so finishing is skipped in that case.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continuar, this does not check the current state, so a repeated press
                // just speaks the pause prompt again.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's timer cancels on its next
                // tick and cannot fire onCountdownFinish once navigation has started.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }
                // Goes back to Pause_8 with no transition animation and closes this screen; the
                // spoken prompt names the current exercise.
                Intent iPause = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(iPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejer = ejercicioNext;
                    ttsManager.initQueue(pausa + ejer);
                }
                // Works like the left button but moves forward to Pause_9, and the prompt names
                // the next exercise.
                Intent iPause = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(iPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object shows it right away, and the countdown halts through
                // isPaused while the dialog is open.
                new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page as plain text through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be found before the timer below starts, because onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created after the listeners that use it are registered; this works
        // because those listeners only run on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, ticking every 100 ms. The text shows whole seconds left, so
        // 34999 ms displays as 34.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts when the screen becomes visible and stops in
        // onStop when the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same close dialog as the close
        // button and pauses the exercise.
        new MainActivity8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish while neither paused nor cancelled. It empties the bar,
     * optionally whistles and announces the next exercise, then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)){
            final String pausa = getResources().getString(R.string.pausa);
            final String ejer = ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }
        startActivity(new Intent(MainActivity8.this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog alertDialog = new Dialog(context);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = alertDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = alertDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = alertDialog.findViewById(R.id.buttonContinuar);

            //Cierra el dialogo al presionar el boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            //Cierra el dialogo y la rutina al presionar el boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Pone cancelado a verdadero
                    isCanceled = true;
                    // isCanceled is set first so this screen's timer cannot finish into Pause_9;
                    // finishAffinity then closes this task's activities before
                    // Clase6Nivel1Entreno9 is started.
                    alertDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            //Cierra el dialogo al presionar el boton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; isPaused stays true until
                    // continuar is pressed.
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    //Banner
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device. The listener callbacks are empty, so load
        // results have no effect here.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Botton Banner is closed
            }

            @Override
            public void onAdLoaded() {
                // Everything fine
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the banner so its ad activity follows the activity's own
        // state.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any later tick or finish from touching views or starting
        // Pause_9 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
