/*
 * Runs one timed exercise screen of a suspension-training routine: it shows the exercise title and
 * an animated GIF read from assets, counts down 20 seconds on a text view and a progress bar, and
 * can speak cues through a text-to-speech helper. Every control that interrupts the exercise sets
 * the shared isPaused flag. A running timer cancels itself on its next tick when it sees that
 * flag, and the start button builds a new timer from the saved timeRemaining. When the countdown
 * ends, or the next or back arrow is pressed, the screen opens a pause screen and finishes itself.
 * A private dialog class handles leaving the whole routine, and a bottom banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //Contador/Timer
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds, set to 20 in onCreate; it gives both the starting time in
     * milliseconds and the divisor that scales milliseconds to progress.
     */
    private int duration;
    /**
     * Set by every pause-like action. Ticks check it and cancel the timer, and onFinish checks it
     * so that a paused run never moves on to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (back, next, or exiting the routine), so that late
     * timer callbacks do nothing; the start button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick. The start button resumes from it, so
     * after a pause it can lag the real pause moment by up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    //Texttospeech
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //Variables Datos Ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    //Banner View
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Button Info Rutina
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the routine info dialog freezes the animation and flags a pause, so the
                // countdown stops at its next tick until start is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(MainActivity5.this);
            }
        });

        //Variables Datos Ejercicio
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory for GifImageView; if the asset cannot be
        // opened, the exception is swallowed and the view stays without animation.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException error) {
        }

        // These copies are captured by the info listener below and passed as the titulo, desc, gif
        // and video extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top without finishing this one, and the pause set
                // just above keeps the countdown stopped while it is shown.
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        //Texttospeech
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Banner Adview
        duration = Integer.parseInt("20");
        // The banner must be found before setUpBottomBanner loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //ImageButton Start
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so tapping start while the timer runs never creates a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume timer
                long millisUntilFinished = timeRemaining;
                // Any old timer is cancelled before the reference is replaced, so at most one
                // timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes with the remaining time and the same tick logic as the first timer. For
                // example, a pause at 12400 ms left restarts a 12400 ms countdown that shows 12
                // and progress 62.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left onto 0 to 100. With duration 20 the divisor
                            // is 200, so 20000 ms gives 100 and 5000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // When paused or canceled, the timer stops itself here rather than in
                            // the click handlers, so timeRemaining keeps the last running value.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue is on when the voz preference was never saved. ttsManager is
                // assigned later in onCreate, which finishes before any click can reach this
                // handler.
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
                // Only the flag is set; the timer notices it on its next tick and cancels itself.
                isPaused = true;
            }
        });

        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick or onFinish that arrives before
                // destruction neither updates views nor also launches Pause_6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String word = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name; the next button uses the next exercise's name instead.
                    String word1 = ejercicioName;
                    ttsManager.initQueue(word+word1);
                }
                // Opens Pause_5 with no transition animation and finishes this screen, so it is
                // removed from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String word = getResources().getString(R.string.pausa);
                    String word1 = ejercicioNext;
                    ttsManager.initQueue(word+word1);
                }
                // Moves forward to Pause_6, the same screen the countdown opens when it finishes.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause set here stays in force after the dialog is dismissed, until start is
                // pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text share of a fixed link and lets the user pick the target app
                // through a chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Intent startIntent = Intent.createChooser(sharingIntent, "Share with");
                MainActivity5.this.startActivity(startIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite side as the tick code lowers
        // its value.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Texttospeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown Timer
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Advances only when the run was neither paused nor left, so a finish that arrives
                // after a pause or navigation does nothing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever isPaused holds,
        // while the countdown stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it opens the
        // close dialog and pauses, like the close button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It resets the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with Pause_6, the same target as the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference pito defaults to on; the sound plays through the application
        // context.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String word = getResources().getString(R.string.pausa);
            String word1 = ejercicioNext;
            ttsManager.initQueue(word+word1);
        }
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }


    //Banner Adview
    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device; the listener attached afterwards has
        // empty callbacks and changes nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        super.onResume();
        // The null checks guard the lifecycle calls; the banner is assigned in onCreate before
        // these run.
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
        // Cancels the current timer so that no tick touches the views of a destroyed activity; any
        // timer replaced earlier was already cancelled by the start button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Dialog Cerrar Rutina
    private class DialogCerrarRutina{
        /**
         * Creating an instance builds and shows the dialog at once, and callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context cont){
            //Ventana Emergente Dialog Cerrar Rutina
            final Dialog dialog = new Dialog(cont);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A zero color makes the window background fully transparent, so only the layout's own
            // shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // The X and the continue button only dismiss the dialog; the screen stays paused until
            // start is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the run canceled, finishes this activity and those below it with
                    // the same affinity through finishAffinity, then opens the
                    // Clase4Nivel1Entreno4 screen from the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
