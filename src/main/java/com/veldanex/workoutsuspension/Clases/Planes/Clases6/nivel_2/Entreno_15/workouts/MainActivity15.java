/*
 * Runs one timed exercise screen with a title, a looping GIF read from assets, and a 40-second
 * countdown that updates a seconds label and a reversed progress bar. The controls that interrupt
 * the exercise set the shared isPaused or isCanceled flags. The running CountDownTimer checks
 * these flags on every tick and cancels itself, and timeRemaining keeps the last ticked value so
 * the continue button can build a new timer from it. A natural end runs onCountdownFinish. The
 * left arrow opens Pause_15, the right arrow is hidden, and banner and interstitial ads are loaded
 * here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {


    /**
     * Test device id added to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by every control that interrupts the exercise; both timers read it on each tick and
     * cancel themselves while it is true, and only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left arrow or exit in the close dialog); continuar clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; the tick callbacks divide remaining milliseconds by duration *
     * 10 to get a progress value from 100 down to 0.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran; it is 0 before the first tick and after
     * onCountdownFinish, and continuar refuses to resume at 0.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses before showing the info dialog, so the countdown cancels itself
        // on its next tick while the dialog is open.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(MainActivity15.this);

            }
        });


        // Exercise data comes from string resources plus fixed asset and video values; the same
        // four values are passed on to the detail screen below.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102); ;
        ejercicioGif = "z102.gif" ;
        ejercicioVideo = "qWGC6RQJqGk";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; an IOException is ignored, so the timer and
        // controls are still set up without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The detail screen gets the data under the keys titulo, desc, gif and video; this
                // activity is not finished, so isPaused keeps the timer stopped until continuar is
                // pressed.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });





        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds; the local variable shadows the field, and only the field is
        // read by the tick callbacks.
        String duracion = "40";
        int duration = Integer.parseInt(duracion);
        this.duration = duration;
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();







        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes only from a paused state with time left; after a natural finish
                // timeRemaining is 0, so the exercise cannot be restarted here, and the same holds
                // before the first tick.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled explicitly in case it has not yet reached a tick that
                // would cancel it by itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is built from the saved remaining time, because the old one has
                // already cancelled itself.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40 and 20000 ms left, 20000 / 400 gives 50.
                            int i = (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still suppresses the
                        // end whistle and speech.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();
                // Spoken feedback is on unless the voz preference has been stored as false.
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the timer sees it on its next tick and cancels itself,
                // leaving timeRemaining for continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)==true) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before finishing, so neither timer updates views or fires
                // onFinish in the short time before the activity is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)==true){
                    final String textoPausa = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    ttsManager.initQueue(textoPausa+name);
                }
                // Opens Pause_15 with no transition animation and finishes this screen, so it is
                // removed from the back stack.
                Intent d = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(d);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // There is no forward arrow here; when the countdown ends the user stays on this screen
        // with the end text shown.
        right.setVisibility(View.GONE);

        // Shows the exit dialog and pauses; the dialog's close and continue buttons only dismiss
        // it, so the timer stays stopped until continuar is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise the same way as the other interrupting controls.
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
        // Rotated so the bar drains from the opposite side as progress falls from 100 to 0.
        progressBar.setRotation(180);




        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are attached; the listeners only call it when clicked,
        // and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // 40 seconds becomes 40000 ms for the first run of the countdown.
        long durationMillis = this.duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage (100 down to 0) of the exercise duration
                    int i = (int) (millisUntilFinished / (MainActivity15.this.duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };

        // Counting starts as soon as the screen is created, without waiting for continuar.
        countDownTimer.start();


       // The interstitial is shown only from the exit dialog; after each close a new one is
       // requested, so the next exit has a fresh ad loading.
       mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();


            }
        });

        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen; the timer is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, so instances are created only for
     * that side effect; each call makes a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit clears this task's activities with finishAffinity, starts
            // Clase6Nivel2Entreno15, shows the interstitial and marks the timer cancelled.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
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
     * Runs only when a timer ends without a pause or cancel. Zeroing timeRemaining is what blocks
     * continuar afterwards. The end text replaces the seconds, and a whistle and spoken end
     * message follow, each on by default through the pito and voz preferences.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito",true)==true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)==true){
            final String ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }

    }

    /**
     * Loads the bottom banner with a test-device request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        // Forwards the resume to the banner when it was found.
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pauses the banner along with the activity.
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no tick touches views after destruction, then releases the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at startup and again after every interstitial close.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}
