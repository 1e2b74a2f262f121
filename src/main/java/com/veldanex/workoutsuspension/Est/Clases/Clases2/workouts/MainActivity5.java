/*
 * Runs one timed exercise of a workout. It shows the exercise's title and looping GIF, counts down
 * 25 seconds with a text timer and a progress bar, then opens Pause_6. Pause, continue, info,
 * share, back and the close dialog all work through the isPaused and isCanceled flags. Each timer
 * tick checks those flags, and a tick that finds either one set cancels its timer, leaving the
 * last remaining time in timeRemaining for continue to resume from. Spoken cues and a whistle
 * depend on the "voz" and "pito" preferences, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.pause.Pause_6;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //trainingsplan
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left; only timer ticks write to it.
     */
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners that use it are registered; clicks can
     * only arrive after onCreate returns, so they always see it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the base of the progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and both arrows. Every tick and every onFinish checks
     * it, so setting it stops the running countdown at its next 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a finish still in flight does not open Pause_6; continue
     * clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    //header
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11;
    ImageView ejer12, ejer13, ejer14, ejer15;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    //admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is fixed, so rotating the device does not recreate the activity and start a
        // fresh 25-second countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //header
        ejercicioName = getResources().getString(R.string.est_65);
        ejercicioDesc = getResources().getString(R.string.Desc_est_65);
        ejercicioGif ="est_65.gif";
        ejercicioVideo = "B2yJa7jkdio";
        ejercicioNext = getResources().getString(R.string.est_66);

        //Objetos Siguiente

        ejer8 = findViewById(R.id.ejer8);
        // The shared layout has slots ejer8 to ejer15, and this workout hides all of them.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //image header
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText( ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array and handed to the view, which animates from
        // memory.
        try {
            // Abre el archivo GIF desde la carpeta "assets"
            final java.io.InputStream inputStream = getAssets().open(ejercicioGif);

            // Convierte el InputStream a un araay de bytes
            final byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Establece el GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Si no se puede leer el GIF, se continúa sin animación
        }

        // Final copies so the anonymous info listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // This local named ejer12 shadows the field of the same name; it points at the ejer5 slot,
        // which gets the ic_tool_8 icon.
        ImageView ejer12 = findViewById(R.id.ejer5);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        //abrir una pantalla con la info del ejercicio
        LinearLayout iconlayout = findViewById(R.id.info);
        iconlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown. After returning, onStart restarts the
                // GIF, but the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sounds = "25";
        // Fixed at 25 seconds. The progress divisor is then 250, so 25000 ms left gives 100 and
        // 12500 ms gives 50.
        duration = Integer.parseInt(sounds);

        //admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //continuar rutina
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause. The flags are cleared before the new timer is built,
                // because its first tick checks them.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reinicia la variable isCanceled

                // Example: paused with 12340 ms left, the new timer counts down from 12340 ms
                // rather than from the full 25000.
                long millisInFuture = timeRemaining; // usa la variable timeRemaining en lugar de calcular un valor en milisegundos
                long countDownInterval = 100;
                // Drops the old timer object in case it has not yet reached a tick that sees the
                // pause flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));
                            // millis / (duration * 10) equals millis * 100 / (duration * 1000),
                            // the remaining share as a percentage. It falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualiza la variable timeRemaining
                        } else {
                            cancel(); // cancela el timer si isPaused o isCanceled es true
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after pausing or leaving must not advance the
                        // workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken continue cue plays unless "voz" is stored as false; a missing key
                // counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String firstSentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(firstSentence);
                }
            }
        });

        // pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer cancels itself on its next tick and leaves
                // timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //pause activity finish
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or finish still pending stops
                // instead of also opening Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String firstPart = getResources().getString(R.string.pausa);
                    // The cue here names this exercise, while the right arrow and the finished
                    // countdown name the next one.
                    String secondPart = ejercicioName;
                    ttsManager.initQueue(firstPart + secondPart);
                }
                // The left arrow goes to Pause_5, while the right arrow and a finished countdown
                // both go to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String firstPart = getResources().getString(R.string.pausa);
                    String secondPart = ejercicioNext;
                    ttsManager.initQueue(firstPart + secondPart);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the object is not
                // kept; the countdown pauses while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share goes through a plain-text chooser; the countdown stays paused on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25000 ms with a tick every 100 ms. The tick and finish bodies match the ones
        // continue builds.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualiza la variable timeRemaining
                } else {
                    cancel(); // cancela el timer si isPaused o isCanceled es true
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


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after the detail or
        // share screen; the countdown is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here. isPaused is unchanged, so a running countdown keeps going while
        // the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: bar to 0, optional whistle and spoken cue for the next
     * exercise, then on to Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String firstPart = getResources().getString(R.string.pausa);
            String secondPart = ejercicioNext;
            ttsManager.initQueue(firstPart + secondPart);
        }
        // This activity finishes after starting Pause_6, so back from there does not return here;
        // the zero transition removes the switch animation.
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //adMob bottom
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device and loads the banner; the listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Skips the call when the layout provided no banner view.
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
        // Cancelling stops further ticks from writing to views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            // The dialog is cancelable, so tapping outside or pressing back dismisses it, just
            // like the close and continue buttons. None of these resumes the countdown; only the
            // continue icon on the screen does.
            final Dialog dialog = new Dialog(c);

            //sin titulo del diealogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //cancelar fuera del dialogo
            dialog.setCancelable(true);
            //color de fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //contenido del dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            //dialogo cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //salir rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase2Activity once this screen has been finished, so the workout is
                    // left entirely.
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
                }
            });

            //continuar rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();


        }
    }
}
