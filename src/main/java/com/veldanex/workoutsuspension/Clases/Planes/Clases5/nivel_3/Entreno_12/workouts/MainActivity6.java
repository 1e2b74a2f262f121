/*
 * Runs one timed exercise of a workout. It shows the exercise's name and looping GIF, counts down
 * 40 seconds with a text readout and a progress bar, and then moves on to a rest screen. Two
 * flags, isPaused and isCanceled, are shared by every button and by the timer callbacks. The
 * buttons only set them; the timer stops itself on its next tick once either is set, leaving the
 * remaining milliseconds in timeRemaining for the continue button to start a new timer from. The
 * arrow buttons, the end of the countdown and the close dialog each leave the screen, optionally
 * announcing it through text-to-speech and a whistle according to the "voz" and "pito"
 * preferences, while banner and interstitial ads load alongside and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; the tick handlers divide by duration * 10
     * to turn milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Exercise data set in onCreate. The name is spoken on the left arrow, the next value is
     * spoken on the right arrow and at the end of the countdown, and the first four are handed to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * True while the countdown is held. Pause, info, detail, share, close and back all set it, and
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so any timer still running cancels itself on its next tick and
     * its onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, and the value the continue button starts its
     * new timer from; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Muestra la activity de forma vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // The listeners below use textView, progressBar and ttsManager, which are assigned further
        // down; this works because clicks are only delivered after onCreate returns.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView Title = (TextView) findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF from assets into memory; if the asset can't be opened the
            // exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        // These final copies are captured by the anonymous click listener, since an anonymous
        // class can only use effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagen = (ImageView) findViewById(R.id.ejer6);
        imagen.setImageResource(R.drawable.ic_tool_8);

        //Botón para ver y abrir los detalles del ejercicio
        final LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below runs duration * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //Banner central
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pause there is nothing to resume, because the existing timer is still
                // counting.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;

                // The old timer has normally already cancelled itself on the tick after the pause;
                // cancelling it again ensures two timers never drive the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Inicialización de clase CountDownTimer con valor de milisegundos en el futuro, y intervalo de cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of time left: with duration 40 the divisor is 400,
                            // so 40000 ms gives 100 and 20000 ms gives 50.
                            int progrees = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progrees);
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // Si el valor de voz está seleccionado (true), entonces se reproducira el sonido cuando se presione el botón
                if(sharedPref.getBoolean("voz", true)){

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        //Botón con el cual se pone la animación en pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is needed to stop the count: the timer cancels itself on its next
                // tick, within about 100 ms, keeping the last timeRemaining.
                gifImageView.stopAnimation();

                // Si el valor de voz está seleccionado (true), entonces se reproducira el sonido cuando se presione el botón
                if(sharedPref.getBoolean("voz", true)){

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        //Botón para volver a la pausa anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // also call onCountdownFinish after this screen is replaced.
                isPaused = true;
                isCanceled = true;

                // Si el valor de voz está seleccionado (true), entonces se reproducira el nombre del ejercicio actual
                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;

                    // Speaks the current exercise's name, while the right arrow and the end of the
                    // countdown speak the next one.
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing zero for both animations swaps screens without a transition, and finish
                // keeps this activity out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rigth = (ImageView) findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Si el valor de voz está seleccionado (true), entonces se reproducira el sonido del nombre del ejercicio siguiente
                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;

                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón para cerrar y detener la rutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not block, so the pause below takes effect while it is showing.
                // Choosing continue in it only dismisses it, leaving the timer held until the
                // continue button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón para compartir la app
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store address for the app's package through the system
                // chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent chooser = Intent.createChooser(sendIntent,"Share with");
                startActivity(chooser);
            }
        });

        // Inicializando la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        // Inicializando text view para mostrar la cuenta regresiva
        textView = (TextView) findViewById(R.id.timer);

        //Inicializando el TTSManager
        ttsManager = new TTSManager();
        // Must be initialized before any voice prompt; every initQueue call in this class comes
        // from a callback that runs after onCreate.
        ttsManager.init(this);

        // Invocando contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 12900 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progrees = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progrees);
                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Prevents navigation when the count was stopped by a button but a final callback
                // still arrives.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() { requestNewInterstitial(); }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; the countdown flags are not
        // touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it opens the same confirmation as the close button and
        // holds the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * When time runs out, this does the same thing as the right arrow. It resets the bar, plays
     * the whistle and then speaks the next exercise, each only if its preference is on (both
     * default to true), and then moves to Pause_7.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Si el valor de pito está seleccionado (true), entonces se reproducira el sonido cuando termina el tiempo establecido
        if(sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        // Si el valor de voz está seleccionado (true), entonces se reproducira el sonido del nombre del ejercicio siguiente
        if(sharedPref.getBoolean("voz", true)){

            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;

            ttsManager.initQueue(pausa + nombre);
        }
        // Goes to the same rest screen as the right arrow.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner principal en Activity central
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loaded once per activity; the listener's callbacks below do nothing.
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
        // Keeps the banner's own pause and resume state in step with the activity's.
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
        // Cancels the timer so no tick touches views or starts a rest screen after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Carga un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again from onAdClosed each time an ad is dismissed.
        mInterstitialAd.loadAd(adRequest);
    }

    //Cuadro flotante con advertencia de cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background over the exercise;
         * the cross and continue buttons only dismiss it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogCerrar.dismiss();
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then Clase5Nivel3Entreno12 is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Stops any still-running tick from updating views or finishing into a rest
                    // screen.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }
}
