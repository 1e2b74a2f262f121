/*
 * Runs one timed exercise of a workout session. It shows the exercise title, a looping GIF read
 * from assets and a 40-second countdown with a bar and a seconds counter, then hands over to a
 * rest screen. Every control shares two flags, isPaused and isCanceled, which the running timer
 * checks on each tick. When either flag is set, the timer cancels itself and skips
 * onCountdownFinish, while timeRemaining keeps the last ticked value so Continue can start a fresh
 * timer from there. Spoken cues and the whistle follow the "voz" and "pito" preferences, which are
 * on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.Clase6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.DialogInfoClases6Nivel1Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_16.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Created in onCreate only after all click listeners are registered. The listeners use it only
     * when clicked, and by then it exists.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the exercise (info, detail, pause, close, share, back,
     * left, right) and cleared only by Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. It is set by Left, Right and the exit button of the
     * close dialog, and cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick while running. Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor in onTick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Exercise name spoken when this screen hands over to the next rest screen, through Right or a
     * natural finish.
     */
    String ejercicioNext;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the timer cancel itself on its next
                // tick. The dialog never clears the flag, so the countdown resumes only through
                // Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(MainActivity6.this);
            }
        });

        // Definir variables
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        // --- IMAGEN INDIVIDUAL ---
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // --- TITULO INDIVIDUAL ---
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // --- Cargar GIF ---
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the view takes a byte array. If the
            // asset cannot be opened or read, the exception is ignored and the screen runs without
            // the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); // Reproduce automáticamente (Si usas File no hace falta startAnimation)
        } catch (IOException e) {
        }
        // -- Equipo Necesario --
        final String tituloIntent = ejercicioName;
        final String descIntent = ejercicioDesc;
        final String gifIntent = ejercicioGif;
        final String videoIntent = ejercicioVideo; // ID del vídeo de YouTube
        ImageView imageToolEjer6 = findViewById(R.id.ejer6);
        imageToolEjer6.setImageResource(R.drawable.ic_tool_8); // change the icon
        // CUANDO SE HACE CLICK
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video". This screen stays paused
                // behind it, so coming back needs Continue.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo",tituloIntent);
                intent.putExtra("desc",descIntent);
                intent.putExtra("gif",gifIntent);
                intent.putExtra("video",videoIntent);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        // AdBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation(); // Reproduce automáticamente
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isPaused = false; // 일시 중지 상태 아님
                isCanceled=false;
                // 다시 카운트 다운 타이머 시작
                long duration2 = timeRemaining;
                // The old timer normally cancelled itself on its first tick after the pause. This
                // cancel makes sure it can never tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {
                        // 일시 중지 상태가 아닐때만 UI 업데이트
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // 남은 시간 저장
                        } else {
                            // A tick after a pause or cancel stops this timer, so the text, the
                            // bar and timeRemaining keep the last running values.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A finish after a pause or cancel is ignored, so a stopped timer never
                        // opens the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ---- MENSAJE ----
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue for resuming, given only when voice is on.
                    String ejName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejName);
                }

            }
        });

        // Pausar
        final ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // ---- MENSAJE ----
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaMsg);
                }

                // Pause only sets the flag. The timer sees it on its next tick and cancels itself,
                // leaving timeRemaining at the previous tick's value.
                isPaused = true; // 일시 중지 상태 설정
            }
        });

        // Left
        final ImageView previousEjercicio = findViewById(R.id.left);
        previousEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // 일시 중지 상태 설정
                // isCanceled makes the running timer stop on its next tick. Without it,
                // onCountdownFinish could still fire after finish() and open Pause_7 a second
                // time.
                isCanceled=true;
                // ---- MENSAJE ----
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the current exercise name, not the next one.
                    String ejName = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ejName);
                }

                // Left goes to Pause_6, the rest before this exercise. Right and a natural finish
                // both go to Pause_7.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing 0, 0 removes the enter and exit animations, so the switch looks instant.
                overridePendingTransition(0, 0);
                // Removing this screen keeps the back stack from growing as the user moves between
                // exercises and rests.
                finish();
            }
        });

        // Right
        final ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the same two flags as Left, so the running timer cannot also reach
                // onCountdownFinish and open Pause_7 again.
                isPaused = true; // 일시 중지 상태 설정
                isCanceled=true;

                // ---- MENSAJE ----
                if (sharedPref.getBoolean("voz", true)) {
                    String ejName = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ejName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears before the GIF stops. Closing it with its close or continue
                // button leaves isPaused set, so the countdown resumes only through Continue.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser. This screen stays paused behind it.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // ProgressBar y Temporizador
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Cambiar la orientación a la izquierda
        textView = findViewById(R.id.timer); // 남은 시간을 표시할 TextView

        // Inicialización TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // ProgressBar
        final long durationMillis = duration * 1000;
        // The flags are read only in onTick, so the 100 ms tick interval is how quickly a pause or
        // cancel takes effect.
        countDownTimer = new CountDownTimer(durationMillis, 100) { // (total time, interval)
            public void onTick(long millisUntilFinished) {
                // 일시 중지 상태가 아닐때만 UI 업데이트
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // 남은 시간을 초로 표시
                    // With duration 40 the divisor is 400. So 40,000 ms left gives 100, 20,000
                    // gives 50 and 399 gives 0, and the integer division drops the remainder.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // 남은 시간 저장
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Same guard as the restarted timer, so only an uninterrupted countdown reaches
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including after the detail or share screens. It
        // restarts the GIF whatever isPaused holds, but the countdown is not restarted here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The timer is governed only by the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Muestra el diálogo de cierre en lugar de volver atrás
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared end-of-exercise path. It resets the bar, plays the whistle and announces the next
     * exercise if those settings are on, then replaces this screen with Pause_7 and no transition
     * animation.
     */
    private void onCountdownFinish() { // AFTER TIMER!!
        // Empties the bar, because the last tick can leave a small value. For example, a tick at
        // 450 ms sets 1.
        progressBar.setProgress(0);
        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // ---- MENSAJE ----
        if (sharedPref.getBoolean("voz", true)) {
            String ejName = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ejName);
        }

        // The same target as Right, so finishing and skipping lead to the same rest screen.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Popup al hacer CLOSE
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonX = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarControles = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonX.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first, so a pending tick or finish of the timer does
                    // nothing while the screens are torn down.
                    isCanceled= true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task with the same affinity,
                    // then starts Clase6Nivel1Entreno16 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                }
            });

            buttonContinuarControles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // Mostramos el BR
    private void setUpBottomBanner() {

        AdRequest adRequest;

        // addTestDevice marks requests coming from the listed device as test requests.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner, so it does extra processing only
            // while the screen is in front.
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
        // Cancelling here stops any later tick from touching views, whether the screen finished
        // itself or the system destroyed it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
