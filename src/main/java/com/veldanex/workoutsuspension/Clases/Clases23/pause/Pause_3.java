/*
 * Runs a 50-second rest countdown before the next exercise and shows that exercise's animated GIF,
 * name and info, along with a bottom banner and an interstitial ad. A CountDownTimer ticks every
 * 100 ms and updates the seconds label, the progress bar and timeRemaining. When it ends it plays
 * a whistle and speaks the exercise name, each depending on shared preferences, then opens
 * MainActivity3. Pausing works through the shared isPaused and isCanceled flags, which the next
 * tick checks before it cancels the timer, and resuming builds a new timer from timeRemaining. The
 * left and right buttons leave early for MainActivity2 or MainActivity3, and the close dialog can
 * quit to Clase23Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The state lives in fields because the anonymous listeners and both timer instances below read
 * and write it.
 */
public class Pause_3 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, dialog-info, close, share, pause, left, right and back actions, and cleared
     * only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or exit in the close dialog) so neither
     * timer callback updates views or navigates afterwards; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a tick saw, so continue can restart from there; it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Given in seconds; it sets the timer length and is also the divisor that maps milliseconds to
     * progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only when the left button returns to MainActivity2.
     */
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // get values
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The GIF name is read from assets below and is also passed to the detail screen; the
        // video value is only passed on as an intent extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //Exercise name
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView =  findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView is fed with setBytes, and
        // the animation is started only after the bytes are set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Set UI
        ImageView ejer =  findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);
        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout w =  findViewById(R.id.info);
        // Opening the detail screen also pauses the countdown, so after coming back the user has
        // to press continue to resume it.
        w.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent (Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Start loading the ad in the background.
        setUpBottomBanner();
        //Change text
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initialized the instance of SharedPreferences to open the key-value pair in shared preferences file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //set the duration of the CountDownTimer
        duration = Integer.parseInt("50");

        // Initialize the progressBar.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so as its progress value falls it empties from the
        // opposite side.
        progressBar.setRotation(180);

        // Initialize the textView.
        textView = (TextView) findViewById(R.id.timer);

        // Init TTSManager
        ttsManager = new TTSManager();
        // The activity is the context for text-to-speech; every initQueue call below goes through
        // this one manager.
        ttsManager.init(this);

        // Calculate the length of the CountDownTimer in milliseconds.
        long timerLength = duration * 1000;

        // The info button only pauses the countdown and constructs the info dialog with this
        // activity.
        ImageView buttonShowInfo = findViewById(R.id.buttonInfoClases);
        buttonShowInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases23NoEquip(Pause_3.this);
            }
        });

        // 50 s × 1000 gives 50000 ms with a 100 ms tick. The flags do not stop the timer directly:
        // the next onTick sees them and calls cancel().
        countDownTimer = new CountDownTimer(timerLength, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // If the boolean is true don't allow the ticks.
                if (isPaused || isCanceled) {
                    //If CountDownTimer canceled or paused, then cancel
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    // Fill progressBar with countdown
                    float timeElapsed = millisUntilFinished / (duration * 10);

                    // Worked example with duration 50: the divisor is 500, so 50000 ms gives 100,
                    // 24950 ms gives 49 (the division is on whole numbers), and anything under 500
                    // ms gives 0.
                    progressBar.setProgress((int) timeElapsed);
                    // save the state of the CountDownTimer in timeRemaining.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a timer that runs out after a pause or cancel from playing
                // sounds or opening MainActivity3.
                if (isPaused || isCanceled) return;
                // "pito" gates the whistle and "voz" gates speech, and both count as on when the
                // key has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle( getApplicationContext() );
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name2 = ejercicioName;
                    // The next exercise's name is announced as the screen hands over to
                    // MainActivity3.
                    ttsManager.initQueue(name2);
                }
                // The bar is cleared by hand because the last tick may have left a small value
                // such as 1.
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent1);
                // Passing 0 and 0 switches screens with no animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        };

        // Start the CountDownTimer.
        countDownTimer.start();

        // Close asks for confirmation through DialogCerrarRutina and pauses the countdown while
        // the dialog is up.
        ImageView bClose = findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share pauses the countdown and sends the app's store page address as plain text through
        // the system chooser.
        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // This resumes the countdown from timeRemaining. It does nothing unless paused, and it
        // cancels the earlier timer before it starts the new one.
        ImageView bContinuar = findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    // "voz" controls the spoken resume cue the same way it controls the other
                    // announcements.
                    ttsManager.initQueue(name);
                }
                // When the user clicks continue, renew boolean to false.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new countdown for the time remaining.
                // timeRemaining is set to the time remaining in the CountDownTimer
                long timerLength = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the length of timeRemaining and tick length of 100.
                countDownTimer = new CountDownTimer(timerLength, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // check boolean
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // Fill progressBar with the countdown.
                            float timeElapsed = millisUntilFinished / (duration * 10);
                            // The divisor is still based on the full duration, so the bar picks up
                            // where it stopped; for example, 20000 ms left gives 40.
                            progressBar.setProgress((int) timeElapsed);
                            // Keep updating the timeRemaining.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a resumed timer that finishes after
                        // another pause or cancel does nothing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle( getApplicationContext() );
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        // after the CountDownTimer finishes, move on to the next exercise.
                        Intent intent1 = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        // This matches the first timer's finish: clear the task's stack and move
                        // on to MainActivity3 with no transition animation.
                        finishAffinity();

                    }
                };
                // Start the new countdown.
                countDownTimer.start();
            }
        });

        // Pause only raises the flag and stops the GIF; timeRemaining keeps the last tick's value
        // for continue to use.
        ImageView bPause = findViewById(R.id.pausa);
        bPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        // Left goes back to MainActivity2 and announces ejercicio0Name. It calls finish(), so only
        // this activity closes, unlike finishAffinity on a normal finish.
        ImageView bleft = findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set along with isPaused so that the running timer stops before the
                // screen moves back to MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView bright = findViewById(R.id.right);
        bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the break: the timer is stopped and the app goes straight
                // to MainActivity3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Right announces the upcoming exercise and, like the timer's finish, opens
                // MainActivity3 with no animation, but it closes only this activity.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After each ad is closed a new one is requested, so a later exit has one loading or
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first interstitial request is made while the activity is created, ahead of any exit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while the screen is hidden avoids drawing frames nobody sees.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows the dialog. As an inner class its buttons can reach
     * the activity's flags, interstitial and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog, which leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and continue button only dismiss the dialog; isPaused stays true, so
            // the countdown stays stopped until the screen's continue button is pressed.
            bCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {

                // Exit starts Clase23Activity, shows the interstitial and sets isCanceled so
                // neither timer can later move to MainActivity3, then closes the dialog and this
                // activity.
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    //Show Ad
                    mInterstitialAd.show();
                    //cancel timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into
     * mInterstitialAd; it runs once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; the listener's loaded and closed
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // The null check covers a resume before the banner view has been looked up.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner follows the activity's own pause.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        // Cancels whichever timer countDownTimer points to at the end, including one created by
        // continue, and releases the banner view.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
