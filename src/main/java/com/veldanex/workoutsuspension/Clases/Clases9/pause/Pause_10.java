/*
 * Runs a forty-second countdown before the exercise named by R.string.z15, showing its GIF, a
 * timer label and a draining progress bar, then opens MainActivity10 when time runs out. The
 * running CountDownTimer, the flags isPaused and isCanceled, and timeRemaining are shared by all
 * click handlers: controls that stop the countdown set a flag, the timer cancels itself on its
 * next tick, and the continue button replaces it with a new timer starting from timeRemaining.
 * Left and right buttons skip straight to MainActivity9 or MainActivity10, while back and the
 * close icon open an exit dialog. A bottom banner ad and an interstitial ad are loaded, and the
 * interstitial is shown when the user leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it is also the divisor base for progress, so changing it
     * rescales the bar automatically.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the timers read it on each tick and in
     * onFinish, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a still-ticking timer cancels itself and its onFinish
     * does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from this
     * value, so 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Passed to both ad requests as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    /**
     * ejercicio0Name names the previous exercise and is spoken when going left; ejercicioName is
     * spoken when moving forward to MainActivity10.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView follows the orientation lock so the layout is inflated in portrait.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z14);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        // Only forwarded to DetailActivityClases as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";


        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset is ignored, leaving the view empty while the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //ICONO EJERCICIO
        ImageView iconoEjercicio = findViewById(R.id.ejer10);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView iconBulding = findViewById(R.id.image);
        iconBulding.setImageResource(R.drawable.clases_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the details stops the GIF and pauses the countdown; on return
                        // onStart restarts the GIF, but the timer stays stopped until continue is
                        // pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent myIntent = new Intent(Pause_10.this, DetailActivityClases.class);
                        myIntent.putExtra("titulo", titulo);
                        myIntent.putExtra("desc", desc);
                        myIntent.putExtra("gif", gif);
                        myIntent.putExtra("video", video);
                        Pause_10.this.startActivity(myIntent);
                    }
                }
        );

        //AD_MOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned; setUpBottomBanner dereferences it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds; 40 * 1000 gives a 40000 ms timer below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite side while the
        // progress value still falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts because the onFinish and button handlers all pass
        // text to ttsManager.
        ttsManager.init(Pause_10.this);

        // duration * 1000 is computed in int and then widened; 40 * 1000 = 40000 fits easily.
        final long millisecondsTotalTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses before showing the info dialog; closing that dialog does not
                        // resume, so continue is needed afterwards.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases9NoEquip(Pause_10.this);
                    }
                }
        );


        // Ticks every 100 ms; the tick handler, not the pause button, is what actually stops the
        // timer.
        countDownTimer = new CountDownTimer(millisecondsTotalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (400 here) maps the remaining time to 0..100:
                    // 40000 ms gives 100, 20000 gives 50, 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it keeps the last value seen
                    // before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer within one 100 ms tick of a flag being set; timeRemaining
                    // is left untouched.
                    cancel();
                }
            }

            public void onFinish() {
                // Prevents navigation when the timer ends after the user paused or left the
                // screen.
                if (isPaused || isCanceled) return;

                // Both preference keys default to true, so the whistle and speech play unless the
                // user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(myIntent);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity10 does not return here.
                Pause_10.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pausing here keeps the countdown from ending behind the exit dialog and
                        // jumping to the next exercise.
                        new DialogCerrarRutina(Pause_10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sharing pauses too; returning from the chooser leaves the timer stopped
                        // until continue.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                        startActivity(shareIntent);
                    }
                }
        );

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while already running, so repeated presses never start a second
                        // timer.
                        if (!isPaused) return;

                        if (sharedPref.getBoolean("voz", true)){
                            String continuar = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(continuar);
                        }
                        // Continue clears both flags, cancels the previous timer and starts a new
                        // one from timeRemaining.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Copied before the old timer is cancelled so the new timer starts from
                        // the exact saved value.
                        long temp = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer; any change to one must be
                        // made to the other as well.
                        countDownTimer = new CountDownTimer(temp, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Progress is still scaled by the full duration, so resuming
                                    // at 20000 ms shows 50, not 100.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }
                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;

                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(ejercicioName);
                                }
                                progressBar.setProgress(0);
                                Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                                Pause_10.this.startActivity(myIntent);
                                Pause_10.this.overridePendingTransition(0, 0);
                                Pause_10.this.finishAffinity();
                            }
                        }.start();
                    }
                }
        );

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Only sets the flag; the running timer cancels itself on its next tick
                        // within about 100 ms.
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sn_pause);
                        }
                    }
                }
        );

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set so the running timer stops at its next tick and its
                        // onFinish cannot also start MainActivity10.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio0Name);
                        }

                        Intent myIntent = new Intent(Pause_10.this, MainActivity9.class);
                        Pause_10.this.startActivity(myIntent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        // Uses finish rather than finishAffinity, so only this screen is removed
                        // before moving back to MainActivity9.
                        Pause_10.this.finish();
                    }
                }
        );

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        // Same stopping rule as the left button, but it moves forward to
                        // MainActivity10 and speaks the current exercise name.
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        Intent myIntent = new Intent(Pause_10.this, MainActivity10.class);
                        Pause_10.this.startActivity(myIntent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        Pause_10.this.finish();
                    }
                }
        );

        //AD_VAYA
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Set the ad listener to reload the ad after it has been dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              // Each time the interstitial is closed a fresh one
                                              // is requested, so a later exit can show it again.
                                              requestNewInterstitial();}
                                      });


        // Start loading the ad in the background for the first time.
        requestNewInterstitial();
    }

    //METODOS AD_VAYA
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Used both for the first load and after every close, always with the same test-device
        // request.
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, independent of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself is not touched here.
        gifImageView.stopAnimation();
    }

    //DIALOGO CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // super is never called, so the back key never leaves directly; it always opens the exit
        // dialog and pauses.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can reach mInterstitialAd, isCanceled and the activity's finish
     * and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {

            //DIALOGO
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing only dismisses; isPaused stays true, so the countdown
                            // resumes only through the continue button.
                            dialog.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts Clase9Activity, shows the interstitial and sets isCanceled
                            // before finishing, so the paused timer can never navigate afterwards.
                            startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                            mInterstitialAd.show();
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same as the close icon: dismisses without resuming the countdown.
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();
        }
    }

    //******************************AD_MOB****************************************************************************
    //BOTTOM BANNER AD
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is sent before the listener is attached; both callbacks of that listener are
        // empty anyway.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
    }


    //*********************************** lifecyle call backs for ad ***************************************
    //Call the AdView's resume() method in the onResume() of its host Activity or Fragment.
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers callbacks that run
        // before the banner is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Call the AdView's pause() method in onPause() of its host Activity or Fragment.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Call the AdView's destroy() method in onDestroy() of its host Activity or Fragment.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling onFinish and starting
        // MainActivity10 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
