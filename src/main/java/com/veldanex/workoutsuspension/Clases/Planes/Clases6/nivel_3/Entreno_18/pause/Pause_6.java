/*
 * Runs a 40-second get-ready countdown before one exercise of a workout, showing the exercise
 * title, its looping GIF, a numeric timer and a draining progress bar. When the countdown runs out
 * it may whistle and speak the exercise name, depending on preferences, then opens MainActivity6
 * and finishes the task stack beneath it. The click listeners and the timer callbacks share three
 * fields: isPaused, isCanceled and timeRemaining. Pausing makes the running timer cancel itself on
 * its next tick, and resuming builds a fresh timer from the saved remaining time. Banner and
 * interstitial ads, a close-confirmation dialog and left/right navigation sit around that flow.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance shows one countdown; navigation away always starts a new activity rather than
 * reusing this one.
 */
public class Pause_6 extends AppCompatActivity {

    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula, so changing it
     * keeps the bar on the same 0–100 scale.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; both timer callbacks check it, and only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Track if the timer is canceled
    /**
     * Remaining milliseconds from the last tick that ran unpaused; the continue button restarts
     * from this value, and it stays 0 if no tick ran yet.
     */
    private long timeRemaining = 0;

    /**
     * Spoken aloud when the user navigates left to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //<!---------- CUSTOM DIALOG ---------->

        ImageView ButtonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and closing the dialog does not resume it;
        // only the continue button does.
        ButtonInfoClases.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation ();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno18 (Pause_6.this);
            }
        });

        //<!---------- TÍTULO Y GIF ---------->
        ejercicio0Name = getResources ().getString(R.string.z45);
        ejercicioName = getResources ().getString(R.string.z11);
        ejercicioDesc = getResources ().getString(R.string.Desc_z11);
        // Asset file name, read below as the GIF and also passed to the detail screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText (ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before the view animates it; if opening
        // fails, the view stays empty and the countdown still runs.
        try{
            InputStream inputStream = getAssets ().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray (inputStream);
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();
        } catch(IOException ex){}

        final ImageView ejer = (ImageView)findViewById(R.id.ejer6);
        ejer.setImageResource (R.drawable.ic_ejercicios);
        ejer.setColorFilter (ContextCompat.getColor (getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Imagen = (ImageView)findViewById(R.id.image);
        Imagen.setImageResource (R.drawable.clases_06);

        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation ();
                isPaused=true;
                // The detail screen receives the title, description, GIF name and video id under
                // these four extra keys; the countdown stays paused while it is open.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);
        setUpBottomBanner ();

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Keys "pito" (whistle) and "voz" (speech) are read with a default of true, so both are on
        // until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String value = "40";
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar)findViewById (R.id.progressBar);
        progressBar.setRotation (180); // rotate progress bar
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, computed in int and widened to long; ticks arrive every 100 ms.
        long milisegundos = duration * 1000;

        countDownTimer = new CountDownTimer(milisegundos, 100) {

            public void onTick(long millisUntilFinished) {

                // While paused or canceled the tick cancels this timer instead of updating, so the
                // display freezes and timeRemaining keeps its last live value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 39900 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Guards against finishing after a pause or navigation, so the next screen is not
                // opened twice.
                if (isPaused || isCanceled) return;

                // Sound
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String queueItem = ejercicioName;
                    ttsManager.initQueue(queueItem);
                }

                progressBar.setProgress (0);

                // finishAffinity also closes the activities beneath this one in the task, so going
                // back does not return to the countdown; the zero transition makes the switch
                // instant.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity ();

            }

        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // The dialog is built and shown in its constructor, and the countdown is paused
                // while it is up.
                new DialogCerrarRutina (Pause_6.this);
                gifImageView.stopAnimation ();
                isPaused=true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation ();
                isPaused=true;
                // Sharing pauses the countdown; the user must tap continue after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Ignored while running, so repeated taps cannot start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String queueItem = getResources ().getString(R.string.sn_weiter);
                    ttsManager.initQueue(queueItem);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 25300 ms, the new timer starts at 25300, and the bar resumes
                // at 25300 / 400 = 63 because the divisor still uses the full duration.
                long milisegundosPausa = timeRemaining;

                // The old timer is canceled before the field is replaced, so only one timer drives
                // the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be copied to
                // the other.
                countDownTimer = new CountDownTimer(milisegundosPausa, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText (String.valueOf (millisUntilFinished / 1000));

                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress (progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String queueItem = ejercicioName;
                            ttsManager.initQueue(queueItem);
                        }

                        progressBar.setProgress (0);

                        Intent intent = new Intent (Pause_6.this, MainActivity6.class);
                        startActivity (intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start ();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation ();
                // Only sets the flag; the running timer notices on its next tick, within about 100
                // ms, and cancels itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String queueItem = getResources ().getString(R.string.sn_pause);
                    ttsManager.initQueue(queueItem);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Both flags are set so any tick or finish still queued for this timer does
                // nothing before the activity leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) { // Check if TTS is enabled
                    String queueItem = ejercicio0Name;
                    ttsManager.initQueue(queueItem);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same screen the timer
                // would open.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String queueItem = ejercicioName;
                    ttsManager.initQueue(queueItem);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //<!---------- FUNCIÓN ADMOB ---------->
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is displayed only from the exit button of the close dialog; after each
        // close, onAdClosed loads another so one is ready for the next show.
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
        // The GIF restarts whenever the activity becomes visible, independent of isPaused.
        gifImageView.startAnimation ();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina (this);
        gifImageView.stopAnimation ();
        isPaused=true;
    }

    ///////////////////////////////////////// A D M O B   I N T E R ///////////////////////////////////////////

    private void requestNewInterstitial() {
        // Builds a request marked for the test device and starts loading; the ad is shown later,
        // not here.
        final AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(mAdRequest);
    }

    ///////////////////////////////////////// B A N E R   A B A J O ///////////////////////////////////////////

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading starts before the listener is attached; both listener callbacks are empty.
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
        // The banner is paused and resumed together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks after destruction so the callbacks no longer touch views or start
        // activities.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    //<!---------- CUSTOM DIALOG CERRAR ---------->

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog immediately; no reference to it is kept, and its buttons act
         * on the enclosing activity.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog (activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById (R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is tapped.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes this task stack, reopens the plan screen, shows the interstitial, and
                    // marks the timer canceled so it cannot finish into the next exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
