/*
 * Runs one timed exercise screen of a workout sequence. It shows an exercise title and a GIF
 * loaded from assets, counts down a fixed 40-second interval on a rotated progress bar and a
 * seconds label, and announces pause, resume and finish by text-to-speech and a whistle when the
 * "voz" and "pito" preferences allow. The flags isPaused and isCanceled are shared by the click
 * handlers and both timer instances: setting either makes the running timer cancel itself on its
 * next tick, and timeRemaining keeps the last ticked value so the resume button can build a new
 * timer for the rest. The left arrow opens Pause_15 and finishes this screen, while close and back
 * open a confirm dialog whose exit button starts Clase3ActivityNivel_3 and shows an interstitial
 * ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.DialogInfoClases3Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Identifier passed to addTestDevice in both ad requests, the banner one in setUpBottomBanner
     * and the interstitial one in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data set once in onCreate; the name is also spoken when the left arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Interval length in seconds; both timers divide millisUntilFinished by duration * 10, which
     * maps the whole interval onto 0 to 100 (with 40 s, 40000 / 400 = 100 and 20000 ms left gives
     * 50).
     */
    private int duration;
    /**
     * Set by the info, detail, pause, left, close, share and back actions and cleared only by
     * resume; while true, the running timer cancels itself on its next tick and onFinish skips the
     * end actions.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left arrow and the dialog's exit button, cleared by resume; like isPaused it
     * stops the timer and keeps the end whistle and speech from playing after leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and
     * onCountdownFinish resets it to 0, and while it is 0 the resume button returns early.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the timer cancel at its next tick;
                // the countdown only restarts from the resume button, not when the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel3(MainActivity15.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = ("k7OD8v9VTC8");


        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_03);

        gifImageView = findViewById(R.id.gifImageView);


        // The whole GIF is read into memory; if the asset cannot be opened or read, the
        // IOException is dropped and the view stays without animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        ImageView imagenHerramienta = (ImageView) findViewById(R.id.ejer8);
        imagenHerramienta.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is 40 here and the first timer lasts 40000 ms.
        duration = Integer.parseInt("40");
        // Hides the tool icons ejer9 to ejer15; ejer8 keeps the image set above.
        ImageView imageView9 = (ImageView) findViewById(R.id.ejer9);
        imageView9.setVisibility(View.GONE);
        ImageView imageView10 = (ImageView) findViewById(R.id.ejer10);
        imageView10.setVisibility(View.GONE);
        ImageView imageView11 = (ImageView) findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);
        ImageView imageView12 = (ImageView) findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);
        ImageView imageView13 = (ImageView) findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);
        ImageView imageView14 = (ImageView) findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);
        ImageView imageView15 = (ImageView) findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarImageView = findViewById(R.id.continuar);

        continuarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming needs an earlier pause and time left; after the countdown has ended
                // timeRemaining is 0, so the button does nothing.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer keeps a single timer driving the label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The duration here is timeRemaining; the guard above returns when it is 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, not by timeRemaining,
                            // so a resumed bar carries on from where it stopped (12000 ms left
                            // gives 12000 / 400 = 30).
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or cancel stops this timer, leaving the
                            // label and bar frozen at their last values.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or cancel must not show the end state or
                        // play the end sounds.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "voz" defaults to true, so speech plays unless the preference has been stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView pausaImageView = findViewById(R.id.pausa);
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the running timer cancel on its next
                // tick and keeps its onFinish from playing the end sounds.
                isPaused = true;
                isCanceled = true;

                //ALERTA PAUSA

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pause string with the exercise name appended
                    // directly.
                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Zero transition animations make the swap to the pause screen immediate; finish
                // then closes this activity and drops its timer state.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not resume anything by itself; the timer stays paused until
                // resume is pressed.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends fixed plain text through the system chooser; the exercise itself is not
                // included.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicializa el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        // Inicializa el TextView
        textView = findViewById(R.id.timer);

        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // Created before the first timer starts and before any click can be handled, so the later
        // initQueue calls have a manager to use.
        ttsManager.init(this);

        // Llama al CountDownTimer con el tiempo total como valor inicial
        // duration * 1000 es el tiempo total en milisegundos (por ejemplo: 1 minuto = 60 * 1000 = 60000 milisegundos)
        // 100 es el intervalo de actualización en milisegundos
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Calcula el progreso y actualiza el ProgressBar y el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division rounds down: 39900 ms gives 39900 / 400 = 99.75, shown as
                    // 99, and the label shows 39900 / 1000 = 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si se ha pausado o cancelado, cancela el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as the resume timer: end actions run only if the interval finished
                // without a pause or cancel.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Comenzar el temporizador
        countDownTimer.start();

        // The listener requests a new ad after each close, so another one is loading for the next
        // show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground whatever isPaused holds; the timer is
        // not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: super.onBackPressed is not called, and it opens the same
        // confirm dialog and pause as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is the whole use;
     * as an inner class it reaches the activity's flags and ad fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //se puede quitar la barra del cuadro de dialogo
            // Cancelable, so back or a touch outside dismisses it without resuming the timer.
            dialog.setCancelable(true); // se puede cerrar el cuadro de dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // ESQUINAS REDONDEADAS cx
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imagenCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalida = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imagenCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();     // cierra el cuadro de dialogo
                }
            });

            buttonsalida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in its task before
                    // the list screen is started fresh; isCanceled then keeps the stopped timer
                    // from running the end actions.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttoncancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown stays paused until resume
                    // is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set; zeroing timeRemaining leaves
     * resume inactive, and the whistle and end speech each depend on a preference that defaults to
     * true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Comprobar si el sonido está activado en las preferencias compartidas
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Comprobar si la voz está activada en las preferencias compartidas
        if (sharedPref.getBoolean("voz", true)) {
            // Obtener el texto del recurso string "end"
            String tts = getResources().getString(R.string.end);

            // Encolar el texto en el gestor de texto a voz
            ttsManager.initQueue(tts);
        }

    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // Forwards the lifecycle to the banner so it resumes with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity; the exercise timer is not touched here.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer currently held in the field so its ticks stop touching the views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh test-device request each time; it is called once from onCreate and again from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
