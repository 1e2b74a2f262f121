/*
 * Runs one timed exercise of a workout routine. It shows the exercise title, an animated GIF from
 * the assets, a 50-second countdown with a progress bar, and banner and interstitial ads. The
 * buttons never stop the countdown directly: they set the shared isPaused and isCanceled flags,
 * and the timer's next 100 ms tick reads them and cancels itself. The resume button replaces the
 * timer with a new one started from the last recorded remaining time. When a countdown ends
 * normally, or the skip button is pressed, the activity opens the Pause_2 rest screen and
 * finishes; an exit dialog can instead leave to the routine screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Countdown length in seconds. It is set to 50 in onCreate and used both for the timer length
     * (duration * 1000 ms) and for scaling the progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every button that interrupts the exercise and read by both timers' onTick and
     * onFinish, which then stop without navigating; only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is being left, by skipping or exiting, so that a timer callback still
     * pending cannot also open the rest screen.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last uncanceled tick; the resume button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Most recently started timer, kept so that resume and onDestroy can cancel it.
     */
    private CountDownTimer currentTimer;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;//gifImage

    private SharedPreferences sharedPref;

    /**
     * Data for the single exercise this screen shows. Name, description, GIF asset name and video
     * id are sent to the detail screen, and ejercicioNext is spoken before the rest screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    // Define a final variable for the test device ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Animación Botones
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel3Entreno5 createDialogInfo = new DialogInfoClases4Nivel3Entreno5(MainActivity1.this);

            }
        });
        //Títulos de los ejercicios de la rutina
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ///
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ///



        final String title = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent info = new Intent(MainActivity1.this, DetailActivityClases.class);
                    info.putExtra("titulo", title);//Se envía el título a la Activity Detail
                    info.putExtra("desc", desc);
                    info.putExtra("gif", gifName);
                    info.putExtra("video", videoId);
                    startActivity(info);
            }
        });


        // COMPROBAR LA CONFIGURACIÓN (PITO)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");

        // BANNER!!!
        // [START retrieve_banners]
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // [END retrieve_banners]
        setUpBottomBanner();

        // botones para continuar/pausar/terminar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only acts after a pause; without this check, a second timer would run
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda el temporizador
                if (currentTimer != null) {
                    // The old timer may not yet have seen the pause flag on a tick, so it is
                    // canceled explicitly to keep a single timer running.
                    currentTimer.cancel();
                }
                // The replacement timer runs for the remaining time, with the same 100 ms tick and
                // the same tick and finish logic as the first timer.
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                currentTimer = countDownTimer;

                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only delivered
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. Within about one 100 ms tick the timer
                // sees the flag and cancels itself, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Pausa el temporizador
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina createDialogCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer's next tick or finish
                // does nothing. Skipping reaches the rest screen like onCountdownFinish does, but
                // without the whistle or the zeroed bar.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Abre la nueva actividad
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the rest screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });




        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina createDialogCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Título del intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                //Descripción y link
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });



        //PROGRESS BAR


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as progress falls from 100 toward 0 the bar drains from the side
        // opposite its default fill.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cuenta atrás
        CountDownTimer countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause listeners only set the shared flags; the timer checks them each
                // 100 ms tick and cancels itself.
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick stops further ticks; the guard in onFinish
                    // covers a finish that still arrives.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress maps remaining milliseconds to 0–100. With duration 50 the divisor
                    // is 500, so 50000 ms gives 100 and 25000 ms gives 50. The text shows whole
                    // seconds rounded down, so 24999 ms shows 24.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled timer must not advance to the rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        currentTimer = countDownTimer;

        //INTERSTITIAL
        // Create the InterstitialAd and set the adUnit ID.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();


        // Reloading after each close keeps an interstitial ready for the next time the exit dialog
        // shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //con cada interstitial cerrado, se hará la request para el siguiente
                requestNewInterstitial();
            }
        });
//hacemos la request con cada anuncio
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the activity's visibility.
        gifImageView.startAnimation();//gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();//gif
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit confirmation instead of finishing, and pauses the exercise.
        DialogCerrarRutina createDialogCerrar = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path, reached only from an uncanceled timer's onFinish.
     */
    private void onCountdownFinish() {
        // Cambiar el valor de la ProgressBar a 0
        progressBar.setProgress(0);

        // Reproducir sonido de pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle also defaults to on when the "pito" preference is unset.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Activar texto a voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The rest phrase and the next exercise's name are joined directly into a single
            // spoken string.
            ttsManager.initQueue(pausa + next);
        }

        // Abre la nueva actividad
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        // Finaliza la actividad actual para que no se pueda volver atrás
        overridePendingTransition(0,0);
        // Finishing here means that going back from the rest screen does not return to a completed
        // countdown.
        finish();
    }



    // BANNER!!!
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID
        // to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity lifecycle.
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
        // Cancelling stops callbacks that would otherwise touch views or start activities after
        // the screen is destroyed.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL (desde el onClosed)
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Used both for the first load and after each close of the ad.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Exit confirmation dialog. Building an instance shows it, so callers discard the reference.
     * After the dialog is dismissed, the exercise stays paused until the on-screen resume button
     * restarts the timer.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            //Hide the title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancel feature
            dialog.setCancelable(true);

            // A transparent window background lets only the layout's own shape show around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Link to the popup dialog layout xml file
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Action for the cancel button click (closes the dialog)
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cerrar todas las activities y volver al inicio
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the routine screen opens as a fresh start without the workout behind it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                    mInterstitialAd.show();
                    // Marks the exercise canceled so that any timer callback still pending cannot
                    // open the rest screen after exiting.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
