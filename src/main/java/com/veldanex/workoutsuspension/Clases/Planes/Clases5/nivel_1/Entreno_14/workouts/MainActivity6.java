/*
 * Runs one timed exercise. It shows the title and a GIF from assets, then counts 35 seconds down
 * in 100 ms ticks on a label and a progress bar. At zero it whistles, announces the next exercise
 * and replaces itself with Pause_7, and the arrows jump to Pause_6 or Pause_7 early. The click
 * listeners and timer callbacks coordinate through isPaused, isCanceled and timeRemaining, with
 * continuar rebuilding the timer from the saved time. Besides a banner, an interstitial ad is kept
 * loaded, shown when the user leaves through the exit dialog and requested again after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Read by the timer callbacks and written by the click listeners. A tick that sees this flag
     * or isCanceled cancels its own timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a live tick. Continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private TextView textView;
    /**
     * Seconds per exercise. It is set to 35 in onCreate, which gives a 35,000 ms countdown and a
     * progress divisor of 350.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /*-------------Anuncios-------------*/
    private AdView mBottomBanner; // banner ad
    /**
     * Created and loaded in onCreate and shown by the exit dialog's salir button. Its listener
     * requests a fresh ad each time one is closed.
     */
    private InterstitialAd mInterstitialAd;
    /*-------------Anuncios-------------*/

    /*----------DISPOSITOVOS TEST----------*/
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown from 35 seconds.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused. The running timer then cancels
        // itself on its next tick.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                final DialogInfoClases5Nivel1Entreno14 cdd = new DialogInfoClases5Nivel1Entreno14(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);


        ImageView imageViewT = findViewById(R.id.image);
        imageViewT.setImageResource(R.drawable.clases_05);

        TextView textViewT = findViewById(R.id.titulo);
        textViewT.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array. An IOException is dropped, leaving the
            // screen without animation while the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the detail listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer6);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses the session and opens DetailActivityClases. The exercise's title, description,
        // GIF asset name and video id go under the keys "titulo", "desc", "gif" and "video".
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent myIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: 35 seconds gives a first timer of 35,000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(); // now loading banner ad

        // y continuar
        ImageView imageViewConti = findViewById(R.id.continuar);
        // Resumes the session, but only while paused, so extra taps cannot start more timers. The
        // new timer runs for the saved timeRemaining, for example 9,800 ms.
        imageViewConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                final long millis = timeRemaining;
                // The paused timer may not have ticked since the pause, so it is cancelled
                // explicitly. Once the flags are cleared it would otherwise keep counting
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 9,800 ms shows "9".
                            textView.setText(String.valueOf(millis / 1000));
                            // With duration 35 the divisor is 350, so 35,000 ms gives 100, 7,000
                            // ms gives 20 and the last 350 ms give 0.
                            int p = (int) (millis / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millis;


                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or abandoned timer from opening the next screen when it
                        // reaches its end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference counts as true when it is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView imageViewpause = findViewById(R.id.pausa);
        // Pausing stops the GIF and sets the flag. The timer keeps running until its next tick
        // sees isPaused, and that tick saves no new remaining time.
        imageViewpause.setOnClickListener(new View.OnClickListener() {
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

        ImageView imageView1 = findViewById(R.id.left);;
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the running timer, so onCountdownFinish cannot fire after
                // leaving for Pause_6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                Intent f = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView5 = findViewById(R.id.right);;
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left arrow but goes to Pause_7 and announces the following exercise
                // instead of this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    final String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                Intent f = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView3 = findViewById(R.id.buttonClose);;
        // The close button opens the exit dialog and pauses, the same as the back key.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView imageView2 = findViewById(R.id.buttonShare);;
        // Pauses, then shares a plain-text Play Store link through the system chooser.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the 180-degree rotation, the bar empties from the opposite end as progress falls to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before onCreate returns, so the listeners that speak find it
        // set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; //duration is in seconds
        long countDownInterval = 100;

        // Starts the first countdown for the full duration. Its callbacks repeat the ones in
        // continuar, so a change to tick or finish logic belongs in both.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
           public void onTick(long millis) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));

                    int p = (int) (millis / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millis;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();


         /*----------------------ANUNCIOS INTERSTITIAL----------------------*/
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        mInterstitialAd.isLoaded();
        // Reloading on close means a new ad is requested after every one the user dismisses.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is made here, so an ad can be ready by the time the user exits through
        // the dialog.
        requestNewInterstitial();
        /*----------------------ANUNCIOS INTERSTITIAL----------------------*/


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible, paired with onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving directly.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It moves on to the same pause screen as the right
     * arrow (Pause_7), announcing the next exercise.
     */
    private void onCountdownFinish() {

        // Clears the bar, then whistles if the "pito" preference is on (true when unset). It
        // announces the next exercise only if "voz" is on.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            final String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /*----------------------Anuncios----------------------*/
    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device for the banner request. The listener's callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Forwarding resume, pause and destroy keeps the banner in step with the activity's
        // lifecycle.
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
        // Cancelling here stops a live timer from ticking against the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial.
     * It runs once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequestins = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestins);

    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, and callers discard the instance. The close and
         * continue buttons only dismiss it, which leaves the session paused until continuar is
         * pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the plan screen Clase5Nivel1Entreno14 and shows the interstitial. It
                    // then stops the timer through isCanceled and finishes only this activity, so
                    // activities below it in the back stack remain.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });




            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
