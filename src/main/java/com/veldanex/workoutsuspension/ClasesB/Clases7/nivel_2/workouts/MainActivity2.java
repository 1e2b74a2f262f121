/*
 * Runs one timed exercise screen showing the exercise name, a GIF read from the app's assets and a
 * 40-second countdown that updates its seconds and remaining-percentage progress every 100 ms.
 * Controls never stop the timer directly: they set the shared isPaused and isCanceled flags, and
 * the next tick cancels the running timer, while the continue button starts a new timer from the
 * last recorded timeRemaining. When the countdown ends, or the user steps left or right, the
 * screen speaks through TTSManager if the "voz" preference allows, opens a pause activity and
 * finishes itself; only the natural end also whistles.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Most code here halts the countdown by setting a flag rather than calling cancel; only the
 * continue button and onDestroy cancel the timer object directly.
 */
public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; both tick handlers divide by duration * 10
     * to turn milliseconds into a percentage, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Set by the info, detail, pause, share, close, back and navigation actions and cleared only
     * by the continue button; while true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (left, right, or the close dialog's exit button); like
     * isPaused it makes ticks cancel the timer, and the continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button uses it as the
     * length of its new timer, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data shown in the title and passed to the detail screen; ejercicioNext is the name
     * spoken when moving on to Pause_3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Banner
    private AdView mBottomBanner;

    // Dispositivo de pruebas para anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // vertical
        setContentView(R.layout.activity_clase_ejercicio);


        // The header info button pauses the GIF and the countdown, then builds a
        // DialogInfoClases7Nivel2; the instance is not kept, so what it shows is handled by that
        // class.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel2 dialog = new DialogInfoClases7Nivel2(MainActivity2.this);
            }
        });


        /////////// Ejercicio //////////////
        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = this.getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Activity gif
        gifImageView = findViewById(R.id.gifImageView);
        // Starts empty so bytes is defined even if reading the asset fails; on an IOException the
        // view is left without a GIF and setup continues.
        byte[] bytes = new byte[0];

        try {
            // Reads the whole asset into memory and hands the bytes to the view before starting
            // its animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Ejercicios
        final String titulo_ej = ejercicioName;
        // Final copies let the click listener below put the exercise data into intent extras under
        // the keys titulo, desc, gif and video.
        final String desc_ej = ejercicioDesc;
        final String gif_ej = ejercicioGif;
        final String video_ej = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        // Abrir información del ejercicio
        LinearLayout openInfo = findViewById(R.id.info);
        // Opening the detail screen pauses first and does not finish this activity, so on return
        // the countdown stays stopped until the continue button is pressed.
        openInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_ej);
                intent.putExtra("desc", desc_ej);
                intent.putExtra("gif", gif_ej);
                intent.putExtra("video", video_ej);
                startActivity(intent);
            }
        });


        /////////// Temporizador //////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Tiempo del ejercicio en segundos
        String cron = "40";
        // Parsed from a fixed string, so duration is 40 and the first timer runs for 40000 ms.
        duration = Integer.parseInt(cron);



        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner right away; the lifecycle methods below resume, pause and destroy it.
        setUpBottomBanner();



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so presses during a running countdown do not start extra
                // timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time recorded by a running tick. A fresh timer
                // is started, and the previous one is cancelled just below.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer; any older timer still running is cancelled just
                // above.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pause, the dialogs and navigation only set the flags, and the next tick
                        // (at most 100 ms later) cancels this timer, which also stops onFinish from
                        // firing.
                        if(!isPaused && !isCanceled){

                            // Integer division truncates: 39950 ms shows 39, and the last second
                            // shows 0.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // duration * 10 is one percent of the total in milliseconds (40 * 10 =
                            // 400), so 20000 ms left gives 50; because it uses duration rather
                            // than the resumed length, a resumed timer continues on the same 0–100
                            // scale.
                            int progress = (int) (millisUntilFinished / ( duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Returns when a flag was set after the last tick, so a pause or exit in
                        // the final 100 ms still prevents moving on.
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar cuando finaliza el temporizador
                        onCountdownFinish();
                    }
                }.start();

                // Voz al usuario
                if(sharedPref.getBoolean("voz", true)) {

                    // Spoken only when the voice preference, default on, is enabled; the same key
                    // guards every spoken message here.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }});

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag; the running timer sees the flag on its
        // next tick and cancels itself, leaving timeRemaining at its last value for the continue
        // button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detenemos las animaciones del gif
                gifImageView.stopAnimation();

                // Voz al usuario
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa_txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_txt);
                }

                // Cambiamos la variable para determinar que estamos en pausa
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cambiamos la variable para determinar que estamos en pausa
                isPaused = true;
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish cannot open a second pause screen after this one.
                isCanceled = true;

                // Voz al usuario
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Announces the pause text followed directly by the current exercise name.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Cambiamos de activity
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate, and finish
                // removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
                
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cambiamos la variable para determinar que estamos en pausa
                isPaused = true;
                // Same as the left button but moves on to Pause_3 and speaks the next exercise,
                // matching what happens when the countdown ends.
                isCanceled = true;

                // Voz al usuario
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Cambiamos de activity
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Cerrar el ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the exit dialog at once; the countdown is
                // paused behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir enlace
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializamos el objeto TTSManager
        ttsManager = new TTSManager();
        // Created after the click listeners are set but before any can run, since clicks are
        // delivered only after onCreate returns.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms; the timer below starts immediately with a 100 ms tick, so the
        // countdown begins as soon as the screen is created.
        long time = duration * 1000; // Convertimos a milisegundos

        // Inicializar el contador de tiempo personalizado
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Same flag check as the resumed timer: a flag set anywhere stops this timer on
                // its next tick, and timeRemaining keeps the value from the tick before.
                if(!isPaused && !isCanceled){

                int seconds = (int) (millisUntilFinished / 1000);
                textView.setText(String.valueOf(seconds));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones a realizar cuando finaliza el temporizador
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, including after returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown
        // behind it.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish with both flags false; it empties the bar, whistles and
     * speaks according to the "pito" and "voz" preferences, then moves on to Pause_3 like the
     * right button.
     */
    private void onCountdownFinish() {
        // El tiempo se ha acabado

        progressBar.setProgress(0);

        // Sonido al usuario
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz al usuario
        if(sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        // Cambiar a la activity de la pausa
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        // Finishing here keeps the user from returning to a countdown that has already ended.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }




    // Dialog para cerrar el ejercicio
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent window background so only the
         * layout's own shape shows; the caller has already paused the countdown, and closing or
         * choosing continue only dismisses, leaving it paused until the continue button is
         * pressed.
         */
        private DialogCerrarRutina(Context context) {

            // Cuerpo del Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code here executes on main thread after user presses button
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code here executes on main thread after user presses button
                    isCanceled = true;
                    // Exiting sets isCanceled, then finishAffinity closes this activity and those
                    // below it in the task with the same affinity before the level screen
                    // Clase7ActivityNivel_2 is started fresh.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code here executes on main thread after user presses button
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads the banner; the
        // listener callbacks are empty.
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
        // Forwards the activity's resume to the banner; onPause does the same for pause.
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
        // Cancels whichever timer is current; a timer replaced by the continue button was already
        // cancelled there.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
