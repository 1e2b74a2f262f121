/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets
 * and a 40-second countdown with a progress bar and a seconds label, and it speaks cues through
 * TTSManager when the "voz" preference is on. The countdown, the pause and continue buttons, the
 * dialogs and the navigation buttons all share the isPaused, isCanceled and timeRemaining fields.
 * Pausing only sets a flag, so the next tick cancels the timer, and continuing builds a new timer
 * from the last saved remaining time. When an unpaused count reaches zero, onCountdownFinish marks
 * the end. A bottom banner and an interstitial ad load alongside the timer.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity{

    /**
     * Default shared preferences, read for the "voz" and "pito" booleans, which both default to
     * true when unset; assigned in onCreate before any listener or timer callback can read it.
     */
    private SharedPreferences sharedPref;

    //AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise length in seconds, also used as the progress divisor: millisUntilFinished /
     * (duration * 10) gives remaining time as a percentage, e.g. 30000 ms left with duration 40
     * gives 30000 / 400 = 75.
     */
    private int duration; //duration timer
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; timer callbacks check it and cancel
     * themselves on their next tick. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left arrow or the exit button of the close dialog), so
     * running timers stop ticking and never call onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as saved by the last unpaused tick; continue resumes from here. It is 0
     * before the first tick and after the count ends, and continue ignores taps in both cases.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //mantiene la orientacion en pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog freezes the animation and, through isPaused, the
                // countdown; the user resumes with the continue button.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel1Entreno5(MainActivity15.this);

            }
        });

        //ejercicio nombre
        ejercicioName=this.getResources().getString(R.string.trx_14);
        //ejercicio descripicion
        ejercicioDesc=this.getResources().getString(R.string.trx_14);
        //ejercicio gif
        ejercicioGif="trx_14.gif";
        //ejercicio video youtube id
        ejercicioVideo="fb1c0VB7pAc";

        final TextView textViewEjerName = (TextView) findViewById(R.id.titulo);
        textViewEjerName.setText(ejercicioName);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view; if the asset
        // cannot be opened the view simply has no animation and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //voz de vez en cuando
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

                isPaused = true;

                // The exercise data travels to the detail screen as four string extras; the
                // countdown here stays paused while it is open.
                final Intent emptyIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                emptyIntent.putExtra("titulo", titulo);
                emptyIntent.putExtra("desc", desc);
                emptyIntent.putExtra("gif", gif);
                emptyIntent.putExtra("video", video);
                startActivity(emptyIntent);

            }
        });

        final ImageView imageViewEjer = (ImageView) findViewById(R.id.ejer15);
        imageViewEjer.setImageResource(R.drawable.ic_tool_8);

        //voz de vez en cuando
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise length of 40 seconds, parsed from a string literal.
        duration = Integer.parseInt("40");

        int timeInSeconds = duration;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the timer is running or once nothing is left, so at most one
                // resume happens per pause.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This is a new timer started from the last remaining time saved by a tick. The
                // earlier timer is cancelled first, so only one timer keeps updating the views.
                long timeRemaining = MainActivity15.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39950 ms left shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit stays silent; only a
                        // live count announces the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken "continue" cue is queued only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here: its next onTick, at most 100 ms later, sees the
                // flag and cancels itself, leaving timeRemaining at the last running value for
                // continue.
                isPaused = true;
            }
        });
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before navigating so the running timer neither keeps
                // ticking nor fires onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = MainActivity15.this.getResources().getString(R.string.pausa);
                    String nameExercise = ejercicioName;
                    // The pause text and the exercise name are joined with no separator added.
                    ttsManager.initQueue(pausaText+nameExercise);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Switches screens without a transition animation, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = (ImageView) findViewById(R.id.right);
        // Forward navigation is hidden on this screen.
        next.setVisibility(View.GONE);

        //BUTTONS
        //botón cerrar rutina
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The confirm dialog is shown first, then the animation and countdown are paused behind
        // it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a plain-text string through the system chooser; the countdown stays
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String web = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, web);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors how it is drawn as progress falls from full
        // towards zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, before the timer starts; the listeners that speak only
        // run on later user taps, by which time it is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs 40 * 1000 = 40000 ms with a tick every 100 ms and starts right
        // away, without waiting for user input.
        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Cargamos intersticial ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After each close a new interstitial is requested, so a later show has a fresh ad loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //cuadro de dialogo de cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog but leaves the countdown paused; the user
            // resumes with the continue button on the main screen.
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });
            // Exit clears this task's activities, opens the routine screen, shows the interstitial
            // and sets isCanceled so any live timer callback stops.
            bSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    //Intansiamos el intersticial
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    MainActivity15.this.mInterstitialAd.show();

                    isCanceled = true;

                }
            });
            // Only dismisses the dialog; the countdown stays paused until the main continue button
            // is tapped.
            bContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            //Mostramos el cuadro de dialogo
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, regardless of the countdown
        // flags.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The system back key behaves like the close button: it asks for confirmation and pauses.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. Zeroing timeRemaining makes
     * later continue taps do nothing, and the whistle and spoken end cue each follow their own
     * preference.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = MainActivity15.this.getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Builds a banner request that registers DEVICE_ID as a test device and starts loading in the
     * background; the listener callbacks below do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /**
     * Forwards the resume to the banner so it continues its own ad activity.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    /**
     * Forwards the pause to the banner while the activity is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no callback touches views of a destroyed activity, then releases
        // the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Each call builds a new request with the test device; it runs once at startup and again after
     * every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
