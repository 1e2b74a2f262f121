/*
 * Runs one timed exercise screen of a suspension-workout routine. It shows a looping GIF read from
 * the app assets and counts down 20 seconds on a text label and a progress bar. When the countdown
 * ends, or the right arrow is pressed, it moves to the Pause_4 screen; the left arrow moves to
 * Pause_3. The isPaused and isCanceled flags are shared by every button handler and both timer
 * instances, and they decide whether a tick updates the screen or stops the timer. Voice prompts
 * and a whistle are controlled by the "voz" and "pito" entries in the default shared preferences.
 * A bottom banner and an interstitial ad are loaded as well.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate. Every voice prompt depends on that,
     * because each one calls initQueue on this object.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It converts milliseconds to progress-bar values and sets the
     * first timer's length (duration * 1000 ms).
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions. The next timer tick sees it and
     * cancels the timer, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left arrow, right arrow, exit from the close dialog), so
     * later ticks or a late onFinish do nothing instead of starting a second transition.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows. It is spoken together with the "pausa" string when the
     * countdown ends or the right arrow is pressed.
     */
    String ejercicioNext;
    /**
     * Last milliseconds-left value written by a running tick. The Continue button restarts the
     * countdown from here after a pause cancels the old timer.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);


        //Configuracion de boton de información

        ImageView infoImg = (ImageView) findViewById(R.id.buttonInfoClases);

        // Info icon: freezes the GIF and marks the countdown paused, then builds the info dialog
        // for this plan level and workout.
        infoImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                //Mostrar dialogo


                DialogInfoClases6Nivel3Entreno3 dialogInfo = new DialogInfoClases6Nivel3Entreno3(MainActivity3.this);
            }

        });


        //NOMBRE DE EJERCICIO Y GIF

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        //Action Buttons

        final String titulo = ejercicioName;
        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals; they are sent as extras to DetailActivityClases.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //PONER NOMBRE

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView textview = (TextView) findViewById(R.id.titulo);
        textview.setText(ejercicioName);


        // GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The asset GIF is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened, the IOException is swallowed and the view stays empty while the timer
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView intImg = (ImageView) findViewById(R.id.ejer3);
        intImg.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout infoBtn = (LinearLayout) findViewById(R.id.info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // Both "voz" (voice) and "pito" (whistle) are read with a default of true, so prompts are
        // on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of wait
        duration = Integer.parseInt("20");


        // Ad - First you need to create your banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Continuar button
        ImageView imageView1 = (ImageView) findViewById(R.id.continuar);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause, so pressing it while the timer runs cannot
                // start a second, overlapping countdown.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before it is replaced, so at most one instance
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start the timer again
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 turns remaining milliseconds into a 0–100
                            // scale for a 20 s duration. For example, 20000 / 200 = 100 at the
                            // start and 10000 / 200 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds the screen paused or cancelled stops this timer,
                            // leaving timeRemaining at the last value written while running.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a pause or exit that happens between the last tick and the end,
                        // so the screen does not advance on its own.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speak
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }


            }


        });



        //Pausa Button
        ImageView imageView2 = (ImageView) findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only freezes the GIF and sets the flag. The countdown itself stops at its
                // next tick, up to 100 ms later.
                gifImageView.stopAnimation();

                // Speak
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);


                }

                isPaused = true;

            }
        });

        //Left Button

        ImageView imageView3 = (ImageView) findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick instead of firing onCountdownFinish after navigation.
                isPaused = true;
                isCanceled = true;

                // Speak
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(speech + ejercicio);
                }

                // Going back opens Pause_3 with no transition animation. finish() removes this
                // screen so it does not stay on the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right button

        ImageView imageView4 = (ImageView) findViewById(R.id.right);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Speak
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(speech + ejercicio);
                }

                // Skipping forward goes to the same Pause_4 screen that a finished countdown
                // opens.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        //Cerrar Action

        ImageView cerrarImg = (ImageView) findViewById(R.id.buttonClose);
        cerrarImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the dialog at once, because its constructor
                // calls show(). The GIF and countdown are then paused behind it.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        //Share Button

        ImageView shareImg = (ImageView) findViewById(R.id.buttonShare);
        shareImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sends a plain-text link to the app's store page through the system share
                // chooser, after pausing the workout.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //Barra y tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Then you can create a countdown timer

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
                // onCountdownFinish is reached only when the countdown ran out without a pause or
                // exit.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // AD INTERSTITIAL CON FINALIZAR AD

        // Punto #1: Creando una instancia de Interstitial Ad

        //Elige el Ad Unit Id
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        // The listener below reloads after each close, so a new interstitial is requested every
        // time the previous one is dismissed, as well as once at start-up.
        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        //Escuchador de eventos del interstitial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar un nuevo interstitial
                requestNewInterstitial();
            }

        });

        //Cargar el Interstitial
        requestNewInterstitial();


    }

    //GIF

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the activity's visible lifetime: it starts in onStart and
        // stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back does not call super, so it never closes the screen directly. It opens the same exit
        // dialog as the close icon and pauses the workout.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();

        isPaused = true;


    }

    /**
     * Natural end of the exercise: sets the bar to empty, plays the whistle and speaks the next
     * exercise if those are enabled, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        // Speak
        if (sharedPref.getBoolean("voz", true)) {

            String speech = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(speech + ejercicio);

        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }


    private void setUpBottomBanner() {

        // Banner requests are built with the fixed test device id, and the listener only calls
        // through to the base callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity so it does no work while the screen
        // is in the background.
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
        // Cancelling here stops a still-running timer from touching views or starting Pause_4
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }

    // DIALOGO CERRAR RUTINA


    private class DialogCerrarRutina {

        /**
         * Builds and shows an untitled, transparent-background dialog in the given context. It has
         * three buttons: close, exit and continue.
         */
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so touching outside or pressing back dismisses it like the close and
            // continue buttons. None of these resume the countdown; that still needs the Continue
            // button on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();
                    // finishAffinity closes every activity in this task's affinity stack. The
                    // plan's overview screen is then started as the only destination, and the
                    // interstitial is shown over it.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));

                    mInterstitialAd.show();

                    // Marks the session cancelled so any tick still pending from the paused timer
                    // does nothing.
                    isCanceled = true;

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            });



            dialog.show();
        }

    }



    // Cargar un Ad interstitial

    private void requestNewInterstitial() {

        // Agregando un ID de dispositivo de prueba

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // Loads with the same test-device request used for the banner. It is called once from
        // onCreate and again each time the interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }




}
