/*
 * Runs one timed exercise of a suspension workout: it shows a looping GIF from assets, counts down
 * 30 seconds with a text readout and a progress bar, and then moves on to a pause screen. The
 * countdown is driven by two shared flags, isPaused and isCanceled, plus timeRemaining. Buttons
 * set the flags, the running timer cancels itself on its next tick, and the resume button starts a
 * fresh timer from the saved remaining time. Spoken cues and a whistle depend on the "voz" and
 * "pito" preferences, both on by default. A bottom banner and an interstitial ad are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Moving to the previous or next pause screen starts it and then calls finish(), so a later visit
 * builds a fresh instance with a full countdown.
 */
public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Exercise length in seconds; each tick divides by duration * 10, so it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise (info, detail, pause, left, right, close,
     * share, back) and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit from the close dialog) and cleared by
     * resume; either flag makes a timer cancel itself and skip onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    //inter
    private InterstitialAd mInterstitialAd;

    //ad
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ShowInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        ShowInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The flag halts the countdown on its next tick, and it stays halted after the
                // dialog closes until the resume button is pressed.
                isPaused = true;
                new DialogInfoClases9Nivel2(MainActivity3.this);

            }
        });

        // Parametros del ejercicio a realizar
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        //Imagen del workout
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif del workout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array because the view takes bytes; an IOException
        // leaves the view without a GIF while the rest of setup and the timer go on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;


        ImageView EjerSec = (ImageView) findViewById(R.id.ejer3);
        EjerSec.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the extras titulo, desc, gif and video; this activity
                // is not finished, so on return the countdown is still paused.
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);

            }
        });

        //Leer preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 30 seconds; the first timer runs duration * 1000 ms and every tick divides by
        // duration * 10.
        duration = Integer.parseInt("30");

        // These seven icon slots are hidden for this exercise.
        ImageView EjerSec1 = (ImageView) findViewById(R.id.ejer9);                EjerSec1.setVisibility(View.GONE);
        ImageView EjerSec2 = (ImageView) findViewById(R.id.ejer10);               EjerSec2.setVisibility(View.GONE);
        ImageView EjerSec3 = (ImageView) findViewById(R.id.ejer11);               EjerSec3.setVisibility(View.GONE);
        ImageView EjerSec4 = (ImageView) findViewById(R.id.ejer12);               EjerSec4.setVisibility(View.GONE);
        ImageView EjerSec5 = (ImageView) findViewById(R.id.ejer13);               EjerSec5.setVisibility(View.GONE);
        ImageView EjerSec6 = (ImageView) findViewById(R.id.ejer14);               EjerSec6.setVisibility(View.GONE);
        ImageView EjerSec7 = (ImageView) findViewById(R.id.ejer15);               EjerSec7.setVisibility(View.GONE);

        //AD bottombanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Funcion para reanudar la cuenta regresiva
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it mid-count does not restart the count from
                // the last saved tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field and holds milliseconds; pausing at 12,400 ms left
                // resumes a 12,400 ms timer.
                long duration = timeRemaining;

                // Cancels the previous timer in case it has not yet seen the pause flag on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 12,400 ms reads 12 and the last 999 ms
                            // read 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // A 0 to 100 share of the whole exercise still left: the divisor is
                            // duration * 10, 300 for 30 s, so 12,400 ms gives 41.
                            int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still keeps the screen
                        // from moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //voz que anuncia que se continua
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, which returns before any click can
                    // be handled.
                    ttsManager.initQueue(text);
                }
            }

        });


        //Función del boton de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the pause takes effect on its next tick, about
                // 100 ms later, and timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }

        });

        //Función del boton de izquerda
        ImageView izquierdaBtn = (ImageView) findViewById(R.id.left);
        izquierdaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the timer neither updates views nor
                // reaches onCountdownFinish while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    // The spoken cue is the pausa string followed directly by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(text + text1);
                }

                // Left goes to Pause_3, while right and the natural end of the countdown both go
                // to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing zero animations makes the switch instant, and finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }

        });


        //Función del boton de derecha
        ImageView derechaBtn = (ImageView) findViewById(R.id.right);
        derechaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Right announces ejercicioNext, the same cue spoken when the countdown ends
                    // on its own.
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //Función del boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor; the exercise is paused
                // while it is open and stays paused if it is dismissed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Función del boton compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                // Opens the system chooser; the countdown remains paused when the user comes back.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });


        //progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        //Obtener el texto
        textView = (TextView) findViewById(R.id.timer);

        // Habilitar la voz (TTS)
        ttsManager = new TTSManager();
        // Created before the timer starts so that timer and button callbacks can queue speech.
        ttsManager.init(this);

        // 30 s becomes 30,000 ms; every 100 ms tick updates the text, the bar and timeRemaining.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing flags are read here and at the start of onFinish; the pause, info, share
                // and close actions just set isPaused and leave this timer to cancel itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // At the start, 30,000 / 300 = 100, so the bar begins full and shrinks by one
                    // step every 300 ms.
                    int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Inicializar la inter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so another can be loaded
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //cargar reclamo de publicidad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility, animating from onStart and stopping in onStop, independently
        // of the pause flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same exit dialog as the close button and
        // pauses the count.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, which leaves the exercise paused like
            // the other dismiss buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task
                    // before the level screen opens; isCanceled then blocks any later tick or
                    // onFinish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });


            // Continue only dismisses; the count resumes only through the resume button on the
            // main screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Both timers reach this only from onFinish and only when neither flag is set.
     */
    private void onCountdownFinish() {
        // Zeroed explicitly because the last tick can leave a small value: a final tick at 350 ms
        // gives 350 / 300 = 1.
        progressBar.setProgress(0);

        // Whistle and voice each depend on their own preference, and both default to on when
        // unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the banner.
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID             )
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
        // Pausing and resuming the banner with the activity keeps it from refreshing while the
        // screen is not in the foreground.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching views after the activity is destroyed, for
        // example when a pause screen replaced it mid-count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Loads a fresh interstitial; it runs once at startup and again after each close, with the
     * same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
