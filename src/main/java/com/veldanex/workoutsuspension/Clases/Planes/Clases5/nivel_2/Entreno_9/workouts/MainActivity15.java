package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen, with a countdown, a progress bar and seconds text, a looping GIF,
 * voice prompts, a bottom banner and an interstitial shown on exit. The next button is hidden, and
 * the screen stays open when the countdown ends.
 */
public class MainActivity15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Every control that takes the user away from the countdown sets this. The running timer reads
     * it on each tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * This is set when leaving for the pause screen or the plan screen. Together with isPaused it
     * stops onFinish from doing anything after the user has left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that counted. It is 0 before the first tick and again
     * after the countdown ends.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer10, ejer9, ejer8;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //AdMobs
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Every ad request built in this class registers this value as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation fixed, rotation does not recreate the activity. Recreating it would
        // run onCreate again and start the countdown over from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView boton = (ImageView) findViewById(R.id.buttonInfoClases);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Deteiene el Gif mientras se abre el cuadro de dialogo
                gifImageView.stopAnimation();

                // Only pauses; resuming needs the continue button, which restarts the timer from
                // timeRemaining.
                isPaused = true;

                //Abrir cuadro de dialogo
                new DialogInfoClases5Nivel2Entreno9(MainActivity15.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // This is passed to the detail screen as the "video" extra and is not used on this screen
        // itself.
        ejercicioVideo = "kJTcAzsC1Go";

        //Oculta los iconos secundarios
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Carga el Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On a read failure the GIF is left empty and the screen carries on without animation. The
        // stream is not closed here.
        InputStream inputStream = null;
        try {
            // The asset name must match a file in the app's assets folder exactly.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Abre la actividad con el resumen del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout description = (LinearLayout) findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Deteiene el Gif mientras se abre la ventana
                gifImageView.stopAnimation();

                //Abre las preferencias
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // Extras are read back by key, so these four key strings must match the ones the
                // detail screen asks for.
                Intent next = new Intent(MainActivity15.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                next.putExtra("titulo", titu);
                next.putExtra("desc", des);
                next.putExtra("gif", g);
                next.putExtra("video", v);
                startActivity(next);

            }
        });

        //Imagen de las herramientas
        ImageView ejer10Icon = (ImageView) findViewById(R.id.ejer10);
        ejer10Icon.setImageResource(R.drawable.ic_tool_8);

        //Abre las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is kept as a string and parsed, so it must stay a plain integer in seconds. It
        // also feeds the progress divisor, so it must not be zero.
        String timer = "40";
        //Duracion del ejercicio en segundos
        duration = Integer.parseInt(timer);


        //Configura los anuncios en la parte inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because the setup method uses it
        // without a null check.
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timeRemaining goes back to 0 when the countdown ends, so continue cannot restart
                // a finished exercise. It also does nothing before the first tick has stored a
                // value.
                if (!isPaused || timeRemaining == 0) return;

                gifImageView.startAnimation(); //Comienza la animacion del Gif

                isPaused = false; // Reanuda el timer
                isCanceled = false; //Quita la cancelacion del timer

                //Inicia el timer con el resto del tiempo
                final long finalTimer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing unless the countdown is paused and has time left, so only
                // one timer counts down.
                countDownTimer = new CountDownTimer(finalTimer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly; the next tick sees the flag and
                        // cancels itself. timeRemaining therefore keeps the value from the last
                        // tick before the pause.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10), so a full 40 s run gives 40000
                            // / 400 = 100 and the bar runs from 100 down to 0; this assumes the
                            // bar's maximum is 100.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Voz Activar
                if (sharedPref.getBoolean("voz", true)) {
                    //Mensaje de voz
                    String text = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    // The "voz" preference counts as on when it has never been stored.
                    ttsManager.initQueue(text);
                }

            }
        });

        //Pausa el Timer
        ImageView parada = (ImageView) findViewById(R.id.pausa);
        parada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Deteiene el Gif
                gifImageView.stopAnimation();

                //Voz Activar
                if (sharedPref.getBoolean("voz", true)) {
                    //Mensaje de voz
                    String text = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer keeps running until its next tick sees this flag, so at most one more
                // 100 ms interval passes before it cancels.
                isPaused = true;
            }
        });

        //Pasa a la pantalla de pausa
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that any running timer cancels on its next tick before
                // this activity finishes and the pause screen opens.
                isPaused = true;
                isCanceled = true;
                //Voz Activar
                if (sharedPref.getBoolean("voz", true)) {
                    //Mensaje de voz
                    String text = MainActivity15.this.getResources().getString(R.string.pausa);
                    String EjercicioName = ejercicioName;

                    // The exercise name is appended straight after the pause message with no
                    // separator.
                    ttsManager.initQueue(text + EjercicioName);
                }

                // No countdown state goes with this intent, so the remaining time is lost when
                // this activity finishes.
                Intent siguiente = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // Finishing with overridePendingTransition(0, 0) swaps screens with no animation,
                // so the pause screen looks like a change in place.
                MainActivity15.this.finish();
            }
        });

        //Siguiente Clase
        ImageView siguteEjer = (ImageView) findViewById(R.id.right);
        // This is the last exercise of the workout, so the "next" button is hidden.
        siguteEjer.setVisibility(View.GONE);

        //Dialogo Salir Entrenamiento
        ImageView XClose = (ImageView) findViewById(R.id.buttonClose);
        XClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);

                //Deteiene el Gif mientras se abre el cuadro de dialogo
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Compartir
        ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Deteiene el Gif mientras se abre el cuadro de dialogo
                gifImageView.stopAnimation();

                isPaused = true;

                Intent iS = new Intent(android.content.Intent.ACTION_SEND);
                iS.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                iS.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(iS, "Share with"));

            }
        });

        //inicia el ProgressBar y el texto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value empty the bar from the other
        // side.
        progressBar.setRotation(180.0f);
        // Both views must be found before the timer below starts, because every tick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);


        // The TTS manager is created near the end of onCreate, but the click handlers use it. They
        // only run after onCreate returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Inicia el temporizador
        long timer_ = duration * 1000;
        // Ticks every 100 ms so the bar moves smoothly, while the text only shows whole seconds
        // (millis / 1000, so 39999 shows 39).
        countDownTimer = new CountDownTimer(timer_, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause rule as the resume timer: a tick that finds isPaused or isCanceled
                // set cancels the timer, so the countdown can only go on by starting a new one
                // from timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division drops the fraction. With duration 40, a tick at 39950 ms
                    // gives 39950 / 400 = 99, and anything under 400 ms gives 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Only a countdown that ran out without a pause or cancel reaches the finish step.
                onCountdownFinish();
            }
        }.start();


        //Anuncios intersticiales
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit ID has to be set before the first loadAd call below.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // Comprueba si ya hay un anuncio cargado
        if (mInterstitialAd.isLoaded()) {
        }

        // After an interstitial is closed, a new one is requested so that a later exit has an ad
        // ready.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Solicita una nueva ad si se cierra la ad inicial.
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);
        // The first interstitial is requested at start-up so one can be ready by the time the user
        // leaves.
        requestNewInterstitial();

    }

    /**
     * The animation restarts on every return to the foreground, even when the timer is paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Comienza la animacion del Gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // This only stops the animation. Leaving the screen does not set isPaused, so the
        // countdown keeps going.
        super.onStop();
        //Deteiene el Gif cuando se pulsa el home
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It pauses the workout and asks for confirmation through the
     * exit dialog.
     */
    public void onBackPressed() {

        //Al pulsar boton atras abre este dialogo
        new DialogCerrarRutina(this);
        //Deteiene el Gif mientras se abre el cuadro de dialogo
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs from either timer's onFinish. It resets the bar and text, stops the GIF, then plays the
     * whistle and the voice message if those are enabled.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // With timeRemaining at 0, later taps on continue are ignored. Nothing navigates from
        // here, so the screen stays on the end text until the user leaves.
        timeRemaining = 0;
        textView.setText(R.string.end);

        //Deteiene el Gif cuando acaba el timer
        gifImageView.stopAnimation();

        //Contador con pito y voz
        if (sharedPref.getBoolean("pito", true)) {
            //Reproduce un pito
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            //Mensaje de voz
            String text = MainActivity15.this.getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }


    /**
     * Builds a fresh request each time; loadAd is called both at start-up and after every close.
     */
    private void requestNewInterstitial() {
        // A fresh request is built on each call, because each loadAd takes its own request.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest1);
    }


    /**
     * The listener is attached after loadAd, so a load that finished before attaching would not
     * reach onAdLoaded.
     */
    private void setUpBottomBanner() {
        // Crea una ad request.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el banner.
        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when ad is closed.
            }

        });

    }

    //#########################################
    //Dialogo para salir de la rutina
    //#########################################
    private class DialogCerrarRutina {

        /**
         * Creating the object shows the dialog at once; the instance itself is never kept. Closing
         * or choosing to stay only dismisses it and leaves the timer paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            /** Quitando el título de la ventana */
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            /*Se puede cancelar*/
            dialog.setCancelable(true);
            /** Fondo transparente */
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestWindowFeature has to run before setContentView. Android throws if a window
            // feature is requested after the content is set.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView XClose2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button YesExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button NoExit = (Button) dialog.findViewById(R.id.buttonContinuar);

            XClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            YesExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Vuelve a la activity Clase5Nivel2Entreno9
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));

                    // show() is called whether or not an ad has finished loading.
                    mInterstitialAd.show();  //Muestra el anuncio
                    // Cancels the timer so it does not keep ticking and speaking behind the class
                    // screen that was just started. The dialog is then dismissed and this activity
                    // finishes.
                    isCanceled = true; //Cancela el timer para que no se este ejecutando en La actividad de abajo
                    // Dismissing before finish() keeps the dialog window from outliving the
                    // activity it belongs to.
                    dialog.dismiss();
                    finish();
                }
            });

            NoExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    //Me quedare en la calse actual
                }
            });

            // Nothing appears until this call, so every listener is already attached when the user
            // can tap.
            dialog.show();
        }

    }

    /**
     * Every lifecycle call to the banner is guarded, since the banner is only set once onCreate
     * reaches that point.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        // Pausa el avd.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destruye el avd.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
