/*
 * Shows one exercise's gif and title during a 60-second countdown, then whistles, speaks the name
 * and opens MainActivity7. The left arrow leads back to MainActivity6 and the right arrow goes
 * forward to MainActivity7. The info, share, close, pause and back controls only set isPaused; the
 * CountDownTimer sees this flag on its next tick and cancels itself. continuar rebuilds the timer
 * from timeRemaining. An interstitial ad is loaded in onCreate and reloaded after each close, and
 * the close dialog's exit button shows it on its way to Clase6Nivel2Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * ejercicioName is both the title and the name spoken when moving forward, and ejercicio0Name
     * is spoken when going back to MainActivity6.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Pause length in seconds; 60, which gives a 60000 ms first timer and a progress divisor of
     * 600.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Cleared only by continuar. Any control that sets it makes the running timer cancel itself on
     * its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. The timer stops on its next tick, and onFinish returns
     * early instead of opening MainActivity7.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds stored at the last unpaused tick; it stays 0 until such a tick runs. The
     * resumed timer starts from this value.
     */
    private long timeRemaining = 0;

    /**
     * Loaded in onCreate, reloaded after every close, and shown only from the close dialog's exit
     * button.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Marks the device it identifies as a test device in every ad request built here, for both the
     * banner and the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Detener Gif
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is open; continuar is the only way to
                // restart it.
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno5(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {

            // A missing or unreadable asset raises the IOException, which is ignored below, so the
            // view gets no gif data.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio = this.findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour while keeping its shape, which marks the ejer7
        // position in red.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener Gif
                gifImageView.stopAnimation();
                // The detail screen is opened with the countdown stopped. onStart restarts the gif
                // on return, but the timer waits for continuar.
                isPaused = true;


                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                //put the data into intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);


                startActivity(intent);
            }
        });

        // FOR AD MOB //
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) this.findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // pause length in seconds
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties toward the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

            // Speech is set up before the timer starts, because onFinish and the buttons may queue
            // phrases.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 60 * 1000 = 60000 ms with a 100 ms tick interval.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                public void onTick(long millisUntilFinished) {
                    // Pausing works only through these flags. When either one is set, the timer
                    // cancels itself and timeRemaining keeps the previous tick's value.
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates: 45900 ms shows 45.
                        textView.setText("" + millisUntilFinished / 1000);
                        // duration * 10 = 600, so 60000 gives 100, 30000 gives 50 and anything
                        // under 600 gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Save time remaining
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    // Covers a pause or exit that came after the final tick, so no sound, speech
                    // or screen change happens.
                    if (isPaused || isCanceled) return;


                    // Both "pito" and "voz" default to on when they have never been saved.
                    if (sharedPref.getBoolean("pito", true))
                        SoundPool.playWhistle(getApplicationContext());

                    if (sharedPref.getBoolean("voz", true)) {
                        String name = ejercicioName;
                        ttsManager.initQueue(name);
                    }

                    progressBar.setProgress(0);

                    Intent i = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(i);
                    overridePendingTransition( 0, 0);
                    // finishAffinity closes every activity in this task below this one, so back
                    // from MainActivity7 does not return to the pause screen.
                    finishAffinity();
                }
            }.start();


            ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The dialog appears immediately, and the flag set after it still stops the
                    // timer on the next tick.
                    new DialogCerrarRutina(Pause_7.this);
                    //Detener Gif
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //Detener Gif
                    gifImageView.stopAnimation();
                    // Sharing leaves the screen for the chooser with the countdown stopped.
                    isPaused = true;

                    final String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));

                }
            });

            ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Continuing only makes sense from a paused state; otherwise the running
                    // countdown would be restarted from the last stored tick.
                    if (!isPaused) return;

                    if (sharedPref.getBoolean("voz", true)) {
                        String continuar = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(continuar);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    // Cleared before the new timer exists, since its first tick would otherwise
                    // cancel it straight away.
                    isCanceled = false;

                    if (countDownTimer != null) {
                        // The old timer has usually cancelled itself already. Cancelling it here
                        // leaves only the new timer active.
                        countDownTimer.cancel();
                    }
                    // Example: paused with 27800 ms stored, the new timer runs 27800 ms and the
                    // text shows 27 again.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText("" + millisUntilFinished / 1000);
                                // The scale stays tied to the full duration, so 27800 / 600 = 46.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                                // Save time remaining
                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            // The same guard as the first timer, so a pause near the end still
                            // stops the move to MainActivity7.
                            if (isPaused || isCanceled) return;


                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String name = ejercicioName;
                                ttsManager.initQueue(name);
                            }

                            progressBar.setProgress(0);

                            Intent i = new Intent(Pause_7.this, MainActivity7.class);
                            startActivity(i);
                            overridePendingTransition( 0, 0);
                            finishAffinity();
                        }
                    }.start();

                }
            });

            ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // The timer notices the flag on its next tick, within about 100 ms.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pausa);
                    }
                }
            });

            ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String anterior = ejercicio0Name;
                        ttsManager.initQueue(anterior);
                    }

                    Intent i = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(i);
                    overridePendingTransition( 0, 0);
                    // Only this screen is finished here, unlike the timed end, which clears the
                    // whole task. isCanceled is set first so the running timer cancels on its next
                    // tick and its onFinish cannot also open MainActivity7.
                    finish();

                }
            });

        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the countdown before leaving. Otherwise its onFinish
                // would start MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        // Created from the application context and kept for this activity's lifetime.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close triggers a fresh load, so a later show call has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started at screen creation, before any exit dialog can be opened.
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        // Restarts the gif whenever the screen becomes visible again; the countdown is not resumed
        // here.
        super.onStart();
        //Iniciar Gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the gif while the screen is hidden; the countdown is governed only by the flags.
        super.onStop();
        //Detener Gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key opens the same exit dialog as the close button and pauses the countdown,
        // instead of leaving.
        new DialogCerrarRutina(this);
        //Detener Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Building, wiring and showing all happen in this constructor, so callers only create
            // the object.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape replace the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarTimer = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continuar.
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity runs before the new screen starts, so the routine's
                    // activities are gone and the class screen is left as the only one. isCanceled
                    // is set last and stops the timer on its next tick, since onFinish would
                    // otherwise start MainActivity7 over the class screen.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                    // Shows the interstitial after the class screen has been started.
                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown still needs the screen's continuar
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Loads the bottom banner with a request that marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner events do not change the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is paused and resumed together with this activity.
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
        // Cancelling here stops ticks and onFinish from running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    /**
     * Shared by onCreate and the close listener, so every load uses the same test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
