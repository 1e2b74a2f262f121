/*
 * Runs one timed exercise screen: it shows the exercise title and an asset GIF, then counts down
 * 40 seconds on a progress bar and a seconds label. The shared flags isPaused and isCanceled steer
 * the timer. A tick that sees either flag cancels the timer, while timeRemaining keeps the last
 * value, and the continue button builds a new timer from that value. An uninterrupted finish runs
 * onCountdownFinish, which may whistle and speak before replacing this screen with Pause_7; the
 * arrows jump to Pause_6 or Pause_7 instead. Back and close open a dialog whose exit button clears
 * the task and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.workouts;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Test device id added to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView av_bottom_banner;
    /**
     * Loaded in onCreate and reloaded after each close; it is shown only from the exit button of
     * the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and Back. The next timer tick sees it and cancels the
     * timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through the arrows or the dialog's exit button. Like isPaused it stops
     * ticks, and it also keeps onFinish from running onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the value continue restarts
     * from. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the start value (duration*1000) and as the
     * progress divisor (duration*10).
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken on the way to Pause_7.
     */
    String ejercicioNext;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen and wires every button, then starts the timer and loads ads. The views
        // and ttsManager that the timer callbacks use are assigned before timer.start().
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_list = (ImageView) findViewById(R.id.buttonInfoClases);
        info_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is shown; it resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(MainActivity6.this);

            }

        });


        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Asset file name, opened below and also passed as the "gif" extra.
        ejercicioGif = "trx_04.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);


        //Imagen fondo
        ImageView image = (ImageView) findViewById(R.id.image);
        image. setImageResource(R.drawable.clases_b_05);

        //Título ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //AGIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. An
            // IOException leaves the view without bytes, and onCreate carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Fixed copies captured by the info click listener below, so the detail screen receives
        // the values set above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        // On this screen only ejer6 gets the ic_tool_8 drawable.
        ejer6.setImageResource(R.drawable.ic_tool_8);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The five views ejer11 to ejer15 are all hidden on this screen.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);
        // Parses to 40 seconds, giving a 40000 ms timer and a progress divisor of 400.
        duration = Integer.parseInt("40");


        // Listener of bottom banner
        av_bottom_banner = findViewById(R.id.av_bottom_banner);
        // Builds and loads the bottom banner request straight away, so av_bottom_banner has to be
        // found first.
        setUpBottomBanner();


        //Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Initialize and start timer

                long timerDuration = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Resuming builds a new timer from the last saved timeRemaining. The earlier timer
                // is cancelled just above.
                timer = new CountDownTimer(timerDuration, 100) { // tick every 100 milliseconds
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds, truncated: 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // update countdown text
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and 399 gives 0; the bar runs from 100 down to 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10)); // update progress bar level
                            progressBar.setProgress(progress);
                            // Recorded only on unpaused ticks, so a resume continues from the last
                            // value shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect here, on the first tick after the
                            // flag changes, not at the moment the button is pressed.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or cancelled timer from still ending the exercise.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // countdown has ended

                    }
                };
                timer.start();

                // The "voz" preference defaults to true, so speech is on unless it was switched
                // off; "pito" follows the same rule for the whistle.
                if (sharedPref.getBoolean("voz", true)){
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });



        //Botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the GIF and sets the flag; the timer itself is cancelled by its next
                // tick.
                gifImageView.stopAnimation();
                //Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });



        //Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pause
                isPaused = true;
                // Both flags are set so the running timer neither ticks nor finishes after this
                // screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa1 = getResources().getString(R.string.pausa);
                    String sig = ejercicioName;
                    // Speaks the pausa string followed by the current exercise's name, not the
                    // next one.
                    ttsManager.initQueue(pausa1 + sig);
                }

                // Iniciar la actividad

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // No transition animation makes the switch instant, and finish() removes this
                // screen so that Back from Pause_6 does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pause
                isPaused = true;
                // Cancelling stops the running timer before leaving, so it cannot fire
                // onCountdownFinish and open Pause_7 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa2 = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // Announces the next exercise with the same text that onCountdownFinish uses.
                    ttsManager.initQueue(pausa2 + siguiente);
                }

                // Iniciar la actividad

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });


        //Cancel
        ImageView cancel = (ImageView) findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the GIF and countdown are then paused behind it.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system share chooser. The countdown stays paused
                // afterwards until continue is tapped.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });



        // =========================
        // Countdown
        // =========================

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so its filled part is drawn from the opposite end
        // as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts because onCountdownFinish speaks through it. The click
        // listeners above reach it only later, on taps.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize and start timer

        long timerDuration = duration*1000; // timer duration in milliseconds
        if (timer != null) {
            timer.cancel();
        }
        // The first run counts from the full 40000 ms, and its callbacks follow the same pause and
        // cancel rules as the timer built on resume.
        timer = new CountDownTimer(timerDuration, 100) { // tick every 100 milliseconds
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // update countdown text
                    int progress = (int) ((millisUntilFinished) / (duration * 10)); // update progress bar level
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // countdown has ended
            }
        };
        timer.start();


        // =========================
        // Interstitial ad
        // =========================

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so an ad can be ready again for a later
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, made so an ad can be ready by the time the exit button calls show().
        requestNewInterstitial();

    }

    //Gif restart

    @Override
    protected void onStart(){
        super.onStart();              //starting gif
        // Restarts the GIF whenever the screen becomes visible again; the countdown is not touched
        // here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();               //stopped gif
        // Only the GIF stops when the screen is hidden; the timer keeps its own state.
        gifImageView.stopAnimation();
    }


    //Botón atrás
    @Override
    public void onBackPressed() {
        // The dialog fully replaces Back: super.onBackPressed() is never called, so Back alone
        // never leaves this screen.
        new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;

        return;


    }

    //Cerrar ventana o continuar ventana
    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless, cancelable dialog as soon as it is constructed, so callers
         * only use new and keep no reference. Closing the dialog without exiting leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button v3 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button v4 = dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer stays paused until continue is tapped.
                    dialog.dismiss();
                }
            });

            v3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task. Then
                    // Clase5Nivel2Entreno2 is started fresh and the interstitial is shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
                    mInterstitialAd.show();
                    // Set so that any pending timer callback does nothing after exit.
                    isCanceled = true;



                }
            });




            v4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Reached only from an onFinish that saw neither flag set. It clears the bar, may whistle and
     * speak, then moves on to Pause_7 just as the right arrow does.
     */
    private void onCountdownFinish() {
        // here to play whistle
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }



        // Iniciar la actividad
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The request carries the test device id, and the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        av_bottom_banner.loadAd(adRequest);
        av_bottom_banner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (av_bottom_banner != null) {
            // Tells the AdView of lifecycle changes, as the ads library expects; the countdown is
            // neither paused nor resumed here.
            av_bottom_banner.resume();
        }

    }


    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        if (av_bottom_banner != null) {
            // Only the banner is paused here; the timer is left to the isPaused flag.
            av_bottom_banner.pause();
        }


    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling here stops any tick or onFinish from running against a destroyed
            // activity.
            timer.cancel();
        }

        if (av_bottom_banner != null) {
            // Releases the banner's resources along with the activity.
            av_bottom_banner.destroy();
        }
    }


    //Interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Loads into the same InterstitialAd every time; it is called once from onCreate and again
        // after every close.
        mInterstitialAd.loadAd(adRequest);
    }

}
