/*
 * Runs one timed exercise of a workout. It plays a looping GIF from the assets and counts down 40
 * seconds with a 100 ms CountDownTimer that updates a seconds label and a rotated progress bar,
 * then moves on to the next pause screen. The buttons and the timer callbacks share the isPaused
 * and isCanceled flags: buttons set them, and a running timer cancels itself on its next tick.
 * Continue builds a fresh timer from timeRemaining. Countdown end and the forward button open
 * Pause_9, the back button opens Pause_8, and when the "voz" preference is on each of these
 * announces the move by speech.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed only to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 40 in onCreate; it must be positive because the progress
     * formula divides by duration * 10.
     */
    private int duration;
    /**
     * Set by the info, details, close, share, pause, back-key and skip actions, and cleared only
     * by the continue button; tick and finish callbacks read it.
     */
    private boolean isPaused;
    private CountDownTimer cronometro;
    /**
     * Set by both skip buttons and by the exit button of the close dialog, and cleared by
     * continue; once set, onFinish does not navigate.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left at the last accepted tick. It stays 0 until a first tick is accepted, so a
     * resume before then builds a zero-length timer.
     */
    private long timeRemaining;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Para que el usuario no cambie la orientación de la pantalla

        setContentView(R.layout.activity_clase_ejercicio);

        // INFO ARRIBA
        ImageView imagen = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the running timer cancels on its next tick; only the
        // continue button restarts it.
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 DialogInfoClases6Nivel3Entreno11 = new DialogInfoClases6Nivel3Entreno11(MainActivity8.this);
            }
        });

        // GIF INFO INFERIOR -> DetailActivityClases
        ejercicioName = getResources().getString(R.string.trx_10);
        // The description uses the same string resource as the name, and ejercicioNext is the
        // exercise announced when moving forward.
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_08);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF RUTINA
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; an IOException is
        // swallowed, leaving the view without a GIF.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        //------------_DETAILS_-------------
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenes = (ImageView) findViewById(R.id.ejer8);
        imagenes.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the extras "titulo", "desc", "gif" and
        // "video"; the timer remains stopped when the user returns.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //------------EJERCICIO-------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length parsed from a string; 40 seconds gives 400 ticks of 100 ms.
        String longitud = "40";
        duration = Integer.parseInt(longitud);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Must run after mBottomBanner is assigned, since setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        // BOTÓN CERRAR (ON)
        ImageView imagenCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the exercise; closing the dialog does not resume it.
        imagenCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // BOTÓN PARA COMPARTIR (ON)
        ImageView imagenCompartir = (ImageView) findViewById(R.id.buttonShare);
        imagenCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a plain-text share through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains from the other side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before any listener can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);

        // BOTÓN PARA PAUSAR (ON)
        ImageView imagenPausa = (ImageView) findViewById(R.id.pausa);
        imagenPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The "voz" preference counts as on when it has never been set, because the
                // default passed is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

                isPaused = true;

            }
        });

        // BOTÓN CONTINUAR (ON)
        ImageView imagenContinuar = (ImageView) findViewById(R.id.continuar);
        imagenContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while running, so a second timer is never started over a live
                // one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built for each resume, and continue cancels the earlier one.
                // Its length is whatever was left at the last accepted tick.
                long millisInFuture = timeRemaining;
                long step = 100;
                if (cronometro != null) {
                    cronometro.cancel();
                }
                cronometro = new CountDownTimer(millisInFuture, step) {
                    @Override
                    public void onTick(long l) {

                        // A timer cancels itself on its next tick once either flag is set, so up to
                        // one 100 ms tick can pass after pausing.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Same percentage formula as the first timer.
                            progressBar.setProgress((int) (l / (duration * 10)));
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A paused or canceled timer that still reaches its end does not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                cronometro.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        // BOTÓN PARA IR A LA SIGUIENTE PAUSA (ATRÁS)
        ImageView atrás = (ImageView) findViewById(R.id.left);
        atrás.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer on its next tick and keep its onFinish from
                // opening Pause_9 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    // Announces the current exercise name, unlike the forward button and countdown
                    // end, which announce ejercicioNext.
                    ttsManager.initQueue(pausa + ejercicioName1);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Esto quita animación entre ventanas
                finish();

            }
        });

        // BOTÓN PARA IR A LA SIGUIENTE PAUSA (ADELANTE)
        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does the same as countdown end (flags, announcement of the next exercise,
                // Pause_9, finish) but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext1);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Esto quita animación entre ventanas
                finish();

            }
        });

        // COUNTDOWN
        long millisInFuture = duration * 1000; //duración del timer
        long step = 100; //intervalo en milisegundos de la cuenta regresiva (100 -> 10 veces por segundo)
        // Same tick and finish logic as the timer built on continue.
        cronometro = new CountDownTimer(millisInFuture, step) {
            @Override
            public void onTick(long l) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // l / (duration * 10) gives the percentage left, e.g. 20000 ms left of 40 s
                    // gives 20000 / 400 = 50.
                    progressBar.setProgress((int) (l / (duration * 10))); // Set the progress to a percentage of the duration
                    // Recorded only on accepted ticks, so a resume starts from the last value
                    // shown.
                    timeRemaining = l;
                } else {
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        cronometro.start();
    }

        // BOTÓN CERRAR
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // The title bar is removed before setContentView, and the window background is made
            // transparent so the layout draws its own frame.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);

            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; isPaused stays true
            // until the main continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps any timer callback from navigating once the activity stack
                    // is cleared.
                    isCanceled = true;

                    dialog.dismiss();
                    // Clears this task's activities and then starts Clase6Nivel3Entreno11 as the
                    // destination.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, whatever the isPaused flag holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible; the countdown is not stopped here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: shows the exit dialog and pauses.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
        // Do not call super.onBackPressed() to disable the back button
    }

    /**
     * Reached only from a timer's onFinish when it is neither paused nor canceled. It clears the
     * bar, plays the whistle if "pito" is on (default on), announces the next exercise if "voz" is
     * on, then opens Pause_9 without a transition and finishes this activity.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext1);
        }

        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //Esto quita animación entre ventanas
        finish();
    }

    private void setUpBottomBanner() {

        // The request lists DEVICE_ID as a test device, and the listener is attached after loadAd;
        // both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Ad loaded successfully
            }

            @Override
            public void onAdClosed() {
                // Ad closed
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Null checks guard the banner, which is assigned in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // The banner is paused along with the activity and resumed in onResume.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a leftover timer from updating views or navigating after the
        // activity is destroyed.
        if (cronometro != null) {
            cronometro.cancel();
        }

        if (mBottomBanner != null) {
            // Destroying the banner releases the ad view along with the activity.
            mBottomBanner.destroy();
        }

    }

}
