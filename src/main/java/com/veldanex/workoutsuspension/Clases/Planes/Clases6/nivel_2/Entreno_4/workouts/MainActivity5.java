/*
 * Runs one timed exercise in a workout sequence. It shows the exercise's title, a GIF from the
 * app's assets and an equipment icon, then counts down 20 seconds with a text readout and a
 * rotated progress bar before moving on to Pause_6. The countdown is an anonymous CountDownTimer
 * whose ticks read the shared isPaused and isCanceled flags. Any control that sets isPaused makes
 * the running timer cancel itself on its next tick, and the continue button builds a fresh timer
 * from timeRemaining. The left and right arrows jump to Pause_5 or Pause_6, and close and back
 * open a confirm dialog that can return to Clase6Nivel2Entreno4. Voice prompts and the whistle
 * depend on the "voz" and "pito" preferences, and a bottom banner and an interstitial ad are
 * requested when the screen is created.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance drives a single exercise; its data is fixed in onCreate and is not taken from the
 * launching intent.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioName is spoken by the left arrow, and ejercicioNext is spoken
     * by the right arrow and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // GIF
    private GifImageView gifImageView;

    // ANUNCIOS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // TEMPORIZADOR
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by every control that covers or leaves the screen and lowered only by continue; while
     * it is true, each timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by the arrows and the exit dialog so that no later tick or onFinish can navigate once
     * this screen has moved on; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; pausing at 7,800 ms and pressing continue
     * starts a new 7,800 ms countdown.
     */
    private long timeRemaining = 0;

    // SONIDOS
    private TTSManager ttsManager = null;
    /**
     * Preferences are read at each prompt, so toggling "voz" or "pito" applies to the next event.
     */
    private SharedPreferences sharedPref;

    /**
     * Restarts the GIF when the screen is visible again, matching onStop; the countdown is not
     * affected by either.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Handlers are wired first, then progressBar, textView and ttsManager are assigned, and only
     * then is the timer started, since its ticks and the handlers rely on those fields.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info button pauses the GIF and the timer before opening
        // DialogInfoClases6Nivel2Entreno4; nothing resumes them except the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno4 dialogInfoClases6Nivel2Entreno4 = new DialogInfoClases6Nivel2Entreno4(MainActivity5.this);
            }
        });

        // Content is fixed here: title and description from string resources, the GIF as an asset
        // file name, and a video value forwarded unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        // Final locals so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException is swallowed, leaving the view
            // without animation while the timer and buttons still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        // MATERIAL
        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer5);
        ejercicio5.setImageResource(R.drawable.ic_tool_8);

        // INFORMACIÓN
        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and passes title, description, GIF name
        // and video value as extras.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ******* PREFERENCIAS *******
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // ******* TEMPORIZADOR *******
        duration = Integer.parseInt("20");

        // ******* BANNER INFERIOR *******
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ******* BOTON CONTINUAR *******
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the timer is paused, so tapping while it runs cannot start a
                // second countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Reiniciar el estado de pausa
                isCanceled = false;
                // The old timer is told to stop before the field is replaced, so only the new one
                // stays referenced.
                if (timer != null) {
                    timer.cancel();
                }
                // Continuar el temporizador desde donde se pauso
                timer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick and finish logic as the first timer; each resume needs its own
                    // anonymous timer over the shared fields.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Detener el temporizador hasta que se reanude
                            cancel();
                        } else {
                            // Truncating division: 14,990 ms shows as 14.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcular el porcentaje de tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Actualizar el valor de la barra circular
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Doing nothing while paused or cancelled means only an uninterrupted
                        // countdown leads on to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // The count restarts immediately; the spoken prompt uses ttsManager, which
                // onCreate has set up before any click is handled.
                timer.start();

                // Text To Speech "EVENTO"
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(send);
                }
            }
        });

        // ******* BOTON PAUSA *******
        ImageView stopp = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag; the timer cancels itself on its next tick, and timeRemaining
        // keeps the last unpaused value.
        stopp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(send);
                }
                isPaused = true; // Establecer el estado de pausa
            }
        });

        // ******* BOTON IZQUIERDA *******
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are raised before finishing so the running timer cancels on its next tick
        // instead of opening Pause_6 from a closed screen; the voice names the current exercise.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Establecer el estado de pausa
                isCanceled = true; // Marcar como cancelado
                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(send);
                }
                // overridePendingTransition(0, 0) makes the switch to the pause screen happen
                // without animation.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ******* BOTON DERECHA *******
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping ahead announces ejercicioNext, as the end of the countdown does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true; // Establecer el estado de pausa
                isCanceled = true; // Marcar como cancelado
                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(send);
                }
                // Skipping forward leads to the same Pause_6 screen that the end of the countdown
                // opens; going back leads to Pause_5.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ******* BOTON CERRAR *******
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close and back share one confirm dialog; its close and continue buttons just dismiss it,
        // so the timer stays paused until the on-screen continue button is used.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ******* BOTON COMPARTIR *******
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses first, then offers a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // ******* BARRA PROGRESO *******
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the direction in which the bar fills and empties.
        progressBar.setRotation(180);

        // ******* TEXTO TEMPORIZADOR *******
        textView = (TextView) findViewById(R.id.timer);

        // ******* TTS *******
        ttsManager = new TTSManager();
        // Set up after the handlers that call it are wired but before any can fire, because
        // onCreate finishes before input arrives.
        ttsManager.init(this);

        // ******* TEMPORIZADOR *******
        timer = new CountDownTimer(duration * 1000, 100) {
            // First countdown: duration * 1000 = 20,000 ms, ticking every 100 ms.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Detener el temporizador hasta que se reanude
                    cancel();
                } else {
                    // With duration 20 the progress divisor is 200, so 20,000 ms maps to 100 and
                    // 5,030 ms to 25 after integer division.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular el porcentaje de tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualizar el valor de la barra circular
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Starts in onCreate; every unpaused tick overwrites timeRemaining.
        timer.start();

        // ******* ANUNCIOS *******
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each close triggers a new load so another ad can be ready for a later exit; the call
        // below makes the first request.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Back asks for confirmation and pauses instead of leaving, using the same dialog as the close
     * button.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Does all its work in the constructor: it builds, wires and shows the dialog, so callers only
     * construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or back press dismisses it just like its close and
            // continue buttons, keeping the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit returns to Clase6Nivel2Entreno4, shows the interstitial, and closes this
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                    mInterstitialAd.show();
                    // Marking the routine as cancelled stops the timer, so the countdown cannot
                    // later open Pause_6 over the screen just started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only when the timer reaches zero without being cancelled. It plays the whistle and
     * voice prompt if those preferences are on (both default to true), then opens Pause_6 and
     * closes this screen.
     */
    private void onCountdownFinish() {
        // Empties the bar even if the last tick left a non-zero value.
        progressBar.setProgress(0);
        // The whistle depends on "pito" and the spoken prompt on "voz", each on by default when
        // never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Text To Speech
        if (sharedPref.getBoolean("voz", true)) {
            String send = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(send);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ANUNCIOS
    private void setUpBottomBanner() {
        // Banner and interstitial requests are built alike, each registering DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the banner so it follows the screen's
        // lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // ANUNCIOS
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // ANUNCIOS
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any still-pending timer so no tick or finish runs once the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ANUNCIOS
    private void requestNewInterstitial() {
        // Used once at creation and again after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
