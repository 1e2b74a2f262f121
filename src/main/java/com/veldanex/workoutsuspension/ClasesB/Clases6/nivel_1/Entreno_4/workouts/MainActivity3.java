/*
 * Runs one timed exercise screen of a suspension-training workout. It shows the exercise title and
 * a GIF loaded from assets, counts down 20 seconds with a text readout and a progress bar, and can
 * speak cues and play a whistle. Pause and resume share the isPaused, isCanceled and timeRemaining
 * fields: pausing lets the next tick cancel the timer, and resuming builds a new timer from the
 * last remaining time. The countdown's end or the right arrow moves on to Pause_4 and the left
 * arrow to Pause_3, each finishing this screen. Close and back open a confirmation dialog whose
 * exit button returns to Clase6Nivel1Entreno4 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Passed to addTestDevice on every ad request built here, both banner and interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created at the end of onCreate and reloaded each time it is closed, so the exit button in
     * the close dialog has a loaded ad to show where possible.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value in each onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both arrows; onTick checks it and cancels the
     * running timer, and the resume button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left (arrows, exit button) so a pending tick cancels the timer and
     * onFinish does not navigate a second time; resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each active tick with the milliseconds left, so resume can continue from where
     * the pause stopped the timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Preguntamos por la orientacion de la pantalla, para que sea siempre en vertical

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoImage = (ImageView) findViewById(R.id.buttonInfoClases);

        // The dialog only pauses the screen; after it is closed the user resumes with the continue
        // button.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(MainActivity3.this);

            }
        });

        // The next exercise's name is used in the spoken cue when moving forward to Pause_4.
        ejercicioNext = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioVideo = "71elshiqis0";

        ejercicioGif = "trx_03.gif";
        ImageView image = (ImageView) findViewById(R.id.image);
         image.setImageResource(R.drawable.clases_b_06);




        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        // get the GifImageView from the layout
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        // get the gif image from assets
        try {
            // load the gif into a byte array
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            // use this method to set the gif to the view
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies of the strings captured by the info-panel listener and put into the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);




        final LinearLayout Test = (LinearLayout) findViewById(R.id.info);
        Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under these four extra keys.
                final Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Read by the listeners for the "voz" (voice) and "pito" (whistle) flags, both defaulting
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds; the timers below run for duration * 1000 ms.
        duration = Integer.parseInt("20");


        //Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //Boton de continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming while the timer is still running would start a second timer, so the
                // button does nothing unless paused.
                if (!isPaused) return;


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and builds a new one from the saved
                // remaining time.
                long time = timeRemaining;

                // Cancel any earlier timer object before replacing the field, so only the new one
                // keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {

                            // Integer division shows whole seconds, e.g. 19 999 ms displays "19".
                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress is millis / (duration * 10); with duration 20 that is
                            // millis / 200, so 20 000 ms gives 100 and 10 000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // The pause is applied here, on the next tick, rather than in the
                            // pause button; timeRemaining keeps the value from the last active
                            // tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or left screen must not jump to the next pause screen when its
                        // timer runs out.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                //La voz si se activa desde los ajustes
                if (sharedPref.getBoolean("voz", true)){

                    String resumen = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created later in onCreate, but listeners run only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(resumen);

                }
            }
        });

        //Boton de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Only the animation stops and a flag is set here; the timer itself is cancelled
                 // by its next onTick.
                 gifImageView.stopAnimation();

                //La voz si se activa desde los ajustes
                if (sharedPref.getBoolean("voz", true)){
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }

                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer on its next tick and blocks onFinish from
                // also opening Pause_4.
                isCanceled = true;

                //La voz si se activa desde los ajustes
                if (sharedPref.getBoolean("voz", true)){
                    String resumen = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;



                    // The left arrow announces the current exercise's name, while the right arrow
                    // and the normal finish announce the next one.
                    ttsManager.initQueue(resumen+ ejercicio);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                // Passing 0, 0 swaps to the pause screen without a transition animation; finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        }));

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //La voz si se activa desde los ajustes
                if (sharedPref.getBoolean("voz", true)){
                    String resumen = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(resumen+ ejercicio);
                }

                // Skipping forward leads to the same Pause_4 screen that the countdown's end
                // opens.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        }));


        //Cerar el ejercicio
        ImageView Close = (ImageView) findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown by its constructor; the returned object is not
                // kept.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Initialize TTS Manager
        ttsManager = new TTSManager();
        // The TTS manager is given this activity as its context before any button can queue
        // speech.
        ttsManager.init(MainActivity3.this);

        // 20 seconds times 1000 gives 20 000 ms, counted down with a 100 ms tick interval.
        long time = duration * 1000;

        // The first timer starts as soon as the screen is created; its callbacks follow the same
        // pause and cancel rules as the one built by resume.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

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


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Runs after onCreate and each time the screen becomes visible again, restarting the GIF.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the workout and asks for confirmation through the
     * same dialog as the close button.
     */
    public void onBackPressed(){

        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation; the close icon and continue button only dismiss it,
     * leaving the screen paused until the resume button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show around the dialog
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();


                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                    // The workout list opens first, then the interstitial is shown above it.
                    mInterstitialAd.show();
                    // The timer is stopped on its next tick, so no later onFinish opens Pause_4
                    // after this screen has finished.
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
     * Called only from an active timer's onFinish: it empties the bar, plays the whistle and
     * speaks the next exercise when enabled, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            String resumen = getResources().getString(R.string.pausa);

                    String ejercicio = ejercicioNext;


                    ttsManager.initQueue(resumen+ ejercicio);
        }

        Intent intent = new Intent(this, Pause_4.class);

        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the bottom banner once from onCreate; its listener callbacks take no action.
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

        // The null check covers a banner view missing from the layout; resume and pause follow the
        // activity's visibility.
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
        // Cancelling here keeps timer callbacks from updating views or starting Pause_4 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a request with the same test device id as the banner and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
