/*
 * Drives the 40-second rest before the next exercise of this workout. It shows that exercise's
 * title and GIF, counts down, then whistles, speaks the exercise name and opens MainActivity12,
 * clearing this screen and the ones beneath it. One CountDownTimer at a time does the counting,
 * and on every tick it checks the shared flags isPaused and isCanceled. Pause, info, share, close
 * and back only set a flag, and the timer stops itself on its next tick. Continue starts a new
 * timer from timeRemaining, the value of the last accepted tick. The "pito" and "voz" preferences
 * switch whistle and voice and count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity  {

    /**
     * Displays whole seconds left, so 25,900 ms left reads 25.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the timer gets duration * 1000 ms and progress is divided by
     * duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    /**
     * Raised by any interrupting button and read by each tick, which cancels the timer once it is
     * set; cleared only by continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving for another screen; it blocks ticks and onFinish as isPaused does, and
     * only continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last accepted tick in milliseconds; 0 before the first tick, and the start length of the
     * timer that continue creates.
     */
    private long timeRemaining = 0;

    /**
     * Holds the same string Pause_11 announces as its upcoming exercise, spoken here when going
     * back to MainActivity11.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Sets up every view and listener and then starts the countdown; listeners may use fields
     * assigned later in this method, since they can only fire after it returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Poner orientacion "Portrait"
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Botón para abrir información de la rutina
        final ImageView buttonInfoRutina = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the rest; coming back from it needs the continue
                // button to restart counting.
                new DialogInfoClases5Nivel3Entreno14(Pause_12.this);
            }
        });

        //TITULO EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIOS
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored: the IOException is caught, no image is set and
        // setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Poner imagen ejercicios al lado color rojo
        final ImageView imageViewEjercicios = findViewById(R.id.ejer12);
        // SRC_IN paints the ejer12 icon red while keeping its shape.
        imageViewEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE LA RUTINA
        ImageView fotoRutina = (ImageView)findViewById(R.id.image);
        fotoRutina.setImageResource(R.drawable.clases_05);

        //INFO EJERCICIOS
        final String ejercicioInfo = ejercicioName;
        final String ejercicioInfoDesc =  ejercicioDesc;
        final String ejercicioInfoGif = ejercicioGif;
        final String ejercicioInfoVideo = ejercicioVideo;
        final LinearLayout inf =  findViewById(R.id.info);
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // These four keys must match what the detail screen reads; the values come from
                // this exercise's resources above.
                Intent detail = new Intent(Pause_12.this, DetailActivityClases.class);
                detail.putExtra("titulo", ejercicioInfo);
                detail.putExtra("desc", ejercicioInfoDesc);
                detail.putExtra("gif", ejercicioInfoGif);
                detail.putExtra("video", ejercicioInfoVideo);
                startActivity(detail);
            }
        });

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Relies on mBottomBanner having just been looked up.
        setUpBottomBanner();

        //TEXTPREPARATE
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The literal "40" gives a 40 s rest: 40,000 ms for the timer and 400 as the progress
        // divisor.
        duration = Integer.parseInt("40");;

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other end.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // Initialised before the timer and buttons use it to queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs from 40,000 ms with a 100 ms tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag is noticed on the next tick, which cancels the timer; timeRemaining
                // then holds the value from the tick before, at most about 100 ms older.
                if (!isPaused && !isCanceled) {
                    textView.setText(""+ millisUntilFinished / 1000);
                    // 40,000 ms gives 100, 10,000 ms gives 25, and 399 ms or less gives 0, since
                    // the division is on whole numbers.
                    int progress =  (int) ((millisUntilFinished ) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops the ending from running if a flag was set but no tick caught it first.
                if (isPaused || isCanceled) return;
                // Activar pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String announceText = ejercicioName;
                    // Speaks the name of the exercise that starts next.
                    ttsManager.initQueue(announceText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen and those below it in the task, so back from MainActivity12
                // does not return here.
                finishAffinity();
            }

        }.start();

        //CERRAR ENTRENAMIENTO
        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The dialog appears when the object is constructed; the pause flag is set in the
                // same handler, before another tick can run.
                new Pause_12.DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR ENTRENAMIENTO
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the rest; the countdown only resumes through continue.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String announceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(announceText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A pause followed by continue within one 100 ms tick would leave the old timer
                // running, since it never saw the flag set; cancelling it here keeps a single
                // timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(""+ millisUntilFinished / 1000);
                            // Divides by the full 40 s, not by the shorter resumed length, so
                            // 8,000 ms left gives 20 just as it did before the pause.
                            int progress =  (int) ((millisUntilFinished ) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ends like the first timer: whistle, voice, then MainActivity12 and
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String announceText = ejercicioName;
                            ttsManager.initQueue(announceText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR ENTRENAMIENTO
        final ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Does not cancel anything itself; the next tick does, and timeRemaining keeps the
                // value continue needs.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String announceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(announceText);
                }
            }
        });

        //IR AL EJERCICIO ANTERIOR
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                // isCanceled makes sure a running countdown cancels itself before it could open
                // MainActivity12 on top of the previous exercise.
                isCanceled = true;

                // Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String announceText = ejercicio0Name;
                    ttsManager.initQueue(announceText);
                }

                // Goes back to MainActivity11 and closes only this screen with finish.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IR AL SIGUIENTE EJERCICIO
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                // The flags are set first so the still running countdown cannot also start
                // MainActivity12 while this one is launched.
                isCanceled = true;

                // Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String announceText = ejercicioName;
                    ttsManager.initQueue(announceText);
                }

                // Opens the next exercise right away, without waiting for the countdown and
                // without the whistle.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on each return to the foreground, regardless of isPaused; the
        // timer is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation leaves the timer alone, so an unpaused countdown can still open
        // MainActivity12 while hidden.
        gifImageView.stopAnimation();
    }

    //CERRAR ENTRENAMIENTO CON EL BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses the rest.
        new Pause_12.DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ACTIVAR EL BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks are
        // empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner here and in onPause and onDestroy.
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
        // Cancels the current timer so no tick or onFinish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds and shows the exit dialog; callers create it only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch just closes it; with Cerrar and Continuar
            // too, isPaused stays set and the countdown waits for the continue icon.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Raised before finish so a timer that has not yet ticked cannot open
                    // MainActivity12 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting leads to Clase5Nivel3Entreno14, not to the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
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
}
