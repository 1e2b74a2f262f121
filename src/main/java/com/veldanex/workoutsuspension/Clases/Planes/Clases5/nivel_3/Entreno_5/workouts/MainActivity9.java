/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF and title, counts down
 * fifty seconds, and then moves to the next pause screen. A CountDownTimer drives the timer text
 * and progress bar, and it stores what is left in timeRemaining on every tick. The isPaused and
 * isCanceled flags are shared by all the button listeners, the timer and the exit dialog. Pausing
 * only sets a flag, and the running timer cancels itself on its next tick. Resuming builds a new
 * timer from timeRemaining. Voice prompts through TTSManager and a whistle through SoundPool
 * depend on the "voz" and "pito" preferences, and banner and interstitial ads are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every navigation path out of this screen ends in finish(): previous goes to Pause_9, while next
 * or a finished countdown goes to Pause_10.
 */
public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 50 in onCreate; the timer length and the progress scale
     * are both derived from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When set, any running timer cancels itself on its next tick and its onFinish does nothing,
     * so the screen freezes at the last shown second.
     */
    private boolean isPaused = false;
    private CountDownTimer cont;
    /**
     * Set when the screen is left early (previous, next, or exit from the dialog), so a timer
     * still ticking cannot also fire onCountdownFinish and open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data for this screen; name, description, GIF file and video are also passed to the
     * detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the workout; the dialog's constructor is assumed to show
        // it, since the created object is never used.
        ImageView buttonInfoClases = findViewById ( R.id.buttonInfoClases );
        buttonInfoClases.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();

                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 dialogInfoClases5 = new DialogInfoClases5Nivel3Entreno5(MainActivity9.this);
            }
        } );

        ejercicioName = getResources ().getString ( R.string.z32 );
        ejercicioDesc = getResources ().getString ( R.string.Desc_z32 );
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources ().getString ( R.string.z64 );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo =  findViewById ( R.id.titulo );
        titulo.setText ( ejercicioName );

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes, because GifImageView plays from a byte array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous listener below read these values when it later builds the
        // detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer9 = findViewById ( R.id.ejer9 );
        ejer9.setImageResource ( R.drawable.ic_tool_8 );

        LinearLayout info = findViewById ( R.id.info );
        info.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();

                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra ( "titulo", titu );
                intent.putExtra ( "desc", des );
                intent.putExtra ( "gif", g );
                intent.putExtra ( "video", v );
                startActivity(intent);
            }
        } );

        // The "voz" and "pito" keys read from these preferences default to true when they are
        // unset, so sound is on unless it was switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences ( this );
        duration = Integer.parseInt( "50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById ( R.id.continuar );
        buttonContinuar.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause; otherwise a second timer would run next to the
                // current one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

               // Cancels the old timer so that only one instance can ever update the view or call
               // onCountdownFinish.
               if (cont != null) {
                   cont.cancel();
               }
               // Restarts from the stored remaining time rather than the full duration, so for
               // example a pause at 23400 ms resumes from 23400 ms.
               cont = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The timer has no pause of its own, so a pause is made by cancelling it
                        // here on the first tick after the flag is set, which is at most about 100
                        // ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Guards against the timer reaching its end while paused or after leaving,
                        // which would otherwise start Pause_10 twice or after exit.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                cont.start();

                // ttsManager is created near the end of onCreate, so by the time any click can
                // arrive it is already set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        } );

        ImageView buttonPausa = (ImageView) findViewById ( R.id.pausa );
        buttonPausa.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The flag is set only after the voice prompt is queued; the timer notices it on
                // its next tick.
                isPaused = true;
            }
        } );

        ImageView buttonAnterior = (ImageView) findViewById ( R.id.left );
        buttonAnterior.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the old timer cancels itself and never
                // runs onCountdownFinish once this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources ().getString ( R.string.pausa );
                    String next = ejercicioName;
                    ttsManager.initQueue(pause + next);
                }

                // Going back leads to Pause_9 and announces this exercise's own name, while going
                // forward announces the next one.
                Intent finished = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(finished);
                overridePendingTransition(0, 0);

                finish();
            }
        } );

        ImageView buttonSiguiente = (ImageView) findViewById ( R.id.right );
        buttonSiguiente.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {

                // The same teardown as the previous button, but here the target is the pause
                // before the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources ().getString ( R.string.pausa );
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }

                // Zero transition animations make the switch to the pause screen look like an
                // in-place change.
                Intent finished = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(finished);
                overridePendingTransition(0, 0);

                finish();
            }
        } );

        ImageView buttonClose = (ImageView) findViewById ( R.id.buttonClose );
        buttonClose.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                // Creating the dialog object is what shows it; the local variable itself is never
                // used.
                DialogCerrarRutina cerrarRutina  = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation ();

                isPaused = true;
            }
        } );
        
        ImageView buttonShare = (ImageView) findViewById ( R.id.buttonShare );
        buttonShare.setOnClickListener ( new OnClickListener () {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();

                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        } );

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so its drain as progress falls from 100 to 0 runs
        // in the mirrored direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 50 s × 1000 = 50000 ms, ticking every 100 ms; at 50000 ms the progress is 50000
        // / 500 = 100, and at 12500 ms it is 25.
        long millisInFuture = duration *1000;
        cont = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        cont.start();

        // Whenever the interstitial closes, the listener requests a new one, so one can be ready
        // for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        boolean isLoaded = mInterstitialAd.isLoaded();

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
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the workout and asks through the exit dialog,
        // where "continue" closes the dialog without restarting the timer.
        DialogCerrarRutina CerrarRutina  = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation ();

        isPaused = true;
    }

    /**
     * Called only from a timer that reached zero while neither flag was set; it always moves on to
     * Pause_10, with the whistle and voice prompt each depending on its own preference.
     */
    private void onCountdownFinish() {
        progressBar.setProgress (0);

        // The whistle and the spoken "pause + next exercise" message are triggered here, just
        // before the activity switch.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources ().getString ( R.string.pausa );
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        Intent finished = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(finished);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The banner and the interstitial both build their requests with the same DEVICE_ID as a
        // test device.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // Cancels the timer so it cannot tick against views of a destroyed activity or start a
        // pause screen afterwards.
        if (cont != null) {
            cont.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //EXIT
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog all at once, so creating an instance
         * is enough to display it.
         */
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the dialog close by back or outside touch, which, like the
            // close icon and continue, leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity removes this activity and those below it in the same task
                    // before the plan overview is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                    // The interstitial is shown after the new activity starts; if no ad has loaded
                    // yet, nothing is shown.
                    mInterstitialAd.show();

                    // Marks the screen as left, so a timer still running stops on its next tick
                    // instead of opening a pause screen.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the user must still press the screen's continue
                    // button to restart the countdown.
                    dialog.dismiss();
            }
            });

            dialog.show();
        }
    }

}
