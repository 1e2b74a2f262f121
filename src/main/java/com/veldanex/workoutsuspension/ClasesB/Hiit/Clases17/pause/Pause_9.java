/*
 * Runs a 40-second rest countdown before the exercise named by trx_14, showing that exercise's
 * GIF, title and detail link, then opens MainActivity9. Only one CountDownTimer is held at a time.
 * Each tick writes whole seconds and a bar value to the views and saves timeRemaining. The pause,
 * info, share and close controls set isPaused, which makes the timer cancel itself on its next
 * tick, and the continue button builds a new timer from timeRemaining. isCanceled is set by the
 * arrows and the exit dialog so that a timer still counting neither updates nor navigates. A
 * bottom banner loads with the screen, and an interstitial is loaded up front, reloaded after each
 * close and shown when the user leaves the routine from the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Read only by the timer callbacks: when true, the next tick cancels the timer and onFinish
     * returns before the whistle, speech or navigation. Only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and by the exit dialog's Salir button, all of which leave
     * the screen; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the most recent tick, used as the start of a resumed timer. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when the left arrow returns to MainActivity8. ejercicioName is
     * spoken when moving on to MainActivity9, by the right arrow or at the end of the countdown.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the info dialog, so the countdown stops on its next tick.
                // Nothing here resumes it; the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases17 (Pause_9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_21);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        // Only ejer9 is drawn and tinted in this layout. ejer11 to ejer15 are hidden, and ejer8
        // and ejer10 are left untouched.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        AssetManager assetManager;

        InputStream gifStream;

        // If the GIF asset cannot be opened or read, the IOException is dropped and the GIF view
        // stays empty. The rest of the screen, including the countdown, still starts.
        try {

            assetManager = getAssets();
            gifStream = assetManager.open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        final ImageView ejer9Icon = (ImageView) findViewById(R.id.ejer9);
        ejer9Icon.setImageResource(R.drawable.ic_ejercicios);
        ejer9Icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // Final copies so the anonymous listener can capture them. The detail screen receives them
        // under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold the "pito" switch that gates the whistle and the "voz" switch
        // that gates spoken cues. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. The progress formula divides by duration * 10, so this must stay
        // above 0.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s becomes 40,000 ms, counted down in 100 ms ticks.
        long time = duration*1000;
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 39,950 ms shows 39 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining milliseconds to 0–100. With 40 s the divisor is 400, so
                    // 40,000 ms gives 100, 20,000 gives 50 and 399 gives 0.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause or cancel that lands after the last tick still blocks the whistle,
                // speech and screen change here.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so Back from MainActivity9
                // does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the reference is not
                // used again. Because the flag is set here, dismissing the dialog leaves the
                // countdown stopped until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then hands the fixed share text to the system chooser as plain
                // text.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);

        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the saved remaining time, while the progress divisor
                // still uses the full duration. The bar therefore picks up where it stopped:
                // 12,345 ms left gives 12,345 / 400 = 30.
                long ti = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer before the field is pointed at the new one, after
                    // which the old one could no longer be reached.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(ti, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Setting both flags stops this screen's timer before MainActivity8 takes over, so
                // it cannot also open MainActivity9. finish() closes only this activity, unlike
                // the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        // Skipping ahead goes to the same screen the countdown would reach, and stops the timer
        // first so it does not start MainActivity9 a second time.
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // inicializar intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh load, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load. show() is called only from the exit dialog's Salir button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Pairs with onStop, so the GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Both ad requests in this class mark DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so a countdown still in progress does not write to views or start
        // MainActivity9 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation, built and shown in its constructor. Cerrar and Continuar only dismiss,
     * leaving the caller's pause in place. Salir clears the task, opens Clase17Activity, shows the
     * interstitial and sets isCanceled so no timer callback navigates afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.show();}
}}
