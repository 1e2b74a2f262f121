/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and looping
 * animation, counts down a fixed 35 seconds with a progress bar and seconds label, and then opens
 * the next rest screen. The shared isPaused and isCanceled flags and the timeRemaining field
 * connect the buttons to the timer. Each running timer cancels itself on its next tick once either
 * flag is set. Resuming builds a fresh timer from the last recorded remaining time. Spoken cues
 * and the whistle depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name announced before moving to the
     * following screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the running timer checks it on each tick,
     * and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good (back, next, or quitting), so a late tick or
     * finish callback neither updates views nor starts another navigation.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; the
                // countdown resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(MainActivity8.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen keeps working
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the click listener below can put them into the detail intent.
        final String titulo =  ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc );
                detailIntent.putExtra("gif", gif );
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });





//RELOJ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, fixed here rather than read from sharedPref; the timers
        // multiply it by 1000 for milliseconds and by 10 for the progress divisor.
        duration = Integer.parseInt("35");

//ANUNCIOS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//CONTINUAR

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the exercise, so a second timer is never started
                // while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets a countdown restart after the quit dialog was
                // dismissed without quitting.
                isCanceled = false;

                long timeRemaining = MainActivity8.this.timeRemaining;

                // The old timer may still be scheduled if no tick has run since the pause, so it
                // is cancelled before a replacement is created.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining time to a 100-to-0 value: with duration 35, 35000 ms
                            // gives 35000 / 350 = 100, and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity8.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has finished, so the manager exists by then.
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

//PAUSA

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(toSpeak);
                }

                // No timer is cancelled here; the running timer sees the flag on its next 100 ms
                // tick, cancels itself, and leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

//ATRAS

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and blocks its onFinish, so it cannot
                // open a second rest screen after this one.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioName;

                    ttsManager.initQueue(toSpeak + toSpeak2);
                }
                // Back goes to the rest screen before this exercise and next goes to the rest
                // screen after it. Calling finish keeps this screen off the back stack, and the
                // zero transition removes the animation.
                Intent intend = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intend);
                overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }
        });

//NEXT

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String toSpeak2 = ejercicioNext;

                    ttsManager.initQueue(toSpeak + toSpeak2);
                }
                Intent intend = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intend);
                overridePendingTransition(0, 0);
                MainActivity8.this.finish();
            }
        });


//CERRAR

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first; pausing here means the timer stops until the user
                // either quits from the dialog or presses continue on the screen.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//SHARED

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


//FUNCION RELOJ

        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar makes it drain in the opposite direction as the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first countdown starts because onCountdownFinish and the button
        // handlers speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Local initial length in milliseconds (35 * 1000 = 35000); the field of the same name is
        // only written by the tick callback.
        long timeRemaining = duration * 1000;

        // This timer is started only after textView and progressBar are assigned, because its
        // ticks write to both.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity8.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancellation is dropped, so only an
                // uninterrupted countdown moves on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example after
        // returning from the detail screen. The countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //CERRAR ACTIVITY

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same quit confirmation as the close
        // button and pauses the exercise.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ACABAR CUENTA ATRAS

    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave a small value showing.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            String toSpeak2 = ejercicioNext;

            // The spoken cue is the pausa string immediately followed by the next exercise's name.
            ttsManager.initQueue(toSpeak + toSpeak2);
        }

        // Same destination as the next button; the activity finishes so returning from the rest
        // screen does not land on a completed exercise.
        Intent intend = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intend);
        overridePendingTransition(0, 0);

            MainActivity8.this.finish();

    }

    //DIALOGO ABANDONAR

    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, so creating an instance shows the dialog
         * immediately. The dialog can be cancelled and has a transparent background so the custom
         * layout sets its shape.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown waits for the screen's continue button.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops any pending timer callback from navigating.
                    // finishAffinity clears this task's activities before the workout overview is
                    // started fresh.
                    isCanceled=true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

//AD

    private void setUpBottomBanner() {

        // Builds a request that registers DEVICE_ID as a test device, then loads the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events do not affect the exercise.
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
        // The banner is found in onCreate, so it is normally set by this point; the null check
        // guards the case where it is not.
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
        // Cancels the countdown so no tick or finish callback touches views or starts navigation
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
