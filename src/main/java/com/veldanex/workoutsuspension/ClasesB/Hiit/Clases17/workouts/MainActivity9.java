/*
 * Runs one timed exercise screen of a workout, showing the exercise title, its animated GIF from
 * the app assets, and a 35-second countdown with a progress bar and seconds text, then moves on to
 * a pause screen. The countdown is a CountDownTimer whose callbacks read the shared isPaused and
 * isCanceled flags. Pausing lets the next tick cancel the timer while timeRemaining is kept, and
 * Continue builds a new timer from that value. Left, right and a natural finish each speak a cue
 * through TTSManager when the "voz" preference is on, start a pause activity and finish this one.
 * A close dialog, opened by the close button or back, can leave to the class screen and show an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built here, for both the bottom banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate and used both for the first timer's length
     * and as the divisor that turns milliseconds left into a 0 to 100 progress value.
     */
    private int duration;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that stops the countdown: info, detail, pause, close, share, left,
     * right and back. The running timer reads it on each tick and cancels itself, and only
     * Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is leaving, so a tick or finish arriving afterwards neither updates
     * views nor starts a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Exercise data for this screen, filled in onCreate; ejercicioNext is the name announced when
     * moving on to Pause_15.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    // Definir variable, para el banner inferior
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and the countdown, and nothing in this handler
        // resumes them, so the countdown restarts only through Continue.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;// Stop countdown

                new DialogInfoClases17(MainActivity9.this);
            }
        });

        // Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        // File name inside the app assets, read into memory below and also passed to the detail
        // screen.
        ejercicioGif = "trx_14.gif";// GIF del ejercicio
        ejercicioVideo = "fb1c0VB7pAc";
        ejercicioNext = getResources().getString(R.string.trx_22);// Esto es para el ejercicio de pantalla de pausa

        // Only ejer11 to ejer15 are hidden here; the other exercise slots keep whatever visibility
        // the layout gives them.
        ejer11= (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);//OCULTAR
        ejer12= (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);//OCULTAR
        ejer13= (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);//OCULTAR
        ejer14= (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);//OCULTAR
        ejer15= (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);//OCULTAR

        // IMAGEN DE FONDO
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);
        // IMAGEN DE FONDO

        // Ejecutar el nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array first, because setBytes takes raw bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }
        // Final local copies let the anonymous click listener below pass the values as they are at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // IMAGEN 1
        image = (ImageView) findViewById(R.id.ejer9);
        image.setImageResource(R.drawable.ic_tool_8);
        // IMAGEN 1

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;// Stop countdown

                // The detail screen gets title, description, GIF file and video id as string
                // extras under these keys. On return the countdown stays paused, since onStart
                // restarts only the GIF.
                Intent detailIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses fixed text, so duration is always 35 seconds.
        duration = Integer.parseInt("35");

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is looked up, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any of the stopping controls enables this handler; a tap while the countdown
                // runs returns here with no voice cue and no GIF restart.
                if (!isPaused) return;

                // Clearing isCanceled lets a timer started here run even after a left, right or
                // close action set it; the old timer is cancelled below.
                gifImageView.startAnimation();
                isPaused = false;// Start countdown
                isCanceled = false;

                // The old timer is cancelled before the field is pointed at the new one, so no
                // reference to it is lost while it may still tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {// Ejecuta el temporizador
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100,
                            // 17500 gives 50, and anything under 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer at the tick that sees
                            // it, leaving timeRemaining at the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish arriving after a pause or a leave must not open the pause
                        // screen, so it is dropped here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when never saved, so cues are spoken
                // unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }

        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GIF stops at once; the countdown stops at its next tick, when it sees
                // isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;// Pause countdown
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags before finishing keeps the timer from updating views or
                // calling onCountdownFinish once this screen goes.
                isPaused = true;// Stop countdown
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The spoken cue is the pause text joined directly to the current exercise's
                    // name, with no separator added here.
                    ttsManager.initQueue(pausa + nombre);
                }

                // Left goes to Pause_9, while right and a finished countdown both go to Pause_15.
                Intent pauseIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(pauseIntent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so going back from the pause
                // screen does not land here.
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;// Stop countdown
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike left, this cue names ejercicioNext, the same as a finished countdown
                    // does.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent pauseIntent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses; staying or dismissing it leaves isPaused set, so
                // Continue is needed to resume the countdown.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;// Stop countdown
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;// Stop countdown

                // Shares a plain-text message through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Countdown

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, and so before any click can reach the handlers
        // that call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer runs for the full 35000 ms with 100 ms ticks, and its callbacks match
        // the ones Continue builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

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
        }.start();

        // Anuncios intersticiales
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Loading a new ad once one is closed gives the next exit from the close dialog a fresh ad
        // to show.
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
        // Restarts only the GIF after returning from another screen; the countdown resumes only
        // through Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses, like the close button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;// Stop countdown
    }

    /**
     * Shared end of both timers. It empties the bar, plays the whistle if "pito" is on (default
     * true), speaks the next exercise if "voz" is on, and then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        Intent pauseIntent = new Intent(this, Pause_15.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner inferior
    private void setUpBottomBanner() {

        // The banner request is built and loaded as soon as the view is found; the listener's
        // callbacks are empty.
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

        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here stops a timer that could otherwise keep calling back into the views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a title-less close dialog during construction; the instance itself is not
     * kept, and only its listeners refer to the dialog.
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

            // Closing and staying only dismiss the dialog; the countdown stays paused until the
            // screen's Continue control is used.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen is started first and the interstitial is shown afterwards,
                    // and then this screen finishes.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase17Activity.class);
                    startActivity(mainIntent);

                    // Mostrar Ads de intervalo
                    mInterstitialAd.show();

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;// Stop countdown
                    dialog.dismiss();
                    finish();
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

    // Anuncios intersticiales
    private void requestNewInterstitial() {
        // Each request uses the same test device id as the banner and loads into the single
        // interstitial that the exit button shows.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
