/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title and an
 * animated GIF from the assets, counts down 40 seconds on a text label and a progress bar, and
 * then hands over to the Pause_12 screen. The isPaused and isCanceled flags are shared by the
 * button handlers and by the CountDownTimer callbacks. The handlers only set the flags, and the
 * running timer notices them on its next 100 ms tick and cancels itself. Resuming builds a fresh
 * timer from timeRemaining, and the "voz" and "pito" preferences gate the spoken announcements and
 * the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity{

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * This is created near the end of onCreate. Every handler that speaks through it runs only
     * after onCreate has returned, so it is set by then.
     */
    private
    TTSManager ttsManager = null;

    /**
     * Every handler that stops the workout or opens another view sets this, and only the continue
     * button clears it. Both onTick and onFinish check it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * This marks that the screen is leaving, so the timer neither keeps ticking nor runs
     * onCountdownFinish. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * This holds the milliseconds left as of the last tick and is the starting length of the timer
     * that the continue button builds. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * The exercise length is kept in seconds. The timers work in milliseconds, so both the total
     * length and the progress divisor are derived from this value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    private AdView mBottomBanner;
    /**
     * This is passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //this is some test device Id. you can add yours as well

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Show Info Workout
        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog stops the animation and the timer but says nothing, and the user resumes
        // with the continue button.
        imageViewInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(MainActivity11.this);
            }
        });



        // This is the exercise shown here and the name of the one after it. The next button and
        // onCountdownFinish announce ejercicioNext.
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes before the
            // animation starts.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Envio de datos a DetailActivity
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses this one. It passes the exercise's name, description,
        // GIF asset name and video id under the keys titulo, desc, gif and video.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only acts while paused, so tapping it while the timer runs does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start timer
                long duration = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never write into
                // the same views and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if timer is paused
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Update progress
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // This uses the same scale as the first timer, because duration * 10
                        // equals duration * 1000 / 100. For 40 s the divisor is 400, so 20000 ms
                        // left gives a progress of 50.
                        int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                        progressBar.setProgress(progress);

                        // Save remaining time
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Countdown finished
                        onCountdownFinish();
                    }
                }.start();
                // The resume announcement is spoken only when "voz" is on, and a missing key
                // counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                  String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause Timer
        ImageView pausar = findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels itself at its next tick, and timeRemaining
        // keeps the last ticked value for the continue button.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                   String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Previous Exercise
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer
                isPaused = true;
                // Setting isCanceled makes the next tick cancel the timer and makes onFinish
                // return early. Without it, a countdown that ran out during the hand-off would
                // also call onCountdownFinish and start Pause_12 a second time.
                isCanceled = true;

                // Announce
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                              // The announcement joins the pause text with the current exercise's
                              // own name, not the previous one's.
                              String ejercicioName2 = ejercicioName;
                              ttsManager.initQueue(pausa + ejercicioName2);
                }


                // Go to previous exercise
                Intent Pause = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next Exercise
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer
                isPaused = true;
                // This cancels the timer for the same reason as the previous-exercise handler
                // before this screen leaves for Pause_12.
                isCanceled = true;

                // Announce
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // Go to next exercise
                Intent Pause = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only shows the confirmation dialog and pauses. The screen stays until
                // the user chooses to leave.
                new MainActivity11.DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The handler pauses first and then shares a plain-text link through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String actionLink= "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, actionLink);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



       // The progress bar and the timer label are bound before the timer below is created, because
       // onTick writes into both of them.
       progressBar = findViewById(R.id.progressBar);
       // The bar is rotated 180 degrees, so it fills from the opposite end.
       progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start countdown timer

        long duration = this.duration * 1000;
        // The timer starts at once with the full 40 * 1000 = 40000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                // Check if timer is paused
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Update progress
                 textView.setText(String.valueOf((millisUntilFinished / 1000)));
                // The divisor is 40000 / 100 = 400. So 30000 ms left shows "30" and a progress of
                // 75, and the value falls from 100 toward 0.
                int progress = (int)(millisUntilFinished / (duration / 100));
                 progressBar.setProgress(progress);

                // Save remaining time
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // A timer that runs out after a pause or a departure does nothing, so only an
                // uninterrupted countdown moves on to the next screen.
                if (isPaused || isCanceled) return;
                // Countdown finished
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts only the GIF. isPaused is left as it was, so a paused timer stays stopped
        // until the continue button is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // The back key asks for confirmation through the close dialog and pauses the workout
        // instead of leaving.
        new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This is the end-of-exercise sequence. It empties the bar, plays the whistle if "pito" is on,
     * and announces the next exercise if "voz" is on. It then moves to Pause_12 and finishes this
     * screen. Both preferences default to true when they are missing.
     */
    private void onCountdownFinish() {
        // Set progress to 0
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is explicitly false.
        if (sharedPref.getBoolean("pito", true)) {
            // Play sound
            SoundPool.playWhistle(getApplicationContext());

        }

        // Announce
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
           }


        // Go to next exercise
        Intent Pause = new Intent(MainActivity11.this, Pause_12.class);
        // The same hand-off as the next button follows, and finish() keeps this screen off the
        // back stack.
        startActivity(Pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets up the bottom of the screen banner ad.
     */
    private void setUpBottomBanner() {

        // Both callbacks are empty, so the banner's load and close events change nothing on this
        // screen.
        AdListener adListener = new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        };

        // The request marks DEVICE_ID as a test device, and the listener is attached after loading
        // starts.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(adListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's pause and resume. The null check covers a layout that
        // has no banner view.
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
        // The running timer is cancelled so that no callback touches views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The dialog is built and shown entirely in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key dismisses it, which leaves the
            // workout paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and Continuar only dismiss the dialog. isPaused stays true, so
            // the timer resumes only through the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // leave the routine
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving, so any running timer cancels itself
                    // instead of finishing into Pause_12.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, and then Clase5Nivel2Entreno6 is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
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
}
