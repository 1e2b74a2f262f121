/*
 * Runs one timed exercise of a workout. It shows the exercise title and a looping GIF, counts down
 * 20 seconds with a number and a progress bar, and then moves on to the Pause_3 screen. Every
 * button and both CountDownTimer instances share the flags isPaused and isCanceled. The buttons
 * only set these flags, and the running timer reads them on its next tick and cancels itself.
 * Resuming builds a new timer from timeRemaining, the last value a tick recorded, and the "voz"
 * and "pito" preferences, both on by default, control the voice prompts and the final whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Filled in onCreate; ejercicioNext is the name spoken when leaving by the right button or
     * when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Countdown length in seconds, also used to map the remaining milliseconds to a 0–100 progress
     * value.
     */
    private int duration;
    /**
     * When true, a running timer cancels itself on its next tick and its onFinish does not
     * navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a late tick or finish cannot trigger navigation;
     * only the Continuar button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; Continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //todo:BOTON INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused halts the countdown within one 100 ms tick; only
        // the Continuar button resumes it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(MainActivity2.this);
            }
        });

        //todo:NOMBRE EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo"; //id del video de you tube

        //ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.trx_02);

        //imagen para el entreno
        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_05);

        //titulo del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //todo:GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset GIF is read fully into a byte array and handed to the view; if the asset
            // cannot be opened or read, the IOException is swallowed and nothing animates.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //todo:DATOS PARA EL DETALLE DEL EJERCICIO
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the extra keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CUENTA ATRÁS PREFERENCIAS
        duration = Integer.parseInt("20");

        //todo:Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //todo:BOTON CONTINUAR
        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the countdown is paused, so a tap while it runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reiniciar la variable isCanceled a false

                long timeToCount = timeRemaining;
                // The previous timer is cancelled before its reference is replaced, so two timers
                // never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, but starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds left, truncated: 19950 ms shows 19.
                            String text = String.valueOf(millisUntilFinished / 1000L);
                            textView.setText(text);
                            // duration * 10 ms is one percent of the total; with duration 20 that
                            // is 200 ms, so 20000 ms left gives 100 and 7000 ms gives 35.
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A set flag stops this timer here, and timeRemaining keeps the value
                            // from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after being paused or canceled does not go on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //----VOZ----
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString((R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }
            }
        });

        //todo:BOTON PAUSA
        ImageView boton1 = findViewById(R.id.pausa);
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString((R.string.sn_pause));
                    ttsManager.initQueue(text2);
                }
                // The timer sees this on its next tick and cancels itself, leaving timeRemaining
                // for Continuar.
                isPaused = true;
            }
        });

        //todo:BOTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer stops and its onFinish
                // cannot also open Pause_3.
                isPaused = true;
                isCanceled = true; // establecer la variable isCanceled en true

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString((R.string.pausa));
                    String text2 = ejercicioName;
                    // Joins the pausa string and the current exercise name directly, with no
                    // separator added.
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }

                // Opens Pause_2 without a transition animation and finishes this screen, so it
                // does not stay in the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //todo:BOTON RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // establecer la variable isCanceled en true

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString((R.string.pausa));
                    String text2 = ejercicioNext;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }

                // Same exit as when the countdown finishes, to Pause_3, but without the whistle.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //todo:BOTON CLOSE
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the close confirmation is shown.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //todo:BOTON SHARE
        ImageView boton2 = (ImageView) findViewById(R.id.buttonShare);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // The shared text is the app's store link.
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //más funciones para la cuenta atrás
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it shrinks with the remaining time.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CUENTA ATRÁS
        long timeToCount = duration * 1000L;
        countDownTimer = new CountDownTimer(timeToCount, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String text = String.valueOf(millisUntilFinished / 1000L);
                    textView.setText(text);
                    int progress = (int) (millisUntilFinished / (duration * 10L));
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
        };
        countDownTimer.start();

    }

    //todo:ONSTART ONSTOP

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; isPaused stays as it was, so a
        // paused countdown waits for Continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //todo:DIALOGO ON BACK PRESS

    @Override
    public void onBackPressed() {
        // Back shows the close confirmation and pauses the countdown instead of leaving the
        // screen.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set: it empties the bar, plays the
     * whistle if pito is on, speaks the next exercise if voz is on, then replaces this screen with
     * Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString((R.string.pausa));
            String text2 = ejercicioNext;
            String text = text1 + text2;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //todo:ADS ADS

    private void setUpBottomBanner() {
        // Loads the bottom banner with the test device registered; both listener callbacks are
        // empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the banner view.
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
        // Cancelling stops later ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation for closing the routine; the constructor builds and shows the dialog, so
     * creating an instance is the whole call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back dismisses it and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through
                    // Continuar.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit path: marks the timer canceled, finishes this activity and those below
                    // it with the same affinity, then opens the Clase5Nivel1Entreno10 screen.
                    isCanceled = true; // establecer la variable isCanceled en true
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                }
            });
            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
