/*
 * Runs one timed exercise screen: it shows a title, an image and a GIF read from assets, then
 * counts down 35 seconds with a number and a progress bar. Pause, info, share and close all set
 * isPaused, which makes the running timer cancel itself and leaves timeRemaining for the continue
 * button to start a fresh timer from. When a countdown ends, or previous or next is tapped, the
 * screen can play a whistle and speak through TTSManager, then opens Pause_13 or Pause_14 and
 * finishes itself. A bottom banner and an interstitial ad load alongside, and the interstitial is
 * shown when the user exits the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, fixed at 35 in onCreate; it sets the starting milliseconds and
     * is the progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    //Sonidos
    private SharedPreferences sharedPref;
    //Controlar voz
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    // Controlar el Timer
    private boolean isPaused = false;
    /**
     * Holds only the latest timer; continue cancels it before replacing it, and onDestroy cancels
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by previous, next and exit so a timer that is still ticking cancels itself and its
     * onFinish does not open another pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value, and it stays
     * 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    // Current workout and the next one
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquear orientacion a vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button stops the GIF and marks the countdown paused; the dialog object it
        // creates is not kept.
        ImageView myImageButton = (ImageView) findViewById(R.id.buttonInfoClases);
        myImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases1Nivel1(MainActivity13.this);
            }
        });
            // Return with each workout
            ejercicioName = getResources().getString(R.string.trx_12);
            ejercicioDesc = getResources().getString(R.string.trx_12);
            // Asset file name, read into the GIF view below and also passed to the detail screen.
            ejercicioGif = "trx_12.gif";
            // Passed unchanged to the detail screen as the "video" extra.
            ejercicioVideo = "0ClPx1LCoBg";
            // Spoken after the pause prompt when the countdown ends or next is tapped.
            ejercicioNext = getResources().getString(R.string.trx_13);
            // Set the image
            ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_b_01);
            //Set the name
            TextView tv = (TextView) findViewById(R.id.titulo);
            tv.setText(ejercicioName);
            //Gif
            gifImageView = findViewById(R.id.gifImageView);
            // The whole asset is read into a byte array because the GIF view takes bytes; if it
            // cannot be opened the exception is swallowed and no animation plays.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
            //Scroll Extras
            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
            ejer13.setImageResource(R.drawable.ic_tool_8);

            LinearLayout button = (LinearLayout) findViewById(R.id.info);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // The detail screen reads these four extras by key, so the key names must
                    // match what it expects.
                    Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);

                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);

                    startActivity(intent);
                }
            });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds gives 35 * 1000 = 35000 ms for the timer and a divisor of 35 * 10 = 350 for
        // progress.
        duration = Integer.parseInt("35");

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only while paused; all the paths that stop the countdown set
                // isPaused, so each can be resumed here.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remainder: paused at 20300 ms, it restarts
                // at 20300 ms with the bar at 20300 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel only takes effect on the next tick, up to 100 ms later,
                        // because the timer is stopped from inside onTick. Each press of continuar
                        // builds a new timer and cancels any earlier one first.
                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: 35000 / 350 = 100 at the
                            // start, 17500 / 350 = 50 halfway; the text shows whole seconds, so
                            // 12400 ms reads "12".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or by leaving the screen must not run the
                        // whistle, speech and navigation.
                        if (isPaused || isCanceled) return;
                        //sonido
                        onCountdownFinish();
                    }
                }.start();

                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the GIF stops at once; the timer sees isPaused on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        // Ejercicio Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel and keeps its onFinish from
                // opening Pause_14 after this screen has gone to Pause_13.
                isPaused = true;
                isCanceled = true;

                // Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources res = getResources();
                    String text = res.getString(R.string.pausa);
                    String text2 = ejercicioName;

                    // The prompt and the exercise name are joined with no separator and spoken as
                    // one utterance.
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing 0, 0 switches screens with no animation; finish removes this screen so
                // back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources res = getResources();
                    String text = res.getString(R.string.pausa);
                    String Next = ejercicioNext;

                    ttsManager.initQueue(text + Next);
                }
                // Next goes to the same pause screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
            // Cerrar la rutina al presionar en X
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        //Cuadro de dialogo para confirmar el cierre de la rutina
                MainActivity13.this.new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton share
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends plain text through a chooser so the user picks the
                // target app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        // These views are looked up before the first timer is created, because every onTick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, before any listener above can run, since clicks are only handled after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar contador de tiempo
        long millisInFuture = duration * 1000;
        // With 35000 ms and 100 ms steps, the timer ticks about 350 times.
        long countDownInterval = 100; // 100 milliseconds

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (isPaused || isCanceled) {
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                //sonido
                onCountdownFinish();
            }
        }.start();

        // Inicializa el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        //Detector de cierre de anuncio intersticial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Request the ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, whatever isPaused holds; the
        // timer is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cerrar la rutina con el boton atras
    @Override
    public void onBackPressed() {
//Cuadro de dialogo para confirmar el cierre de la rutina
        MainActivity13.this.new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; only the exit button leaves, and the other two
     * only dismiss it, leaving isPaused true so the countdown stays stopped until continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses it the same way as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // finishAffinity closes this task's activities before the level list opens, so
                    // back from there does not return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_1.class));
                    //Mostrar anuncio intersticial
                    mInterstitialAd.show();
                    // Stops any timer still ticking so its onFinish does not open a pause screen
                    // after exiting.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
                });


            dialog.show();

        }
    }


    /**
     * Runs only from an unpaused, uncanceled onFinish: clears the bar, optionally whistles and
     * speaks, then moves on to Pause_14.
     */
    private void onCountdownFinish() {
        // The last tick can leave a nonzero value, so the bar is zeroed here.
        progressBar.setProgress(0);

        //Sound
        boolean pito = sharedPref.getBoolean("pito", true);
        // Whistle and voice have separate settings, and each defaults to on when unset.
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            Resources res = getResources();
            String text = res.getString(R.string.pausa);
            String Next = ejercicioNext;

            ttsManager.initQueue(text + Next);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //Creamos la solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Cargamos el anuncio
        mBottomBanner.loadAd(adRequest);
        // Listener callbacks are empty; loading does not depend on them.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //Ciclo de vida Admob
    //Resume
    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume and pause keeps the banner in step with this screen's lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    //Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    //Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer from ticking on views of a destroyed screen or starting a
        // new screen from onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Codigo ID de prueba
    public static final String DEVICE_ID="906FB8606332A5E071BAD74C4253C7BC";

    //Anuncio intersticial
    private void requestNewInterstitial() {
        // Used for the first load and for each reload after the interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
