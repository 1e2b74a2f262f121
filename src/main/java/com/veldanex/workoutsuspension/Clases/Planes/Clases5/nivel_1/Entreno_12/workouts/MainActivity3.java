/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise's name and an
 * animated GIF from the app assets, and counts down from 40 seconds on a text view and a progress
 * bar, with optional voice prompts and a whistle. Two flags, isPaused and isCanceled, are shared
 * by every button handler and both timer instances; each tick checks them and cancels its own
 * timer once either is set, and timeRemaining keeps the last ticked value so that Play can resume
 * from it. Finishing the countdown or pressing next opens Pause_4, pressing previous opens
 * Pause_3, and closing through the confirmation dialog returns to the routine overview and shows
 * an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity finishes itself whenever it moves to another exercise screen, so each visit starts
 * with a full 40 second countdown.
 */
public class MainActivity3 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created in onCreate and reloaded every time a shown ad is closed, so a fresh ad is ready for
     * the next exit through the dialog.
     */
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Whole seconds. Both the initial timer length and the progress scaling in onTick depend on
     * it.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close, back and both navigation buttons. Only the Play
     * button clears it, so after any of those the countdown stays stopped until Play is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. It makes every later tick cancel its timer and makes
     * onFinish skip the transition to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that ran while not paused. It is the starting
     * point for the timer that Play creates.
     */
    private long timeRemaining = 0;

    //VARIABLES
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //SONIDOS
    private SharedPreferences sharedPref;

    //GIF
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    //ADS
    private com.google.android.gms.ads.AdView mBottomBanner;

    /////////////// METHODS ///////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also pauses the countdown, so the user has to press Play
        // afterwards to resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(MainActivity3.this);
            }
        });

        ////CARGAR VARIABLES////
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ////CARGAR RUTINA////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //CARGAR GIF CASERO
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory. If reading fails, the exception is
        // swallowed and the view stays without animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ////LOAD OTROS DATOS////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8); // CAMBIAR SI ES NECESARIO

        ////////// ACTIVIDAD MAIN INFO CLASES //////////
        LinearLayout actividadclases = findViewById(R.id.info);
        // Opening the exercise detail screen pauses the countdown but keeps this activity alive,
        // so the timer can be resumed on return.
        actividadclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ////////// TIMER CODE //////////
        //SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds. This becomes 40000 ms for the first timer and 400 as the divisor used for
        // the progress percentage.
        duration = Integer.parseInt("40");

//        ADS  BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON PLAY
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts on a paused screen. Pressing it while the timer runs would
                // otherwise start a second countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the remaining time stored by the last running tick; a fresh timer is
                // created each press, and one still running is cancelled first.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining milliseconds to 0 to 100 by dividing by
                            // duration*10. With duration 40 the divisor is 400, so 40000 ms gives
                            // 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progressPercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled screen stops its timer at the next tick
                            // instead of letting it run out, which leaves timeRemaining frozen at
                            // the last value shown.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Prevents a timer that ran out while paused, or after navigation, from
                        // opening the next screen a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //SONIDOS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON PAUSA
        ImageView pause = findViewById(R.id.pausa);
        // Pause does not cancel the timer itself. It only sets the flag, and the running timer
        // cancels itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // Set after the voice prompt is queued. This order does not affect the timer,
                // because only onTick reads the flag.
                isPaused = true;
            }
        });


        //BOTON ANTERIOR
        ImageView volver2 = findViewById(R.id.left);
        // Previous exercise. Setting both flags makes the running timer cancel itself and makes
        // its onFinish do nothing, so no Pause_4 transition races this one.
        volver2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //SONIDOS
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String siguente = ejercicioName;
                    ttsManager.initQueue(texto + siguente);
                }

                // Pause_3 is the rest screen for the step before this exercise. The announcement
                // names the current exercise, which is the one that screen leads back to.
                Intent intent2 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON PROXIMO
        ImageView siguiente = findViewById(R.id.right);
        // Next exercise. It follows the same path as a natural finish, but without the whistle and
        // without resetting the progress bar.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //SONIDOS
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(texto + nextExercise);
                }

                // overridePendingTransition(0, 0) removes the switch animation, and finish()
                // removes this screen from the back stack.
                Intent intent2 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        // The dialog is built and shown by its constructor. The countdown is paused while it is
        // open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before leaving the screen through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it visually
        // drains toward the far end as the value drops.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the timer duration from seconds to milliseconds
        long durationInMillis = duration * 1000;

        // The first countdown, started as soon as the screen is created. It uses the same tick and
        // finish logic as the timers that Play creates.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // A natural finish with neither flag set plays the end prompts and opens the next rest
            // screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // ADS  INTERSTITIAL
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit must be set before loadAd is called in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Create Interstitial Ad Listener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Load the next ad once this one is closed
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial at creation, so it may be ready by the time the user exits
        // through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation on return. The countdown stays paused until Play is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible, so it does not keep animating in the
        // background.
        gifImageView.stopAnimation();
    }

    //BOTON ATRAS////////////////////
    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it asks for confirmation and pauses the
        // routine.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish of a timer that was neither paused nor cancelled. It resets the
     * bar, plays the "pito" whistle and the voice prompt according to preferences, and then opens
     * Pause_4.
     */
    private void onCountdownFinish() {
        // Set the progress bar to the minimum value
        progressBar.setProgress(0);

        //SONIDOS
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle uses the application context, so it does not depend on this activity,
            // which finishes a few lines below.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String siguente = ejercicioNext;
            ttsManager.initQueue(texto + siguente);
        }

        // The same destination as the next button, so finishing and skipping lead to the same rest
        // screen.
        Intent intent2 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    // ADS  BOTTOM BANNER
    private void setUpBottomBanner() {
        // The request is marked with the test device id before it is built, and the banner loads
        // immediately.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Listener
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
        // Null checks guard against lifecycle calls that arrive before the banner view has been
        // looked up in onCreate.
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
        // Stops the current timer, so its callbacks do not run against a destroyed activity. Only
        // the timer held in the field is cancelled here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ADS  INTERSTITIAL
    private void requestNewInterstitial() {
        // Uses the same test device id as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //CUADRO DE PREGUNTAS/////////////
    private class DialogCerrarRutina {

        /**
         * A Dialog inner class whose constructor does all the work. Its three buttons close the
         * dialog, end the routine or continue.
         */
        private DialogCerrarRutina(final Context _context) {

            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog or the back key dismisses it, like the close and continue
            // buttons, and the routine stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button finalizar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            finalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes every activity in this task below this one, then opens the routine
                    // overview as the only screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
                    // ADS
                    mInterstitialAd.show();
                    // Stops any remaining timer callback, so it cannot open a rest screen after
                    // the routine has been closed.
                    isCanceled = true;
                }
            });

            // Continue only dismisses the dialog. The countdown stays paused until the user
            // presses Play.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
