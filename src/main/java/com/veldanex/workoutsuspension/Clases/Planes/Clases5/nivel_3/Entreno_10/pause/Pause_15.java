/*
 * Runs a 10-second rest countdown between two exercises and then opens the next exercise screen.
 * onCreate shows the upcoming exercise's name and gif and starts a timer that updates a seconds
 * label and a progress bar. The buttons share two flags: isPaused makes the running timer cancel
 * itself at its next tick while timeRemaining keeps where it stopped, and isCanceled marks that
 * the screen is being left. The play button rebuilds the timer from timeRemaining. When a timer
 * finishes without being paused, it can whistle and speak the exercise name, then starts
 * MainActivity15 and calls finishAffinity().
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share, pause, back, left and right actions, and cleared only by the
     * play button. Every tick checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit button in the close dialog, and cleared by play. Together
     * with isPaused, it makes onFinish return without starting another screen.
     */
    private boolean isCanceled = false;
    //********************************* AD *******************************************************
   public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Holds the last millisUntilFinished seen by an unpaused tick. It stays 0 until the first such
     * tick, so a resume before then would build a 0 ms timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // show dialog info about the workout
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is never used.
                // Opening it pauses the countdown, which only restarts through the play button.
                DialogInfoClases5Nivel3Entreno10 dialogInfo = new DialogInfoClases5Nivel3Entreno10(Pause_15.this);

            }
        });

        // RESET NAMES
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // read the gif - method
        try {
            // Reads the same asset the info dialog uses for this exercise. On an IOException the
            // gif view stays empty and the rest of the screen still builds.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Ändern Sie den Farbfilter und stellen Sie das Bild ein:
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_05);
        // Datos para el DetailActivityClases:
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise through the four extras keyed titulo,
                // desc, gif and video, so those keys must match what it reads.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //********************************* AD *******************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Pause - timer
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Changing this value changes both the timer length and the progress scaling, because
        // progress is divided by duration * 10.
        String durationString = "10"; // Duration in seconds
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotate 180 degrees
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10, this gives 10 * 1000 = 10000 ms. The multiplication happens in int
        // before widening to long.
        long timerDuration = duration * 1000; // Convert duration to milliseconds

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the tick cancels this timer instead of updating anything, so
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    // Calculate the number of seconds remaining
                    int secondsRemaining = (int) (millisUntilFinished / 1000);

                    // Update the timer text
                    textView.setText(String.valueOf(secondsRemaining));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millis / (duration * 10) equals millis * 100 / (duration * 1000), a 0–100
                    // share of the full rest. With duration 10, 10000 ms gives 100 and 4500 ms
                    // gives 45. Integer division truncates, the same way 9950 ms shows as 9
                    // seconds.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a finish that arrives after a pause or after left or right
                // navigation from starting MainActivity15 a second time.
                if (isPaused || isCanceled) return;
                // Both the "pito" whistle and "voz" speech preferences default to true, so they
                // stay on unless explicitly stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Start TTS Queue
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                // Reset progress bar
                progressBar.setProgress(0);

                // Call the next activity and finish affinity of this one
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from the next exercise does not lead back into this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // Handle button clicks
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the back key, this opens the exit-confirmation dialog and pauses the
                // countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, so it does not run out while the chooser is
                // open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play only acts on a paused screen, so pressing it while the countdown runs never
                // starts a second timer.
                if (!isPaused) return;

                // Start TTS Queue
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The resumed timer runs only for the time left. For example, pausing at 6300 ms
                // builds a 6300 ms timer, and because progress still divides by the full duration,
                // the bar carries on from 63.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // A paused timer normally cancels itself at its next tick. This cancel covers
                    // a timer that has not ticked since the pause.
                    countDownTimer.cancel();
                }
                // This onTick and onFinish repeat the first timer's logic, so any change to the
                // countdown behavior must be made in both places.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Calculate the number of seconds remaining
                            int secondsRemaining = (int) (millisUntilFinished / 1000);

                            // Update the timer text
                            textView.setText(String.valueOf(secondsRemaining));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Start TTS Queue
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }

                        // Reset progress bar
                        progressBar.setProgress(0);

                        // Call the next activity and finish affinity of this one
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Start TTS Queue
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel the timer
                isPaused = true;
                // Setting both flags makes any pending tick cancel the timer and makes onFinish
                // skip its navigation, because this handler navigates itself. It uses finish()
                // rather than finishAffinity().
                isCanceled = true;
                // Start TTS Queue
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                // Call the previous activity and finish this one
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel the timer
                isPaused = true;
                isCanceled = true;
                // Start TTS Queue
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                // Call the next activity and finish this one
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                // The right arrow goes to the same MainActivity15 as the automatic finish, but
                // only this activity is finished.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the activity becomes visible, even if isPaused is set. The
        // countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit-confirmation dialog and pauses instead of leaving the screen
        // directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * As an inner class, the dialog's listeners can set isCanceled and call finish and
     * startActivity on the surrounding activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves isPaused set, so the countdown resumes only
                    // when play is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving, so a pending tick stops the timer and
                    // onFinish cannot open MainActivity15 afterwards.
                    isCanceled = true;
                    //finish current activity
                    dialog.dismiss();
                    finish();
                    // finish() does not return from the handler early, so this startActivity still
                    // runs, opening Clase5Nivel3Entreno10 in place of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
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

    // ********************************************Anuncios************************************************************************
// BANNER APP
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // load or close events do not change this screen.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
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
        //**********************************END AD ********************************************************************
    }

    //***************************************** ON PAUSE - ON RESUME - ON DESTROY - BANNER ********************************
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's lifecycle.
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
        // The current timer is canceled so its callbacks are not left running for an activity that
        // has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //***************************************** END BANNER **********************************************************************************************
}
