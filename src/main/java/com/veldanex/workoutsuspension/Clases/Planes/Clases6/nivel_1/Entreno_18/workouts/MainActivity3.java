/*
 * Runs one timed exercise screen: a 35-second countdown with a text timer and progress bar, an
 * animated GIF read from assets, and spoken cues or a whistle switched by the "voz" and "pito"
 * preferences. The buttons and timer callbacks share isPaused, isCanceled and timeRemaining.
 * Buttons set the flags, the running timer cancels itself when it sees them, and continue builds a
 * new timer from timeRemaining. The left arrow goes to Pause_3 and speaks this exercise's name.
 * The right arrow and a completed countdown both go to Pause_4 and speak the name held in
 * ejercicioNext. Close and back open a confirmation whose exit path returns to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the banner ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    /**
     * isPaused is raised by every control that stops the countdown, and only continue clears it;
     * isCanceled marks that the screen is being left, either by an arrow or by the dialog's exit
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by a running tick, 0 until the first tick. Continue uses it
     * as the length of the new timer.
     */
    private long timeRemaining = 0;

    //Shared Preferences
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 35 in onCreate; the progress formula also divides by
     * duration * 10.
     */
    private int duration;

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken by the right arrow and by onCountdownFinish,
     * both of which open Pause_4.
     */
    String ejercicioNext;

    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and freezes the gif; the timer stays stopped until
        // continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno18(MainActivity3.this);
            }
        });

        //watch preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Nombre
        ejercicioName = getResources().getString(R.string.z51);
        //Descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        //Gif
        ejercicioGif = "z51.gif";
        //Video
        ejercicioVideo = "_GCwqq-gKc4";
        //Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z12);


        //Imagen general del ejercicio
        ImageView imgEjercicio = findViewById(R.id.image);
        imgEjercicio.setImageResource(R.drawable.clases_06);

        //Nombre del ejercicio
        TextView txtTitel = findViewById(R.id.titulo);
        txtTitel.setText(ejercicioName);


        //Foto del ejercicio (Gif)
        gifImageView = findViewById(R.id.gifImageView);

        //Cargar gif del asset
        try {
            // The whole asset is read into memory. If it cannot be opened the exception is
            // swallowed, so the gif stays empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The fields are copied into final locals so the anonymous click listener below can
        // capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //previews
        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        //Información tap
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Hands the exercise's title, description, gif asset name and video id to the detail
        // screen; the countdown is left paused for continue to resume.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;

                //DetalActivity
                Intent intentMain = new Intent(MainActivity3.this, DetailActivityClases.class);
                intentMain.putExtra("titulo", titulo);
                intentMain.putExtra("desc", desc);
                intentMain.putExtra("gif", gif);
                intentMain.putExtra("video", video);
                startActivity(intentMain);
            }
        });


        //init countdown
        duration = Integer.parseInt("35");

        // The banner is found and loaded before the buttons are wired, so onResume, onPause and
        // onDestroy can forward to it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar tap
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts while paused. The new timer runs for timeRemaining, which is
                // the value saved by the last tick of the stopped timer.
                if (!isPaused) return;
                //Start gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The previous timer is canceled before being replaced, so at most one timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Countdown
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Worked example with duration 35: 35000 ms left gives 35000 / 350 =
                            // 100, 7000 ms gives 20, and under 350 ms gives 0.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A flag was raised since the last tick, so this timer stops for good;
                            // only a new timer from continue can resume counting.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer whose flags were raised never reaches onCountdownFinish, so a
                        // paused or left screen does not jump to Pause_4 on its own.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is queued after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
            }
        });

        //Pausa tap
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pause only raises the flag. The running timer stops on its next tick, keeping
        // timeRemaining at the last value it showed.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }

                isPaused = true;
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        // Going back: both flags stop the timer and block its onFinish, the pause word is spoken
        // with this exercise's name, Pause_3 opens without animation, and this activity finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String nombre_ejercicio = ejercicioName;
                    ttsManager.initQueue(voice + nombre_ejercicio);
                }

                //Iniciar Actividad de conteo
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        // Skipping ahead leads to the same Pause_4 and spoken text as a completed countdown, but
        // without the whistle, because the flags stop the timer before onCountdownFinish can run.
        right.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String nombre_ejercicio = ejercicioNext;
                    ttsManager.initQueue(voice + nombre_ejercicio);
                }

                //Iniciar Actividad de conteo
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar tap
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Closing the dialog through its close or continue
        // button leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DialogCerrar
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                //Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // The store link is shared as plain text through a system chooser; the countdown is paused
        // first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;

                //Share
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it fills from the opposite end while the
        // progress value drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the timer starts. Click listeners only run after
        // onCreate returns, so ttsManager is always set when they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms for the first run.
        long durationMillis = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Integer division floors the seconds, so 34950 ms shows 34 and the final partial
                // second shows 0.
                if (!isPaused && !isCanceled) {
                    //Countdown
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the gif each time the screen becomes visible, independently of isPaused; the
     * countdown is not resumed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the same exit confirmation as the close button instead of leaving, and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed(){
        //DialogCerrar
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        //Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs only when a timer completes on its own. It plays the whistle if "pito" is on,
     * speaks the next exercise's name, and opens Pause_4.
     */
    private void onCountdownFinish() {
        //Only when the counter has finished. If you cancel it, don't! :)
        progressBar.setProgress(0);

        //Whistle
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is played with the application context, so it is not tied to this
            // activity, which finishes a few lines below.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voice msg
        if (sharedPref.getBoolean("voz", true)) {
            // The pause word and the next exercise's name are joined with no separator, giving the
            // same text the right arrow speaks.
            String voice = getResources().getString(R.string.pausa);
            String nombre_ejercicio = ejercicioNext;
            ttsManager.initQueue(voice + nombre_ejercicio);
        }

        //Iniciar Actividad de pausa y con nombre de ejercicio
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        // Finishing after starting Pause_4 removes this screen from the back stack, and the
        // transition animation is turned off.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request includes DEVICE_ID as a test device; both listener callbacks are empty.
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

    /**
     * The banner is paused, resumed and destroyed together with the activity; each call is guarded
     * against a banner that was never assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner !=null)
        mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null)
        mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Canceling the countdown here keeps ticks and onFinish from touching the views of a
        // destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner !=null)
        mBottomBanner.destroy();
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, and the instance is never stored. It is
         * cancelable, so back or a tap outside also dismisses it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This stops the timer so its onFinish cannot open Pause_4 after the routine
                    // has been left.
                    isCanceled = true;
                    //Cerrar lista de ejercicios y regresar al inicio
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity; the plan screen is then started as a fresh entry.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
                    startActivity(intent);
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
