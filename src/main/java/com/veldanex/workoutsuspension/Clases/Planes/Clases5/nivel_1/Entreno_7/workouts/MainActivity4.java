/*
 * Runs one timed exercise of a workout sequence: it shows the title, a GIF read from assets, a
 * countdown text and a progress bar, and starts a 35-second countdown as soon as it is created.
 * Pause, info, share and close only set isPaused. The next timer tick sees that flag and cancels
 * itself, leaving the last tick's value in timeRemaining, from which the continue button builds a
 * new timer. The arrows and the end of the countdown speak a message when the voice preference is
 * on, then replace this screen with Pause_4 or Pause_5. A bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the flags, timer and views that every click listener, both countdown timers and
 * onCountdownFinish read and write.
 */
public class MainActivity4 extends AppCompatActivity {

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Read for the "voz" and "pito" booleans, both of which default to true when unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; it sets the first timer's length (duration * 1000 ms) and the
     * divisor duration * 10 that turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Created near the end of onCreate; the listeners use it only on click, after onCreate has
     * returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;

    // El tiempo restante en la cuenta regresiva
    private long timeRemaining = 0;
    // Variable global para indicar si la cuenta regresiva se ha pausado
    private boolean isPaused = false;
    /**
     * Replaced by the continue button each time the countdown resumes; the old instance is
     * cancelled first so two timers do not run side by side.
     */
    private CountDownTimer timer;
    // Variable global para indicar si se ha cerrado la vista actual y se ha abierto otra actividad
    private boolean isCanceled = false;

    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif , ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotation does not recreate the activity, which would rerun
        // onCreate and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets isPaused, so the running timer stops at its next tick; closing the
                // dialog does not resume it, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity4.this);
            }
        });

        // Resource and asset values for this exercise; ejercicioNext is the name announced when
        // moving on to the following exercise.
        this.ejercicioName = this.getResources().getString(R.string.z38);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioNext = this.getResources().getString(R.string.z39);

        //Ejercicios
        ejer11 = findViewById(R.id.ejer11);
        // Five exercise icons of the shared layout are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Imageview
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened or read, the IOException is dropped and the screen carries on with
            // no animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener and passed as extras to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening the detail screen; coming back from it does
                // not restart the timer, only the continue button does.
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second exercise length.
        duration = Integer.parseInt("35");

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView contnue = findViewById(R.id.continuar);
        contnue.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                // Ignored unless paused, so repeated taps cannot start a second timer from the
                // same remaining time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Reseteamos la bandera de pausa y cancelación
                isPaused = false;
                isCanceled = false;

                // Resumes from the value saved at the last tick that ran before the pause, which
                // can be up to one 100 ms interval earlier than the tap; for example, with the
                // last tick at 20100 ms and a pause just after it, the new timer runs for 20100
                // ms.
                long millisUntilFinished = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer, but over the remaining time; the
                // progress divisor still uses the full duration, so the bar carries on from where
                // it stopped.
                timer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Continuamos la cuenta regresiva
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso con la nueva entrada
                            int progress = (int)( millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en una variable global
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Hemos pausado la cuenta regresiva, cancelamos el timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Fin de la cuenta regresiva
                        onCountdownFinish();
                    }
                };

                // The voice prompt is queued after the timer starts and only when "voz" is true.
                timer.start();
                //voice continue
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                // Unlike the other pausing actions, this one speaks a pause prompt; the timer
                // itself stops at its next tick, when it sees isPaused.
                gifImageView.stopAnimation();

                //voice stop
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                // Both flags are set so that any pending tick cancels the timer and onFinish does
                // nothing while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                //voice last exercise
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String last = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(last+name);
                }

                // Opens Pause_4 with no transition animation and finishes this activity, so back
                // does not return to this countdown.
                Intent last1 = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(last1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Works like the left arrow, but it announces ejercicioNext and moves forward to
                // Pause_5, the same screen the end of the countdown opens.
                isPaused = true;
                isCanceled = true;
                //voice next exercise
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa+name);
                }

                Intent next = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards; the countdown stays paused while the dialog is open.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /** boton compartir */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                /** cuando pulsar el boton de compartir */

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store link as plain text through the system chooser; the
                // countdown stays paused after the chooser closes.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String cuerpoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                compartir.putExtra(Intent.EXTRA_TEXT, cuerpoCompartir);
                startActivity(Intent.createChooser(compartir, "Share with"));

            }
        });

        // MENU SUPERIOR
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn flipped, so its filled part shrinks from the opposite end as progress
        // falls.
        progressBar.setRotation(180f);

        // MENU COUNTDOWN

        textView = findViewById(R.id.timer);
        // Configuración para el texto hablado
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Configuración de la cuenta regresiva
        long millisUntilFinished = (duration * 1000);
        timer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself from inside its own tick, so a pause
                // takes effect within one interval; that tick does not save the remaining time.
                if (!isPaused && !isCanceled) {
                    // Continuamos la cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso con la nueva entrada
                    int progress = (int)( millisUntilFinished  / (duration * 10));
                    // With duration 35 the divisor is 350: 35000 ms left gives 100, 17500 ms gives
                    // 50, and anything under 350 ms gives 0.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en una variable global
                    timeRemaining = millisUntilFinished;
                } else {
                    // Hemos pausado la cuenta regresiva, cancelamos el timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that comes after a pause or cancel does nothing, so the screen does not
                // move on while paused or after the user has left.
                if (isPaused || isCanceled) return;
                // Fin de la cuenta regresiva
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is still
        // paused.
        super.onStart();
        // Inicia el GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops only the GIF; the countdown is not paused here.
        super.onStop();
        // Detiene el GIF
        gifImageView.stopAnimation();
    }

    // Mostrar el cuadro de diálogo de cerrar rutina al pulsar atrás
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Clase para mostrar cuadro de diálogo al cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows an untitled dialog with a transparent background; the close icon and
         * the continue button only dismiss it, and the countdown stays paused until the activity's
         * continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
        /*Crear un diálogo*/
            final Dialog dialog = new Dialog(context);
        /*Hacer que el diálogo no muestre ningun título*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Permite cancelar el diálogo con el botón atrás del sistema*/
            dialog.setCancelable(true);
        /*Hacer que el diálogo no tenga color de fondo*/
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /*Asignar el layout del cuadro de diálogo*/
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        /*Referencia los botones*/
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
                    // isCanceled stops any pending tick or finish from opening the next screen
                    // while the task is being cleared.
                    isCanceled = true;
                    // Cerrar la vista actual y abrir la actividad anterior sin mostrar el cuadro de diálogo de cerrar rutina
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, then Clase5Nivel1Entreno7 is started anew, so back from
                    // it does not lead into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        /*Mostrar el cuadro de diálogo*/
            dialog.show();
        }
    }
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Loads one banner request into the view found in onCreate, so it must run after mBottomBanner
     * is assigned; the listener callbacks are empty, so ad events change nothing here.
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

    @Override public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, and onPause below forwards its pause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current and then destroys the banner.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Crear una función que se ejecutará cuando termine la cuenta regresiva
    private void onCountdownFinish() {
        // Poner la barra de progreso a 0
        progressBar.setProgress(0);
        //Sonido y mensajes ...
        boolean pito = sharedPref.getBoolean("pito", true);
        // Reached only from a timer's onFinish when neither flag is set; it empties the bar, then
        // plays the whistle when "pito" is true.
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //voice next exercise
        boolean voice = sharedPref.getBoolean("voz", true);
        if (voice) {
            String last = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(last+name);
        }

        // Opens Pause_5 with no transition, as the right arrow does, and finishes this activity so
        // back does not return to a completed countdown.
        Intent finish = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(finish);
        overridePendingTransition(0, 0);

        finish();
    }
}
