/*
 * Runs one timed exercise screen: onCreate loads the exercise's name, description and GIF, wires
 * the buttons, and starts a 35-second countdown whose ticks update a seconds label and a progress
 * bar. Every button handler and every timer share the isPaused and isCanceled flags. A timer that
 * sees either flag cancels itself on its next tick, and timeRemaining keeps the last remaining
 * time so Continue can build a new timer from it. When the countdown ends or the right arrow is
 * pressed, the screen moves to Pause_15, and the left arrow moves to Pause_14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity{

    /**
     * Default shared preferences, read for the "voz" and "pito" switches; both count as on when
     * the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Set near the end of onCreate. The click listeners that speak use it, and they can only run
     * after onCreate has returned, by which time it is set.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise data filled in onCreate: display name, description, GIF asset file name, video id
     * passed to the detail screen, and the next exercise's name, which is spoken when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to every ad request, banner and interstitial, through addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // Variables to keep track of paused state and canceled state
    private boolean isPaused = false;
    /**
     * The timer that is currently counting; Continue replaces it with a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrow buttons and by the exit dialog's Salir button. Only Continue clears it,
     * and the arrows finish the screen right after setting it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; Continue starts
     * its new timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds; 35 here, so the first timer runs 35000 ms.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and run
        // onCreate again with a fresh timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and pauses the countdown. The running
                // timer cancels itself on its next tick, and only Continue resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(MainActivity14.this);
            }
        });

        //DATOS:
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        //INFORMACIÓN:
        ImageView imageViewPausa=(ImageView) findViewById(R.id.image);
        imageViewPausa.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read fully into a byte array and handed to the view. If the file
            // cannot be opened or read, the IOException is ignored and the view shows no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Copies for the info listener below, which sends them as extras to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView14=(ImageView) findViewById(R.id.ejer14);
        imageView14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the keys titulo, desc, gif and video. On return
                // the countdown is still paused until Continue is pressed.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",  gifName);
                intent.putExtra("video",  videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing a fixed string always yields 35.
        duration = Integer.parseInt("35");

        /****** ADMOB ******/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar =  findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause. The pause, info, share and close buttons and
                // back press set isPaused.
                if (!isPaused) return;
                //GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before the new one replaces it, in case it has not
                // yet stopped itself on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    // Same tick and finish logic as the first timer in onCreate, but counting down
                    // only the time that was left.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume message only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)){
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        //BOTÓN  PAUSA:
        ImageView pausa=(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                //VOZ PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Pausing only sets the flag. The running timer sees it on its next tick and
                // cancels itself, so timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        //BOTÓN  IZQUIERDA:
        ImageView imageViewLeft=(ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish returns
                // early, since this screen is about to finish.
                isPaused = true;
                isCanceled = true;

                //VOZ TÉCNICA
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = getResources().getString(R.string.pausa);
                    // Spoken text is the pausa string followed directly by this exercise's own
                    // name.
                    String finalText = ejercicioName;
                    ttsManager.initQueue(message + finalText);
                }
                // Opens Pause_14 with no transition animation and finishes this screen, so it is
                // not left on the back stack.
                android.content.Intent startMain13 = new android.content.Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity14.this, Pause_14.class);
                MainActivity14.this.startActivity(startMain13);
                MainActivity14.this.overridePendingTransition(0, 0);
                MainActivity14.this.finish();
            }
        });

        //BOTÓN  DERECHA:
        ImageView imageViewRight=(ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //VOZ TÉCNICA
                if (sharedPref.getBoolean("voz", true)) {
                    final String message = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same text onCountdownFinish speaks.
                    String finalText = ejercicioNext;
                    ttsManager.initQueue(message + finalText);
                }
                // Skipping forward opens Pause_15, the same screen a finished countdown opens.
                android.content.Intent startMain14 = new android.content.Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity14.this, Pause_15.class);
                MainActivity14.this.startActivity(startMain14);
                MainActivity14.this.overridePendingTransition(0, 0);
                MainActivity14.this.finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused while
                // it is open, and the dialog's own Continuar button does not resume it; only
                // Continue on this screen does.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well; it resumes only through Continue.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 35 * 1000 = 35000 is widened to long.
        long millisInFuture = duration * 1000;

        // The countdown starts as soon as the screen is created, without waiting for any button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels the timer instead of updating. The
                // label, bar and timeRemaining keep the values from the last tick before the
                // pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the time left onto 100 down to 0. With 35 s
                    // the divisor is 350, so 35000 ms left gives 100, 17500 ms gives 50 and 349 ms
                    // gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel is ignored, so the screen never
                // advances on its own once stopped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        /** Crear el interstitialAd*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        /** Definir ad Unit ID*/
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // After each interstitial is closed, a new one is requested so another can be loaded for a
        // later exit.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                /** Cargar el Interstitial Ad  */
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the exit dialog tries to show one.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example on return from
        // the detail screen; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it opens the exit dialog and pauses,
        // like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Empties the bar at the end of the countdown.
        progressBar.setProgress(0);

        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            // Plays the whistle only when "pito" is on or unset.
            SoundPool.playWhistle(getApplicationContext());
        }

        //VOZ PAUSA
        if (sharedPref.getBoolean("voz", true)) {
            final String message = getResources().getString(R.string.pausa);
            String finalText4 = ejercicioNext;
            ttsManager.initQueue(message + finalText4);
        }
        // Moves on to Pause_15 with no transition animation and finishes this screen.
        android.content.Intent startMain14 = new android.content.Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity14.this, Pause_15.class);
        MainActivity14.this.startActivity(startMain14);
        MainActivity14.this.overridePendingTransition(0, 0);
        MainActivity14.this.finish();
    }

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. Both listener callbacks are empty,
        // so loading or closing the ad changes nothing here.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity and destroyed in onDestroy.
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
        // Cancels the countdown when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a test-device request and loads the interstitial. It is called once at the end of
     * onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm-exit dialog that is built and shown entirely in its constructor. No reference to it
     * is kept, and its buttons reach the activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            // No title bar and a transparent window background, so only the custom layout shows.
            // setCancelable(true) lets the back key dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss the dialog; the countdown stays paused
            // until Continue on the main screen is pressed.
            close.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    // Opens the plan screen first, then shows the interstitial over it.
                    startActivity(new Intent(MainActivity14.this.getApplicationContext(), Clase5Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    // Stops the countdown after leaving for the plan screen. The dialog is then
                    // dismissed and this screen finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            // Nothing appears until show is called, after every listener is attached.
            dialog.show();
        }
    }

}
