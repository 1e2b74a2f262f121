/*
 * Runs one timed exercise screen in a level-3 plan. It shows the exercise's title, picture and
 * looping GIF, counts down from 50 seconds with a number and a progress bar, and then moves on to
 * the Pause_6 screen. The timer callbacks and the buttons share the isPaused, isCanceled and
 * timeRemaining fields: buttons set the flags, the running timer cancels itself on its next tick,
 * and the continue button builds a new timer from the saved remaining time. Spoken cues go through
 * TTSManager and a whistle through SoundPool, each switched by a preference. Back, close and the
 * arrow buttons either pause behind a confirmation dialog or leave for the neighbouring pause
 * screens, and an ad banner follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Set by any action that should halt the countdown for now. The running timer cancels itself
     * on its next tick when it sees this flag, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by back, forward or the exit in the close dialog, and it
     * keeps onFinish from opening Pause_6. The continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its
     * replacement timer from this value, so resuming picks up where that tick left off.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
private GifImageView gifImageView;
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;
String ejercicioNext;
/**
 * Exercise length in seconds, fixed at 50 in onCreate. It sets both the timer length and the
 * progress divisor.
 */
private int duration;
private AdView mBottomBanner;
public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView boton = findViewById(R.id.buttonInfoClases);
        boton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the animation and the countdown, and the timer
                // stops on its next tick.
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoClases8Nivel3(MainActivity5.this);

            }
        });

     // The exercise's texts come from string resources. ejercicioNext holds the name of the
     // following exercise and is spoken when moving forward.
     ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_07);
        final TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets as one byte array. If opening or reading it throws
        // IOException, the exception is dropped and the screen carries on without an animation.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // Final copies, so the info click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView foto5=(ImageView)findViewById(R.id.ejer5);
        foto5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Pauses before opening the detail screen, and passes the exercise's title,
                // description, GIF asset name and video id as extras.
                Intent detailIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so a non-numeric value here would throw
        // NumberFormatException during onCreate.
        String duracion = "50";
        duration = Integer.parseInt(duracion);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        // Configurar el botón "Continuar"
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. Pressing it while the timer runs does nothing, so no
                // second timer is started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused= false;
                isCanceled= false;
                long tiempoRestante = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never both
                // update the views or both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // Actualizar el valor actual del ProgressBar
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
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate. Clicks only arrive after
                    // onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Configurar el botón "Pausa"
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. It only sets the flag, and the
                // timer's next onTick sees isPaused and cancels itself, which leaves timeRemaining
                // at its last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused= true;
                }
        });

        // Configurar el botón "Volver Atrás"
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and makes
                // onFinish return early. That way the countdown cannot also open Pause_6 after
                // this screen has moved to Pause_5.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    // Announces the pause text followed by the current exercise's name. The
                    // forward button and onCountdownFinish announce the next exercise instead.
                    ttsManager.initQueue(pausa + ejercicioNombre);
                }

                Intent activityPause = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(activityPause);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Configurar el botón "Avanzar"
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stop as the back button before jumping ahead to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioPlus = ejercicioNext;
                    ttsManager.initQueue(ejercicio + ejercicioPlus);
                }
                Intent nextExercise = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(nextExercise);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Alerta al cerrar
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Dismissing the dialog leaves isPaused
                // set, so the user resumes with the continue button.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        // Compartir el enlace de la app
        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentShare,"Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value shrinks as time runs out, empties in the
        // opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir duración en milisegundos
        long durationMillis = duration*1000;

        // Ticks every 100 ms. For example, at 49999 ms left, seconds is 49 because integer
        // division truncates, and progress is 49999 / 500 = 99.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    // Actualizar el valor actual del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled timer must not advance the workout, so only a countdown
                // that ran to the end reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as after returning
        // from the detail screen. The countdown itself stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. It opens the exit
        // confirmation and pauses, like the close button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }


    /**
     * Runs when a countdown reaches zero without being stopped first. It plays the whistle and
     * announces the next exercise only if the "pito" and "voz" preferences are on, and both
     * default to on when unset. It then opens Pause_6, the same screen the "Avanzar" button leads
     * to.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may have left it slightly above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String ejercicioPlus = ejercicioNext;
                ttsManager.initQueue(pausa + ejercicioPlus);
            }

        // Iniciar la siguiente actividad
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finalizar la actividad actual
        finish();
    }


    /**
     * Builds and shows the exit confirmation as part of construction. Callers create it with new
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // the continue button do, and all of these leave the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer before the task is cleared, so it does not fire
                    // onCountdownFinish and open Pause_6 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then the plan's level screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));

                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests a banner ad with the device constant registered as a test device, then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        //Build the ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load the ad
        mBottomBanner.loadAd(adRequest);
        //Set the ad listener
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume AdView
        if(mBottomBanner != null){
            // Banner resume and pause follow the activity's own lifecycle.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        // Pause AdView
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        // destroy the AdView
        super.onDestroy();
        // Cancelling here keeps timer callbacks from touching the views or starting Pause_6 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
