/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's title and looping
 * animation, then plays a whistle and speaks its name and opens MainActivity9. The timer callbacks
 * and every button share the isPaused and isCanceled flags. A button sets a flag, and the running
 * timer cancels itself on its next tick. The continuar button is the only place that clears the
 * flags. It restarts a fresh timer from timeRemaining, the value the last tick recorded. Side
 * arrows jump to the previous or next screen, and the close dialog returns to the class list.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen in a chain of rest activities: it is launched from an earlier screen and hands off to
 * MainActivity8 or MainActivity9.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Plays the animated asset named by ejercicioGif; it is started in onStart and stopped in
     * onStop and by every pausing action.
     */
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * When true, the next timer tick cancels the countdown and onFinish does nothing. Only
     * continuar sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by navigation and exit actions so that a still-running timer neither updates the UI nor
     * navigates after this screen has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar builds its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is used both for the initial timer and as the divisor of the
     * progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the upcoming exercise, shown as title and spoken at the end; ejercicio0Name
     * is spoken when going back to the previous screen.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        // Asset file name, used both to load the animation below and as an extra for the detail
        // screen.
        ejercicioGif = "z40.gif";
        ejercicioVideo ="Mg-fZKe2OuA";

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        try {
            // The whole asset is read into memory. If it cannot be opened, the exception is
            // swallowed and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color resource.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);


        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the rest timer; the user must tap continuar
                // after returning to resume it.
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //*************** AdMob Banners Bottom **************//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //*****************************************************//

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds of rest.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar half a turn, so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms for the first countdown.
        long millisInFuture = duration * 1000;

        //**********************//
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM1NoEquip(Pause_9.this);
            }
        });
        //**********************//

        // start timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update timer textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps time left onto 0–100: 40,000 / (40 × 10) = 100, 20,000 / 400 = 50, and
                    // 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update countdown until finished variable
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stops this timer. timeRemaining keeps the value from the previous tick, so
                    // continuar resumes close to where the pause happened.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against navigating after the user paused, exited or moved to another
                // screen.
                if (isPaused || isCanceled) return;

                // The "pito" preference defaults to true when never set, so the whistle plays
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());   // pito
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(titulo);   // voz
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity9 does not return to the rest screen.
                finishAffinity();
            }
        }.start();


        // Cerrar rutina
        final ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the timer is running; without this, a second timer would
                // start alongside the first.
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 25,300 ms left builds a new 25,300 ms timer, and its
                // first tick shows "25" with progress 63.
                long t =  timeRemaining;

                // Stops the old timer so only one timer drives the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // initialize countdowntimer with the time remaining from last time
                countDownTimer = new CountDownTimer(t, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // run if activity is still running and not paused
                        if (!isPaused && !isCanceled) {
                            // update timer textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the original duration, not t, so the bar continues from where
                            // it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // update countdown until finished variable
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, because pausing again during the resumed
                        // countdown must also block navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);   // voz
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No timer call is made here; setting isPaused lets the running timer cancel
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Izquierda
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the running timer from updating views or firing its own
                // navigation after this screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String moveBack = ejercicio0Name;
                    ttsManager.initQueue(moveBack);
                }
                // Goes back to the previous exercise's screen.
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Derecha
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the upcoming exercise at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this finishes only this activity.
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when the screen becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    //*** On Back pressed, we show dialog to close workout *******//
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; no reference is kept, and the callbacks work
     * on the enclosing activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by Back or by tapping outside. isPaused stays true, so
            // the countdown waits for continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before finishing, so any remaining timer
                    // callbacks do nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exits the rest flow back to the class screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer remains paused until continuar is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Requests a banner for the bottom view registered with the test device. The listener's
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a lifecycle call that arrives before onCreate has assigned the
        // banner.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish callback runs on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Releases the banner's resources together with the activity.
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }




}
