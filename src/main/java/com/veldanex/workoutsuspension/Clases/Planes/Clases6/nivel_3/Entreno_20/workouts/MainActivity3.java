/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, counts down 35 seconds on a text label and a progress bar, then hands off to
 * a pause screen. The isPaused and isCanceled flags are shared by the button handlers and the
 * countdown callbacks: a handler only sets a flag, the next tick notices it and cancels the timer,
 * and timeRemaining keeps the last seen time so Continue can start a fresh timer from there.
 * Spoken cues go through TTSManager and a whistle through SoundPool, each switched by a boolean in
 * default shared preferences. A bottom banner and an interstitial ad are loaded, and the
 * interstitial is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Text, asset and video values for the current exercise, set in onCreate; ejercicioNext is the
     * name spoken when the countdown ends or the user moves forward.
     */
    String ejercicioName;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so it must be
     * non-zero before any tick runs.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise; the countdown reads it on each tick and
     * cancels itself, and Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the exercise was left through the skip buttons or exit; it also stops onFinish
     * from moving on, and Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ESTABLECER ORIENTACION VERTICAL
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Abrir Diálogo INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the countdown stops on its next
                // tick, and the user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno20 ejercicioInfo2 = new DialogInfoClases6Nivel3Entreno20(MainActivity3.this);
            }
        });


        // Variables
        ejercicioName = this.getResources().getString(R.string.z74);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = this.getResources().getString(R.string.z55);


        //MINIATURAS
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // These five thumbnails are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //TITLE
        TextView textTitle = (TextView) findViewById(R.id.titulo);

        // Setting values
        textTitle.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Convertir el GIF
        byte[] bytes = new byte[0];
        // The GIF is read whole into memory before animating; if the asset cannot be opened the
        // view is left without an image and the screen still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {}

        // Final copies so the details click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //ICON
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        //FOR DETAILS
        LinearLayout explicacion = (LinearLayout) findViewById(R.id.info);
        //GET DETAILS
        explicacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        //PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The timer length is fixed at 35 seconds here; the preferences object is read later only
        // for the voice and whistle switches.
        String defValue = "35";
        int timerValue = Integer.parseInt(defValue);
        duration = timerValue;


        //"Anuncio Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //ButtonGo
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so taps while the timer
                // runs cannot restart it.
                if (!isPaused) return;
                //START GIF IF STOPPED
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer has usually cancelled itself on a tick already; cancelling again
                // makes sure only one timer drives the label and bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the saved time with 100 ms ticks; for example, pausing at 20400 ms
                // left restarts a 20400 ms countdown that shows 20 seconds.
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to a percentage of the full length: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause it holds the value
                            // from the last running tick, at most one tick interval old.
                            timeRemaining = millisUntilFinished;
                        }else {
                            // A flag set by a button is acted on here; the timer stops itself
                            // rather than the handler stopping it.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a finish that arrives after a pause or skip from opening a second
                        // pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                //"voice"
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }
            }
        });


        //ButtonPause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //STOP GIF IF ONGOING
                gifImageView.stopAnimation();

                //"voice"
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
                // Only the flag is set; the running timer sees it on its next tick and cancels,
                // leaving timeRemaining for Continue.
                isPaused = true;

            }
        });

        //BUTTONS LEFT/RIGHT
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ENDTIME
                isPaused = true;
                // Setting isCanceled as well keeps onFinish from launching Pause_4 while this
                // screen is being replaced.
                isCanceled = true;

                //"voice"
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenMsg = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity3.this.ejercicioName;
                    // Announces the current exercise name after the pause message, whereas the
                    // right button and the finish path announce ejercicioNext.
                    ttsManager.initQueue(spokenMsg + ejercicioName);
                }

                //Activity PauseResta
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch instant; finish removes this screen so back does
                // not return to a stopped timer.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ENDTIME
                isPaused = true;
                isCanceled = true;

                //"voice"
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenMsg = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity3.this.ejercicioNext;
                    ttsManager.initQueue(spokenMsg + ejercicioNext);
                }

                //Activity PauseSuma
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ButtonClose
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference to it is kept.
                DialogCerrarRutina DialogoCerrar = new DialogCerrarRutina(MainActivity3.this);

                //STOP GIF IF ONGOING
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

    //ButtonShare
    ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //STOP GIF IF ONGOING
            gifImageView.stopAnimation();
            // Sharing pauses the exercise; the user comes back and taps Continue to resume.
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }

    });

        //PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as progress falls from 100 toward 0.
        progressBar.setRotation(180);
        //TEXTVIEW
        textView = (TextView) findViewById(R.id.timer);

        //"voice"
        ttsManager = new TTSManager();
        // Initialised here, before any handler or timer callback can speak through it.
        ttsManager.init(this);


        //EXERCISE TIMER
        timer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else cancel();
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        // Loaded now so an ad is ready when the user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        if (!mInterstitialAd.isLoaded()) {}

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Loads a fresh ad after each close, since a shown interstitial cannot be shown
                // again.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    //Here's onStart
    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }

    // Here's onStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Allow PressBackButton
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, as the close button
        // does.
        DialogCerrarRutina DialogoCerrar = new DialogCerrarRutina(this);
        //STOP GIF IF ONGOING
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //When TIME OVER
    private void onCountdownFinish() {
        // Sets the bar to zero, since the final tick may not have brought it there.
        progressBar.setProgress(0);

        //"PITIDO"
        if (sharedPref.getBoolean("pito", true)) {
            // Each cue can be turned off on its own: pito for the whistle and voz for speech, both
            // on when unset.
            SoundPool.playWhistle(getApplicationContext());
        }


        //"voice"
        if (sharedPref.getBoolean("voz", true)) {
            String spokenMsg = MainActivity3.this.getResources().getString(R.string.pausa);
            String upcomingExercise = MainActivity3.this.ejercicioNext;
            ttsManager.initQueue(spokenMsg + upcomingExercise);
        }

        // Launch Pause_ activity
        Intent intent = new Intent(this, Pause_4.class);
        // Ends the exercise like the right button does: Pause_4 opens and this screen finishes.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //SETUP BOTTOM BANNER
    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads the bottom banner; the listener's
        // callbacks do nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //PODER DESTRUIR EL ANUNCIO*//
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, so the ad view pauses, resumes and is
        // destroyed with the screen.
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
        // Stops the countdown so no tick or finish runs after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //LOAD INTERSTITIAL
    private void requestNewInterstitial() {
        // Same request form as the banner, with DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed; its buttons close the
     * dialog, leave the routine, or return to the paused exercise.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog does not resume the timer; Continue on the main screen
                    // must be tapped.
                    dialog.dismiss();
                }
            });

            //BOTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Activity Main
                    Intent intentHome = new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class);
                    startActivity(intentHome);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //BOTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as close: it only dismisses, and the exercise stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
