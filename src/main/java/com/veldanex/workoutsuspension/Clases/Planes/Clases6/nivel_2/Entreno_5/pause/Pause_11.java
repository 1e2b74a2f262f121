/*
 * Runs a 60-second rest screen before an exercise, showing that exercise's name, GIF and
 * description, and opens MainActivity11 once the countdown runs out. onCreate wires every button
 * and starts a helper CountDownTimer. The buttons and the timer callbacks share the isPaused,
 * isCanceled and timeRemaining fields. Pausing never stops the timer directly: a flag is set, and
 * the next tick cancels the timer itself. Resuming builds a fresh timer from the remaining time. A
 * private dialog class offers leaving the routine, and the lifecycle methods start and stop the
 * GIF, the ad banner and the timer.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, detail, share and close buttons and by back. Each timer tick reads
     * it, and so does onFinish. Resuming through the continuar button only happens while it is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit button). Like isPaused,
     * it makes a pending tick cancel the timer and makes onFinish do nothing. Only continuar
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continuar button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Created before the timer starts, so every callback that queues speech finds it initialised.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is spoken when moving on to MainActivity11, and ejercicio0Name when going back
     * to MainActivity10.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;


    //Banner
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole rest period.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ------------- BOTON INFO CLASES ------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause before constructing the info dialog. The
                // countdown halts on its next tick, at most 100 ms later, not at once.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno5 dialogInfoClases6Nivel2Entreno5 = new DialogInfoClases6Nivel2Entreno5(Pause_11.this);
            }
        });

        // ---------------- NOMBRE EJERCICIO BOTON IZQUIERDA ---------------
        // Variable para ejercicio anterior, izquierda
        this.ejercicio0Name = getResources().getString(R.string.z64);

        // ---------------- NOMBRE DEL EJERCICIO --------------
        this.ejercicioName = getResources().getString(R.string.z33);
        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        // ---------- TITULO Y DESCRIPCION EJERCICIO ------------
        final String titu = this.ejercicioName;
        this.ejercicioDesc = getResources().getString(R.string.Desc_z33);
        final String des = this.ejercicioDesc;

        // ---------- GIF DE LA CLASE ------------
        this.ejercicioGif = "z33.gif";
        final String gifName = this.ejercicioGif;
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // ---------- NUMERO EJERCICIO ACTUAL -----------
        ImageView iconoPlan = findViewById(R.id.ejer11);
        iconoPlan.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of its visible pixels red.
        iconoPlan.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // ---------------- IMAGEN PRINCIPAL ---------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // ------------- DETALLE VIDEO GIF EJERCICIO -------------
        this.ejercicioVideo = "R4repvKqAmw";
        final String videoId = this.ejercicioVideo;

        LinearLayout botonDetail = findViewById(R.id.info);
        botonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives four extras: the title, the description, the GIF
                // asset file name (not its bytes) and the video id.
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }

        });


        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto Pause
        TextView textpausa =  findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);


        // -------------------- CONTADOR ----------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds. The timer length and the progress formula below both derive from
        // it.
        duration = Integer.parseInt("60");

        // Get ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so it visibly drains as the
        // time shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Start CountDownTimer
        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);
        // 60 s × 1000 = 60000 ms, ticking every 100 ms.
        long timer = duration * 1000;
        countDownTimer = new CountDownTimer(timer, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 42000 ms left, the text shows 42000 / 1000 = 42 and the progress
                // is 42000 / (60 × 10) = 70. At the start it is 60000 / 600 = 100. Integer
                // division truncates both values.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Once either flag is set, the timer cancels itself here. timeRemaining keeps
                    // the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a timer that reaches its end after a pause or exit was requested
                // but before a tick could cancel it.
                if (isPaused || isCanceled) return;

                // The whistle is played only while the "pito" preference is true, which is its
                // default.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    // Announces the coming exercise under the "voz" preference, which also
                    // defaults to true.
                    ttsManager.initQueue(ejercicio);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                // finishAffinity closes this activity along with the ones below it in the task, so
                // MainActivity11 is left on its own.
                finishAffinity();


            }

        }.start();


        // --------------------- MENU INFERIOR --------------------
        //cerrar Entreno
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog, then freezes both the GIF and the countdown while the
                // dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after the chooser closes until
                // continuar is pressed.
                isPaused = true;
                //compartir App
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar Entrenamiento
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Doing nothing unless paused keeps a second timer from being started beside the
                // one that is running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Example: paused at 42000 ms, the new timer runs 42000 ms. The progress formula
                // still divides by duration × 10, so the bar resumes at 70 rather than refilling.
                long remainTimer = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old instance, in case it has not yet stopped itself on a tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainTimer, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and the same end-of-countdown steps as the first timer, so a
                        // resumed countdown finishes exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);

                        finishAffinity();

                    }

                }.start();


            }
        });

        //Pause
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets the flag. The running timer sees the flag on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

            }
        });


        // ------------- BOTONES LATERALES ---------------
        // Boton anterior
        final ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and never reaches
                // onFinish after this screen hands over to MainActivity10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();

            }
        });

        // Boton siguiente
        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same screen the countdown would. It
                // uses finish rather than finishAffinity, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();

            }
        });

    }


    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. This relies on gifImageView
        // being assigned in onCreate.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit dialog from its constructor. Callers never keep the instance, and
     * the dialog lives on its own until dismissed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap. Like the close and
            // continuar buttons, this leaves isPaused set.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing, so a tick still pending cancels the
                    // timer instead of letting onFinish open MainActivity11 over
                    // Clase6Nivel2Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The countdown stays paused until the on-screen
                    // continuar button is pressed.
                    dialog.dismiss();
                }

            });

            dialog.show();

        }
    }


    // -------------------------- CONFIGURANDO LOS ANUNCIOS ADS -----------------------
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // These checks skip the banner calls if findViewById returned no banner view.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from reaching onFinish and starting MainActivity11
        // after this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }


}
