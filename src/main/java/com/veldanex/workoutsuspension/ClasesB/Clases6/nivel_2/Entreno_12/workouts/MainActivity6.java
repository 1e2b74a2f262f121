/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF from assets, counts down
 * from 40 seconds on a progress bar and a text label, and at zero plays an optional whistle and
 * speech, then replaces itself with Pause_7. The isPaused and isCanceled flags link the click
 * handlers to the running timer: handlers only set them, and the timer checks them on every tick
 * and at finish, calling cancel() or skipping the move to the next screen. Continue builds a fresh
 * timer from the last stored timeRemaining. Closing asks for confirmation before returning to
 * Clase6Nivel2Entreno12 and showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Read for the "voz" key, which gates every text-to-speech call, and the "pito" key, which
     * gates the whistle; both count as on when unset.
     */
    private SharedPreferences sharedPref;

    //Duration ejercicio
    private int duration;

    /**
     * The title, and the name spoken by the left button; ejercicioNext is spoken by the right
     * button and on finish, before moving to Pause_7.
     */
    String ejercicioName;
    String ejercicioNext;

    String ejercicioGif;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, detail, share, close and back; cleared only by Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the dialog's exit button, so callbacks from a timer
     * still running after leaving do nothing.
     */
    private boolean isCanceled = false;
    /**
     * The last value stored by a tick that ran while neither flag was set, used as the start value
     * of the timer Continue creates.
     */
    private long timeRemaining = 0;

    String ejercicioDesc;
    String ejercicioVideo;

    //advertising
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    //End Advertising


    //Check TestDevice
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //btn_info_clases
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise the same way as the pause button, so
                // the user must press Continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno12 dialog = new DialogInfoClases6Nivel2Entreno12(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        //Proximo ejercicio
        ejercicioNext = getResources().getString(R.string.trx_05);

        //Imagen toolbar
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        //Titulo del ejercicio
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //Setting the gif for ImageView
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        // Copies captured by the info click listener below; they hold the values set just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Ejercicio info Img
        ((ImageView)findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);



        //Intent de informacion del ejercicio
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases gets the exercise under the extra keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Añadir aqui el tiempo del ejercicio
        duration = Integer.parseInt("40");

        //advertisiment
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();
        //Start animation
        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard a Continue tap during a running countdown would start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Before the first tick of the initial timer timeRemaining is still 0, so a timer
                // started then reaches onFinish at once and leaves for Pause_7.
                long initialTime = timeRemaining; // time remaining from previous CountDownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    // Same body as the first timer's onTick, so both timers update the label, the
                    // bar and timeRemaining in the same way.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is the divisor that turns milliseconds into percent
                            // remaining; with 40 s it is 400, so 20000 ms left gives 50 and 40000
                            // ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // store the time remaining
                        } else {
                            // A tick that arrives while paused or canceled stops this timer
                            // instead of drawing, leaving timeRemaining at the value from the
                            // previous tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Reaching zero while paused or canceled does not navigate; after a pause,
                        // Continue restarts from the last stored timeRemaining.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //Voz + texto al pulsar play
                if (sharedPref.getBoolean("voz", true)){

                    // The spoken resume text is queued only when the "voz" preference is on.
                    String txtTodo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtTodo);
                }

            }
        });

        //Stop animation
        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause does not cancel the timer directly; within about 100 ms the next tick sees
                // isPaused, calls cancel() and keeps timeRemaining, for example 23400, which
                // Continue then resumes from.
                gifImageView.stopAnimation();
                //Voz + texto al pulsar pausa
                if (sharedPref.getBoolean("voz", true)){

                    String txtTodo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtTodo);
                }
                isPaused = true;

            }
        });

        //Boton izquierda pantalla info ejercicio
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick rather than firing onFinish and opening Pause_7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String txtTodo = getResources().getString(R.string.pausa);
                    String txtEjercicioName = ejercicioName;
                    ttsManager.initQueue(txtTodo + txtEjercicioName);
                }
                // The left button leads to Pause_6 and speaks the current exercise name, while the
                // right button leads to Pause_7 and speaks the next one.
                Intent mIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(mIntent);
                // Passing 0 for both animations switches to the new screen with no transition.
                overridePendingTransition(0,0);
                finish();

            }
        });

        //Boton derecha pantalla info ejercicio
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button: stop the timer before moving to Pause_7, so
                // onCountdownFinish cannot also start it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    String txtTodo = getResources().getString(R.string.pausa);
                    String txtEjercicioName = ejercicioNext;
                    ttsManager.initQueue(txtTodo + txtEjercicioName);
                }
                Intent mIntent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(mIntent);
                overridePendingTransition(0,0);

                finish();
            }
        });

        //Salir de la rutina
        ImageView btn_cerrar = findViewById(R.id.buttonClose);
        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir info de la app
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Comportamiento de la barra de progreso
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it empties from the other end as
        // progress falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView)findViewById(R.id.timer);
        // The click listeners above can only fire after onCreate returns, so ttsManager is already
        // set when they use it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // With duration 40 this is 40000 ms, ticking every 100 ms.
        long initialTime = duration * 1000; // convert to milliseconds
        // The first timer starts as soon as the screen is created, without waiting for Continue.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the time remaining
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Advertising
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //ID anuncio interstitital
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");//Production
        mInterstitialAd.isLoaded();

        // Loading a new interstitial whenever one is closed keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        //End advertising
    }

    /**
     * The animation follows visibility: it starts on onStart and stops on onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Start animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it pauses and asks for confirmation
        // like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without having been paused or canceled. It plays the whistle
     * and voice when those preferences are on (both default to true), then replaces this screen
     * with Pause_7.
     */
    private void onCountdownFinish() {
        // Code to execute when countdown finishes
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is on.
        if (sharedPref.getBoolean("pito", true)){
            //Sonido pito fin de entreno
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){

            String txtTodo = getResources().getString(R.string.pausa);
            String txtEjercicioName = ejercicioNext;
            ttsManager.initQueue(txtTodo + txtEjercicioName);
        }

        // Reached only from a timer's onFinish, after the paused and canceled checks.
        Intent mIntent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(mIntent);
        overridePendingTransition(0,0);
        // finish() removes this exercise from the back stack, so returning from Pause_7 does not
        // land on a finished timer.
        finish();
    }
    //Advertisiment
    private void setUpBottomBanner() {

        // Marks requests from the device with the DEVICE_ID constant as test requests.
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

    //Metodos de la publicidad
    @Override
    public void onResume() {
        super.onResume();
        // The banner is told of each pause and resume so it can stop and restart its work with the
        // activity.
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
        // Cancelling here means no timer callback runs against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //End publicidad

    //Dialog salir
    private class DialogCerrarRutina {
        /**
         * Building the dialog pauses nothing by itself; the callers set isPaused and stop the GIF.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes with Back or an outside tap, like the close icon and
            // Continue; in every such case the exercise stays paused until Continue is pressed.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the shape drawn by the dialog layout
            // is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCotninuar = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase6Nivel2Entreno12 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));//Activity a la que quiero ir al presionar el botón
                    //Advertising
                    mInterstitialAd.show();

                    // Setting isCanceled makes any timer tick or finish that arrives after this do
                    // nothing.
                    isCanceled = true;

                }
            });
            buttonCotninuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    //Advertisiment
    private void requestNewInterstitial() {
        // Requests are built the same way as the banner's, with the test device added.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }


}
