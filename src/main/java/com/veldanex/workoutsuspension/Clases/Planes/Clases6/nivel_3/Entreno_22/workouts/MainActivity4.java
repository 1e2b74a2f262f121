/*
 * Runs one timed exercise of a guided workout, like its sibling exercise screens. It loads the
 * exercise text and GIF, runs a 35-second countdown whose ticks update a seconds readout and a
 * progress bar, and then moves to Pause_5. The clock stops through the shared isPaused and
 * isCanceled flags, which the running timer reads each tick. Continuing rebuilds the timer from
 * the saved timeRemaining. Leaving through the exit dialog also shows an interstitial ad, which is
 * requested again whenever one is closed. A bottom banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity{

    private GifImageView gifImageView;
    private int duration;

    /**
     * Interstitial shown when the user confirms leaving the routine. It is loaded in onCreate and
     * reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * ejercicioNext is only spoken, after the pausa prompt, when moving to the next pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public final static String DEVICE_ID = "90F7571BD35A8779DEA586669D495918";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. Handlers that call it can only run after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back. Only continuar clears it. Any running
     * timer cancels itself on the next tick while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen. onFinish then skips onCountdownFinish, so the pause screen
     * cannot be opened twice.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Resuming starts the new timer from this value.
     */
    private long timeRemaining = 0L;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and the countdown before the info dialog shows. Dismissing the dialog does
        // not resume them.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22 (MainActivity4.this);

            }
        });



        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name that is read below and also passed to the detail screen.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. If the asset cannot be opened, the view gets no bytes
        // and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the anonymous info listener captures.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise text, GIF name and video id as extras.
                // This screen stays paused until continuar is tapped.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second length. Parsing the literal gives 35, so the first timer runs 35000 ms.
        int ent = Integer.parseInt("35");
        duration = ent;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless paused, so a second tap cannot start another timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador desde el tiempo restante
                long millisInFuture = timeRemaining;
                // Cancels the old timer first so only one instance writes to the readout and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If pause came before any tick had run, timeRemaining is still 0L and the new
                // timer starts with no time.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado el temporizador
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador
                        } else {
                            // Si no se ha pausado el temporizador, continuar actualizando el TextView y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the time left to 0..100. The divisor is 35 * 10 = 350, so
                            // 35000 ms gives 100 and 7000 ms gives 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true. The resume prompt is spoken unless the
                // user turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

                // Only the flag changes here. The running timer cancels itself within one 100 ms
                // tick, leaving timeRemaining at its last active value.
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags first keeps the running timer from later calling
                // onCountdownFinish and opening Pause_5 on top of Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String tts1 = ejercicioName;
                    // The spoken prompt is the pausa text joined directly to this exercise's name.
                    ttsManager.initQueue(tts + tts1);
                }
                // Regresar al ejercicio anterior
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
            });




            ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are set first so the old timer cannot also reach onCountdownFinish
                    // and open Pause_5 a second time.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String tts = getResources().getString(R.string.pausa);
                        String tts1 = ejercicioNext;
                        ttsManager.initQueue(tts + tts1);
                    }
                    // Avanzar al siguiente ejercicio
                    Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });


        ImageView buttonCerrar =  findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once, and the GIF and timer are paused while it is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the exercise and offers a plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the other edge as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

            // The TTS manager must exist before the timer starts, because onCountdownFinish may
            // speak through it.
            ttsManager = new TTSManager();
            ttsManager.init(this);


        // Inicializar el temporizador con la duración de tu elección en milisegundos
        long millisInFuture = duration * 1000;


        // Ticks every 100 ms. Each tick either cancels on a set flag or updates the readout, the
        // bar and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si se ha pausado el temporizador
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador
                } else {
                    // Si no se ha pausado el temporizador, continuar actualizando el TextView y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // A timer that was stopped by a flag never triggers the handoff, even if its
                // finish callback still arrives.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();




        // Built from the application context, with its unit id set before any load is requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar un nuevo anuncio al cerrar el actual
                requestNewInterstitial();
            }
        });


        // The first load is requested here, so an ad may be ready by the time the exit dialog is
        // used.
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF restarts whenever the screen becomes visible, whatever isPaused says. The
        // countdown waits for continuar.
        gifImageView.startAnimation();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF is stopped while the screen is not visible.
        gifImageView.stopAnimation();

    }


    /**
     * The constructor builds and shows the exit dialog in one step. Callers do not use the created
     * object further.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window lets only the custom layout's shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the exercise remains
                    // stopped.
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plan screen is started, the interstitial is shown over it, and then this
                    // activity is marked cancelled and finished.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonClose) {
                    // Dismisses without resuming. The user still has to tap continuar to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Back never exits directly. It pauses the exercise and asks through the exit dialog.
     */
    @Override public void onBackPressed() { DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this); gifImageView.stopAnimation(); isPaused = true; }

    /**
     * This runs when the timer reaches zero. It ends like the "right" button: it plays the
     * optional whistle and voice prompt, then opens Pause_5 with no transition animation and
     * closes this screen.
     */
    private void onCountdownFinish() {
        // Empties the bar so it reads zero during the handoff.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa);
            String tts1 = ejercicioNext;
            ttsManager.initQueue(tts + tts1);

        }

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }



    /**
     * Requests a banner ad registered for one test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("90F7571BD35A8779DEA586669D495918")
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

    @Override
    public void onResume() {
        super.onResume();
        // The null guard covers a resume that arrives before the banner view has been found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick updates views or opens a pause screen after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner view's resources along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a fresh request for the interstitial, registered for the test device. It is called
     * once from onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("90F7571BD35A8779DEA586669D495918")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }




}
