package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This screen runs one timed exercise. When the countdown ends, or on the right arrow, it opens
 * Pause_15. The left arrow opens Pause_7.
 */
public class MainActivity7 extends AppCompatActivity {

    // Variables
    private SharedPreferences sharedPref;
    /**
     * This is the exercise length in seconds. The first timer uses duration * 1000 ms, and every
     * progress value is divided by duration * 10, so it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * isPaused makes a running timer cancel itself on its next tick and turns onFinish into a
     * no-op.
     */
    private boolean isPaused = false;
    /**
     * This holds only the latest timer. Each resume replaces it, and onDestroy cancels whichever
     * one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * isCanceled has the same effect as isPaused but is set when the screen is being left, through
     * the arrows or the exit dialog. The continue button clears it together with isPaused.
     */
    private boolean isCanceled = false;

    //segundos restantes cuando pulsamos el boton pausa
    private long timeRemaining = 0;

    // Identificador dispositivo para anuncio de prueba
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Para forzar orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the timer through the flag. Only the continue
                // button clears the flag again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(MainActivity7.this);
            }
        });

        /**_______________Ejercicio__________________*/

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Para cargar el gif desde la carpeta asssets
        try {
            // If the asset cannot be opened or read, the exception is dropped and the screen runs
            // without the animation. The countdown is not affected.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole gif is read into a byte array before it is handed to the view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Para armar la info
                gifImageView.stopAnimation();
                // These extras are read from the final copies taken above, so a listener always
                // sends the values that were set at creation.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /************************************************************************************/
        // Añadir anuncio
        /************************************************************************************/

        // Tiempo de cada ejercicio
        duration = Integer.parseInt("25");

        // Anuncio al final de la lista
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is looked up before setUpBottomBanner because that method calls loadAd on it
        // directly.
        setUpBottomBanner();

        /**________________________El botón continuar____________________________*/
        final ImageView b_continuar = findViewById(R.id.continuar);
        b_continuar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        if (!isPaused) return;
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Continue does nothing while the countdown runs, so only one timer counts down.
        long millisInFuture = timeRemaining;
        // Pause only sets the flag, so the old timer may still be live if continue comes within
        // 100 ms. Cancelling it here keeps two timers from both reaching onFinish. If the pause
        // came before any tick, timeRemaining is still 0 and the new timer is given 0 ms.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // This is the project's own CountDownTimer helper, so its tick and cancel behaviour comes
        // from that class. It ticks every 100 ms, which keeps the seconds text and the bar
        // refreshing smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

@Override
public void onTick(long remainingMillis) {

        // Comprueba si el botón pausa se pulsó y se cancela si es así
        // si no hace la cuenta atrás de nuevo
        if (isPaused || isCanceled) {
        // The tick that sees a flag updates nothing on screen, and the timer cancels from inside
        // its own callback.
        cancel();
        } else {

        // A timer whose onTick sees the paused or canceled flag cancels itself without writing
        // timeRemaining, so the value saved by the last running tick is the resume point. Only one
        // timer should run at a time; each resume starts a new one from that saved value.
        textView.setText(String.valueOf(remainingMillis / 1000));
    /*
     * Para mantener igual la velocidad de la barra de progreso y el temporizador
     * también podemos ajustar el setProgress dividiendo entre 1000 según valor de millisInFuture.
     */
        int progress = (int) (remainingMillis / (duration * 10));
        // With duration 25 the divisor is 250: 25000 ms gives 100, 12500 ms gives 50 and 240 ms
        // gives 0. A resumed timer uses the same divisor, so the bar keeps its scale after a
        // pause.
        progressBar.setProgress(progress);

        // Ajuste para la función de pausa
        timeRemaining = remainingMillis;
        }
        }

@Override
public void onFinish() {
    if (isPaused || isCanceled) return;

        // The resumed timer ends the same way as the first one and moves to Pause_15, unless the
        // paused or canceled flag was set before its final tick.
        onCountdownFinish();
        }
        }.start();
           /* ************************************************** */
        // Texto de voz si se habilita la configuración
        /* ************************************************** */
        if (sharedPref.getBoolean("voz", true)) {
        // The spoken cue is queued only after the new timer has already started.
        String weiter = getResources().getString(R.string.sn_weiter);
        // ttsManager is only created further down in onCreate, but a click cannot arrive until
        // onCreate has returned, so it is set by then.
        ttsManager.initQueue(weiter);
        }
        }
        });

        /**____________________________Botón Pausa______________________*/

final ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // Pressing pause again while already paused repeats the spoken cue and changes nothing
        // else.
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
        String pause = getResources().getString(R.string.sn_pause);
        ttsManager.initQueue(pause);
        }

        // The flag does not cancel anything by itself. The running timer sees it on its next tick,
        // within 100 ms, and cancels there, leaving timeRemaining at the last shown value.
        isPaused = true;

        }
        });

        /**____________________________Botón izquierda_______________________*/

final ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // Both flags are set before finish() so that any live timer cancels on its next tick
        // instead of firing onFinish and opening Pause_15 a second time.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        // Going back announces this exercise's own name. The right arrow and the finished
        // countdown announce ejercicioNext instead.
        String ejercicioSig = ejercicioName;
        ttsManager.initQueue(pausa + ejercicioSig);
        }

        Intent ejercicio = new Intent(MainActivity7.this, Pause_7.class);
        startActivity(ejercicio);
        overridePendingTransition(0, 0);
        // Only this activity is finished here, and the ones below it stay on the stack. The exit
        // dialog uses finishAffinity instead.
        finish();
        }
        });

        /**____________________________Button right_________________________*/

final ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // This does the same as the left button but announces and opens the next step, matching
        // where the finished countdown goes.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        String ejercicioSig = ejercicioNext;
        ttsManager.initQueue(pausa + ejercicioSig);
        }

        Intent ejercicio = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(ejercicio);
        overridePendingTransition(0, 0);
        finish();
        }
        });

        /** -----------------------------------------------------------------------------------
         Botón cera actividad
         ---------------------------------------------------------------------------------*/
final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }
        });

        /** -----------------------------------------------------------------------------------
         Botón compartir
         ---------------------------------------------------------------------------------*/
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para pausar el ejercicio al compartir
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it cannot run out and open Pause_15 while the
                // chooser is showing.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /* ********************************************************* */
        // Inicialize ProgressBar y TextView
        /* ********************************************************* */
        progressBar = findViewById(R.id.progressBar);
        //Para que la barra de progreso se mueva de izquierda a derecha
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /* ************************************************ */
        // Inicialización de Texto a Voz
        /* ************************************************ */
        ttsManager = new TTSManager();
        // The speech manager is created after all listeners are attached but before the first
        // timer starts, the earliest point onFinish can use it.
        ttsManager.init(this);
        /* ************************************************ */
        // EMPEZAR LA CUENTA ATRÁS
        /* ************************************************ */

        long millisInFuture = duration * 1000; // duración en milisegundos
        // Ticks reach progressBar, textView and ttsManager through onCountdownFinish. All three
        // are assigned above, before this first timer starts.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

        @Override
        public void onTick(long remainingMillis) {

        // Comprueba si se pulsó el pausa y se cancela si es así
        // de lo contrario con normalidad
        if (isPaused || isCanceled){
        cancel();
        } else {

        // Integer division drops the fraction, so 24900 ms shows 24 and the last second shows 0.
        textView.setText(String.valueOf(remainingMillis / 1000));
    /*
     * Para mantener igual la velocidad de la barra de progreso y el temporizador
     * también podemos ajustar el setProgress dividiendo entre 1000 según el valor de millisInFuture.
     */
        int progress = (int) (remainingMillis / (duration * 10));
        progressBar.setProgress(progress);

        // Ajuste para la función de pausa
        timeRemaining = remainingMillis;
        }
        }

@Override
public void onFinish() {
    // Without this check, a timer whose last interval overlapped a pause or an exit would still
    // whistle and open Pause_15.
    if (isPaused || isCanceled) return;

        onCountdownFinish();
        }
        }.start();
        }

@Override
protected void onStart() {
        super.onStart();
        // The animation restarts on every onStart, including after returning from the detail
        // screen, even while the timer stays paused. The flags are left untouched here.
        gifImageView.startAnimation();
        }

@Override
protected void onStop() {
        super.onStop();
        // Stopping only halts the animation and leaves the flags untouched, so an unpaused
        // countdown keeps going while the screen is not visible.
        gifImageView.stopAnimation();
        }

@Override
public void onBackPressed() {
        // Para evitar que se vuelva a la actividad principal pulsando el botón atras
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        // super.onBackPressed() is not called, so back never closes the screen directly. Leaving
        // goes through salir in the dialog.
        isPaused = true;
        }

        /* ************************************************ */
        // Método CountDownTimer cuando se acaba el ejercicio
        /* ************************************************ */

private void onCountdownFinish () {
        // Si al final del temporizador está todo a 0
        progressBar.setProgress(0);

        // Pitido final si la configuración está activada
        if (sharedPref.getBoolean("pito", true)) {
        // The whistle and voice both default to on when the preference has never been stored.
        SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
        String pausa = getResources().getString(R.string.pausa);
        String ejercicioSig = ejercicioNext;
        ttsManager.initQueue(pausa + ejercicioSig);
        }

        // Para cargar la siguiente actividad
        Intent ejercicio = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(ejercicio);
        overridePendingTransition(0, 0);
        // finish() removes this screen so that back from the pause screen cannot return to a
        // finished exercise.
        finish();
        }

/**
 * Método para crear el anuncio inferior
 */
private void setUpBottomBanner() {

        // DEVICE_ID is passed as a test device on every request.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        //Anuncio un listener
        mBottomBanner.setAdListener(new AdListener() {
@Override
public void onAdLoaded() {
        // Esto se ejecuta cuando se carga un anuncio.
        }

@Override
public void onAdClosed() {
        // A continuación se ejecutará cuando el usuario cierre el anuncio.
        }
        });
        }

@Override
public void onResume() {
        super.onResume();

        // These null checks guard the banner lifecycle calls; the banner is normally assigned in
        // onCreate.
        if (mBottomBanner != null) {
        // The banner's resume and pause follow the activity's own onResume and onPause, as the ads
        // library expects.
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
        // Cancelling here stops a timer that is still counting from calling onFinish after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
        mBottomBanner.destroy();
        }
        }

/**------------------------------------------------------------------------------------------
 * Clase Dialog cerrar si el usuario quiere salri de la rutina
 -----------------------------------------------------------------------------------------*/
private class DialogCerrarRutina {

/**
 * This dialog is built and shown in its constructor, so callers only instantiate it and keep no
 * reference.
 */
private DialogCerrarRutina(Context context) {
final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dismissing the dialog by any route leaves isPaused true, so the user must press continue
        // to resume the countdown.
        dialog.setCancelable(true);
        // Colour 0 is fully transparent, so only the dialog layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(final View view) {
        dialog.dismiss();
        }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(final View v) {
/*
     * Cuando el usuario sale de la rutina antes de finalizar la cuenta regresiva,
     * deberíamos cancelar el temporizador, de lo contrario el temporizador se seguirá ejecutando en segundo plano.
     */
        isCanceled = true;
        // The canceled flag is set first so the still-running timer stops rather than launching
        // Pause_15 after the stack is cleared. finishAffinity closes this task's activities, and
        // then the plan screen is opened fresh.
        dialog.dismiss();
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class));
        }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(final View view) {
        dialog.dismiss();
        }
        });

        dialog.show();
        }
        }

        }
