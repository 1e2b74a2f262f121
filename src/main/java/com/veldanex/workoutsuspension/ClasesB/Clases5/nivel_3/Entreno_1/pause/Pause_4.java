/*
 * Runs a 35-second rest countdown between two exercises of a workout sequence, showing the next
 * exercise's GIF, a shrinking progress bar and the seconds left. One CountDownTimer drives the
 * screen, and two flags, isPaused and isCanceled, shared by every button handler, make a running
 * timer cancel itself on its next tick and keep its onFinish from navigating. Resuming builds a
 * new timer from the milliseconds saved in timeRemaining. When the countdown ends it may whistle
 * and speak, depending on saved preferences, then opens MainActivity4. A banner and an
 * interstitial ad are loaded alongside, and the interstitial is shown when the user leaves the
 * routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Created and initialised in onCreate before any timer or button can queue speech through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds; used both for the timer length and as the base of the progress
     * percentage, even after a resume.
     */
    private int duration;
    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Details of the upcoming exercise, shown on screen, spoken at the end and sent to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only when the user steps back to the previous screen with the left button.
     */
    String ejercicio0Name;

    /**
     * Set by every handler that interrupts the rest; the running timer checks it on each tick and
     * in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen, so that a later continuar tap or a late onFinish cannot
     * restart the flow.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last active tick; the start point when continuar builds a new
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Pauses before opening the info dialog, so the countdown stops at its next tick while the
        // dialog is up.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(Pause_4.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.trx_02);

        // Title and description both come from the same string resource.
        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        //------------------------GIF--------------------------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory; if it cannot be opened, the IOException is
        // dropped and setup continues with an empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces all its colours with the red colour
        // resource.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo
        ), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //-----------------INFO------------------------------------------------------------------------

        LinearLayout infoGif = findViewById(R.id.info);

        // Final local copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Pauses first, then opens the detail screen with the extras titulo, desc, gif and video.
        infoGif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        //-------------BANNER--ADD----------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //---------acceso_SharedPreferences------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length fixed at 35 seconds.
        String durationString = ("35");
        duration = Integer.parseInt(durationString);

        // The bar is rotated by 180 degrees, so it is drawn flipped as its value falls.
        progressBar = findViewById(R.id.progressBar);
        //noinspection ConstantConditions
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First argument is in milliseconds: 35 × 1000 = 35000, and each tick shows
        // millisUntilFinished / 1000 as whole seconds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the first tick stops this timer; timeRemaining keeps
                // the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the total duration still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 35 the divisor is 350, so 17500 ms left gives 50 and 35000 ms
                    // gives 100.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped by pause or navigation must not open the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been set, so the whistle
                // plays and the exercise name is spoken.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                // The next screen opens without a transition animation, and finishAffinity closes
                // the activities of this task's affinity, so back does not return to this rest
                // screen.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // still while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text store address.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so a tap while counting cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // The old timer is cancelled before it is replaced, so only one timer updates the
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time: paused at 20000 ms left, the new timer runs 20000
                // ms and the bar resumes at 20000 / 350 = 57, since the divisor still uses the
                // full 35 s.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guards and end-of-rest steps as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String cronometroName = (ejercicioName);
                            ttsManager.initQueue(cronometroName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa_button = findViewById(R.id.pausa);
        pausa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not cancel the timer directly; the timer stops itself on its next tick when
                // it sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cronometroName = (ejercicio0Name);
                    ttsManager.initQueue(cronometroName);
                }

                // Returns to the previous screen and closes only this activity, unlike onFinish,
                // which uses finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the countdown and opens the same screen that onFinish would open.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cronometroName = (ejercicioName);
                    ttsManager.initQueue(cronometroName);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context; the listener loads a new ad each time one is closed,
        // so a later show has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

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

        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers do not use the instance
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCloseRutina = new Dialog(context);
            dialogCloseRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button, leaving the
            // rest paused until continuar is tapped.
            dialogCloseRutina.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialogCloseRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCloseRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCloseRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCloseRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCloseRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCloseRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaves the routine: closes this task's affinity, opens the routine's
                    // overview screen, shows the interstitial and marks the countdown canceled.
                    dialogCloseRutina.dismiss();
                    finishAffinity();

                    Intent intent4 = new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class);
                    startActivity(intent4);

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            // Only dismisses; the countdown stays paused until the continuar button on the screen
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCloseRutina.dismiss();
                }
            });

            dialogCloseRutina.show();
        }
    }

    /**
     * Loads the bottom banner once from onCreate; the listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner is paused and resumed along with the activity, and destroyed in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick or onFinish runs after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Used for the first interstitial load and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
