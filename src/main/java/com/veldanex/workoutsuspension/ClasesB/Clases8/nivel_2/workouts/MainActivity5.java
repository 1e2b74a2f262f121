/*
 * Runs one timed exercise screen: it shows a fixed exercise's title, picture and looping GIF, then
 * starts a 40-second countdown that drives a seconds label and a reversed progress bar. The pause,
 * info, detail, share and close handlers only set isPaused. The running timer sees that flag on
 * its next tick and cancels itself, and the continue button builds a new timer from the saved
 * timeRemaining. When the countdown ends unpaused, onCountdownFinish may whistle and speak, then
 * replaces this screen with Pause_6. The left and right arrows jump straight to Pause_5 or
 * Pause_6, and the exit dialog returns to Clase8ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state that every click handler and both timer bodies share: isPaused,
 * isCanceled and timeRemaining. Any handler that stops or leaves the exercise must set these flags
 * before navigating, because the timer callbacks read them.
 */
public class MainActivity5 extends AppCompatActivity {

    String ejercicioName;

    /**
     * Title spoken when moving forward, either by the right arrow or when the countdown ends on
     * its own.
     */
    String ejercicioNext;
    String ejercicioDesc;

    /**
     * Sent to DetailActivityClases as the "video" extra and not used on this screen.
     */
    String ejercicioVideo;

    /**
     * Asset file name of the animated GIF, read as raw bytes in onCreate and also passed to the
     * detail screen.
     */
    String ejercicioGif;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. millisInFuture and the progress divisor are both derived from
     * it, so changing it rescales both together.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Means the countdown must not advance. Handlers set it, and the running timer acts on it only
     * inside its next onTick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;

    /**
     * Set only when the user leaves the screen. The continue button is the only place that clears
     * it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last processed tick, which is the starting length of any timer that
     * the continue button builds. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotating the device does not recreate the activity, which
        // would restart the countdown from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        //Button to info Dialog
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses while the info dialog is open. Dismissing that dialog does not resume the
                // countdown; only the continue button does.
                isPaused = true;
                new DialogInfoClases8Nivel2(MainActivity5.this);

            }
        });


        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);



        //Bild für Beschreibung
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);


        TextView nameExe = (TextView) findViewById(R.id.titulo);
        nameExe.setText(ejercicioName);

        //Dreh-Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes a byte array. If the
        // asset cannot be opened, the catch swallows the error, the screen shows no animation and
        // the rest of onCreate still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        // Copied into final locals so that the anonymous detail listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from finishing, and
                // navigating to Pause_6, while the user is reading.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds. sharedPref is loaded here but read only for the
        // "voz" and "pito" switches.
        String timerdura = "40";
        duration = Integer.parseInt(timerdura);


        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // Ads
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Must come after the banner lookup above, since setUpBottomBanner calls methods on
        // mBottomBanner.
        setUpBottomBanner();

        //Continue Button to execute the exercises with Countdown
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Ignores presses while the countdown is running, so a second tap cannot start
                // another timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Drops the old timer before replacing the reference. The new timer starts from
                // timeRemaining rather than the full duration; for example, if the last tick
                // before pausing saw 23,400 ms, counting resumes from 23,400.
                if (timer != null) {
                    timer.cancel();
                }
                // Start timer
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // The shared flags are checked first on every tick, so pause and leave
                        // requests take effect here rather than in the handlers. The label shows
                        // whole seconds truncated, so 39,950 ms reads 39.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // hier wird TextView Text gesetzt
                            textView.setText(String.valueOf(l / 1000));

                            // hier wird Fortschritt in ProgressBar gesetzt
                            int progress = (int) (l / (duration * 10));

                            // Progress is a percentage of the full duration. With duration 40 the
                            // divisor is 400, so 30,000 ms left gives 75 and 400 ms left gives 1.
                            progressBar.setProgress(progress);

                            // Zeit aktualisieren
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops a finish that arrives after a pause or exit from navigating away
                        // anyway.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice prompts stay on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String msgTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msgTTS);
                }

            }
        });

        //Stop Button to pause the exercise
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps that last tick's value for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String msgTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msgTTS);
                }

                isPaused = true;


            }
        });

        //Back Button to go back to the last exercise and execute it
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or finish callback still pending
                // does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The current exercise's name is appended directly after the pause phrase.
                    final String msgTTS = getResources().getString(R.string.pausa);
                    final String titlew = ejercicioName;
                    ttsManager.initQueue(msgTTS + titlew);
                }


                // Back leads to Pause_5, while next and the natural end of the countdown both lead
                // to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);

                startActivity(intent);
                // Disabling the transition animation makes the switch to the pause screen
                // immediate.
                overridePendingTransition(0, 0);
                // Finishing keeps this screen off the back stack under the pause screen, so going
                // back from there cannot return to a stale countdown.
                finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String msgTTS = getResources().getString(R.string.pausa);
                    // Speaks ejercicioNext, the same text that onCountdownFinish announces.
                    final String titlew = ejercicioNext;
                    ttsManager.initQueue(msgTTS + titlew);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Close Button to open the dialog for leaving the exercise
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The dialog shows itself from its constructor. If it is closed without exiting,
                // the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share Button to share the app link
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses so that the countdown cannot finish and navigate while the share chooser
                // is open.
                isPaused = true;

                // Sends a fixed link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls with the remaining time, drains
        // toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached. This works because the listeners only reach
        // ttsManager on user input, which comes after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40,000 ms, with a tick every 100 ms.
        final int millisInFuture = duration * 1000;
        final int countDownInterval = 100;

        // Start timer
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            // Same tick and finish logic as the timer the continue button builds. The two copies
            // must be changed together.
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // hier wird TextView Text gesetzt
                    textView.setText(String.valueOf(l / 1000));

                    // hier wird Fortschritt in ProgressBar gesetzt
                    int progress = (int) (l / (duration * 10));

                    progressBar.setProgress(progress);

                    // Zeit aktualisieren
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Started last, after progressBar, textView and ttsManager are assigned, because the
        // callbacks use all three.
        timer.start();

    }


    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible, independent of the isPaused flag.
        super.onStart();
        //Gif Animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Gif Animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: the activity is not finished here, and the close
        // dialog decides what happens.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Dialog if you want to Exit the Actual Training
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            // Made titleless with a transparent window so that only the custom layout's own
            // background shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses the dialog the same way the
            // continue button does, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonC = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);


            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first stops the countdown so it cannot start Pause_6 while the
                    // routine is being left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it with the same affinity before
                    // opening the class screen, so going back from there does not re-enter the
                    // routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called when the countdown reaches zero: plays the whistle and announces the next exercise,
     * each gated by its own preference that defaults to on, then moves to Pause_6.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick may have left a small value such as 1.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //Pitos SFX
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String msgTTS = getResources().getString(R.string.pausa);
            final String title = ejercicioNext;
            ttsManager.initQueue(msgTTS + title);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device with the ads library, so that device is served test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so load results
        // trigger no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //RESUME ADS
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it is resumed, paused and destroyed along
            // with it.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //PAUSE ADS
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any countdown still pending when the activity is destroyed, for example after
        // leaving through the exit dialog.
        if (timer != null) {
            timer.cancel();
        }

        //DESTROY ADS
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
