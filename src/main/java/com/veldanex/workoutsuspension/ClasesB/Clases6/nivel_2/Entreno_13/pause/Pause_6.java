/*
 * Runs a ten-second "get ready" countdown before the exercise in MainActivity6. It shows the
 * exercise GIF, title and a text-and-progress-bar timer, then whistles, speaks the exercise name
 * and opens MainActivity6. The timer and the buttons share the isPaused and isCanceled flags: a
 * button sets a flag, and the running timer cancels itself on its next tick. Continue then builds
 * a new timer from timeRemaining. Left and right skip to MainActivity5 or MainActivity6, close and
 * back open an exit dialog, and a banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioName is also what the countdown speaks on finishing, and
     * ejercicio0Name is what the left button speaks.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /* Declaramos timer y otros */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; also the divisor used to turn remaining milliseconds into a 0–100
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick and by onFinish; while true a timer cancels itself and does not
     * advance to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog so that no pending tick or finish of the current
     * timer can launch a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a running tick; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /* Declaramos anuncios */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused together freezes the screen while the info
                // dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);

        ejercicioName = getResources().getString(R.string.trx_15);

        ejercicioDesc = getResources().getString(R.string.trx_15);

        ejercicioGif = "trx_15.gif";

        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo = this.findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory because GifImageView takes its frames as a
            // byte array; if the read throws, the view is left without an image and the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer6 = (ImageView) this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it with colorRojo.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo = (ImageView) this.findViewById(R.id.image);

        fondo.setImageResource(R.drawable.clases_b_06);

        // Final copies so the click listener below can pass them as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen means the countdown does not finish
                // and jump ahead while that screen is in front; the user resumes with Continue.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /* FindViewById del Banner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        /* Metodo del Banner */
        setUpBottomBanner();

        TextView textPausa = (TextView) this.findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);

        /* Cogemos la variable de la hoja de ajustes */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duración fija de la pausa en segundos */
        duration = Integer.parseInt(String.valueOf(10));

        /* Le decimos que la progressBar es la id de la barra de progreso y le damos la vuelta */
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it shrinks toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        /* Le decimos que textView es la id del texto del timer */
        textView = findViewById(R.id.timer);

        /* Voz */
        ttsManager = new TTSManager();
        // Must run before any initQueue call below, since every spoken prompt goes through this
        // manager.
        ttsManager.init(this);

        /* Multiplicamos la duración por 1000 para pasarla a milisegundos */
        long milisInFuture = (duration * 1000);
        // Ticks every 100 ms, so the displayed second and the bar update ten times per second.
        long countDownInterval = 100;

            /* Empezamos con la cuenta atras */
        countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect here on the next tick (within about 100 ms) by
                // cancelling this timer, not at the moment the button is pressed.
                if (!isPaused && !isCanceled) {
                    /* Tiempo del contador para que lo muestre en pantalla*/
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    /* Progreso en porcentaje del tiempo restante:
                     * (milisegundos / 1000) * 100 / duración */
                    int progreso = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progreso);

                    /* Ponememos esta variable con el valor del tiempo restante */
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or skip, which would
                // otherwise open MainActivity6 a second time.
                if (isPaused || isCanceled) return;

                /* Si el pito está activado en ajustes sonará el silbido */
                if (sharedPref.getBoolean("pito", true)) {
                    /* Método del silbido */
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                /* Si la cuesta atrás ha finalizado reseteamos progressBar */
                progressBar.setProgress(0);

                /* Lanzamos el siguiente intent */
                final Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from MainActivity6 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses, so the countdown cannot finish behind the
                // dialog.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Sharing pauses the timer; the user must press Continue after returning.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only acts on a paused screen; pressing it while the countdown runs does nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clearing both flags here lets the new timer's ticks pass its guard. Continue has
                // already cancelled any older timer.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking against the
                    // same progress bar and flags.
                    countDownTimer.cancel();
                }
                // Start a new countdown with the time remaining
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    // Same tick logic as the first timer, so a later pause stops this timer the
                    // same way.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            /* Tiempo del contador para que lo muestre en pantalla*/
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                                        /* Progreso en porcentaje del tiempo restante:
                                         * (milisegundos / 1000) * 100 / duración */
                            int progreso = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progreso);

                            /* Ponememos esta variable con el valor del tiempo restante */
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish steps as the first timer: whistle, speak, reset the bar, then
                    // open MainActivity6 and close the task's earlier activities.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                                    /* Si la cuesta atrás ha finalizado reseteamos progressBar */
                        progressBar.setProgress(0);

                                    /* Lanzamos el siguiente intent */
                        final Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at that tick's value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }


            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the current timer on its next tick and blocks its
                // onFinish, so only the intent below opens a new screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                final Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish, this closes only this activity, so earlier
                // activities in the task remain.
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward announces and opens the same exercise the countdown would have
                // reached, but without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                final Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* El anuncio Interstitial */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each close of the interstitial a new one is requested, so a later show has a fresh
        // ad loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // requestNewInterstitial() (Actualiza el anuncio para cargar un nuevo anuncio)
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load; the exit dialog's Salir button is the only place it
        // is shown.
        requestNewInterstitial();
    }

    @Override // IMPORTANTE PARA QUE EL GIF CONTINUE ANIMADO
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown itself stays
        // paused until Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override // IMPORTANTE PARA DETENER EL GIF DE MOSTRAR ANIMACIÓN
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation built around a plain Dialog; constructing it shows it immediately. Callers
     * set isPaused themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by Back or an outside touch, which, like Cerrar
            // and Continuar, leaves the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's earlier activities before opening the class overview,
                    // then shows the interstitial over it; isCanceled stops any remaining timer
                    // callback from opening MainActivity6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the on-screen
                    // Continue button is pressed.
                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the exit dialog
        // instead.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Método del anuncio Interstitial */
    private void requestNewInterstitial() {
        // Requests built here mark DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* Método del Banner */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd has been called; its callbacks do nothing.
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
        if (mBottomBanner != null) {
            // Forwards the activity's lifecycle to the banner so it pauses and resumes with the
            // screen.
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
        // Cancelling here stops a timer whose onFinish could otherwise start MainActivity6 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
