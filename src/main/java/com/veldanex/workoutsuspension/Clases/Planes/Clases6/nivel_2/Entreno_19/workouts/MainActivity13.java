/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an image and an
 * animated GIF from assets, then counts down 35 seconds, updating a seconds label and a progress
 * bar every 100 ms. When the countdown ends it can play a whistle, can announce the next exercise
 * by speech, and then replaces itself with Pause_14. The isPaused, isCanceled and timeRemaining
 * fields are shared by every click handler and both timer instances. Pausing only sets a flag, and
 * the running timer cancels itself on its next tick; resuming builds a new timer from the last
 * remaining time that was recorded. The left and right arrows jump to Pause_13 or Pause_14, and
 * the close dialog returns to Clase6Nivel2Entreno19 after showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, fixed at 35 in onCreate; it also sets the divisor that scales
     * milliseconds to the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every handler that pauses or leaves the screen. Timer callbacks check it on each tick
     * and stop themselves instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (arrows or the close dialog), so that a pending
     * onFinish does not also navigate to Pause_14.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Filled once in onCreate. ejercicioNext is the name spoken before moving forward, and
     * ejercicioName is spoken when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the activity is not recreated by rotation while a countdown is
        // running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialogButton = findViewById(R.id.buttonInfoClases);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the countdown stops on its next 100
                // ms tick because isPaused is now true.
                gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(MainActivity13.this);
            }

        });

        //ASIGNANDO DATOS DE LOS STRINGS

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        // Asset file name read below through getAssets(); it is also passed to the detail screen.
        ejercicioGif  = "z83.gif";
        ejercicioVideo  = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);


        //INSERTAR IMAGE

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //INSERTAR TITULO

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ASIGNANDO GIF

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be read, the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies taken for the anonymous listener below, holding the values assigned just
        // above.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoclase = findViewById(R.id.info);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video; the countdown stays paused until the user taps continue.
                Intent i = new Intent(MainActivity13.this, DetailActivityClases.class);

                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);

                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String keyDuration = "35";
        // Always 35. With this value the initial timer is 35000 ms and the progress divisor is
        // 350.
        duration = Integer.parseInt(keyDuration);

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused exercise can be resumed. Without this check, a tap while the timer
                // runs would replace it with a new timer that starts from the last recorded tick.
                if (!isPaused) return;

                gifImageView.startAnimation();
                MainActivity13.this.isPaused = false;
                // Both flags must be false, or the new timer's first tick would see them and
                // cancel itself at once.
                MainActivity13.this.isCanceled = false;

                long countDownInterval = 100L; // 100 ms interval

                // Example: a pause with 20.3 s left recorded 20300 at the last tick, so the new
                // timer runs 20300 ms and the label shows 20.
                long durationInMillis = timeRemaining; // resume from the remaining time

                // The old timer may still be alive if it has not ticked since the pause;
                // cancelling it keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the textView with the remaining time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress as a percentage of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Recorded only on ticks that are not paused, so after a pause it
                            // holds the value from up to one interval before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ran out just as the user paused or left must not trigger
                        // the transition to Pause_14.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference was stored as false.
                boolean speechEnabled = sharedPref.getBoolean("voz", true);
                if (speechEnabled) {
                    String ejercicio = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer here; setting isPaused below makes its next
                // onTick call cancel().
                gifImageView.stopAnimation();

                boolean speechEnabled = sharedPref.getBoolean("voz", true);
                if (speechEnabled) {
                    String pausa = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

               MainActivity13.this.isPaused = true;

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer neither ticks on nor fires onFinish after
                // this activity is replaced.
                MainActivity13.this.isPaused = true;
                MainActivity13.this.isCanceled = true;

                boolean speechEnabled = sharedPref.getBoolean("voz", true);
                if (speechEnabled) {
                    String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string joined directly to the current exercise
                    // name, since this arrow goes back.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity13.this.isPaused = true;
                MainActivity13.this.isCanceled = true;

                boolean speechEnabled = sharedPref.getBoolean("voz", true);
                if (speechEnabled) {
                    String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Moves forward to the same pause screen that the natural end of the countdown
                // opens.
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dialogButtonCerrar = findViewById(R.id.buttonClose);
        dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the exercise is paused; dismissing the dialog
                // leaves it paused until continue is tapped.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                MainActivity13.this.gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;
            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                MainActivity13.this.isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the exercise
                // stays paused afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String website = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String message = website;
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so as the progress value shrinks the filled part
        // drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before any timer or speech call, because the handlers and onCountdownFinish call
        // initQueue on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownInterval = 100L; // 100 ms interval

        long durationInMillis = duration * 1000L; // full exercise duration

        // Initial run over the full 35000 ms. Its callbacks repeat the resume timer's logic: they
        // cancel on pause or cancel, and otherwise update the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the textView with the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later show has a fresh ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }

        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible; onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the same close dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Inner class so its buttons can reach the activity's isCanceled flag, the interstitial and
     * finish(). All of its work happens in the constructor.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, and the exercise stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonSalir = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The view found by id buttonCerrar only dismisses the dialog.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The button found by id buttonSalir starts the workout screen, shows the
            // interstitial, marks the countdown canceled and finishes this activity.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext() , Clase6Nivel2Entreno19.class));
                    mInterstitialAd.show();
                    MainActivity13.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Dismisses the dialog only; the user still has to tap continue to restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Runs only from a timer's onFinish, after it has checked that neither flag is set.
     */
    private void onCountdownFinish() {

        // Empties the bar explicitly, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // Play whistle sound
        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
        if (pitoEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean speechEnabled = sharedPref.getBoolean("voz", true);
        if (speechEnabled) {
            String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue((pausa + ejercicio));
        }

        // Replaces this screen with Pause_14 without an animation, the same target as the right
        // arrow.
        startActivity(new Intent(MainActivity13.this , Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request is built with DEVICE_ID registered as a test device; the listener's
        // callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks cover a lifecycle call made while the banner field is still unset.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {

        // Called once from onCreate and again after each interstitial is closed, each time with
        // the same test-device request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }


}
