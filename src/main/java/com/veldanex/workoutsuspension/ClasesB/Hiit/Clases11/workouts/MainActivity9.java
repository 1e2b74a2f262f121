/*
 * Runs one timed exercise step of a fixed routine. It shows the exercise title and an animated GIF
 * from assets, counts down 40 seconds with a progress bar and a seconds readout, and then moves to
 * a pause screen. The button handlers never stop the running CountDownTimer directly. They set the
 * shared isPaused and isCanceled flags, which the timer checks on every tick and in onFinish.
 * Pausing keeps the last remaining time in timeRemaining, and resuming builds a fresh timer from
 * it. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito" preferences, and
 * banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.DialogInfoClases11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * MainActivity9 handles the workout session for Class 11.
 * It displays the exercise name, description, GIF, and manages the countdown timer.
 */

public class MainActivity9 extends AppCompatActivity {
    /**
     * Exercise data, set once in onCreate. The name, description, GIF asset and video id go to the
     * detail screen, and ejercicioNext is spoken when the screen moves on.
     */
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It builds the first timer's milliseconds and is also the
     * progress divisor, so the bar always covers the full length.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise. A running timer cancels itself on its
     * next tick while this is true, and only the continuar handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set whenever this screen is being left, so a timer that is still running cannot also reach
     * onCountdownFinish and open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. The resume timer starts from
     * this value, so up to one 100 ms interval can be counted again.
     */
    private long timeRemaining = 0;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Test Device

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the GIF and the countdown before showing the info dialog; the countdown only
        // restarts through continuar.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases11(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);
        // Hides the ejer11 to ejer15 icons; the remaining icons keep their layout state.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into a byte array before handing it to the view. If the asset
        // cannot be opened, the exception is swallowed and the rest of the setup still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex){

        }

        // Final copies let the anonymous click listener below capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9Icon = (ImageView) findViewById(R.id.ejer9);
        ejer9Icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen with the title, description, GIF and
        // video id as extras.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);
        // Parses a constant, so duration is always 40 here.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Ignored unless paused, so repeated taps cannot start a second timer on top of a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the stopped timer before replacing it, so only one timer object is ever
                // live.
                if (timer != null) {
                    timer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate, but starts
                // from timeRemaining instead of the full duration.
                timer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished){
                        if(isPaused || isCanceled) {
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // ms to 50, and anything under 400 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The resume cue is spoken only when the "voz" preference is on; it is on by
                // default when unset.
                if(sharedPref.getBoolean("voz", true) == true){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only sets the flag. The running timer notices it on its next tick, at most 100
                // ms later, and cancels itself, while timeRemaining keeps its value from the last
                // unpaused tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Skips back to Pause_9 and announces the current exercise. Both flags are set before
        // finish, so the timer neither keeps ticking nor fires onCountdownFinish.
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text + ejer);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to Pause_15, the same target as a natural finish, and announces the next
        // exercise instead of the current one.
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true){
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text + ejer);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; the dialog decides whether the screen is
        // actually left.
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share of a fixed store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated so the bar is drawn reversed while its progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Initialized before any click can happen, since the listeners above only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Here 40 s becomes 40000 ms. onFinish returns at once if a pause or cancel flag is set,
        // even if no tick saw it first.
        long durationMillis = duration * 1000;
        timer = new CountDownTimer(durationMillis, 100){
            public void onTick(long millisUntilFinished){
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish(){
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
        // After each interstitial closes, the listener loads a new one so a later show has an ad
        // ready. The call at the end of onCreate makes the first load.
        mInterstitialAd = new InterstitialAd(getApplicationContext()); // Interstitial Ad
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); // Interstitial Ad
        mInterstitialAd.isLoaded(); // Interstitial Ad
        mInterstitialAd.setAdListener(new AdListener(){ // Interstitial Ad
            public void onAdClosed(){ // Interstitial Ad
                requestNewInterstitial(); // Interstitial Ad
            } // Interstitial Ad
        });// Interstitial Ad
        requestNewInterstitial(); // Interstitial Ad
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; the countdown itself is controlled
        // separately by the flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new MainActivity9.DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance. Closing or continuing just dismisses it and leaves isPaused true, so the countdown
     * stays paused until continuar is tapped.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            // Returns to Clase11Activity, shows the interstitial, and sets isCanceled so any
            // pending timer callback is ignored before this screen finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from onFinish while neither flag is set. It resets the bar, plays the whistle
     * if "pito" is on, and announces the next exercise if "voz" is on. It then opens Pause_15
     * without animation and closes this screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true) == true){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true) == true){
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text + ejer);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * attached listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){
            }

            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused together with the activity, and the null checks cover
        // calls before onCreate has found the view.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the timer so no tick or finish callback reaches the views after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request like the banner's and loads it into the shared interstitial; it is called
     * once at startup and again after every close.
     */
    private void requestNewInterstitial(){ // Interstitial Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // Interstitial Ad
        mInterstitialAd.loadAd(adRequest); // Interstitial Ad
    } // Interstitial Ad
}
