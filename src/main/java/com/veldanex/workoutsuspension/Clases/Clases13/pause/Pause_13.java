/*
 * Shows a 40-second rest countdown before the exercise named by R.string.z103, then opens
 * MainActivity13. A GIF, title, banner, timer text and progress bar fill the screen, and a
 * CountDownTimer updates them every 100 ms. Pause, info, share, close and back set isPaused, which
 * makes the running timer cancel itself on its next tick. timeRemaining holds the last shown
 * value, so the play button can start a replacement timer, which is stored back in the timer
 * field. Left and right also set isCanceled and open MainActivity12 or MainActivity13. The exit
 * dialog opens the class screen and shows the interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicio0Name is spoken only when the left button is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Marks this device as a test device in both ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It is also used as duration × 10 to scale progress.
     */
    private int duration;
    /**
     * Cleared only by the play button. Each timer callback checks it together with isCanceled.
     */
    private boolean isPaused = false;
    /**
     * Always refers to the latest timer, because play stores its replacement here, so onDestroy
     * cancels the one that is actually running.
     */
    private CountDownTimer timer;
    /**
     * Set when this screen is left through left, right or the exit dialog, so an old timer cannot
     * start another activity afterwards.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last remaining milliseconds seen by an unpaused tick. It stays 0 before the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z103);
        ejercicioDesc = getResources().getString(R.string.Desc_z103);
        ejercicioGif = "z103.gif";
        // Forwarded as the "video" extra to the detail screen.
        ejercicioVideo = "DILcloQLjns";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully from assets. If the read fails, the view stays empty and nothing
        // else changes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        final ImageView ejer = (ImageView)findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's icon red. SRC_IN keeps the icon outline from its alpha.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_13);

        // Final copies so the anonymous listener below can use them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the countdown before opening the detail screen. Coming back
                // does not resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent =new Intent(Pause_13.this, DetailActivityClases.class);;
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requires mBottomBanner to be set on the line above.
        setUpBottomBanner();

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is 40.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it empties toward the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is ready before any button or timer callback speaks.
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms.
        long millisLeft = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then builds the no-equipment info dialog for this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip dialog = new DialogInfoClases13NoEquip(Pause_13.this);
            }
        });

        /* Countdown Timer*/
        timer = new CountDownTimer(millisLeft, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A flag set by any button is handled here on the next tick, about 100 ms later at
                // most, by cancelling this timer.
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    // Whole seconds left, for example 12500 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / 400 for a 40-second rest: 40000 ms gives 100 and 10000
                    // ms gives 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored for the play button to resume from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or left screen must not whistle, speak or move on.
                if (isPaused || isCanceled) return;

                // The whistle plays unless "pito" has been stored as false.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voice plays unless "voz" has been stored as false, and speaks the next
                // exercise's name.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    Pause_13.this.ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent activityIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(activityIntent);

                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity in the task,
                // leaving MainActivity13 on top.
                finishAffinity();

            }
        };

        /* Start Countdown Timer*/
        timer.start();


        // Boton Cerrar

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor, and the countdown is paused
                // meanwhile.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }

        });


        // Compartir

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        // Boton Play

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be resumed, so presses during a running countdown are
                // ignored.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    Pause_13.this.ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resume point. It is 0 if pause came before the first tick.
                long millisLeft = timeRemaining;

                // Cancels the old timer before the replacement starts, because the flags have just
                // been cleared and the old timer would otherwise keep running.
                if (timer != null) {
                    timer.cancel();
                }
                // Same callbacks as the first timer, starting from millisLeft. The duration-based
                // divisor keeps the bar continuous, for example 8000 ms gives 20.
                CountDownTimer timer2 = new CountDownTimer(millisLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            Pause_13.this.ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent activityIntent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(activityIntent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };

                /* Start Countdown Timer*/
                timer2.start();
                // Stores the new timer so onDestroy and the next resume cancel the right one.
                timer = timer2;

            }
        });


        //Boton Pausa

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and the countdown, and announces the pause when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    Pause_13.this.ttsManager.initQueue(text);
                }

            }
        });

        //Boton 0

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the timer and skip its onFinish before MainActivity12 opens.
                // finish closes only this activity.
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    Pause_13.this.ttsManager.initQueue(text);
                }

                Intent activityIntent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(activityIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Boton 1

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the remaining rest and goes straight to MainActivity13, the same screen
                // the countdown opens.
                isPaused = true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    Pause_13.this.ttsManager.initQueue(text);
                }

                Intent activityIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(activityIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Ad interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Ad unit id for the interstitial shown on exit.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // First interstitial load happens at create time.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF runs whenever the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The GIF is stopped while the activity is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {


        /**
         * Builds, wires and shows the dialog in one step. The object itself is not kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss it, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only. Resuming needs the play button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                    // Shows the interstitial on the way out.
                    mInterstitialAd.show();
                    // Keeps the timer from acting after this screen is gone.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only, so the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads an interstitial, both at create time and after each close.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner once. The listener methods below do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        if (mBottomBanner != null) {
            // Resumes the banner along with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the latest timer so it does not tick after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
