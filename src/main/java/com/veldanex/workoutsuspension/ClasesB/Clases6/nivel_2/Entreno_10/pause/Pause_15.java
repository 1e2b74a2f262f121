/*
 * Runs a ten-second get-ready countdown before the next exercise of a guided workout, showing that
 * exercise's name and GIF, a rotated progress bar and the whole seconds left. A CountDownTimer
 * drives the display, while the isPaused and isCanceled flags are shared by every button and timer
 * callback; once either flag is set, the timer cancels itself on its next tick and timeRemaining
 * is left as the resume point. The continue button builds a fresh timer from timeRemaining. When a
 * timer finishes unpaused it optionally whistles and speaks the exercise name, then opens
 * MainActivity15 and closes the task's activities. The arrow buttons jump to MainActivity7 or
 * MainActivity15 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice each time a banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Bottom ad banner. The lifecycle overrides at the end forward pause, resume and destroy to
     * it.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. The timers use it both for the total time and to scale the
     * progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, back, pause and arrow actions. The running timer
     * cancels itself on its next tick once this is set, and onFinish does nothing while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user left this screen through an arrow or the exit dialog, so a late timer
     * finish does not announce or navigate.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the workout summary pauses both the GIF and the countdown. Dismissing
                // that dialog does not resume them; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno10(Pause_15.this);
            }
        });

        // These values describe the exercise that follows this pause. The title, the GIF and the
        // finish announcement all use ejercicioName, while ejercicio0Name is only for going back.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";


        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fondo =  findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_06);


        // Captured by the info listener and sent to the detail screen as extras under the keys
        // titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        // Banners

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads an ad into it.
        setUpBottomBanner();


        TextView textPause =  findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, giving 10 seconds, so msecInFuture below is 10000.
        duration = Integer.parseInt("10");

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls as time runs out, shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is initialised here, before any button or timer can queue text on it.
        ttsManager.init(this);

        final long msecInFuture = duration*1000;

        /* -------------------------------------------------------------------------------------- */

        countDownTimer = new CountDownTimer(msecInFuture, 100) {
            // While running, each tick shows whole seconds by integer division and sets progress
            // to millisUntilFinished / (duration*10). With duration 10, 7300 ms shows "7" and
            // progress 73, so the value goes from 100 at the start down to 0.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                } else {
                    // A paused or canceled state stops the timer from inside its own tick, and
                    // timeRemaining keeps the last running value.
                    this.cancel();
                }
            }
            public void onFinish() {
                // A finish that arrives while paused or after leaving must not announce or open
                // the next screen.
                if (isPaused || isCanceled) return;
                // Whistle and voice each default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so back from the new exercise screen does not return to this
                // pause.
                finishAffinity();
            }
        }.start();

        /* -------------------------------------------------------------------------------------- */

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, so the countdown cannot run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is ignored while the countdown is running, so a resume happens only
                // after a pause.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Calculate the remaining time in milliseconds
                final long remainingTime = timeRemaining;

                // The old timer is canceled before being replaced, so only one timer updates the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, a pause at 6400 ms restarts a 6.4 s
                // countdown, and because progress still divides by duration*10, the bar continues
                // from 64 instead of refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same finish steps as the first timer, so a change to one onFinish needs the
                    // same change here.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Pause is spoken only when voice is on. The timer itself stops on its next
                    // tick regardless.
                    String ttsText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText2);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so neither timer can finish afterwards and
                // open MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText2 = ejercicio0Name;
                    ttsManager.initQueue(ttsText2);
                }
                // Goes back to the previous exercise screen. Plain finish() closes only this
                // activity and leaves those below it in the task.
                Intent intent = new Intent(Pause_15.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText2 = ejercicioName;
                    ttsManager.initQueue(ttsText2);
                }
                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // its name first when voice is on.
                Intent intent = new Intent(Pause_15.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    /*-------------------------------------------------------------------------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit-confirmation modal. As an inner class it writes the activity's isCanceled flag and
     * calls finish and startActivity on the activity.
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

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the main screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any pending timer finish from navigating after the user
                    // chose to leave, and Clase6Nivel2Entreno10 is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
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

    /* ********************************************************************************************* */


    private void setUpBottomBanner() {

        // A new request is built on each call. The listener callbacks below are empty, so load
        // results have no effect on this screen.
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

    /* ********************************************************************************************* */

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the lifecycle callbacks in case the banner was never assigned in
        // onCreate.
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
        // Canceling here keeps a still-running timer from updating views or starting activities
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /* ********************************************************************************************* */

}
