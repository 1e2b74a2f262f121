/*
 * Runs a 40-second rest countdown that previews an exercise's GIF, title and description, then
 * moves on to MainActivity4 when the time runs out. onCreate does the setup: it loads the GIF from
 * assets, starts a CountDownTimer that drives a seconds label and a reversed progress bar, and
 * wires buttons for pause, resume, info, share, close and skipping back or forward. All handlers
 * and both timers share the isPaused and isCanceled flags. Either flag makes the next tick cancel
 * the timer and makes onFinish do nothing. Resuming builds a fresh timer from timeRemaining, the
 * last value a tick recorded, while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also sets the divisor that scales milliseconds to progress-bar
     * units.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back; only the continuar handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer that still finishes
     * cannot also launch MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when stepping back to MainActivity3; the others feed the title, the
     * detail screen and the finish announcement.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The flag, not the dialog, halts the countdown: the next tick sees it and cancels
                // the timer.
                isPaused = true;

                DialogInfoClases6Nivel2Entreno15 dialogInfo = new DialogInfoClases6Nivel2Entreno15(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_4.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the asset is read whole into memory; if opening or
        // reading fails, no GIF is set and the screen continues without animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {


        }

        ImageView ejercicio4 = (ImageView) findViewById(R.id.ejer4);
        ejercicio4.setImageResource(R.drawable.ic_ejercicios);
        ejercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Pausing before opening the detail screen keeps the rest timer from running out
                // and navigating away while the user reads.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // hacerlo decreciente


        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 40 * 1000 = 40000 ms total, with ticks requested every 100 ms.
        long durationlong = duration * 1000;

        countDownTimer = new CountDownTimer(durationlong, 100) {

            public void onFinish(){
                // A pause or cancel that lands between the last tick and the finish suppresses the
                // whistle, speech and navigation.
                if (isPaused || isCanceled) return;


                // The "pito" and "voz" preferences default to true, so whistle and voice stay on
                // unless turned off.
                if(sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {

                    String sninicialPausa = ejercicioName;
                    ttsManager.initQueue(sninicialPausa);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so MainActivity4 becomes the base of the flow.
                finishAffinity();

            }

            public void onTick(long millisUntilFinished){

                // A pause takes effect here: the pause handlers only set flags, and the first tick
                // after that cancels the timer.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division gives whole seconds, e.g. 39950 ms shows 39.
                    textView.setText((""+ millisUntilFinished / 1000));


                    // millisUntilFinished / (40 * 10) = ms / 400, so 40000 gives 100, 20000 gives
                    // 50 and anything under 400 gives 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));

                    progressBar.setProgress(progress);
                    // Stored on every tick so a later resume continues from here.
                    timeRemaining = millisUntilFinished;

                }


            }

        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it, so the reference is never used afterwards; the
                // flag then stops the countdown behind it.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares the app's store listing address as plain text through the system chooser,
                // pausing first so the rest timer does not expire meanwhile.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));



            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the timer is running is ignored, so a second timer is never started
                // on top of the first.
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {

                    String sninicialPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sninicialPausa);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled, because a new tick could otherwise
                // overwrite it.
                long duracioncontinuar = timeRemaining;

                // The old timer is cancelled so that two timers cannot write into the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Like the first timer, this finish step plays the whistle. It also speaks the next
                // exercise name and moves on to MainActivity4.
                countDownTimer = new CountDownTimer(duracioncontinuar, 100) {

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sninicialPausa = ejercicioName;
                            ttsManager.initQueue(sninicialPausa);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Uses the full 40-second divisor rather than the remaining time, so
                            // the bar continues from where it stopped, e.g. a resume at 25300 ms
                            // shows 63.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        }


                    }

                }.start();


            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag and announces the pause; the running timer stops on its next
                // tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sninicialPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sninicialPausa);
                }

            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the old timer cancels on its next tick and can never reach
                // its navigation step after this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sninicialPausa = ejercicio0Name;
                    ttsManager.initQueue(sninicialPausa);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                Pause_4.this.finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause and goes straight to the exercise screen, announcing
                // its name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sninicialPausa = ejercicioName;
                    ttsManager.initQueue(sninicialPausa);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                Pause_4.this.finish();

            }
        });

        // The listener reloads the ad after every close, so a later show call has a fresh ad
        // requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready by the time the exit dialog calls show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs the GIF animation with visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {


        // Back opens the exit confirmation instead of leaving, and pauses the countdown behind it.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // setup for bottom banner
    private void setUpBottomBanner() {
        // Loads the bottom banner with the same test-device request; the listener callbacks are
        // left empty.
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
        // Banner pause and resume follow the activity lifecycle so the ad stops refreshing while
        // the screen is not in front.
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
        // Cancelling here keeps ticks and onFinish from touching views or starting activities
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }

    /**
     * Its constructor builds and shows an exit confirmation dialog. Closing it or choosing
     * continue only dismisses it, so the countdown stays paused until the continuar button
     * restarts it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and leaves
            // the pause in place.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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

                    // Exit clears the task, reopens Clase6Nivel2Entreno15 and shows the
                    // interstitial; isCanceled makes any later timer callback do nothing.
                    dialog.dismiss();
                    Pause_4.this.finishAffinity();
                    startActivity(new Intent( getApplicationContext(), Clase6Nivel2Entreno15.class ));

                    mInterstitialAd.show();

                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Only dismisses the dialog; isPaused stays true, so the user still has to tap
                    // continuar to resume.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }

    }



}
