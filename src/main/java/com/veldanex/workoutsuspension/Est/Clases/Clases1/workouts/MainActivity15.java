/*
 * Runs a timed exercise of class 1, a 25-second countdown with an asset GIF, spoken cues and a
 * whistle, using the same pause and resume scheme as MainActivity1. The buttons set the shared
 * flags isPaused and isCanceled, and the running CountDownTimer checks them on each 100 ms tick;
 * timeRemaining lets continue start a fresh timer from the last shown value. When the countdown
 * ends the screen stays put: it shows and speaks the end text and zeroes timeRemaining, so
 * continue is then ignored. The left button opens Pause_15, the right button is hidden, and
 * leaving through the close dialog shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    //nombre y descripcion ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //botones de cada ejercicio
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    //tiempo
    private int duration;

    /**
     * Started and stopped by onStart, onStop and the buttons.
     */
    private GifImageView gifImageView;

    //barra progreso
    private ProgressBar progressBar;

    //TTS
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True whenever counting should stop: set by info, pause, left, close, share and back, and
     * cleared only by continue. The timer reads it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left button and by the exit button of the close dialog; continue clears it. It
     * also blocks onFinish after the user leaves.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    //tiempo pendiente
    private long timeRemaining = 0;

//ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shown when the user exits through the close dialog; its listener reloads a new ad after
     * every close so one can be ready again.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //PORTRAIT
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //colocar texto titulo y descripcion segun ejercicio
        ejercicioName =(getResources().getString(R.string.est_26));
        ejercicioDesc =(getResources().getString(R.string.Desc_est_26));
        ejercicioGif =("est_26.gif");
        ejercicioVideo =("imkco9_ui6o");

        //botones de cada ejercicio
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // The icon slots ejer8 to ejer15 are hidden in this shared layout.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //imagen titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ImageView = findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.est_clases_01);

        //imagen ejercicio gif
        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; an IOException is ignored, and the countdown
        // still runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the info listener can capture them.
        final String title =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        //info
        LinearLayout mainButton = (LinearLayout) findViewById(R.id.info);
        // Info pauses the workout, and the timer cancels on its next tick. It also reloads the
        // default preferences into sharedPref. On return the user must press continue.
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent myIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity15.this.startActivity(myIntent);
            }
        });

        //iconos
        ImageView icono1 = findViewById(R.id.ejer7);
        // The equipment icon goes in the ejer7 slot, which is not among the hidden ones.
        icono1.setImageResource(R.drawable.ic_tool_8);

        //Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

        //establecer tiempo
        duration = (Integer.parseInt("25"));

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // reanudar
        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while counting, and also when timeRemaining is 0. That happens after
                // onCountdownFinish, or if the screen was paused before any tick recorded a value.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //tiempo pendiente
                long timeRemaining1 = timeRemaining;

                // The old timer is cancelled before it is replaced; it has usually cancelled
                // itself already on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //timer
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            // Whole seconds left, truncated: 9800 ms shows 9.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration: the divisor is 25 * 10 = 250, so
                            // 25000 ms gives 100, 20000 gives 80 and values under 250 give 0.
                            int progressIncrease = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressIncrease);
                            //tiempo pendiente
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Covers a pause or exit that lands after the last tick but before the
                        // finish, so the end text and cues do not play.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                //voz cuenta atras
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                // Speaks the continue cue when "voz" is on, which it is by default.
                if (vozEnabled) {
                    String countdownMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(countdownMessage);
                }

            }
        });

        // pausar
        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the pause cue, then sets the flag; the timer cancels on its next tick and
                // timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                //voz cuenta atras
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String countdownMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(countdownMessage);
                }
                isPaused = true;
            }
        });

        // anterior
        ImageView button3 = (ImageView) findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel and its onFinish return, so the end
                // cues cannot play after leaving.
                isPaused = true;
                isCanceled = true;

                //voz anterior
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String countdownMessage = getResources().getString(R.string.pausa);
                    String title =ejercicioName;
                    // Speaks the pausa string followed directly by this exercise's own name.
                    ttsManager.initQueue(countdownMessage + title);
                }

                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Turns off the transition animation; finish() drops this screen from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //siguiente
        ImageView button4 = (ImageView) findViewById(R.id.right);
        // This screen has no next-exercise button.
        button4.setVisibility(View.GONE);

        //cerrar
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it, and the workout pauses behind it.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing pauses the workout; it stays paused after the chooser closes until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.app";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar shrinks from the opposite side as the percentage falls.
        progressBar.setRotation(180f);

        //temporizador
        textView = findViewById(R.id.timer);

        // TTSManager is initialised with this activity before any cue can be queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 * 1000 = 25000 ms, computed as an int and widened to long.
        long timerDuration = duration * 1000;

        //timer
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Buttons only set flags; this tick sees them within about 100 ms and cancels this
                // timer.
                if (isPaused || isCanceled) { cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressIncrease = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressIncrease);
                    //tiempo pendiente
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards the finish against a pause or exit that came after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };

        countDownTimer.start();

        ////////////////INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, whatever isPaused holds;
        // onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //////////////////////BOTON BACK PHONE
    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving at once.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor: it builds a title-less, transparent dialog from
     * cuadro_dialogo_cerrar_rutina, wires its three buttons and shows it. setCancelable(true) lets
     * back or an outside tap dismiss it too.
     */
    private class DialogCerrarRutina {
        // Dialog

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //MOSTRAR BOTONES SI/NO
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //buttonCerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the workout stays paused until continue.
                    dialog.dismiss();
                }
            });

            //buttonSi
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the class screen, dismisses the dialog and finishes this one;
                    // isCanceled stops the timer on its next tick.
                    Intent intent = new Intent(getApplicationContext(), Clase1Activity.class);
                    startActivity(intent);

                    //mostrar interstitial
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //buttonNo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the workout stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //cuenta atras
    private void onCountdownFinish() {
        //sonido fin cuenta atras
        progressBar.setProgress(0);
        // Zeroing this makes continue ignore later presses, so a finished countdown cannot be
        // restarted here.
        timeRemaining = 0;
        // Shows the end string and stops the GIF instead of opening another screen.
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle and the spoken end cue each follow their preference, and both default to on.
        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
        if (pitoEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz fin cuenta atras
        boolean vozEnabled = sharedPref.getBoolean("voz", true);
        if (vozEnabled) {
            String countdownMessage = getResources().getString(R.string.end);
            ttsManager.initQueue(countdownMessage);
        }
     }

    /////////////////////////////INTERSTITIAL
    private void requestNewInterstitial(){
        // Marks DEVICE_ID as a test device. It runs once at startup and again after each
        // interstitial close.
        AdRequest PruebaRequest = new  AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(PruebaRequest);
    }

    //////////////////////ADS bottom
    private void setUpBottomBanner() {
        // Builds a banner request with DEVICE_ID as a test device and loads it; the listener's
        // handlers do nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // ID de pruebas
                .build();
    mBottomBanner.loadAd(request);
    mBottomBanner.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() { }

        @Override
        public void onAdLoaded() { }
    });
}

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, and onPause below forwards its pause.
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
        // Cancelling here stops later ticks or onFinish from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
