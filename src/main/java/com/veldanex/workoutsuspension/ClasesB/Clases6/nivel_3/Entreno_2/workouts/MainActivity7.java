/*
 * Runs one timed 45-second exercise step of a suspension-training routine. It shows the exercise's
 * animated GIF and counts down on a progress bar and a seconds label. When time runs out it plays
 * a whistle, speaks the next exercise and hands over to the Pause_8 screen. Pause, resume,
 * previous, next and exit all work through two shared flags, isPaused and isCanceled, which every
 * timer callback checks: a paused timer cancels itself on its next tick, and resuming builds a new
 * timer from timeRemaining. Voice prompts and the whistle depend on the "voz" and "pito"
 * preferences, and the screen also loads a bottom banner and an interstitial ad, the latter shown
 * when the user confirms leaving the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity{

    /**
     * Texts and asset names for the current exercise, set once in onCreate; ejercicioNext is the
     * name announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of this step in seconds; it also sets the divisor for the progress percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that pauses or leaves the screen; timer callbacks cancel themselves
     * while it is true, and the play handler only acts when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer mTimer;
    /**
     * Set when leaving through previous, next or the exit dialog, so a timer callback that still
     * fires never reaches onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resuming starts the new timer from
     * this value.
     */
    private  long timeRemaining = 0 ;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Passed to both ad requests as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info Ejercicio
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the step: the GIF stops, and the flag makes the running
        // timer cancel itself on its next tick.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        // imagen ejercicio
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Nombre Clases
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully from the app assets into a byte array before the view can animate
        // it; if the asset cannot be opened, the view stays without animation and the screen
        // carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        // Final copies so the anonymous listener below can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView tool7 = findViewById(R.id.ejer7);
        tool7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses this step the same way and passes the title,
        // description, GIF and video extras under fixed keys.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        // Only the ejer7 icon is set on this screen; these other slots are hidden.
        ImageView tool8 = findViewById(R.id.ejer11);
        tool8.setVisibility(View.GONE);

        ImageView tool9= findViewById(R.id.ejer12);
        tool9.setVisibility(View.GONE);

        ImageView tool10 = findViewById(R.id.ejer13);
        tool10.setVisibility(View.GONE);

        ImageView tool11 = findViewById(R.id.ejer14);
        tool11.setVisibility(View.GONE);

        ImageView tool12 = findViewById(R.id.ejer15);
        tool12.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length of 45 seconds, used for the countdown start (45 × 1000 = 45000 ms) and for
        // the progress divisor.
        duration =  Integer.parseInt("45");

        //Bottom Ad
         mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Create an anonymous implementation of OnClickListener
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume only works from a paused state, so a tap while the timer is running does
                // nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a replacement is made, so only one timer
                // drives the views.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // The new timer starts from the saved remainder, with the same 100 ms interval and
                // the same guards as the first timer; for example, pausing at 30000 ms left
                // resumes a 30-second count.
                mTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            // Integer division truncates, so 44999 ms displays as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Converts the remaining time to a percentage of the whole step: with
                            // duration 45 the divisor is 450, so 45000 ms gives 100 and 22500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished/(duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            // Once paused or cancelled, the timer stops itself instead of updating
                            // the views.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A finish that arrives after pausing or leaving must not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                mTimer.start();
                // Speaks the sn_weiter string unless the "voz" preference is off; it defaults to
                // on.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick, so timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",  true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer cannot fire
                // onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",  true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ex = ejercicioName;
                    // Announces the pause followed by this exercise's own name.
                    String text =  pausa + ex;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                //No Animation
                overridePendingTransition(0,0);
                // Finishing removes this step from the back stack, so going back from the next
                // screen does not reopen it.
                finish();
            }
        });

        // Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the previous button, the announcement uses the next exercise's name.
                    String ex = ejercicioNext ;
                    String text = pausa + ex;
                    ttsManager.initQueue(text);
                }
                // Skipping forward opens the same Pause_8 screen that the countdown reaches when
                // it ends.
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                //No Animation
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Close alert
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step stays paused while the dialog is open; choosing continue only dismisses
                // it, so the user must press play to resume the countdown.
                new DialogCerrarRutina(MainActivity7.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        //share Button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the step the same way before the chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /*    CONFIGURACION DE LA CUENTA ATRAS     */

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can fire, since they
        // all call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // empezar countdown progressbar
        long interval = 100;
        // 45 × 1000 = 45000 ms for the whole step.
        long startTimeInMillis = duration * 1000;
        // First timer of the step; its callbacks match the resume timer's, so both honour the same
        // flags and both write timeRemaining.
        mTimer = new CountDownTimer(startTimeInMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished/(duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        //start Time
        mTimer.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF restarts whenever the screen becomes visible again, for example after returning
        // from the detail screen, while the countdown stays paused until play is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the step.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that reached its end while neither paused nor cancelled. It zeroes
     * the bar, whistles if "pito" is on and speaks the pause plus the next exercise if "voz" is
     * on, then replaces this screen with Pause_8 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",  true)){
            String pausa = getResources().getString(R.string.pausa);
            String ex = ejercicioNext;
            String text =  pausa + ex;
            ttsManager.initQueue(text);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        //No Animation
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Requests a banner for the bottom view; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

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
        // The banner is paused and resumed along with the activity.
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
        // Cancelling here stops a running timer from calling back into a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /*   ALERT DIALOG  */

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation as soon as it is constructed; callers do not keep
         * the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it like the
            // close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving closes every activity in this task, opens Clase6Nivel3Entreno2 and
                    // shows the interstitial; it also marks the step cancelled so no timer
                    // callback can still advance.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request tagged with the test device and starts loading the next interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adStartRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adStartRequest);

    }
}
