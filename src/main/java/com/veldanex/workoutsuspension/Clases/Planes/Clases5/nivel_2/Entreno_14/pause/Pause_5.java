/*
 * Runs the 40-second rest countdown shown before an exercise. The screen shows that exercise's
 * title, animated GIF and a banner ad, and when the countdown ends it opens MainActivity5 with an
 * optional whistle and spoken name. The flags isPaused and isCanceled and the field timeRemaining
 * link the countdown to the buttons. A set flag makes the next tick cancel the running timer and
 * stops onFinish from navigating. Continue then starts a fresh timer from the saved remaining
 * time. Every handler that leaves the screen or covers it with a dialog or another activity sets
 * isPaused, and handlers that leave also set isCanceled, so a late timer callback cannot open
 * another screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id for the bottom banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    /**
     * Countdown length in whole seconds, set once in onCreate. The tick handlers also use it to
     * scale progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * True from any pause, dialog, info, share or skip action until Continue clears it. While it
     * is true, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer callback that is still pending does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick. Continue resumes the countdown from this
     * value.
     */
    private long timeRemaining = 0L;

    private GifImageView gifImageView;
    /**
     * Only the left-arrow handler announces this name. Every other announcement uses
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //CLICK IMAGEN INFO
        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens. The user
                // must press Continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(Pause_5.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z12);
        ejercicioName=getResources().getString(R.string.z45);
        ejercicioDesc =getResources().getString(R.string.Desc_z45);
        ejercicioGif="z45.gif";
        ejercicioVideo="Gd_n6VHpwJQ";

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
            // exception is swallowed and the view stays empty while the countdown still runs.
            byte[] imageData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //ICONO
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //INFO EJERCICIO
        final String nombre = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id under
        // the keys "titulo", "desc", "gif" and "video". The countdown is paused first so it cannot
        // finish in the background.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(Pause_5.this,DetailActivityClases.class);
                intent.putExtra("titulo",nombre);
                intent.putExtra("desc",descripcion);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //ANUNCIO INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Holds the "pito" (whistle) and "voz" (voice) switches. Both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundosRestantes = "40";
        // Parses the constant "40", giving a 40-second rest.
        duration = Integer.parseInt(segundosRestantes);
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar visibly drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager must be initialised here, before any handler or timer callback queues
        // speech.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, which fits an int before the widening to long.
        long Entrenar_duracion =duration * 1000;
        // Ticks every 100 ms so the progress bar moves smoothly, while the label shows only whole
        // seconds.
        countDownTimer = new CountDownTimer(Entrenar_duracion, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cannot be paused in place, so a tick that finds a flag set cancels it.
                // Continue later builds a new one.
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 39 950 ms shows "39" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, giving a 0–100 value: 40000 / 400 = 100 at start,
                    // 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every running tick, so a pause keeps the last value seen, at most
                    // one tick stale.
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }

            }
            public void onFinish() {
                // A finish that arrives after pausing or leaving must not start the next exercise.
                if (isPaused || isCanceled) return;
                // Whistle and spoken name are independent settings, so either, both or neither can
                // fire.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String angesagt = ejercicioName;
                    ttsManager.initQueue(angesagt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Clears this activity and the ones below it in the task, so the next exercise
                // starts a fresh back stack.
                finishAffinity();
            }
        }.start();

        //CLICK IMAGEN CERRAR
        ImageView imageView = findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses. Only Continue resumes the countdown,
                // because the dialog's own close and continue buttons leave isPaused set.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //CLICK IMAGEN COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown stays
                // paused until Continue.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CLICK BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause, so a second timer cannot be started while one is
                // already running.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Resets both flags before building the new timer, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 23 400 ms, the new timer counts from 23 400. The progress
                // formula still divides by the full duration, so the bar resumes at 58, not 100.
                long milliseconds =timeRemaining;

                // Cancels the old timer in case its next tick has not yet run and cancelled it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }

                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer, so a pause during the resumed countdown
                        // also stops navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String angesagt = ejercicioName;
                            ttsManager.initQueue(angesagt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //CLICK BOTON PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops at its next tick, up to 100 ms later, and
                // timeRemaining keeps that tick's value.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });


        //CLICK BOTON IZQUIERDA
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and any pending
                // finish return, before MainActivity4 opens.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String angesagt = ejercicio0Name;
                    ttsManager.initQueue(angesagt);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this activity closes and the
                // activities below it stay in the task.
                finish();
            }
        });

        //CLICK BOTON DERECHA
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes straight to MainActivity5, announcing the same name the
                // countdown's finish would.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String angesagt = ejercicioName;
                    ttsManager.initQueue(angesagt);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed. Callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it the same way as the close button: the
            // countdown stays paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses. isPaused stays true, so the countdown resumes only through
                    // the screen's Continue button.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so a pending tick or finish
                    // cannot open MainActivity5.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the class screen Clase5Nivel2Entreno14, ending this workout
                    // session.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same as the close icon: dismisses without resuming the countdown.
                    dialog.dismiss();
                }
            });

            //SHOW!!
            dialog.show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses like the close icon.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad load or close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resume here, pause in onPause and destroy in
        // onDestroy.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it cannot finish after the activity is gone and open
        // MainActivity5.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


}
