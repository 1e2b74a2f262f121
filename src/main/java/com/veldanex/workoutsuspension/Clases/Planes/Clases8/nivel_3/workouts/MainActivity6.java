/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts down a fixed 50-second interval with a text readout and
 * a progress bar, and can announce each change through text-to-speech. The click handlers and the
 * running timer share the isPaused and isCanceled flags: the timer's tick callback cancels itself
 * once either flag is set, and timeRemaining lets the continue button restart from where it
 * stopped. An uninterrupted countdown or the next button moves on to Pause_7, and the previous
 * button moves to Pause_6; both finish this screen. The exit dialog can instead clear the task and
 * reopen Clase8ActivityNivel_3.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device, so that device receives test ads instead of live
     * ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is set once in onCreate and is used both for the first
     * timer's length and as the scale for progress values.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Set by every handler that interrupts the exercise (info, pause, close, share, back,
     * previous, next). A running timer checks it on each tick and cancels itself, and the continue
     * button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving (previous, next, exit). Like isPaused, it stops the timer,
     * but tapping continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button builds its new timer from
     * this value. It stays 0 until a first tick has recorded a value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data shown here and passed to the detail screen. ejercicioNext is the name
     * announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Freezes the animation and marks the exercise paused before the info dialog opens, so the
        // countdown stops on its next tick. The user resumes with the continue button.
        ImageView b_info = (ImageView) findViewById(R.id.buttonInfoClases);
        b_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8Nivel3(MainActivity6.this);

            };
        });


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the catch does nothing and the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String Gif_ejer = ejercicioGif;
        final String video_ejer = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Pauses first, so the countdown is not still running while the detail screen is
                // in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo_ejer);
                detailIntent.putExtra("desc", desc_ejer);
                detailIntent.putExtra("gif", Gif_ejer);
                detailIntent.putExtra("video", video_ejer);
                startActivity(detailIntent);
            };
        });

        // Restore preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 50 seconds. The preferences obtained above are read later only for
        // the voz and pito flags.
        String s = "50";
        duration = Integer.parseInt(s);

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView mcontinuar = (ImageView) findViewById(R.id.continuar);
        mcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Ignores taps while the countdown runs, so tapping here then does not start a
                // second timer alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer instance before replacing it, in case it has not yet
                // reached a tick that cancels it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start new CountDownTimer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update TextView with the seconds left
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // Check preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the restart. Speech is on unless the voz preference has been set
                    // to false.
                    String voz = getResources().getString(R.string.sn_weiter);

                    // Speak text to start of exercise
                    ttsManager.initQueue(voz);}
            }
        });


        ImageView mpausa = (ImageView) findViewById(R.id.pausa);
        mpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // The timer is not cancelled here. Setting isPaused below makes it cancel itself
                // on its next tick, and onFinish also returns early while paused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView mprevious = (ImageView) findViewById(R.id.left);
        mprevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){

                // Setting both flags before leaving keeps the old timer from reaching
                // onCountdownFinish and launching Pause_7 after this screen has moved to Pause_6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    // Speaks the pause phrase joined directly to this exercise's name.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent previousIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(previousIntent);
                // Zero animation resources make the switch to the pause screen instant, and
                // finish() removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView mnext = (ImageView) findViewById(R.id.right);
        mnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    // Speaks the same text as onCountdownFinish, so a manual skip and a natural
                    // end are announced the same way.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent nextIntent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Salir
        ImageView bclose = (ImageView) findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Opens the exit confirmation and pauses the exercise while it is shown.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            };
        });

        // Compartir
        ImageView bshare = (ImageView) findViewById(R.id.buttonShare);
        bshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser; the exercise
                // stays paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText  = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Set up ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the bar's fill direction while progress counts down
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update TextView with the seconds left
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Returns early when paused or leaving, so only an uninterrupted countdown
                // advances the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation follows visibility and restarts whenever the screen becomes visible again,
        // for example after returning from the detail screen. The countdown itself stays paused
        // until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave directly: it opens the same exit dialog as the close button and pauses
     * the exercise.
     */
    @Override
    public void onBackPressed()
    {

        // code here to show dialog
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the exercise. It resets the bar, plays the whistle unless pito is false,
     * announces the next exercise unless voz is false, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        // Reset ProgressBar
        progressBar.setProgress(0);

        // Play whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;

            ttsManager.initQueue(pausa + ejercicio);
        }

        // Launch Pause_7
        Intent pause7_intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(pause7_intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builds the banner request with the test device registered, then starts loading it into
        // the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {}
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate; the null check skips the call if that lookup
        // found nothing.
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
        // Cancelling here keeps a still-running timer from reaching onCountdownFinish after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Instances are created
     * only for this effect and are not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background (color 0) removes the default dialog frame, so only the
            // layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog only dismisses it; the exercise stays paused until the continue
            // button on the screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the timer as cancelled. finishAffinity() then finishes this activity
                    // and the ones below it in the task before the plan screen is started fresh.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                }
            });

            // Like the close icon, this only dismisses the dialog and leaves the countdown paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


}
