/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF from the app
 * assets, counts 35 seconds down on a text view and a rotated progress bar every 100 ms, and
 * speaks cues through TTSManager while the "voz" preference is on. The pause, info, share, close
 * and back actions set isPaused, and the running timer cancels itself on its next tick when it
 * sees that flag. Resume builds a fresh timer from timeRemaining. When the countdown ends, or an
 * arrow is tapped, the screen opens Pause_3 or Pause_2 and finishes itself, while a bottom banner
 * ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Pausing never cancels the timer directly; onTick checks this flag and cancels itself, so
     * ticking stops at most about 100 ms after a pause.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (arrows, exit dialog) so that a late onFinish cannot start a
     * second navigation; resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each unpaused tick; resume starts its new timer from this
     * value, so it starts at 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The listener uses gifImageView before the field is assigned further down, which works
        // because clicks can only arrive after onCreate returns.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel2(MainActivity2.this);
            }
        });

        // Name and description both read the same string resource; ejercicioNext is the exercise
        // announced when this one ends.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Imagen
        ImageView imageGif = findViewById(R.id.image);
        imageGif.setImageResource(R.drawable.clases_b_03);

        //Titulo
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into a byte array for GifImageView; if the asset cannot be
            // opened, the screen simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing.
        }

        // Final copies so the anonymous click listener below can capture the exercise data for the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageEj2 = findViewById(R.id.ejer2);
        imageEj2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen leaves the countdown paused; it resumes only through the
                // continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
                
            }
        });

        // Icons ejer9 to ejer15 are hidden, leaving only the lower-numbered slots visible on this
        // screen.
        ImageView imageEj9 = findViewById(R.id.ejer9);
        imageEj9.setVisibility(View.GONE);
        ImageView imageEj10 = findViewById(R.id.ejer10);
        imageEj10.setVisibility(View.GONE);
        ImageView imageEj11 = findViewById(R.id.ejer11);
        imageEj11.setVisibility(View.GONE);
        ImageView imageEj12 = findViewById(R.id.ejer12);
        imageEj12.setVisibility(View.GONE);
        ImageView imageEj13 = findViewById(R.id.ejer13);
        imageEj13.setVisibility(View.GONE);
        ImageView imageEj14 = findViewById(R.id.ejer14);
        imageEj14.setVisibility(View.GONE);
        ImageView imageEj15 = findViewById(R.id.ejer15);
        imageEj15.setVisibility(View.GONE);

        // Obtengo los valores de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the timers and the progress formula both derive from it.
        duration = Integer.parseInt("35");

        // BANNER ADS
        // Bottom Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Configuramos el ImageView
        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored while the timer runs, so repeated taps cannot start a second parallel
                // countdown.
                if (!isPaused) return;
                // Inicia el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda el temporizador con el tiempo restante
                long timeRemainingToUse = timeRemaining;
                // The old timer is cancelled before it is replaced, in case it has not yet
                // cancelled itself through its own onTick check.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingToUse, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms displays as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the remaining time onto 0 to 100: with
                            // 35 s, 35000 / 350 = 100 and 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el temporizador si está pausado o cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a finish that arrives after a pause or exit, which would
                        // otherwise open Pause_3 a second time or over the exit flow.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this runs only on a click,
                    // after initialization.
                    ttsManager.initQueue(message);
                }
            }
        });

        // Configuramos el ImageView
        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Detiene el GIF
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Only the flag is set; the timer sees it on its next tick, cancels itself and
                // keeps timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });

        ImageView imagePreview = findViewById(R.id.left);
        imagePreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the current timer and block its onFinish, so only this click
                // navigates.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Announces the current exercise name when moving back to Pause_2.
                    ttsManager.initQueue(message + text2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageNext = findViewById(R.id.right);
        imageNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // Announces the next exercise, matching what onCountdownFinish says when time
                    // runs out.
                    ttsManager.initQueue(message + text2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ALERT DIALOG CLOSE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog does not clear isPaused on dismiss, so after Continue or close the
                // timer stays stopped until the continue image is tapped.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text is a fixed store address split across two literals that are
                // joined at compile time.
                String shareBody = "https://play.google.com/store/apps/details?id=com" + ".veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app; the animation and timer stay
                // paused afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Inicializo el progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so that it drains in the opposite direction as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        // Inicializo el timer
        textView = (TextView) findViewById(R.id.timer);
        // Inicializo el ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity2.this);
        // Calculo el milisegundos
        long millisInFuture = duration * 1000L;
        // Inicia el temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while isPaused keeps
        // the countdown stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Al pulsar atrás muestra el AlertDialog de cerrar
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the exercise
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AlertDialog DE CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing and Continue only dismiss the dialog; the exercise remains paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled stops the timer and its finish callback before the whole task is
                    // cleared and the level overview screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only from an unpaused, uncancelled onFinish: it empties the bar, plays the whistle if
     * "pito" is enabled, announces the next exercise, then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(message + text2);
        }
        // Iniciar la otra actividad
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a test-device banner request; both listener callbacks are empty, so ad events do not
     * affect the workout.
     */
    private void setUpBottomBanner() {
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
     * Each banner lifecycle call checks for null first, since mBottomBanner is assigned during
     * onCreate.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling the timer here stops callbacks from touching views or starting activities after
     * the screen is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
