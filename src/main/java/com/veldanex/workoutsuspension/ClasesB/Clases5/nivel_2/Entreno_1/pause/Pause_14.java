/*
 * Runs a 40-second rest screen shown before the next exercise. It shows that exercise's title and
 * an animated GIF, counts down with a text timer and a progress bar, and at the end plays a
 * whistle and speaks the exercise name, depending on the "pito" and "voz" preferences, before
 * opening MainActivity14. The buttons share two flags, isPaused and isCanceled, and each countdown
 * tick cancels its own timer once it sees either flag. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick recorded. The arrows jump straight to MainActivity13 or
 * MainActivity14, and the close dialog can leave for Clase5Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {


    // ID of the device for bottom banner test ads
    // Go to logcat after adRequest to find out how to setup
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Bottom banner
    private AdView mBottomBanner;

    // Interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Created and initialised in onCreate before the countdown starts, so every spoken cue below
     * can call initQueue on it.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, read at each cue; "pito" and "voz" both default to true, so
     * whistle and voice are on unless turned off.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Length of the rest in seconds, fixed at 40; it is also the divisor that scales the progress
     * bar, including after a resume.
     */
    private int duration;
    /**
     * Set by every control that pauses or hides the screen; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for good (arrows, dialog exit) so no running timer can finish and navigate;
     * the continue button clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a tick saw; the continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    /**
     * The previous exercise's name is spoken when going back, and ejercicioName is spoken when
     * moving on.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and marks the pause before the info dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno1(Pause_14.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);

        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            // Set the GifImageView and set the animation
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If it can't be read, no bytes are set and
            // nothing starts here, though onStart still calls startAnimation.
            final byte[] bytes = IOUtils.toByteArray((this.getAssets().open(ejercicioGif)));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

            ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
            ejer14.setImageResource(R.drawable.ic_ejercicios);
            // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
            ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

            ImageView fotoFullbody = (ImageView) findViewById(R.id.image);
            fotoFullbody.setImageResource(R.drawable.clases_b_05);

            // Get the name and adding to the Data
            final String titu = ejercicioName;

            // Get the desc and adding to the Data
            final String des = ejercicioDesc;

            // Get the image and adding to the Data
            final String g = ejercicioGif;

            // Get the video and adding to the Data
            final String v = ejercicioVideo;

            //if Info Exercice

        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
            info1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    // The extras go out under the keys "titulo", "desc", "gif" and "video", so
                    // renaming a key means changing the reader too.
                    Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);

                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);

                    startActivity(intent);
                }
            });

        // Display a banner at the bottom of the screen
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // mBottomBanner must be assigned above before this call, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager =  new TTSManager();
        ttsManager. init(this);

        // 40 × 1000 = 40 000 ms, with a tick every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
                        public void onTick(long millisUntilFinished) {

                            // Pausing works by flipping isPaused and letting the next tick cancel
                            // it. Up to one 100 ms tick can pass after a pause, and timeRemaining
                            // keeps the last value seen before that.
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                // Integer division truncates, so 39 950 ms shows "39" and the last
                                // second shows "0".
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor is duration × 10 = 400, so 40 000 ms gives 100 and
                                // 20 000 ms gives 50; the value is the percent of the full 40 s
                                // left.
                                int i = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            // A timer that was paused or cancelled must not whistle or leave the
                            // screen when it reaches its end.
                            if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if  (sharedPref.getBoolean("voz", true)) {
                        String speakText = ejercicioName;
                        ttsManager.initQueue(speakText);
                    }
                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    // finishAffinity closes this screen and the activities below it in the task,
                    // so backing out of MainActivity14 won't return here.
                    finishAffinity();
                        }

               }.start();

            // Close
            ImageView close = (ImageView) findViewById(R.id.buttonClose);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses while the dialog is up. The dialog's continue button only dismisses
                    // it, so the user must still tap the continuar control to restart the
                    // countdown.
                    new DialogCerrarRutina(Pause_14.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            // Share
            ImageView share = (ImageView) findViewById(R.id.buttonShare);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Pauses while the share chooser covers the screen.
                    isPaused = true;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }

            });

            //continuar
            ImageView next = (ImageView) findViewById(R.id.continuar);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Ignores taps while running, so a second timer is never started alongside
                        // the live one.
                        if (!isPaused) return;

                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(speakText);
                        }

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;
                        // Picks up from the last recorded tick. Paused at 23 400 ms, the new timer
                        // runs 23 400 ms and the bar resumes at 23 400 / 400 = 58, because the
                        // divisor still uses the full duration.
                        long milliseconds = timeRemaining;
                        if (countDownTimer != null) {
                            // isPaused was just cleared, so an old timer that hasn't yet ticked
                            // and cancelled itself would otherwise keep running next to the new
                            // one.
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(milliseconds, 100) {
                            public void onTick(long millisUntilFinished) {

                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int i = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(i);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            public void onFinish() {
                                // Same end-of-rest sequence as the first timer, guarded the same
                                // way.
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if  (sharedPref.getBoolean("voz", true)) {
                                    String speakText = ejercicioName;
                                    ttsManager.initQueue(speakText);
                                }
                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finishAffinity();
                            }
                        }.start();
                    }
            });

            ImageView pause = (ImageView) findViewById(R.id.pausa);

            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Only the flags and the animation change; the displayed time and bar stay
                    // frozen at their last tick.
                    isPaused  = true;
                    if  (sharedPref.getBoolean("voz", true)) {
                        String speakText = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(speakText);
                    }
                }
            });

            //go back

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused= true;
                    // Setting both flags makes the running timer cancel on its next tick and keeps
                    // onFinish from opening MainActivity14 over the previous exercise.
                    isCanceled=true;
                    if  (sharedPref.getBoolean("voz", true)) {
                        String speakText = ejercicio0Name;
                        ttsManager.initQueue(speakText);
                    }
                    Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    // finish() closes only this screen, unlike the finishAffinity used when the
                    // countdown ends.
                    finish();
                }
            });

            //go next

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused= true;
                    isCanceled=true;
                    if  (sharedPref.getBoolean("voz", true)) {
                        String speakText = ejercicioName;
                        ttsManager.initQueue(speakText);
                    }
                    Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            // Prepare an Interstitial Ad Listener
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {

                public void onAdClosed() {
                    // Load the next ad once this one is closed
                    requestNewInterstitial();
                }
            });

            // Initiate a generic request to load it with an ad
            requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from the detail screen.
        // The GIF restarts even though the countdown stays paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation whenever the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly; it pauses and routes through the
        // close dialog.
        new DialogCerrarRutina(Pause_14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Load the banner with a test-device request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request lists DEVICE_ID as a test device; the listener callbacks below do nothing.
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
        // Turn back the bottom banner
        if (mBottomBanner != null) {
            // Keeps the banner's lifecycle in step with the activity's resume.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Turn off the bottom banner
        if (mBottomBanner != null) {
            // Pauses the banner whenever the activity is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the timer so its onFinish can't start MainActivity14 after this screen is
            // gone.
            countDownTimer.cancel();
        }

        // Kill the bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial
    private void requestNewInterstitial() {
        // Each call builds a fresh request with DEVICE_ID marked as a test device, and it runs
        // both at startup and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //close
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once; the caller keeps no reference to
         * it.
         */
        private DialogCerrarRutina(Context context) {
            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, which leaves the countdown paused
            // just as the continue button does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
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
                    dialog.dismiss();
                    // Clears this task's activities and opens Clase5Nivel2Entreno1, then sets
                    // isCanceled so no timer callback can still navigate to the next exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled=true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown resumes only through
                    // the screen's continuar control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
