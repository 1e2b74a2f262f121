/*
 * Runs a fixed 40-second rest countdown before an exercise, showing that exercise's title, its
 * looping GIF from assets and a draining progress bar. When the countdown completes it can whistle
 * and speak the exercise name, then opens MainActivity4 and closes the activity stack below it.
 * Pausing works through shared flags: info, close, share, pause and back set isPaused and stop the
 * GIF, and the running timer cancels itself on its next tick. Continue builds a new timer from
 * timeRemaining, the last value a tick recorded. Left, right and the exit dialog set isCanceled so
 * no timer can finish, then navigate away.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity
{
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds; it sets the timer's starting milliseconds and scales the
     * progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Set by every interrupting action and cleared only by the continue button; ticks and onFinish
     * check it before acting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running can neither update views nor open the
     * next activity.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when going left; the other four describe the exercise shown here
     * and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        //Nombre Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFView
        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
            // can't be opened, the view stays empty and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its color with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_18);

        final String titleAbout = ejercicioName;
        final String descAbout = ejercicioDesc;
        final String gifAbout = ejercicioGif;
        final String videoAbout = ejercicioVideo;

        LinearLayout linearLayout20 = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown stops within one tick and
        // waits for the continue button.
        linearLayout20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleAbout);
                intent.putExtra("desc", descAbout);
                intent.putExtra("gif", gifAbout);
                intent.putExtra("video", videoAbout);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as its view is found.
        setUpBottomBanner();

        //Preparate
        TextView textView2 = findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);


        //get the default shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //get the duration in seconds for the current exercise
        String duration2 = "40";

        //cast the duration into an int value
        duration = Integer.parseInt(duration2);

        //get progressBar widget
        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees, so the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);


        //get the textView, where the number gets printed
        textView = findViewById(R.id.timer);

        // initialize text to speech manager
        ttsManager = new TTSManager();
        // The TTS manager is bound to this activity and used for every spoken cue below.
        ttsManager.init(this);

        // milliseconds in seconds
        long millis = duration * 1000;

        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown the same way the pause button does, but
        // without a spoken cue.
        mButtonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases18NoEquip(Pause_4.this);
            }
        });

        //main countdown timer

        countDownTimer = new CountDownTimer(millis, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // While a flag is set, the timer cancels itself instead of updating, and
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled)
                {
                    //set text to TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //set progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Save remaining time
                    timeRemaining = millisUntilFinished;
                } else
                {
                    cancel();
                }

            }

            @Override
            public void onFinish()
            {
                // The countdown can reach its end before any tick sees a newly set flag, so
                // onFinish checks the flags again.
                if (isPaused || isCanceled) return;
                // get value from defaultSharedPreferences
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = ejercicioName;
                    // initialize queue text to speech
                    ttsManager.initQueue(text);
                }

                //set progress to 0
                progressBar.setProgress(0);

                // Start new Activity
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //Close button
        ImageView mButtonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the countdown; dismissing the dialog does not
        // resume it.
        mButtonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Share button
        ImageView mButtonShare = findViewById(R.id.buttonShare);
        // Pauses before opening the share chooser, so the rest doesn't run out while the user is
        // away.
        mButtonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //continue button
        ImageView mButtonStart = findViewById(R.id.continuar);
        // Does nothing unless paused. The voice says its cue, the GIF restarts, and both flags are
        // cleared before the new timer starts.
        mButtonStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isPaused) return;
                // get value from defaultSharedPreferences
                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = getResources().getString(R.string.sn_weiter);
                    // initialize queue text to speech
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Copied before the old timer is cancelled, so the new timer starts from the value
                // the last running tick saved.
                long timeRemaining2 = timeRemaining;

                // Cancels the old timer in case it has not ticked since the pause, so two timers
                // never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            //set text to TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //set progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Save remaining time
                            timeRemaining = millisUntilFinished;
                        } else
                        {
                            cancel();
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        //read text to speech
                        final String text = ejercicioName;

                        // initialize queue text to speech
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        //set progress to 0
                        progressBar.setProgress(0);

                        // Start new Activity
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pauses and speaks the pause cue; the countdown stops on its next tick with its remaining
        // time kept for continue.
        ImageView mButtonPausa = findViewById(R.id.pausa);
        mButtonPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // left button
        ImageView buttonLeft = findViewById(R.id.left);
        // Both flags are set first so the running timer can't later finish and open MainActivity4
        // on top of MainActivity3. Only this activity is finished here, unlike the finishAffinity
        // on timer completion.
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = ejercicio0Name;
                    // initialize queue text to speech
                    ttsManager.initQueue(text);
                }
                // Start new Activity
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // right button
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity4 directly, with the same flag
        // setting as the left button.
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String text = ejercicioName;
                    // initialize queue text to speech
                    ttsManager.initQueue(text);
                }
                // Start new Activity
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown from the exit dialog; its listener loads a fresh ad each time
        // one is closed, so a later exit has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial once the current one is closed
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be available before the user leaves.
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown stays paused
        // until continue is pressed.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed()
    {
        // Back shows the exit confirmation and pauses, instead of closing the activity.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //class, for the dialogs exit button
    private class DialogCerrarRutina
    {
        /**
         * Builds and shows the dialog from the constructor and keeps no reference to it. It is
         * cancelable, so back or an outside tap closes it like the close and continue buttons do,
         * leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context)
        {
            Button mButtonSalir, mButtonContinuar;
            ImageView buttonCerrar;

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Exits the routine to Clase18Activity, shows the interstitial, and ends this screen.
            mButtonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Start new Activity
                    Intent intent = new Intent(getApplicationContext(), Clase18Activity.class);
                    startActivity(intent);

                    // Show the interstitial ad on leaving the routine
                    mInterstitialAd.show();

                    // Leaving sets isCanceled, then the dialog is dismissed and this activity
                    // finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown resumes only through the screen's continue
            // button.
            mButtonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //method for setting a full banner add
    private void requestNewInterstitial()
    {
        // Each load uses a new request tagged with the test device ID. It is called at startup and
        // after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

      mInterstitialAd.loadAd(adRequest);
    }


    //method for setting a bottom banner add
    private void setUpBottomBanner()
    {
        // Same request setup as for the interstitial, used for the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed()
            {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //method for resuming playing a banner
    @Override
    public void onResume()
    {
        super.onResume();
        // The banner is found in onCreate, so the check only matters if the view lookup returned
        // null.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    //method for stopping playing a banner
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    //method for destroying a banner (closing app/activity)
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops a still-running timer from reaching onFinish and starting
        // MainActivity4 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
