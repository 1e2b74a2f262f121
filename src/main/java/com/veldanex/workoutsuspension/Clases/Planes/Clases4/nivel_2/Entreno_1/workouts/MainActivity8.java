/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, a looping GIF
 * read from assets and a 40-second countdown drawn as digits and a progress bar. A single
 * CountDownTimer drives the screen, and the isPaused and isCanceled flags shared by every button
 * handler decide whether it keeps ticking, is rebuilt from timeRemaining on Continue, or stops.
 * When the countdown ends, or the forward button is pressed, it speaks the next exercise's name if
 * voice is on and opens Pause_9; the back button opens Pause_8 instead. A close dialog and the
 * back key can leave the whole routine, and an ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created only at the end of onCreate, but every handler that uses it runs on a later click,
     * so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or interrupts the countdown; a running timer checks it on
     * its next tick and cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a tick or onFinish still pending after navigation
     * does nothing and cannot open a pause screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    /**
     * Milliseconds still left, stored on each tick and used by Continue as the new timer's start;
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    //Admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken before Pause_9 opens from the forward button or at
     * the end of the countdown.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageView_get_infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        imageView_get_infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and Continue
                // restarts it.
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno1(MainActivity8.this);


            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView textView_titulo = findViewById(R.id.titulo);
        textView_titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because the view takes raw bytes rather than
            // a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException e) {
            // the animation stays empty if the asset can't be read
        }


        // Local copies, captured by the info click handler below and sent to the detail screen as
        // extras.
        String titulo =  ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);



        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stays stopped on return from the detail screen until Continue is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the first timer below starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        // get reference to Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // set up Bottom Banner
        setUpBottomBanner();

        ImageView imageView_continue = (ImageView) findViewById(R.id.continuar);
        imageView_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value, e.g. pausing at 23400 ms restarts the count
                // from 23400 rather than from 40000.
                long millis = timeRemaining;
                // The old timer has usually already cancelled itself on a paused tick; cancelling
                // it again ensures it cannot fire onFinish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both flags must be clear for the tick to update the screen; otherwise
                        // the timer removes itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 39999 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and values under 400 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips navigation if the screen was paused or left just before the final
                        // tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String wieder = getResources().getString(R.string.sn_weiter);
                    // Announces the resume aloud; the "voz" preference defaults to on when never
                    // set.
                    ttsManager.initQueue(wieder);
                }

            }
        });

        ImageView imageView_PauseButton = (ImageView) findViewById(R.id.pausa);
        imageView_PauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    // Pausing only sets the flag after this message; the timer and the stored
                    // remaining time stay as they are until the next tick sees it.
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });

        ImageView imageView_backButton = (ImageView) findViewById(R.id.left);
        imageView_backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving so the still-scheduled timer neither updates
                // the views nor calls onCountdownFinish after finish().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The two strings are joined with no separator, so any spacing must already be
                    // inside the resources.
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent myIntent = new Intent(MainActivity8.this, Pause_8.class);
                MainActivity8.this.startActivity(myIntent);
                MainActivity8.this.overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so returning from Pause_8
                // does not come back here.
                finish();


            }
        });

        ImageView imageView_forwardButton = (ImageView) findViewById(R.id.right);
        imageView_forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Same target as the end of the countdown, so skipping forward behaves like
                // finishing the exercise early.
                Intent myIntent = new Intent(MainActivity8.this, Pause_9.class);
                MainActivity8.this.startActivity(myIntent);
                MainActivity8.this.overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView imageView_get_buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        imageView_get_buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                // The flag stays set after the dialog closes by either the X or Continue, so the
                // user resumes with the Continue control.
                isPaused = true;

            }
        });

        ImageView imageView_buttonShare = (ImageView) findViewById(R.id.buttonShare);
        imageView_buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so as progress falls from 100 toward
        // 0 it empties from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        // First countdown of the screen; it has the same tick logic as the one Continue builds,
        // but starts from the full duration.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible; it restarts only the animation, not the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance creates, wires and shows the dialog; nothing is kept after the
     * constructor returns.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or the back key dismisses the dialog just like the X and Continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as left before closing the task, so a pending onFinish from
                    // a still-scheduled timer does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the same task, then starts the
                    // routine screen as the only remaining one.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class)); //rutinas

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }



    /**
     * Called only from a timer's onFinish when neither flag is set, so it runs once per exercise
     * that actually reaches zero.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value above 0 because ticks come every 100 ms, so the
        // bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the spoken message are controlled separately by the "pito" and "voz"
            // preferences, both defaulting to on.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);

        }
        Intent myIntent = new Intent(MainActivity8.this, Pause_9.class);
        MainActivity8.this.startActivity(myIntent);
        MainActivity8.this.overridePendingTransition(0, 0);
        // Closing here prevents the screen from staying behind Pause_9 with a finished timer.
        finish();

    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // add AdListener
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
            // Forwards the lifecycle to the banner; the null checks cover a call made before
            // onCreate assigned it.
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
        // Stops any timer still scheduled so it cannot call back into a destroyed activity, for
        // example after finish() from a navigation button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
