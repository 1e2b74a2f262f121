/*
 * Runs the 40-second rest screen that comes before exercise trx_01. It shows that exercise's name,
 * looping GIF and a shrinking countdown, then whistles, speaks the name and opens MainActivity4
 * when time runs out. Pause, info, share and close only set isPaused; each running timer checks
 * that flag on its next 100 ms tick and cancels itself. The continue button builds a fresh timer
 * from the saved timeRemaining. The left and right arrows set isCanceled and jump straight to
 * MainActivity3 or MainActivity4, so a timer still running can no longer finish and launch a
 * second screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4  extends AppCompatActivity {

    private TextView textView; // declare a TextView object
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The progress formula also reuses it as a divisor to turn remaining
     * milliseconds into a percentage.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * ejercicio0Name is spoken only by the left arrow; ejercicioName is the screen title and is
     * spoken when the rest ends or the right arrow is tapped.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    private  GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts the countdown from this
     * value, so up to one 100 ms tick can be lost per pause.
     */
    private long timeRemaining = 0;

    /**
     * When true, the next tick cancels the running timer and onFinish does nothing; only the
     * continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog, so a timer still alive cannot
     * navigate to MainActivity4 afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Passed to addTestDevice on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Freezes the GIF and marks the rest as paused before opening the info dialog; the
        // countdown stops within one tick and waits for the continue button.
        ImageView buttonInfoPausa = findViewById(R.id.buttonInfoClases);
        buttonInfoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases1Nivel3(Pause_4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";


        final TextView mTextViewTitul = findViewById(R.id.titulo);
        mTextViewTitul.setText(ejercicioName);


        // The GIF comes from the app's assets, read fully into memory and handed to the view as
        // bytes.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Obtain input stream object from AssetManager
        InputStream inputStream;
        // If the asset cannot be opened or read, the IOException is swallowed and the view simply
        // shows no animation; the countdown still runs.
        try{
            //From assets
            inputStream = getAssets().open(ejercicioGif);

            //Convert inputStream to byte array
            byte[] bytes = IOUtils.toByteArray(inputStream);

            //Set gif image bytes
            gifImageView.setBytes(bytes);

            //start playing.
            gifImageView.startAnimation();

        }catch (IOException e){

        }


        ImageView ejer4Image = findViewById(R.id.ejer4);
        ejer4Image.setImageResource(R.drawable.ic_ejercicios);
        ejer4Image.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView mImageViewImagen = findViewById(R.id.image);
        mImageViewImagen.setImageResource(R.drawable.clases_b_01);


        //Inicio de detail_clases

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Opens the exercise detail screen with title, description, GIF file name and video id as
        // extras, pausing first because the user is leaving this screen.
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Inicio de pausa


        TextView pausaText = (TextView) findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //timerDuration
        String timerDurationString = "40";

        // Parsed from a fixed string, so duration is always 40 here.
        duration = Integer.parseInt(timerDurationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer); // initiate the TextView object

        // Created before the timer because both onFinish and the buttons queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long startTime = duration * 1000; // 40 seconds from now

        // Ticks every 100 ms. The same tick and finish logic is repeated in the timer built by the
        // continue button, so a change here must be made there too.
        countDownTimer = new CountDownTimer( startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the flag is checked here, so the timer
                // stops on the first tick after the flag is set.
                if (isPaused || isCanceled){
                    cancel();
                }else {

                    // Whole seconds, truncated: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                    // ms gives 0.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned countdown from whistling, speaking or opening the
                // next screen.
                if (isPaused || isCanceled) return;

                // Whistle and voice are separate preferences, "pito" and "voz", both on unless the
                // user switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                {
                    if (sharedPref.getBoolean("voz", true)) {
                        // text to speech
                        String speak = ejercicioName;
                        ttsManager.initQueue(speak);
                    }
                }

                progressBar.setProgress(0);

                // Opens the exercise screen without an animation and then clears this task's
                // activities with finishAffinity, unlike the arrows, which only finish this
                // screen.
                Intent exerciseIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();




        // Shows the exit confirmation and pauses; closing the dialog without exiting leaves the
        // countdown paused until continue is tapped.
        final ImageView cerrar  = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Pauses and offers a plain-text share of the store link through the system chooser.
        final ImageView compartir  = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Resumes a paused rest by building a new timer from timeRemaining.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, tapping continue while the timer runs would start a second
                // timer alongside it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // text to speech
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full 40-second duration, so the bar resumes at the
                // same fraction: 18000 ms left gives 45.
                countDownTimer = new CountDownTimer( timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same finishing steps as the first timer: whistle, speak the exercise name,
                    // then open MainActivity4 and clear the task.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;


                        {
                            // text to speech
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String speak = ejercicioName;
                                ttsManager.initQueue(speak);
                            }
                        }

                        progressBar.setProgress(0);

                        Intent exerciseIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(exerciseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });





        // Only stops the GIF, sets the flag and announces the pause; the timer stops itself on its
        // next tick.
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // text to speech
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });



        // Goes back to MainActivity3 and speaks ejercicio0Name.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set so the running timer cancels and its onFinish cannot also
                // start MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // text to speech
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent atras = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(atras);
                overridePendingTransition(0, 0);
                Pause_4.this.finish();
            }
        });


        // Skips the rest of the pause and opens MainActivity4 right away.
        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // text to speech
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                Pause_4.this.finish();
            }
        });


        // The interstitial is built on the application context and shown only when the user
        // confirms exiting in the close dialog.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        boolean loaded = mInterstitialAd.isLoaded();

        // Requests a new ad each time one is closed, so another is loading for the next show.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);
        // First load, so an ad can be ready before the user first exits.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates whenever the screen is visible and stops in onStop, independent of the
        // countdown state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the same exit confirmation as the close icon and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity's resume to the banner so its ad loading resumes as well.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from calling onFinish and opening
        // MainActivity4 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Inicio interstitial_ad
    private void requestNewInterstitial() {

        // Builds a fresh request on each call with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Dialog que analiza el click sobre la X para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogbuttonX =  dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button dialogBottonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // Dismisses only; isPaused stays true, so the rest stays paused.
            dialogbuttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears the task, returns to Clase1ActivityNivel_3, shows the interstitial,
                    // then cancels the countdown so it cannot open the next exercise.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_3.class));
                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            // Dismisses without resuming; the countdown restarts only through the continue icon.
            dialogBottonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

}
