/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF read from the
 * assets, and a 40-second countdown with a progress bar and seconds label, plus spoken cues and a
 * whistle switched by the "voz" and "pito" preferences. Control flows through two shared flags,
 * isPaused and isCanceled, which the buttons set and the timer reads on each tick. A pause lets
 * the timer cancel itself while keeping the remaining time, and resume builds a new timer from
 * that time. When the countdown ends or the right arrow is pressed the activity moves to Pause_6
 * and finishes; the left arrow goes to Pause_5. A bottom banner and an interstitial ad load
 * alongside, and the interstitial is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Sent with every banner and interstitial request as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close, back and the arrows; while true, the running timer cancels
     * itself on its next tick and its onFinish does nothing. The resume button acts only while
     * this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the activity is leaving; like isPaused it stops the timer, but the resume button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was drawn; resume starts the new timer from this
     * value. It is zero until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it also sets the divisor that scales the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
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




    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotating cannot recreate the activity, which would run onCreate
        // again and start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog is the whole action, and the reference is not kept. Setting
                // isPaused lets the timer cancel itself on its next tick, so the exercise waits
                // for resume.
                DialogInfoClases5Nivel1Entreno13 info = new DialogInfoClases5Nivel1Entreno13(MainActivity5.this);
            }
        });


        //Ejercicio del propio plan o primer ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Video id handed to the detail screen under the "video" key.
        ejercicioVideo = "8XToAM3I8YE";

        //Ejercicio Sigiente
        ejercicioNext = getResources().getString(R.string.z28);

        // Only the slots ejer11 to ejer15 are hidden here; the other slots keep the visibility the
        // layout gives them.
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

        // FOTO Plan
        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_05);

        //TITULO EJERCICIO
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory before the view gets it; if the asset cannot be
            // opened, the catch skips setBytes and the rest of setup carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Tipo Herramientas
        //Dumbbell Tools Cinta TRX

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                // The detail screen opens over this one; because isPaused is set, the timer stays
                // halted and the user must press resume on return.
                startActivity(intent);
            }
        });
////////Preferencias/////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ///////AJUSTES//////////////////
        String tiempo = "40";
        // Always 40 seconds; the value is parsed from a fixed string, not read from the
        // preferences.
        duration = Integer.parseInt(tiempo);

        /////////ANUNCIOS//////////////

        // bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only after a pause.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 23,400 ms left, the new timer runs 23,400 ms, and its first
                // tick shows 23 and progress 58 (23400 / 400).
                long ms = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself already; cancelling again
                    // ensures only one timer drives the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(ms, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are seen here, on the tick, and at the start of
                        // onFinish. The timer cancels itself up to 100 ms after the flag is set,
                        // and timeRemaining keeps the last value shown before the pause.
                        if (!isPaused && !isCanceled) {
                            // update time remaining and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: with duration 40 the divisor is
                            // 400, so 40,000 ms gives 100, 20,000 ms gives 50, and the last ticks
                            // give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but before any click can run.
                if(sharedPref.getBoolean("voz",true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                                               }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the timer stops itself at its next tick, within 100
                // ms, and keeps the time from the last tick drawn.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick or onFinish that arrives afterwards
                // can neither redraw nor start a second navigation.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // The spoken text is the pausa string followed by this exercise's own name.
                    String voz = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // finish removes this exercise from the back stack; onDestroy then cancels the
                // timer.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(voz);
                }
                // Same target as a finished countdown, so skipping ahead and running out of time
                // lead to the same screen.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////BOTON CERRAR RUTINA///////////////
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the info dialog, constructing it shows it; the exercise stays paused
                // after the dialog closes until resume is pressed.
                MainActivity5.DialogCerrarRutina cerrar = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /////////////////////////////////////////////////////

        /////////BOTON COMPARTIR///////////////
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the app that sends the plain-text store link; the
                // exercise stays paused meanwhile.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped by 180 degrees, so the filled part recedes from the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the first timer starts; the click handlers and onCountdownFinish rely on
        // it.
        ttsManager.init(this);
        // 40 seconds become 40,000 ms, with a tick every 100 ms.
        int countdownDuration = duration * 1000;

        // Create and start the CountdownTimer
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Show the time remaining and update the progress bar
                if (!isPaused && !isCanceled) {
                    // update time remaining and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that arrives after the last tick still blocks the move to the
                // next screen here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //////////////ANUNCIOS/////////////////////////

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Each closed interstitial triggers a new load, so one is ready for the next exit.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
        ////////////////////////////////////////////////////////////////////

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop only drive the GIF; the countdown keeps its own state through
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the exercise as the close
        // button does.
        MainActivity5.DialogCerrarRutina cerrar = new MainActivity5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the instance has no other use.
     * The cross and Continuar only dismiss it, while Salir ends the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or the back key also just dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir returns to the plan screen, shows the interstitial, and marks the
                    // timer canceled so no later callback can move on to Pause_6.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
                    mInterstitialAd.show();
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
     * Called only from a timer's onFinish when neither flag is set. The whistle and voice each
     * default to on when their preference is absent.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String voz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(voz);
        }
        // Running out of time always leads to Pause_6.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loaded once at creation; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // The banner follows the activity's lifecycle through resume, pause and destroy.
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
        // Cancelling here stops ticks from touching the views of a finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once in onCreate and again after each close, so show() in the exit dialog uses
        // the most recently requested ad.
        mInterstitialAd.loadAd(adRequest);
    }
}
