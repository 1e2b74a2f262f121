/*
 * Runs the same 40-second rest countdown, here between MainActivity4 and MainActivity5, showing
 * the exercise's name, GIF and a details panel. When time runs out it whistles and speaks the name
 * if enabled, opens MainActivity5 and closes the whole task. Pausing sets isPaused so the active
 * timer cancels itself on its next tick. continuar calls countDownTimer(long), which replaces
 * activeTimer with a new timer starting from timeRemaining. Besides the bottom banner, an
 * interstitial ad is loaded at start, reloaded each time it closes, and shown when the user
 * confirms exit in DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exposes nothing beyond its lifecycle methods; all behaviour is wired up inside onCreate.
 */
public class Pause_5 extends AppCompatActivity{


    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Loaded in onCreate and again after every close, so one can be ready when the exit dialog
     * shows it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Whole seconds of rest. It is also reused as the progress divisor base in both timers, so it
     * must not be 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info panel, info dialog, share, close, Back, left and right controls; only
     * continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Whichever timer is currently running. countDownTimer(long) and onDestroy cancel it through
     * this reference.
     */
    private CountDownTimer activeTimer;
    /**
     * Raised by left, right and the dialog's exit so no leftover timer advances the workout;
     * continuar lowers it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by an unpaused tick. It stays 0 until the first tick, in which
     * case continuar starts a zero-length timer that advances at once.
     */
    private long timeRemaining = 0;


    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Name of the previous exercise, spoken by the left button.
        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        ejercicioGif = "z09.gif";
        // Passed unchanged as the "video" extra.
        ejercicioVideo = "L-LGD9r77wg";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            AssetManager am = this.getAssets();
            // The stream is read fully into a byte array. On any IOException the GIF is left unset
            // and setup carries on.
            InputStream is = am.open(ejercicioGif);

            byte[] bytes= IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

       } catch (IOException ex) {
        }


        ImageView ejer4 = findViewById(R.id.ejer5);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        int colorId = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);

        // SRC_IN tints the icon solid colorRojo while keeping its outline.
        ejer4.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);
        // Final copies captured by the info panel's anonymous listener.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the details screen is open; only continuar resumes
                // it.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds.
        duration = Integer.parseInt("40");

        this.progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress drains from the other side.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The long literal keeps the multiplication in long: 40 * 1000 = 40,000 ms.
        long timeTemp = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(Pause_5.this);
            }
        });

        // First timer, ticking every 100 ms; countDownTimer(long) rebuilds the same callbacks for
        // later resumes.
        activeTimer = new CountDownTimer(timeTemp, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){

                    // Whole seconds, truncated: 12,300 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished /1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels itself on the first tick after a pause or exit, so timeRemaining
                    // keeps its last unpaused value.
                    cancel();
                }

            }

            public void onFinish() {
                // A pause or exit that arrives after the last tick still blocks the advance here.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes every activity in this task, not just this one. Only
                // MainActivity5 remains after the automatic advance, which differs from the left
                // and right buttons, where only this screen is finished.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer stops on its next tick while the dialog is up. The dialog's continue
                // button only closes the dialog, so the rest stays paused until continuar is
                // tapped.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Shares the store link as plain text through the system chooser while the rest is
                // paused.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler has no isPaused check, so a tap while the countdown runs restarts
                // it from the last tick's remaining time. countDownTimer(long) cancels the old
                // timer first, so only one runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                countDownTimer(millisInFuture);
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer notices this on its next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before leaving, so the running timer stops on its next tick
                // instead of reaching onFinish and opening MainActivity5 on top of MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button: stop the timer through the flags first, then go to
                // MainActivity5 by hand.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Reloads after each close, so a new ad is requested once the previous one has been shown
        // and dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, started when the screen is created so an ad can be ready before the user
        // exits.
        requestNewInterstitial();

    }

    /**
     * Replaces activeTimer with a new timer of millisInFuture ms that behaves like the one built
     * in onCreate. Progress is still scaled by the full duration, so resuming with 10,000 ms shows
     * 25.
     */
    private void countDownTimer(long millisInFuture){

       // Cancelling first leaves at most one timer able to reach onFinish and open MainActivity5.
       if (activeTimer != null) {
           activeTimer.cancel();
       }
       activeTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished /1000));
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Same late-pause guard as the first timer.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Task-wide finish, matching the first timer's automatic advance.
                finishAffinity();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on return to the screen without touching isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back is routed to the exit dialog, and the countdown is paused meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request with the test device and starts loading into the same
     * InterstitialAd.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown inside the constructor, so callers need not keep
         * the object.
         */
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or Back closes it like the close icon, leaving the
            // rest paused.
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
                    // Clase20Activity is started before the interstitial is shown and this screen
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));
                    mInterstitialAd.show();

                    // Keeps a still-running timer from opening MainActivity5 after the user chose
                    // to leave.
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
     * One banner request with the test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
    public void onResume() {
        super.onResume();

        // The banner follows this activity's lifecycle: resume here, pause in onPause, destroy in
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is active so no callback runs on a destroyed activity.
        if (activeTimer != null) {
            activeTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
