/*
 * Shows a 45-second rest countdown before an exercise, with the exercise title, a looping GIF and
 * a banner ad, then opens MainActivity11. onCreate wires every control and starts a CountDownTimer
 * that ticks every 100 ms, updating a seconds label and a progress bar and storing the time left.
 * The shared flags isPaused and isCanceled link the controls to the timer: pausing actions set
 * isPaused so the running timer cancels itself, Continue builds a fresh timer from timeRemaining,
 * and navigation actions also set isCanceled so a stopped timer never launches the next screen.
 * The preferences "pito" and "voz" decide whether a whistle and spoken text go with each
 * transition.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields, including the timer state at the end of the class, which the
 * anonymous listeners and timers read and write directly.
 */
public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Created and initialised in onCreate; it queues spoken text only when the "voz" preference is
     * on.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, and also the base of the progress divisor, so the bar starts at 100
     * whatever this value is.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /* BEGIN: Edit these variables for each exercise */
    String ejercicio0Name;
    /**
     * Title shown on screen and spoken when the countdown ends; ejercicio0Name is spoken instead
     * when moving back to MainActivity10.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into bytes for the GIF view, and also passed to the detail screen.
     */
    String ejercicioGif;
    /**
     * Passed unchanged to the detail screen as the "video" extra.
     */
    String ejercicioVideo;
    /* END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from 45 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /*Info Dialog Button*/
        ImageView button = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses; the countdown starts again only through the
        // Continue button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno1(Pause_11.this);
            }
        });

        /* BEGIN: Edit these lines for each exercise */
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName  = getResources().getString(R.string.z33);
        ejercicioDesc  = getResources().getString(R.string.Desc_z33);
        ejercicioGif   = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        /* END */

        /*Imagen y Texto Inicial*/
        TextView exerciseTitle = findViewById(R.id.titulo);
        exerciseTitle.setText(ejercicioName);

        byte[] source;

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it goes to the view; a missing or unreadable
        // file is ignored, and the GIF view then gets no bytes and no animation.
        try {
            source = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(source);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView exerciseIcon = findViewById(R.id.ejer11);
        exerciseIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it with colorRojo.
        exerciseIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView exercisePicture = findViewById(R.id.image);
        exercisePicture.setImageResource(R.drawable.clases_04);

        // Copied into locals so the anonymous listener below can capture them as effectively final
        // values.
        String titulo = ejercicioName;
        String desc   = ejercicioDesc;
        String gif    = ejercicioGif;
        String video  = ejercicioVideo;

        /*Intent for Info*/
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen, so time does not run out while
        // that screen is shown; the four extras carry the title, the description, the GIF asset
        // name and the video string.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        
        //Setup banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*Pause Text*/
        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the first timer runs for 45000 ms.
        this.duration = Integer.parseInt("45");

        /*Circle progress bar*/
        this.progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        this.textView = findViewById(R.id.timer);

        /*First Timer*/
        ttsManager = new TTSManager();
        ttsManager.init(this);
        
        // Seconds to milliseconds: 45 * 1000 = 45000, with a tick every 100 ms.
        long startTime = (duration *1000);
        long interval = 100;

        // The timer cancels itself on the first tick after isPaused or isCanceled is set.
        countDownTimer = new CountDownTimer(startTime, interval) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 44950 ms shows 44, so the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // Scales the time left to 0..100: with duration 45 the divisor is 450, so
                    // 45000 ms gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Last recorded time left; Continue builds its new timer from this value, so a
                    // resume starts from the last tick.
                    timeRemaining = millisUntilFinished;
                }

                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or after navigation must not move on
                // to the next exercise.
                if (isPaused || isCanceled) return;
            	
                // Both preferences count as true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                
                progressBar.setProgress(0);
            
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back does not return to this rest screen.
                finishAffinity();
            }
        };
        
        countDownTimer.start();
        
        /*Close Button*/
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused; the dialog's close icon and its
                // si button only dismiss it, so the timer stays stopped until Continue.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Share*/
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*Continue Button*/
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only after some action has set isPaused.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer run. Any earlier timer is cancelled before
                // the new one starts.
                isPaused = false;
                isCanceled = false;

                /**Second Timer**/
                long startTime = timeRemaining;
                long interval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(startTime, interval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            // Still divided by the full duration, so the bar goes on from where it
                            // stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // The same end-of-rest steps as the first timer: sound, speech, then
                        // MainActivity11.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause_button = (ImageView)findViewById(R.id.pausa);
        pause_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag changes here; the GIF stops at once, while the timer stops within
                // one tick interval.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the current timer and blocks its onFinish, so it cannot
                // also open MainActivity11 after this jump back.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    // Speaks ejercicio0Name, the name announced when going back to MainActivity10.
                    String prevExercise = ejercicio0Name;
                    ttsManager.initQueue(prevExercise);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest and opens the same screen the timer's end opens, but only this
                // activity is finished, not the ones below it.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /*Activity Life Cycle*/
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it restarts whenever the screen becomes visible again, even
        // while the countdown is paused.
        gifImageView.startAnimation();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /*Dialog on Back Press*/
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the dialog and pauses, just as the close icon does.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**Dialog before Closing Program*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows its dialog inside the constructor; callers create the object and keep
         * no reference to it.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it like the close icon does, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button no = (Button) dialog.findViewById(R.id.buttonSalir);
            Button si = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the rest as abandoned so a timer that is still ticking will not open
                    // the next exercise.
                    isCanceled = true;

                    // The dialog is dismissed before this activity finishes.
                    dialog.dismiss();
                    finish();
                    // finish() only schedules teardown, so starting Clase4Nivel1Entreno1
                    // afterwards from this activity still works.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*Bottom Ad*/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {

        // Requests a banner with DEVICE_ID registered as a test device.
        AdRequest adBottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        
        mBottomBanner.loadAd(adBottomRequest);
        // The listener callbacks do nothing; the ad request is sent before the listener is
        // attached.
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
        // The banner ad is paused and resumed together with the activity.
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
        // Cancelling here keeps further ticks from touching this screen's views once it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
          mBottomBanner.destroy();
        }
    }

    /* Timer state */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by navigation away (left, right and the dialog's no button); Continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; 0 until the first tick.
     */
    private long timeRemaining = 0;
}
