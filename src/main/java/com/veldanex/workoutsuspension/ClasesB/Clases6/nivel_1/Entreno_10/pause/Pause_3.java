/*
 * Runs a ten-second rest countdown before an exercise, showing that exercise's name, an animated
 * GIF read from the app assets and a bottom banner ad. A CountDownTimer ticks every 100 ms,
 * updating the seconds text and the progress bar and storing the time left in timeRemaining. The
 * pause, info, share and close controls only set isPaused, and the running timer cancels itself on
 * its next tick. Continue builds a new timer from timeRemaining. When a timer finishes while
 * running, it may whistle and speak the exercise name, then opens MainActivity3; the arrow buttons
 * jump to MainActivity2 or MainActivity3 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Length of the rest in whole seconds, set once in onCreate; both timers also use it as the
     * divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop a timer by itself: each onTick checks it and cancels the timer,
     * and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (arrow buttons or the exit dialog). It blocks the timer's
     * finish navigation the same way isPaused does, and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, so it is the starting length of the
     * timer that Continue creates. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing before the dialog is built means the countdown cancels itself on
                        // its next tick, and it stays stopped until Continue is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases6Nivel1Entreno10 cuadroDialogo = new DialogInfoClases6Nivel1Entreno10(Pause_3.this);
                    }
                }
        );

        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the GIF asset can't be opened or read, the exception is swallowed and the view is
        // left without frames. The rest of the screen still starts.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView numeroImage = findViewById(R.id.ejer3);
        numeroImage.setImageResource(R.drawable.ic_ejercicios);
        numeroImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copied into locals so the click listener below can capture them. The anonymous class can
        // only use effectively final locals, and these four are never reassigned.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Return a reference to the instantiated AdView in the layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at ten seconds; the shared preferences read just above are not consulted for this
        // length.
        String entryValue = "10";
        duration = Integer.parseInt(entryValue);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts, because onFinish may queue speech through this
        // manager.
        ttsManager.init(this);


        // The int product is widened to long: 10 * 1000 gives a 10000 ms timer.
        long durationMillis = duration * 1000;
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 10 the divisor is 100, so 7300 ms left gives progress 73 and
                    // the bar drops from 100 to 0. The text line above uses integer division, so
                    // 7300 ms shows "7".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This cancels the timer from inside its own callback once a pause or exit has
                    // been flagged. The last good value stays in timeRemaining for Continue.
                    cancel();
                }
            }

            public void onFinish() {
                    if (isPaused || isCanceled) return;
                    // Both preferences default to true, so the whistle and voice play unless the
                    // user has turned them off.
                    if (sharedPref.getBoolean("pito",true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz",true)) {
                        String cadena = ejercicioName;
                        ttsManager.initQueue(cadena);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Closes this activity and any below it in the task with the same affinity, so
                    // Back from the exercise screen can't return to this rest screen.
                    finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows itself from its constructor, so the instance needs no
                        // reference. Pausing here stops the countdown whether the user exits or
                        // dismisses the dialog.
                        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_3.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // The countdown does not resume when the share chooser returns; the user
                        // must press Continue.
                        isPaused = true;
                        Intent compartir = new Intent(Intent.ACTION_SEND);
                        compartir.setType("text/plain");
                        compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity(Intent.createChooser(compartir, "Share with"));
                    }
                }
        );

        ImageView playImage = findViewById(R.id.continuar);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the countdown is paused, so pressing Continue while running can't
                // start a second timer.
                if (!isPaused) return;
                // Manejar el clic en el ImageView
                if (sharedPref.getBoolean("voz",true)) {
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer before replacing it. A paused timer normally has
                    // already cancelled itself.
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining, but the progress divisor stays duration
                // * 10. Resuming at 4200 ms therefore shows the bar at 42 instead of restarting at
                // 100. Its callbacks mirror those of the first timer.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String cadena = ejercicioName;
                            ttsManager.initQueue(cadena);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseImage = findViewById(R.id.pausa);
        pauseImage.setOnClickListener(new View.OnClickListener() {
            // Only flags the pause and stops the GIF. The timer notices the flag on its next tick,
            // at most about 100 ms later.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
            }
        });

        ImageView previousImage = findViewById(R.id.left);
        previousImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and never fires its own
                // navigation after this manual jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String cadena = ejercicio0Name;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish(), unlike the timer's finishAffinity(), so only this activity is
                // closed.
                finish();
            }
        });

        ImageView nextImage = findViewById(R.id.right);
        nextImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Speaks the name of the upcoming exercise right away, the same phrase the timer
                // would announce when it ended.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even if the countdown
        // itself is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //para pausar y reanudar gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //para salir del entrenamiento
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        // Back does not leave directly: it opens the exit dialog and pauses the countdown, which
        // stays paused if the dialog is dismissed.
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //CUADRO DE DIALOGO QUE SE MUESTRA AL PULSAR BOTÓN ATRAS
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            // The whole dialog is built and shown within this constructor; the wrapper object
            // holds no state of its own.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back just dismisses it, like the close icon and the
            // continue button. In each of these cases the countdown remains paused.
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarDialogo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flagged before finishing, so a timer that has not yet seen the pause can't
                    // finish and open MainActivity3 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Started after finish() on the application context. The workout's overview
                    // activity opens in place of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner resume and pause follow the activity lifecycle; the null checks cover calls made
        // before the view was found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timer still scheduled so its callbacks can't touch the views or start
        // activities after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
