/*
 * Runs one timed exercise step of a workout. It shows a title, a GIF animation read from assets
 * and a 40-second countdown drawn on a rotated ProgressBar and a TextView, with optional spoken
 * cues, a banner ad and an interstitial ad. The info, close, share and pause controls set the
 * shared isPaused flag instead of stopping the timer themselves. The next tick then cancels the
 * running timer, and timeRemaining keeps its last value, so Continue can build a new timer from
 * it. When the countdown ends unpaused, or the right button is pressed, the activity opens
 * Pause_14 and finishes; the left button opens Pause_13 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all countdown state in fields so the anonymous listeners and both timer instances read and
 * write the same values.
 */
public class MainActivity13 extends AppCompatActivity {
    /**
     * Exercise texts set in onCreate. The final copies and intent extras are taken from these, and
     * the spoken cues use ejercicioName and ejercicioNext.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish; once true, the next tick cancels the timer and onFinish
     * does nothing until Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and the exit dialog; Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, written by onTick and used by Continue as the
     * new timer length; it starts at 0.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and is the divisor in
     * the progress calculation.
     */
    private int duration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the info dialog freezes the GIF and pauses the countdown; the user
                // resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno1 dialogInfo = new DialogInfoClases6Nivel2Entreno1(MainActivity13.this);
            }
        });

        // The title and the description are both read from R.string.trx_12.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView ejercicio= (TextView)findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GifImageView. If reading fails, the
            // exception is swallowed and the screen shows no animation, while the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below put these values into the intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagen =findViewById(R.id.ejer13);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicios = findViewById(R.id.info);
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four extras; this activity stays paused
                // underneath until Continue is pressed.
                Intent myIntent = new Intent(MainActivity13.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity13.this.startActivity(myIntent);
            }
        });


        // COGER DATOS DE SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 40 seconds, so the first timer lasts 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");


        // MOSTRAR ANUNCIOS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // HACER CLICK AL BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless paused, so a second timer is never started over a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Reanudar la cuenta atrás
                isCanceled = false;

                // Reanudar desde el tiempo restante
                long remainingTime = timeRemaining;

                // Cancels any old timer before the reference is replaced, so an instance that has
                // not yet seen the flag stops as well.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear una instancia del temporizador de cuenta regresiva
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled tick cancels the timer and leaves timeRemaining at
                        // its previous value, which makes a later resume continue from there.
                        if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                            // Actualizar el valor del TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar (de 0 a 100)
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            // Progress is millisUntilFinished / (duration * 10), using
                            // whole-number division. With duration 40 the divisor is 400, so 40000
                            // ms gives 100, 20000 gives 50 and 399 gives 0.
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Calls cancel on this timer from inside its own tick, which is how a
                            // pause set elsewhere takes effect.
                            cancel(); // Detener la cuenta atrás si está pausada o cancelada
                        }
                    }

                    public void onFinish() {
                        // Stops a timer that ends after a pause or cancel from moving on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar al método que se ejecuta al finalizar la cuenta atrás
                    }
                };

                // Iniciar el temporizador
                countDownTimer.start();

                // The "voz" preference switches voice cues on and off. It is true when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // HACER CLICK EN EL BOTON DE PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });


        // HACER CLICK AL BOTON FACIL
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a timer callback that still arrives
                // neither updates the views nor calls onCountdownFinish.
                isPaused = true; // Establecer isPaused en true para pausar la cuenta atrás
                isCanceled = true; // Establecer isCanceled en true para cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String shortName = ejercicioName;
                    ttsManager.initQueue(text + shortName);
                }
                // Leaves for Pause_13 with no animation and removes this activity from the back
                // stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // HACER CLICK AL BOTON DIFICIL
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but the voice cue names ejercicioNext and the target is
                // Pause_14, the same screen the normal finish opens.
                isPaused = true; // Establecer isPaused en true para pausar la cuenta atrás
                isCanceled = true; // Establecer isCanceled en true para cancelar la cuenta atrás

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String shortName = ejercicioNext;
                    ttsManager.initQueue(text + shortName);
                }
                // Also reached by onCountdownFinish, so skipping ahead with this button ends in
                // the same place as finishing the countdown.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // HACER CLICK AL BOTON DE CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown is paused by setting
                // the flag below, and closing the dialog with Continue or the X leaves it paused
                // until the Continue button on the main screen is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // HACER CLICK AL BOTON DE COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses the countdown; the timer is not resumed when the share chooser
                // closes.
                isPaused = true; // Pausar la cuenta atrás mientras se comparte

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workouts" ;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // INICIAR CIRCULO Y TIMER
        progressBar = findViewById(R.id.progressBar);
        // The rotation flips how the ProgressBar draws, which suits values that count down from
        // 100 to 0.
        progressBar.setRotation(180); // Rotar 180 grados
        textView = findViewById(R.id.timer);

        // Iniciar la vocalización del texto
        ttsManager = new TTSManager();
        // TTSManager is created here, after all the listeners above. The listeners only use it
        // when clicked, by which point it exists.
        ttsManager.init(MainActivity13.this);

        // Calcular la duración en milisegundos
        long durationInMillis = duration * 1000;


        // Crear una instancia del temporizador de cuenta regresiva
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                    // Actualizar el valor del TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar (de 0 a 100)
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    // Same mapping as the resumed timer: ticks at 100 ms intervals lower the value
                    // from 100 toward 0 over the 40 seconds.
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener la cuenta atrás si está pausada o cancelada
                }
            }

            public void onFinish() {
                // If the user pauses close to the end, the timer can finish while paused. This
                // guard keeps the screen in place until Continue is pressed.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar al método que se ejecuta al finalizar la cuenta atrás
            }
        };

        // Iniciar el temporizador
        countDownTimer.start();


        // Anuncio a pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is set up here and loaded by requestNewInterstitial. It is shown only
        // by the Exit button in the close dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so it is ready for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }




    /**
     * Passed to both ad requests through addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    // INICIAR EL GIF
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. The countdown's pause
        // state does not change here.
        gifImageView.startAnimation();

    }

    // PARAR EL GIF
    @Override
    protected void onStop(){
        super.onStop();
        // Stops the animation while the activity is not visible. The timer keeps running unless
        // isPaused was set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el diálogo para salir de la rutina cuando se presiona el botón "Atrás"
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        // Back opens the same exit dialog as the close button and pauses the countdown in the same
        // way.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from onFinish when neither flag is set. It empties the progress bar, plays the
     * whistle if "pito" is on, speaks the pause cue with the next exercise name if "voz" is on,
     * then moves to Pause_14 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String shortName = ejercicioNext;
            ttsManager.initQueue(text + shortName);
        }
        // As with the buttons, startActivity is followed by finish, so Back from the pause screen
        // does not return to this countdown.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    ////// CUADRO DE DIALOGO PARA SALIR //////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only create an instance and
         * do not keep the reference. As an inner class it can use the activity's fields and
         * methods.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back closes it, like the X and Continue
            // buttons. The countdown stays paused in each case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task.
                    // The workout screen is then started fresh.
                    finishAffinity();
                    Intent next = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                    startActivity(next);
                    // show is called on the interstitial whether or not it has loaded.
                    mInterstitialAd.show();
                    // Set after leaving, so that if the timer reaches its end it does not open
                    // Pause_14.
                    isCanceled = true; // Establecer isCanceled en true para cancelar la cuenta atrás

                }
            });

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
     * Loads a banner ad registered to the test device. Its listener callbacks are empty, so ad
     * events have no effect on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    // REANUDAR EL ADVIEW
    @Override
    public void onResume() {
        super.onResume();
        // Checks for null because the banner is looked up in onCreate; resume and pause follow the
        // activity's own lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    // PAUSAR EL ADVIEW
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    // DESTRUIR EL ADVIEW
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no callback runs on views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // ANUNCIO A PANTALLA COMPLETA
    private void requestNewInterstitial() {
        // Builds a new request each time, tagged with the same test device as the banner, and
        // loads it into the single InterstitialAd instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
