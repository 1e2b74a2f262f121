/*
 * Runs a 50-second rest countdown ahead of one exercise, showing that exercise's name and looping
 * GIF, then opens MainActivity13 when time runs out. onCreate wires everything: a CountDownTimer
 * ticking every 100 ms updates the seconds text, the progress bar and timeRemaining, while the
 * isPaused and isCanceled flags shared by every click handler make the next tick cancel that
 * timer. Continuing builds a fresh timer from timeRemaining, so a pause has to come before a
 * continue for anything to happen. Back, next and the close dialog stop the countdown and leave
 * for MainActivity12, MainActivity13 or Clase22Activity, and spoken and whistle cues follow the
 * "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Exercise data read in onCreate; ejercicioName, ejercicioDesc, ejercicioGif and
     * ejercicioVideo describe the exercise announced here, while ejercicio0Name is only spoken by
     * the back button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;

    /**
     * Countdown length in seconds; it sets the timer length and also the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Pause request shared with the timer: setting it does not stop the timer directly, the next
     * onTick sees it and cancels, so the display freezes within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late onTick or onFinish does nothing instead of
     * starting another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, used as the starting length of the timer built
     * by the continue button.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and never starts a second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);

        //Ver ficha tecnica
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it stays paused on return until the
        // continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Info dialog ClasesBoton
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The dialog shows itself from its constructor, so no reference to it is kept; the
        // countdown is paused first.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases22NoEquip dialog = new DialogInfoClases22NoEquip(Pause_13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);
        // Fixed 50-second rest, so the first timer runs 50 * 1000 = 50000 ms.
        String i = ("50");
        duration = Integer.parseInt(i);
        progressBar =  findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts because onFinish and the buttons may queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millis = duration * 1000;

        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how the pause and cancel flags take effect;
                // the text, bar and timeRemaining keep their last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    // Integer division truncates, so 49999 ms shows as 49 and the display reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set the progress of the progress bar based on the remaining time left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guard so a finish arriving after a pause or after leaving the screen does not
                // play cues or open the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so whistle and voice play unless turned off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the exercise screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Pauses the countdown and shows the close dialog; dismissing the dialog leaves the
        // countdown paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir app
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
               startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while not paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, not from the full duration.
                long millis = timeRemaining;
                // The old timer is cancelled first so only one timer drives the text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but its length is
                // timeRemaining; progress still divides by duration * 10, so the bar continues
                // from where it stopped.
                countDownTimer = new CountDownTimer(millis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set the progress of the progress bar based on the remaining time left
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa GIF y cronometro
        ImageView pause = findViewById(R.id.pausa);
        // Pause only raises the flag and stops the GIF; the running timer cancels itself on its
        // next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        //Boton Back
        ImageView back = findViewById(R.id.left);
        // Setting both flags before navigating keeps the running timer from opening MainActivity13
        // after this screen has been left.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish instead of finishAffinity, so only this screen is closed.
                finish();
            }
        });

        //Boton Next
        ImageView next = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity13, announcing the
        // exercise name as onFinish would.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF is restarted each time the activity becomes visible and stopped in onStop.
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
     * Back is replaced by the close dialog rather than leaving the screen, and the countdown is
     * paused while it is shown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown in its constructor; as an inner class it writes the
     * activity's isCanceled and calls its finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close and continue buttons, leaving the routine paused.
            dialog.setCancelable(true);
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

            // Exit sets isCanceled so a pending onFinish cannot open the next exercise, then
            // leaves for Clase22Activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
                }
            });

            // Only dismisses; the countdown resumes through the screen's own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Loads the bottom ad banner, registering DEVICE_ID as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Banner resume and pause follow the activity lifecycle; the null check covers a banner view
     * that was not found.
     */
    @Override
    public void onResume(){
        super.onResume();

        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();

        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Cancelling the timer here stops ticks and onFinish from touching views or starting
     * activities after the activity is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
