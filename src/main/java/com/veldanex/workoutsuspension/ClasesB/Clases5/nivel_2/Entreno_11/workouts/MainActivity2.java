/*
 * Runs one timed exercise screen of a suspension workout: it plays the exercise GIF from the app's
 * assets, counts down 40 seconds on a text label and a progress bar, and moves to the next pause
 * screen when the time runs out. The countdown is never suspended in place; pausing sets flags
 * that make the running timer cancel itself on its next tick, and resuming builds a new timer from
 * the saved remaining time. The play, pause, side-arrow, close, share and info controls all share
 * the isPaused and isCanceled flags with both timers and with the finish handler. Spoken cues
 * through TTSManager and the whistle depend on the "voz" and "pito" preferences, and a bottom
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every handler in onCreate reads and writes the same pause, cancel and remaining-time fields, so
 * a change to one control's flag handling affects whether the timer stops, resumes or triggers the
 * end-of-exercise navigation.
 */
public class MainActivity2 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * Ads
     */
    private AdView mBottomBanner;


    /**
     * Timers
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently running; it is replaced on each resume and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Once true, the countdown is stopped for good: ticks cancel the timer and onFinish does
     * nothing. It is set when the user leaves through the arrows or the exit dialog.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the play button uses it as the
     * length of the new timer, so a pause after 12.3 s of a 40 s run resumes from about 27700 ms.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the starting millis and as the divisor scale for
     * the progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;


    /**
     * ID for test phone
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * TTS
     */
    private TTSManager ttsManager = null;

    /**
     * Wires every control before creating the first timer, and assigns the GIF view, text label,
     * progress bar and TTS manager before the first timer starts, because ticks and handlers use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; the user resumes with
        // the play button.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel2Entreno11 info_clases5_nivel2_entreno11 = new DialogInfoClases5Nivel2Entreno11(MainActivity2.this);
            }
        });

        //get data
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        // Name of the asset file read below and also sent to the detail screen.
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        //next exercise
        ejercicioNext = getResources().getString(R.string.trx_03);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        //start gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //here you have your byte array
        //then display it
        try {
            // Reads the whole asset into memory for GifImageView; if the asset cannot be opened
            // the catch leaves the view without a GIF and the rest of the screen still runs.
            byte[] bFile = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bFile);
            gifImageView.startAnimation();
        } catch(IOException e) {
        }

        //copy string in final
        String titulo = ejercicioName;
        // These local copies are captured by the info listener, so the detail screen receives the
        // values as they were when onCreate ran.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop gif
                gifImageView.stopAnimation();
                isPaused=true;

                //open info
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                // The detail activity reads these four keys, so the key strings must match on both
                // sides.
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        /**
         * CooldownTimer
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40 seconds, giving 40000 ms for the first timer and a progress divisor of 400.
        String time = "40";
        duration = Integer.parseInt(time);

        /**
         * Ads
         */
        // Locate the View in xml
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        /**
         * Create an ad request Check your logcat output for the hashed device ID to
         * get test ads on a physical device. e.g.
         * "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
         */
        // Start loading the ad
        setUpBottomBanner();


        // Resume handler: it only acts after a pause, because the old timer must already have
        // stopped itself before a new one takes over.
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard a tap during a running countdown would start a second timer
                // from a stale timeRemaining.
                if (!isPaused) return;

                //start animation after pause
                gifImageView.startAnimation();

                //restart timer
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time with 100 ms ticks, and its
                // callbacks are the same as the initial timer's.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // If the timer isn't paused or canceled
                        // decrement timer
                        if (!isPaused && !isCanceled) {
                            //Progress of bar
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Maps remaining millis onto a 0 to 100 scale: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state is noticed at most one tick later, and
                            // the timer stops itself here.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or abandoned run from opening the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
            }
        });

        // Pausing only sets the flag; the timer keeps its last timeRemaining and cancels itself on
        // the next tick, so the display freezes at that value.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop animation
                gifImageView.stopAnimation();

                //speak
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }

                //stop timer
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer for good before this activity finishes and Pause_2
                // opens.
                isPaused=true;
                isCanceled=true;

                //speak
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String str = voice + ejercicioName;
                    ttsManager.initQueue(str);
                }

                //open pause
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero animation resources make the switch to the pause screen appear instant.
                MainActivity2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward does the same as the countdown finishing, except for the
                // whistle: it speaks the next exercise's name and opens Pause_3.
                isPaused=true;
                isCanceled=true;

                //speak
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String str = voice + ejercicioNext;
                    ttsManager.initQueue(str);
                }

                //open pause
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                MainActivity2.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close icon only asks for confirmation; the timer is paused meanwhile and stays
        // paused if the user chooses to continue, until play is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ask before closing
                new DialogCerrarRutina(MainActivity2.this);

                //stop gif and timer
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //stop gif
                gifImageView.stopAnimation();
                isPaused=true;

                //open share
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick which app receives the plain-text store link.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks from the opposite
        // side as progress falls from 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);


        /**
         * Init TTS
         */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds become 40000 ms; the int product stays far from overflow for any realistic
        // duration.
        long durationMillis = duration * 1000;
        // Started at the end of onCreate, once textView and progressBar are no longer null, since
        // onTick writes to both.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the timer isn't paused or canceled
                // decrement timer
                if (!isPaused && !isCanceled) {
                    //Progress of bar
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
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


    }

    /**
     * Start gif
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again, independently of the countdown
        // flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the same exit confirmation as the
        // close icon and pauses the exercise.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Open dialog end training
     */
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog immediately; no reference to it is kept by the
         * callers.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Include dialog.xml file
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // play button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //stop timer
                    isCanceled = true;

                    //close entreno
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then opens the
                    // workout overview as the new screen.
                    finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(intent1);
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

    /**
     * End Training
     */
    private void onCountdownFinish() {
        //Progress of bar
        int progress = 0;
        // The bar is cleared explicitly because the last tick may have stopped above zero.
        progressBar.setProgress(progress);

        //play sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the countdown ends on its own, not when the arrows are
            // used.
            SoundPool.playWhistle(getApplicationContext());
        }

        //speak
        if (sharedPref.getBoolean("voz", true)) {
            String voice = getResources().getString(R.string.pausa);
            String str = voice + ejercicioNext;
            ttsManager.initQueue(str);
        }

        //open next exercise
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        // A natural finish leads to the same pause screen as the right arrow.
        startActivity(intent);
        MainActivity2.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Set once in onCreate and read by the arrow handlers and onCountdownFinish for the spoken
     * cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;




    /**
     * Set up bottom Banner configurations
     */
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID so that device receives test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    /**
     * Life cycle
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Stops a timer that is still running, so no ticks or finish callbacks reach this activity
        // after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
