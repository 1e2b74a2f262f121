package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/** @noinspection ALL*/
public class MainActivity8 extends AppCompatActivity {
    /**
     * Added as a test device to both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    /**
     * Length of one exercise in seconds. The tick code divides by duration * 10, so it must stay
     * above 0 or every tick throws.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * The "voz" and "pito" keys are read with a default of true, so speech and whistle stay on
     * until a setting stores false.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that covers or leaves this screen and cleared only by the continuar
     * button. The timers read it on each tick and on finish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving through left, right or the exit dialog, and cleared again by
     * continuar. Pause alone leaves it false.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running timer. It is 0 until the first tick,
     * and resuming restarts from this value.
     */
    private long timeRemaining = 0;

    // Banner inferior
    private AdView mBottomBanner;

    /**
     * Loaded once in onCreate and again after every close. It is shown only from the exit button
     * of the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloqueamos la rotación única en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //cargamos nuestro layout
        setContentView(R.layout.activity_clase_ejercicio);

        //menú informativo
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. It is resumed through the
                // continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno14 dialogInfo = new DialogInfoClases6Nivel3Entreno14(MainActivity8.this);
            }
        });

        /* DATOS */
        ejercicioName = getResources().getString(R.string.trx_06);
        // The description uses the same string resource as the title. The detail screen therefore
        // receives the name twice.
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        // The next exercise name is spoken by the right button and by onCountdownFinish, both of
        // which lead to Pause_9.
        ejercicioNext = getResources().getString(R.string.trx_07);

        // Only ejer11 to ejer15 are hidden. ejer8 gets an image below, and the other fields are
        // never looked up here.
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


        /** Datos Ejercicio -------------------------------------------------------------------*/
        /**Titulo*/
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /**Gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory. If the read fails, the view stays
            // empty and the routine continues.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Both calls stay inside the try, so a missing asset skips starting the animation as
            // well.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException ex) {
        }

        /**Info Ejercicio*/
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        /**CŁICK EJER INFO*/
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opening the full detail view pauses the countdown, so time does not run while
                // that view covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir vista completa
                Intent i = new Intent(MainActivity8.this, DetailActivityClases.class);
                // titu, des, g and v are captured by this listener from the values set above. desc
                // currently holds the same string resource as the title.
                i.putExtra("titulo", titu );
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        //**-------------------------------------------------------------------------------**

        /** 3! AJUSTES */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //y el temporizador
        duration = Integer.parseInt("40");

        // Initialize our AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Load an ad into the AdMob banner view.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing continuar while the countdown is running does nothing. Without this
                // check it would throw away the running timer and restart it from the last saved
                // tick.
                if (!isPaused) return;
                //reanudar la rutina
                //mostrar gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciar temporizador
                long time = timeRemaining; /**Pasar tiempo restante*/
                // The previous timer is stopped before it is replaced, so two timers never write
                // to the bar and the text at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from timeRemaining on every resume. If this runs before any
                // tick has stored a value, time is 0 and the timer goes straight to onFinish,
                // which leaves for the next pause screen.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself on its next tick, which is at
                        // most 100 ms after the flag changes. The remaining time has already been
                        // saved in timeRemaining, so resuming starts a fresh timer from that
                        // value.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same scale as the first timer. After a resume the bar continues from
                            // the saved value instead of refilling, because the divisor still uses
                            // the full duration.
                            progressBar.setProgress(progress);
                            /**Guardar tiempo restante*/
                            timeRemaining = millisUntilFinished; }
                        else {
                            // Detener el temporizador si está en pausa
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer. Finishing while paused must not open the
                        // next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                /** TTS */
                if (sharedPref.getBoolean("voz", true)) {
                    // Establecer un mensaje tts --------------------------------------------------
                    String mensaje =  getResources().getString(R.string.sn_weiter);
                    // agrega las funciones. a la cola
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause leaves timeRemaining at the value from the last tick. Resuming can therefore give
        // back up to one tick, 100 ms, of time.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //pausar la rutina
                gifImageView.stopAnimation();

                /** TTS */
                if (sharedPref.getBoolean("voz", true)) {
                    // Establecer un mensaje tts --------------------------------------------------
                    String mensaje =  getResources().getString(R.string.sn_pause);
                    // agrega las funciones. a la cola
                    ttsManager.initQueue(mensaje);
                }
                // Pause only stops the GIF and sets the flag. The running timer notices the flag
                // on its next tick and cancels itself.
                isPaused = true; // Establecer el flag de pausa
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar ProgressBar
                isPaused = true; // Establecer el flag de pausa
                // isCanceled is set before leaving so that a tick still pending on the running
                // timer cancels it instead of updating views of a finishing activity.
                isCanceled = true; // El countdown ha sido cancelado

                /** TTS */
                if (sharedPref.getBoolean("voz", true)) {
                    // Establecer un mensaje tts --------------------------------------------------
                    String mensaje =  getResources().getString(R.string.pausa);
                    // The spoken text is the pause string joined directly to the exercise name,
                    // with nothing added in between.
                    String name = ejercicioName;
                    // agrega las funciones. a la cola
                    ttsManager.initQueue(mensaje + name);
                }

                //Ir a la pausa anterior
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                // The pause screen is started before finish(), so the task always has a screen in
                // front while this one closes.
                startActivity(intent);

                // Sin animación de transición
                overridePendingTransition(0, 0);
                // finish() removes this screen so that Back from the pause screen does not return
                // to a stale countdown.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausar ProgressBar
                isPaused = true; // Establecer el flag de pausa
                // Same as the left button: stop the countdown first, then announce the next
                // exercise and go to its pause screen.
                isCanceled = true; // El countdown ha sido cancelado

                /** TTS */
                if (sharedPref.getBoolean("voz", true)) {
                    // Establecer un mensaje tts --------------------------------------------------
                    String mensaje =  getResources().getString(R.string.pausa);
                    // The announcement is the pause string followed directly by the next exercise
                    // name. This matches what onCountdownFinish says.
                    String next = ejercicioNext;
                    // agrega las funciones. a la cola
                    ttsManager.initQueue(mensaje + next);
                }

                //Ir a siguiente ejercicio
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);

                // Sin animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself on creation, so the unused local is enough to open it.
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

                gifImageView.stopAnimation(); // detener el gif
                // The dialog is shown from its constructor. The countdown is paused here and
                // resumes only through the continuar button, because the dialog's continue button
                // just dismisses it.
                isPaused = true; // Establecer el flag de pausa
            }
        });


        ImageView shareImage = findViewById(R.id.buttonShare);
        // aquí debe ir el código cuando se presiona el boton del share.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation(); // detener el gif
                // Sharing pauses the routine while the chooser covers the screen. It resumes only
                // through continuar, not on return from the chooser.
                isPaused = true; // Establecer el flag de pausa

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        /** Progress  Bar--------------------------------------------------------------------------*/


        progressBar =findViewById(R.id.progressBar);// Obtener una referencia al ProgressBar y al TextView para mostrar el contador
        // The bar is rotated 180 degrees so that it drains from the opposite side as progress
        // falls toward 0.
        progressBar.setRotation(180);
        // The bar and the text view must be assigned before the first timer starts further down,
        // because every tick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the click listeners are attached but before the first
        // timer starts. The listeners call ttsManager only on click, which happens after onCreate
        // returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar temporizador durante duration segundos y tick_time de 100ms
        long totalTimeMillis = duration * 1000; // Multiplica por 1000 para obtener milisegundos
        // With duration 40 the first timer runs 40 * 1000 = 40000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The guard checks both flags because pause only sets isPaused, while left, right
                // and the exit dialog also set isCanceled.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView del contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress scales the remaining time to 0..100 of the full duration. With
                    // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // under 400 ms gives 0. The text shows whole seconds, truncated, so 39999 ms
                    // reads 39 and the last second reads 0.
                    progressBar.setProgress(progress);
                    /**Guardar tiempo restante*/
                    timeRemaining = millisUntilFinished; }
                else {
                    // Detener el temporizador si está en pausa
                    cancel();
                }
            }
            public void onFinish() {
                    // A pause or exit that lands between the last tick and the finish would
                    // otherwise still move on to Pause_9. This check keeps the routine on this
                    // screen or lets the exit proceed.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
            }
        }.start();

        /**ANUNCIO*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloading happens in onAdClosed because an interstitial can be shown only once per load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio al cerrar el actual
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. onStop stops it, and onStart
        // restarts it even if the routine is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation here pairs with onStart, so the GIF does not keep animating while
        // the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly. It asks for confirmation through the same dialog as the
        // close button and pauses the routine meanwhile.
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

        gifImageView.stopAnimation(); // detener el gif
        isPaused = true; // Establecer el flag de pausa
    }

    /**
     * This runs from either timer's onFinish. It resets the bar, optionally whistles and speaks,
     * then moves to Pause_9 and closes this screen. It is the same destination as the right
     * button.
     */
    private void onCountdownFinish() {
        // Método que se ejecuta cuando el countdown termina
        progressBar.setProgress(0);

        /** PITO */
        if (sharedPref.getBoolean("pito", true)) {
            // play whistle
            SoundPool.playWhistle(getApplicationContext());
        }

        /** TTS */
        if (sharedPref.getBoolean("voz", true)) {
            // Establecer un mensaje tts --------------------------------------------------
            String mensaje =  getResources().getString(R.string.pausa);
            // Same message as the right button, so finishing on time and skipping ahead sound
            // alike.
            String next = ejercicioNext;
            // agrega las funciones. a la cola
            ttsManager.initQueue(mensaje + next);
        }

        //Ir a siguiente ejercicio
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        // The next screen is started before this one finishes. finish() comes last so that Back
        // does not return to a finished countdown.
        startActivity(intent);

        // Sin animación de transición
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Load the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Add a test device to show Test Ads
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // The listener is attached after loadAd has been called. Its callbacks currently do
        // nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called when the activity resumes */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard lifecycle calls made before the banner is assigned in onCreate.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when the system is about to start resuming another activity.
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks from reaching views of a destroyed activity. A timer already cancelled by
        // its own tick is cancelled again here with no further effect.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * This dialog shows itself when constructed, so creating an instance is enough and the
     * reference is unused. Close and continue only dismiss it, and exit opens the routine
     * overview.
     */
    private class DialogCerrarRutina {
        // Muestra el diálogo para cerrar la rutina
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);

            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with Back or an outside tap. In every case
            // except exit the routine stays paused until continuar is pressed.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//transparente
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Salir de la rutina
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                    /**Mostrar anuncio*/
                    mInterstitialAd.show();
                    // The countdown is cancelled after navigating, so a pending tick stops this
                    // timer instead of reaching onFinish and opening the next pause screen.
                    isCanceled = true; // El countdown ha sido cancelado
                    // The dialog is dismissed before finish(), so its window does not outlive the
                    // activity.
                    dialogCerrar.dismiss();
                    finish();
                }

            });

            dialogCerrar.show();

        }
    }

    /**
     * Each request loads a new interstitial. It is called once at start and again after every
     * close, so the next show() has one loading.
     */
    private void requestNewInterstitial() {
        // Every interstitial request carries the same test device ID as the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
