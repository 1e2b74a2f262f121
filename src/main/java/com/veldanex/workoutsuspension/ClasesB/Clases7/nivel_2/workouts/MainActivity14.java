/*
 * Runs one timed exercise step: it shows a looping GIF, counts down 40 seconds on a text label and
 * a progress bar, and when the count reaches zero it moves on to the Pause_15 screen. The isPaused
 * and isCanceled flags are shared by every button handler and both timer instances; a tick that
 * sees either flag set cancels its own timer, and onFinish skips navigation. Pausing keeps the
 * last tick's remaining time in timeRemaining, and the continue button builds a fresh timer from
 * that value. Optional voice prompts and a whistle depend on the "voz" and "pito" preferences, and
 * a banner ad follows the activity lifecycle.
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it also sets the progress scale, since progress is
     * millisUntilFinished divided by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise, cleared only by the continue button; the
     * next timer tick reads it and cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned (skip to a pause screen, or exit). Unlike isPaused, the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button uses it
     * as the length of the new timer. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop gif animation
                gifImageView.stopAnimation();
                // Stops the running countdown at its next tick; the info dialog builds and shows
                // itself in its constructor.
                isPaused = true;
                DialogInfoClases7Nivel2 cuadroDialogo = new DialogInfoClases7Nivel2(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        //set imageview image
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);
        //set textview text
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is ignored and the view keeps no frames.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final local copies of the fields, captured by the detail listener below with the values
        // they hold at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //set imageview image png
        ImageView imageViewEjer = findViewById(R.id.ejer14);
        imageViewEjer.setImageResource(R.drawable.ic_tool_8);

        //go to activity details
        LinearLayout btnDetail = findViewById(R.id.info);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop gif animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise's title, description, GIF asset name and video id under the
                // keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //get sound preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that view.
        setUpBottomBanner();

        //continue timer when user press button continuar
        ImageView btn = findViewById(R.id.continuar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resumes from a paused state, so a press while the countdown runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                    // Cancels the old timer so that only one instance can update the views or call
                    // onCountdownFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                // Inicia CountDownTimer con el tiempo restante
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                // Actualiza el texto del TextView
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Calcula el progreso del ProgressBar
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            } else {
                                // Cancela el timer si isPaused es true o isCanceled es true
                                cancel();
                            }
                        }

                        public void onFinish() {
                            // A timer that was paused or cancelled must not move on to the next
                            // screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();


                //play siguiente
                if(sharedPref.getBoolean("voz", true)){
                    // The ttsManager field is set later in onCreate, but click handlers can only
                    // run after onCreate returns, so it is set by then.
                    String initialText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initialText);
                }
            }
        });

        //pause timer when user press button pausa
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here directly. Setting isPaused makes its next onTick
                // call cancel(), so timeRemaining keeps the value from the tick before the pause.
                gifImageView.stopAnimation();
                //play pausa
                if(sharedPref.getBoolean("voz", true)){
                    String initialText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initialText);
                }
                isPaused = true;
            }
        });

        //play pausa left
        ImageView btnPausaLeft = findViewById(R.id.left);
        btnPausaLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so a tick that still arrives stops the timer and onFinish
                // cannot start Pause_15 as well as Pause_14.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    String fullText = text1 + text2;
                    // The spoken text joins the pause string with this exercise's name.
                    ttsManager.initQueue(fullText);
                }
                //startActivity
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation. finish() then removes this
                // screen, so back from the pause screen does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //play pausa right
        ImageView btnPausaRight = findViewById(R.id.right);
        btnPausaRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // Unlike the left button, this one announces ejercicioNext and goes to
                    // Pause_15, the same target as a finished countdown.
                    String text2 = ejercicioNext;
                    String fullText = text1 + text2;
                    ttsManager.initQueue(fullText);
                }

                //startActivity
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //creo un nuevo objeto de la clase DialogCerrarRutina
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);

                //stop gif animation
                gifImageView.stopAnimation();
                // Pauses the countdown while the close dialog is open. The dialog's close and
                // continue buttons only dismiss it, so the user must press continue to resume.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop gif animation
                gifImageView.stopAnimation();
                // Sharing pauses the exercise before the chooser opens.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String contenido =
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, contenido);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Get the ProgressBar
        progressBar = findViewById(R.id.progressBar);
        //cool progressbar
        progressBar.setRotation(180);

        // Get the timer TextView
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish may call
        // ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el CountDownTimer con la duración del ejercicio
        long timeInMillis = duration * 1000;
        // The second argument, 100, is the tick interval in milliseconds. progressBar and textView
        // are assigned above, so the first onTick can update them.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Actualiza el texto del TextView
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcula el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el timer si isPaused es true o isCanceled es true
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as the resumed timer: interrupted runs end without navigating.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }//end onCreate

    @Override
    protected void onStart(){
        // Restarts the GIF each time the activity becomes visible; it does not change isPaused or
        // the timer.
        super.onStart();
        //start gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        //stop gif
        gifImageView.stopAnimation();
    }

    //disabled button back
    @Override
    public void onBackPressed() {
        //creo un nuevo objeto de la clase DialogCerrarRutina
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);

        //stop gif animation
        gifImageView.stopAnimation();
        // The back key does not call super, so it never leaves the screen directly. Like the close
        // button, it pauses and asks through DialogCerrarRutina.
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It clears the bar, plays the
     * optional whistle and voice prompt, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //play sound
        if (sharedPref.getBoolean("pito", true)) {
            //play sound
            SoundPool.playWhistle(getApplicationContext());
        }

        //play siguiente
        if(sharedPref.getBoolean("voz", true)) {
            // Announces the pause string followed by ejercicioNext, matching what the right button
            // says before going to the same screen.
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String fullText = text1 + text2;
            ttsManager.initQueue(fullText);
        }

        //startActivity
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ads banner bottom
    private void setUpBottomBanner() {
        // The builder adds DEVICE_ID as a test device before the request is built and loaded into
        // the bottom banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that arrive when onCreate did not get as far as
        // assigning the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer so that no tick or onFinish can act on this activity
        // after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //dialog close rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object
         * and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it. That leaves the activity
            // paused, just as the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so that a pending tick cancels the timer and onFinish
                    // cannot open Pause_15.
                    isCanceled = true;

                    //go to activity main
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task, then opens the
                    // class screen as the new destination.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
