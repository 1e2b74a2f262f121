/*
 * Runs a 40-second rest countdown before the next exercise, showing its title, a looping GIF read
 * from assets, a bottom banner and an interstitial ad. A CountDownTimer ticks every 100 ms,
 * updating the seconds text and the progress bar and saving timeRemaining. The pause, info, share
 * and close actions and the back key set isPaused, so the timer cancels itself on its next tick;
 * the continue button then builds a new timer from timeRemaining. When an unpaused timer finishes,
 * it can whistle and announce the exercise, then opens MainActivity12 and calls finishAffinity.
 * The left and right arrows jump straight to MainActivity11 or MainActivity12.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any timer exists, so every announcement path can
     * use it without a null check.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, fixed at 40 in onCreate. Both the initial timer and the progress
     * formula divide by it, so changing it rescales the bar automatically.
     */
    private int duration;
    private TextView textView;

    /**
     * Set by any action that should halt the countdown. Running timers never read it between
     * ticks; they check it on each tick and cancel themselves, and onFinish returns early while it
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (arrows or exit dialog) and cleared only by the continue
     * button. It keeps a leftover timer from starting MainActivity12 after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button uses it as the length of
     * the replacement timer, so its value lags the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Sent with both ad requests to register a test device; the value is used exactly as given.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data for the next exercise (ejercicioName) and the previous one (ejercicio0Name).
     * ejercicioName is announced on finish and on the right arrow, and ejercicio0Name on the left
     * arrow.
     */
    String ejercicioName;
    String ejercicio0Name; 
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Nombre Ejercicio 0
        ejercicio0Name = getResources().getString(R.string.z37);

        //Nombre Ejercicio
        ejercicioName = getResources().getString(R.string.z40);

        //Descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_z40);

        //Gif
        ejercicioGif = "z40.gif";

        //Video
        ejercicioVideo = "Mg-fZKe2OuA";

        final TextView titulo = findViewById(R.id.titulo);
        // Set variables in the layout
        titulo.setText(ejercicioName);

        final GifImageView gifImageView = findViewById(R.id.gifImageView);
        // Stored in the field so onStart and onStop can restart and stop the same animation the
        // listeners control.
        this.gifImageView = gifImageView;

        // Loads the whole GIF asset into memory before playback. If the asset cannot be opened,
        // the exception is swallowed and the screen still works without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {}

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource (R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource (R.drawable.clases_01);

        // Final copies let the anonymous listener below capture the current values to send as
        // extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and the GIF before opening the detail screen. The countdown only
        // resumes when the user taps continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its visible effect, so its reference goes unused;
                // the countdown stays paused underneath it.
                DialogInfoClasesM7NoEquip dialog = new DialogInfoClasesM7NoEquip(Pause_12.this);
            }
        });

        //Admobs de abajo

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Leemos las preferencias sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de descanso en segundos
        duration = Integer.parseInt("40");

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties in the opposite direction as progress falls toward
        // 0.
        progressBar.setRotation(180);
        this.progressBar = progressBar;

        final TextView textView = (TextView) findViewById(R.id.timer);
        this.textView = textView;

        // Inicializamos clase textToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total length is duration * 1000 ms, 40000 ms here, with a tick interval of 100 ms. The
        // same callbacks are rebuilt in the continue listener with a shorter total.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Este método sobreescrito se llama cada 0,1 segundos
            @Override
            public void onTick(long millisUntilFinished) {

                //if isPaused es false y isCanceled es false
                if (!isPaused && !isCanceled ) {

                    // Redondeamos los milisegundos en segundos y lo mostramos en el textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividimos el tiempo restante por la duración, redondeamos y establecemos el progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress value is millisUntilFinished / (duration * 10), a percentage of
                    // the full rest. For example, 20000 ms left gives 20000 / 400 = 50, and the
                    // full 40000 ms gives 100. The text shows whole seconds by integer division,
                    // so 12345 ms reads 12.
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;

                    // If pause button pressed, or finish then cancel timer
                } else {
                    // Stopping here on the first tick after a pause is how pausing actually halts
                    // this timer; the last saved timeRemaining is what continue resumes from.
                    this.cancel();
                }
            }

            // Este método sobreescrito se llama cuando el progreso está completado
            @Override
            public void onFinish() {
                // Keeps a timer that reaches its end while paused or after navigation from opening
                // MainActivity12 a second time.
                if (isPaused || isCanceled) return;

                // If sonido se activa, el final del temporizador se señala con un silbato
                if (sharedPref.getBoolean("pito", true)){
                    // The "pito" and "voz" preferences default to true, so the whistle and spoken
                    // name play unless the user switched them off.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    final String textAnnouncement = ejercicioName;
                    ttsManager.initQueue(textAnnouncement);
                }

                // Iniciamos la clase MainActivity12
                progressBar.setProgress(0);
                // Starts the next exercise first, then finishAffinity finishes this activity and
                // the ones below it in the task with the same affinity, so back from
                // MainActivity12 does not return here.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                // Zero animation resources make the switch to the next screen instant.
                overridePendingTransition(0, 0);

                // Se cierra esta clase
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown. Dismissing the dialog with
                // continuar does not resume it; the on-screen continue button is still needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused, so tapping continue during a running countdown never
                // creates a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textAnnouncement = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textAnnouncement);
                }

                //We are starting Gif Animation
                gifImageView.startAnimation();

                //We are setting isPaused and isCanceled to false as on now (cause we are starting timer)
                isPaused = false;
                isCanceled = false;

                //We had stored timeRemaining before in onTick() method
                final long remainingTime = timeRemaining;

                // Cancels the old timer in case it has not ticked since the pause, for example
                // when resumed within 100 ms. Otherwise two timers would run, and both could
                // finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Creamos y iniciamos objeto countdowntime tomando en cuenta timeRemaining y sumando contador de 0.1 segundo en onTick()
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    // Same tick logic as the first timer. Progress still divides by the full
                    // duration, so the bar resumes from the point where it stopped, not from 100.
                    public void onTick(long millisUntilFinished) {

                        //if isPaused es false y isCanceled es false
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {

                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer's onFinish, so a later pause also stops
                        // this replacement from advancing.
                        if (isPaused || isCanceled) return;

                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String textAnnouncement = ejercicioName;
                                ttsManager.initQueue(textAnnouncement);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);

                            // Identical finish path to the original timer: optional whistle and
                            // name, then MainActivity12 with finishAffinity.
                            finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textAnnouncement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textAnnouncement);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish does nothing after this screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String textAnnouncement = ejercicio0Name;
                    ttsManager.initQueue(textAnnouncement);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this rest screen is removed when
                // going back to MainActivity11.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause at once. This mirrors onFinish but uses finish,
                // which leaves the activities below in place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String textAnnouncement = ejercicioName;
                    ttsManager.initQueue(textAnnouncement);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Created with the application context. The listener reloads an ad after each one is
        // closed, so one can be ready for the next exit through the dialog.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready before the user reaches the exit dialog's salir
        // button.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible again. The countdown does not
        // restart here and stays paused until continue is tapped.
        final GifImageView gifImageView = this.gifImageView;
        gifImageView.startAnimation();

    }

    //Paramos un gifImageView cuando la actividad deja de ser visible
    @Override
    protected void onStop() {
        super.onStop();

        final GifImageView gifImageView = this.gifImageView;
        // Stops the GIF while the screen is hidden. The timer keeps its own state through isPaused
        // rather than being stopped here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour. The activity is not closed; it shows the exit
        // dialog and pauses the countdown like the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Clase para Dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog entirely inside the constructor, so creating an instance is
         * all a caller needs to do.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    
                    // Leaving the routine opens Clase1ActivityMusculo1, shows the interstitial
                    // over it, stops the countdown for good through isCanceled, then closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the on-screen
                    // continue button is used.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Loads the bottom banner with a test-device request. The listener callbacks are empty, so
     * loading has no effect on the rest of the screen.
     */
    private void setUpBottomBanner() {

        //Anuncios de abajo

        AdRequest adRequest = new AdRequest.Builder()
                // Registra el dispositivo de pruebas de Admob
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}

            public void onAdClosed() {}
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity, and the null checks guard lifecycle
        // calls made before onCreate assigned it.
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
        // Cancelling here stops a running timer from calling onFinish and starting MainActivity12
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shared by onCreate and the interstitial's onAdClosed, so each closed ad triggers a fresh
     * load with the same test-device request.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                // Registra el dispositivo de pruebas de Admob
                .addTestDevice(DEVICE_ID)
                .build();

        this.mInterstitialAd.loadAd(adRequest);
    }

}
