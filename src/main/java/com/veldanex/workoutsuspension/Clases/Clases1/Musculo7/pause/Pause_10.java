/*
 * Runs a 40-second countdown for one exercise, showing its title and looping GIF, then opens
 * MainActivity10 when the time runs out. A CountDownTimer ticks every 100 ms and updates the
 * seconds label, the progress bar and timeRemaining. The isPaused and isCanceled flags are shared
 * by every button handler and both sets of timer callbacks, and setting either one makes the
 * current timer cancel itself. The continuar button resumes by building a fresh timer from
 * timeRemaining. The info, pause, close, share and back actions pause the countdown, while the
 * left and right arrows cancel it and jump to MainActivity9 or MainActivity10.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

   private GifImageView gifImageView;
    private TextView textView;
   /**
    * Countdown length in seconds. It also scales the progress value in onTick, so the bar always
    * spans the whole run whatever this is set to.
    */
   private int duration;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * ejercicio0Name is the title spoken when stepping back with the left arrow. ejercicioName is
     * the title spoken when moving on, and also shown as this screen's heading. The gif, video and
     * desc values are forwarded to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag makes the running timer cancel itself on its next tick, within about 100
     * ms.
     */
    private boolean isPaused = false ;
    private CountDownTimer mTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog so that onFinish skips its
     * sound and navigation. continuar clears it together with isPaused.
     */
    private boolean isCanceled = false ;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which continuar uses as the length
     * of the replacement timer. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;



    /**
     * Added to every AdRequest built in this class as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the device orientation to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // z28 and z34 are the same string ids that label rows 9 and 10 of
        // DialogInfoClasesM7NoEquip.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory. On IOException the view stays empty, but the screen
        // and the timer still start.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints every opaque pixel of the icon with colorRojo and keeps the icon's shape.
        ejer10.setColorFilter( ContextCompat.getColor( getApplicationContext(), R.color.colorRojo ), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // These locals are copies taken at this point, so the anonymous listener below captures
        // these values and the detail screen receives them even if the fields change later.
        String titulo1      = ejercicioName;
        String desc1      = ejercicioDesc;
        String gif1      = ejercicioGif;
        String video1      = ejercicioVideo;


        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. After the user returns, the
                // timer only restarts when continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });


        final ImageView info1 = findViewById(R.id.buttonInfoClases);

        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the countdown is paused before the popup opens. Closing the popup does not
                // resume it.
                isPaused = true;
                new DialogInfoClasesM7NoEquip(Pause_10.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed text "40", so startMillis below works out to 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite side as the
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts because onFinish and the buttons queue speech
        // through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        final long startMillis = duration * 1000;



        // The 100 ms interval is what lets a pause or cancel take effect within about a tenth of a
        // second.
        mTimer = new CountDownTimer(startMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer instead of updating.
                // timeRemaining then keeps the previous tick's value, which is where continuar
                // resumes from.
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so at 39950 ms the label shows 39, and it shows
                    // 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds per percent: 40 * 10 = 400. So
                    // 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }


            }

            public void onFinish() {
                // A timer that ends while paused or cancelled must not play sounds or navigate.
                if (isPaused || isCanceled) return;

                // The pito and voz preferences default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task that
                // share its affinity, so MainActivity10 starts without the earlier steps in its
                // back stack.
                finishAffinity();
            }
        };
        mTimer.start();

        final ImageView cerrar = findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens first and the countdown is paused immediately after. The
                // dialog's continue or close buttons only dismiss it, leaving the countdown
                // paused.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, because the chooser and the target app take the
                // user away from this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity( Intent.createChooser(sendIntent, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the countdown is paused, so repeated taps cannot start a
                // second timer alongside one that is still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels whatever timer is still referenced before the field is replaced, even
                // though a paused timer may already have cancelled itself on its own tick.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Resumes from timeRemaining.
                mTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by duration * 10 rather than by the resumed
                            // length, so the bar continues from where it stopped instead of
                            // refilling. Resuming at 20000 ms shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Same exit path as the first timer: optional whistle and speech, then
                        // MainActivity10 opens and finishAffinity clears the task.
                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mTimer.start();
            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the running timer stops itself and its
                // onFinish does nothing. finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Unlike onFinish, this path uses finish() and not finishAffinity(), so screens
                // below this one stay in the task.
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Loaded here so an ad can be ready when the exit button of the close dialog calls show().
        // onAdClosed requests a fresh ad after each one is displayed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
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
    protected void onStart(){
        super.onStart();
        // Restarts the GIF when the screen becomes visible again. The countdown stays paused until
        // continuar is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of leaving, the exit dialog opens and the
        // countdown pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner(){

        // Builds the request with the test device registered, then starts loading the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
    public void onResume(){
        super.onResume();
        // Keeps the banner in step with the activity lifecycle: resumed here, paused in onPause
        // and destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the countdown when the screen is destroyed, so its callbacks do not keep working
        // against this activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * A non-static inner class, so its buttons can reach this activity's startActivity, finish,
     * mInterstitialAd and isCanceled. Callers set isPaused themselves when they open it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase1ActivityMusculo1 and shows the interstitial. It then sets
                    // isCanceled so the timer skips its finish navigation, dismisses the dialog
                    // and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Requests a new interstitial ad.
     */
    private void requestNewInterstitial() {

        // Each load uses a new request that carries the same test device as the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
