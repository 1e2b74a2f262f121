/*
 * A 55-second rest screen between two exercises of a suspension workout class. It shows the next
 * exercise's title and animated GIF, counts down on a text view and a progress bar, and when time
 * runs out it optionally plays a whistle and speaks the exercise name, then opens MainActivity7.
 * The flags isPaused and isCanceled are shared between the buttons and the timer callbacks: a
 * button sets a flag, and the running timer cancels itself on its next tick. timeRemaining records
 * the last tick so the continue button can build a fresh timer from that point.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity  {

    // Identificador del dispostivo usado para
    // la demostración. Se puede obtener en el LogCat
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches; both
     * count as on when never set.
     */
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is only spoken when going back with the left arrow; ejercicioName is the
     * title and is spoken on the way forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it also scales the progress value in both onTick bodies.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every interruption (info, description, share, pause, close, back) and cleared only by
     * the continue button; timer ticks read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that is still running
     * neither updates the views nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, and it starts at 0 until the first tick.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Información de la clase
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only raises isPaused; the countdown actually stops at its next
        // 100 ms tick, and it resumes only through the continue button.
        infoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(Pause_7.this);
            }
        });

        // ejercicio0Name and ejercicioName come from string resources, so the spoken and displayed
        // names follow the device language.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //OCULTAR ID EJERCICIOS
        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden here while the other indicators in the shared layout stay as
        // the layout defines them.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; if the read fails the exception is
        // ignored and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Background Ejercicios
        ImageView fondoEjercicio = findViewById(R.id.ejer7);
        fondoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red colour resource and keeps its
        // transparency.
        fondoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Background Clase
        ImageView entreno = findViewById(R.id.image);
        entreno.setImageResource(R.drawable.clases_06);

        // Ir a descripción ejercicio
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener animacion gifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2); //PASO EL TITULO A DETAIL ACTIVITY
                i.putExtra("desc", desc2); //PASO LA DESCRIPCIÓN A DETAIL ACTIVITY
                i.putExtra("gif", gif2); //PASO EL GIF A DETAIL ACTIVITY
                i.putExtra("video", video2); //PASO EL VIDEO A DETAIL ACTIVITY
                startActivity(i);
            }
        });

        /** VARIABLES ANUNCIOS **/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before this call, since setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        // Mensaje pantalla de carga
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * TIEMPO DE PAUSA EN SEGUNDOS
         */
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /**
         * CUENTA EJERCICIO DE ATRÁS
         */
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 55 × 1000 = 55000 ms, with a tick every 100 ms, so roughly 550 ticks.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause takes effect; timeRemaining keeps
                // the value from the previous tick.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns milliseconds into a percentage: 55000 / 550
                    // = 100 at the start, 27500 / 550 = 50 halfway, falling toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer paused or cancelled right at its end must not play sounds or move on.
                if (isPaused || isCanceled) return;
                // Reproducir sonido y voz de finalización en los ajustes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so the back
                // button on the next exercise does not lead back through earlier screens.
                finishAffinity();
            }
        }.start();

        /** SALIR DE LA ACTIVIDAD RUTINA EN CURSO**/
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The dialog is shown first, then the animation and countdown stop; closing the
                // dialog leaves both stopped.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** COMPARTIR APLICACIÓN **/
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent wrapped in a chooser lets the user pick the sharing
                // app; the countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // GO BUTTON - IMAGEN BOTON CONTINUAR
        ImageView ibContinuar = findViewById(R.id.continuar);
        ibContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Ignoring taps while the timer runs keeps a second timer from being started over
                // the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                /**
                 * CUENTA EJERCICIO
                 */
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer has normally cancelled itself on a paused tick already; cancelling
                // again makes sure only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // GO BUTTON - IMAGEN BOTON PAUSAR
        ImageView ibPausa = findViewById(R.id.pausa);
        ibPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The whistle is not used here; only the spoken "pause" cue follows the "voz"
                // setting.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        // MOVER ENTRE LAS ACTIVIDADES
        ImageView iLeft = findViewById(R.id.left);
        iLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops on its next tick
                // and its onFinish returns early, never starting MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the timer's end, which uses
                // finishAffinity.
                finish();
            }
        });
        ImageView iRight = findViewById(R.id.right);
        // Skips the rest of the pause and opens the same exercise screen the timer would open,
        // announcing its name if voice is on.
        iRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * HACER EL GIF VUELVA A ANIMAR
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, whatever the state of
        // isPaused; the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    /**
     * PARAR EL GIF
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    /**
     * BOTÓN DE ATRÁS: MOSTRAR EL DIÁLOGO DE CERRAR RUTINA
     */
    public void onBackPressed() {
        // The back key does not leave directly: it shows the close dialog and pauses, the same as
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * ANUNCIOS
     */
    private void setUpBottomBanner(){
        // DEVICE_ID is registered as a test device on the request for the bottom banner.
        AdRequest adBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adBannerRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //Resumen el banner de los anuncios de Google
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Pausar el banner de los anuncios de Google
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling onFinish and opening
        // MainActivity7 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //Destruir el banner de los anuncios de Google
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * CERRAR RUTINA DIALOG
     */
    private class DialogCerrarRutina {
        /**
         * Creating an instance builds and shows the dialog; the object itself is not kept by the
         * callers.
         */
        private DialogCerrarRutina(Context context) {

            // CUADRO DE DIALOGO
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside tap dismiss it, which, like the continue button,
            // leaves the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelarDialog = dialog.findViewById(R.id.buttonCerrar);
            final Button salirDialog = dialog.findViewById(R.id.buttonSalir);
            final Button continuarDialog = dialog.findViewById(R.id.buttonContinuar);

            // Botón de cerrar dialog
            cancelarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            // Salir de clases
            salirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopped timer from navigating; this screen is finished
                    // and the class overview screen opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            // Continuar en clases
            continuarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away and the countdown waits for the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
