/*
 * Runs a 40-second get-ready countdown before the next exercise, showing its looping GIF, its
 * title and a progress bar that shrinks over time. One CountDownTimer at a time drives the screen.
 * The isPaused and isCanceled flags are shared by every click handler and by the timer callbacks;
 * the timer checks them on each tick and cancels itself. timeRemaining keeps the last ticked value
 * so the continue button can build a fresh timer from that point. When a timer finishes unpaused,
 * it can whistle and speak the exercise name, then opens MainActivity6; arrow buttons jump to
 * MainActivity5 or MainActivity6, and the close dialog leaves for the session screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    //// ADMOB BANNER ////
    private AdView mBottomBanner;
    /**
     * Marked as a test device in both ad requests built below, so ads requested on that device are
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //// ADMOB BANNER ////

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Countdown length in seconds; it also sets the divisor that turns milliseconds left into
     * progress.
     */
    private int duration;

    /**
     * Set by every action that covers or halts the screen (info, detail, share, close, pause
     * button, back); the running timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by arrow or exit so a timer's onFinish does not also navigate; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    /**
     * Milliseconds left at the last tick that was not cancelled, used as the length of the timer
     * the continue button creates; zero until the first tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //forcing portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView cerrarInfoClases = findViewById(R.id.buttonInfoClases);
        cerrarInfoClases.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                // Stopping the GIF and setting isPaused together halt the countdown on its next
                // tick, and it stays halted until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialogInfoClases = new DialogInfoClases6Nivel3Entreno11(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array because the view takes bytes; if the asset
        // cannot be opened, the exception is swallowed and setup carries on without setting bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can read them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){

            public void onClick (View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before opening the detail screen keeps the countdown from finishing and
                // navigating while the user reads.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //// ADMOB BANNER ////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //// ADMOB BANNER ////

        TextView descanzo = findViewById(R.id.textPausa);
        descanzo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed countdown length in seconds; sharedPref is read only for the whistle and voice
        // switches.
        String timerMaxValue = "40";

        duration = Integer.parseInt(timerMaxValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialized once here; every spoken prompt in the handlers below goes through this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration * 1000 ms, 40 000 here, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long l) {
                // When the isPaused variable is set to true, the timer is canceled.
                if(isPaused || isCanceled){
                    // Cancelling leaves timeRemaining at the previous tick's value, so resuming
                    // repeats at most one tick interval.
                    cancel();
                } else {
                    // Integer division shows whole seconds; for example, 12 900 ms left shows 12.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 40 the divisor is 400, so 40 000 ms gives 100, 20 000 ms gives
                    // 50 and under 400 ms gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned timer from firing the whistle, the voice and the
                // navigation.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" switches count as on when the preference was never set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, leaving
                // the newly started exercise screen.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {

                // The dialog builds and shows itself in its constructor, and the countdown pauses
                // behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses too, since the chooser covers this screen.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                // Ignored while a timer runs, so repeated taps cannot start a second countdown
                // beside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks and finish are not suppressed.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced so only the new one keeps
                    // ticking.
                    countDownTimer.cancel();
                }
                // Resumes from the saved time; for example, pausing at 18 400 ms gives a new 18
                // 400 ms timer. Progress still divides by duration * 10, so the bar continues at
                // 46 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        // It will stop the execution.
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: no whistle, voice or navigation once
                        // paused or cancelled.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(pauseIntent);
                        overridePendingTransition(0, 0);
                        // Ends like the first timer: the exercise screen opens and this task's
                        // activities close.
                        finishAffinity();
                    }

                }.start();

            }
        });

        final ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                // Only pauses, without setting isCanceled, so the continue button can resume from
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                isPaused = true;
                // Both flags are set so a timer still running neither updates the views nor
                // navigates after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, the exercise of the MainActivity5 screen being
                    // opened.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent pauseIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, finish closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){

            public void onClick (View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the countdown and opens the same MainActivity6 the timer
                    // would, without the whistle.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent pauseIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next show from the exit
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, so an ad can be ready before the exit dialog's
        // show call.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again; the countdown's paused state
        // is not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; onStart restarts it.
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog instead of leaving, and pauses the countdown behind it.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Interstitial Ad
    private void requestNewInterstitial() {
        // Each request is built fresh with the test device marked.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //// ADMOB BANNER ////
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the current countdown when the activity is destroyed, before the banner is
            // released.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //// ADMOB BANNER ////

    private class DialogCerrarRutina  {

        /**
         * Builds and shows a cancelable dialog with no title and a transparent background. Only
         * the exit button leaves the session; the X and continue buttons just dismiss it, and the
         * countdown stays paused until the screen's continue button is tapped.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes this task's activities, opens the session screen, shows the
                    // interstitial, then sets isCanceled so the paused timer never navigates
                    // afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
