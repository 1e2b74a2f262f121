/*
 * Shows a 40-second get-ready pause before the exercise in MainActivity15, with its title, GIF,
 * info link, a text countdown and a progress bar. At zero it can whistle and speak the exercise
 * name, then opens MainActivity15 and calls finishAffinity. Pausing works through two shared
 * flags, isPaused and isCanceled, which every timer callback checks. A running timer cancels
 * itself on its next tick once either flag is set, and the continue button builds a fresh timer
 * from timeRemaining. The back and next buttons jump to MainActivity14 or MainActivity15, while
 * the close button and system back open a dialog that can exit to Clase5Nivel2Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when going back to MainActivity14; ejercicioName is the title
     * and is spoken on finish or skip.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TextView textView;
    /**
     * Pause length in seconds, fixed at 40; it also scales the progress bar value.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Set by the pause, info, share and close actions and by back or next; the timers check it on
     * every tick and on finish, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through back, next or the exit dialog, so a timer still running cannot open
     * MainActivity15 afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick, and the starting length of the timer the
     * continue button builds, so up to one 100 ms tick may be repeated. It stays 0 until the first
     * tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG
        ImageView buttonDialog1 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the dialog opens; nothing in this
                // listener resumes it, so the continue button is needed afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_15.this);
            }
        });

        //DATA LOAD
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF LOAD
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, leaving the view without frames; the rest of
        // the screen and the timer still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //PROGRESSION
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the drawn shape of the ejer15 marker, not its background.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //EXERCISE IMAGE
        ImageView imagePause = (ImageView) findViewById(R.id.image);
        imagePause.setImageResource(R.drawable.clases_05);

        //INFO LOAD
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the countdown, which stays paused on return until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }

        });

        //AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXT PAUSE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SETTINGS TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is a fixed string, not a stored setting; sharedPref is only read for the
        // "pito" and "voz" switches.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because the timer's onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s gives 40000 ms, counted down in 100 ms ticks.
        int ms = duration * 1000;
        int tick = 100;
        countDownTimer = new CountDownTimer(ms, tick) {
            @Override
            public void onTick(long msTillFinished) {
                // A paused or cancelled timer stops itself on its next tick rather than being
                // cancelled by the button, so timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 39950 ms shows 39.
                    textView.setText("" + msTillFinished / 1000);
                    // Dividing by duration*10 maps the remaining time onto 100..0: 40000/400 =
                    // 100, 20000/400 = 50.
                    progressBar.setProgress((int) (msTillFinished / (duration * 10)));
                    timeRemaining = msTillFinished;
                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Without this guard a timer that reaches its end after a pause or exit would
                // still whistle and open MainActivity15.
                if (isPaused || isCanceled) return;
                //TIME COUNTING FINISH
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                //GO TO ACTUAL EXERCISE
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so system back does not lead into them.
                finishAffinity();
            }
        }.start();

        //BUTTON CLOSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the GIF and countdown are paused behind it.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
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

        //BUTTON CONTINUE
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it during a running count starts no second
                // timer.
                if (!isPaused) return;
                //TTS READ CONTINUE
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String text = sn_weiter;
                    ttsManager.initQueue(text);
                }
                //ANIMATE GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //TIME COUNTING
                long ms = timeRemaining; //time remaining
                int tick = 100;
                if (countDownTimer != null) {
                    // Cancels the old timer here in case it has not yet reached the tick at which
                    // it would cancel itself.
                    countDownTimer.cancel();
                }
                // Uses the same callbacks as the first timer, so pause and continue can repeat any
                // number of times.
                countDownTimer = new CountDownTimer(ms, tick) {
                    @Override
                    public void onTick(long msTillFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + msTillFinished / 1000);
                            progressBar.setProgress((int) (msTillFinished / (duration * 10)));
                            timeRemaining = msTillFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TIME COUNTING FINISH
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //GO TO ACTUAL EXERCISE
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BUTTON PAUSE
        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the running timer cancels itself on its next tick and
                // leaves timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                //TTS READ PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String text = sn_pause;
                    ttsManager.initQueue(text);
                }
            }
        });

        //BUTTON GO TO BACK
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer neither updates the views nor navigates
                // once this screen is left.
                isPaused = true;
                isCanceled = true;

                //TTS READ PREV EXERCISE
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //GO TO PAST EXERCISE
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish here, unlike the timer's finishAffinity, so earlier activities in
                // the task stay.
                finish();
            }
        });

        //BUTTON GO TO NEXT
        ImageView buttonSkip = (ImageView) findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leads to the same MainActivity15 the timer would open, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                //TTS READ NEXT EXERCISE
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //GO TO EXERCISE
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    //ON START GIF ANIMATION
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; a paused countdown stays paused until the continue button is
        // pressed.
        gifImageView.startAnimation();
    }

    //ON STOP GIF ANIMATION
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOG STOP EXERCISE
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it the same way as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //GO TO MAIN ROUTINE
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //CALL ON BACK BUTTON
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not closed here, and the dialog
        // decides whether to leave.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AD BANNER - SET UP
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events have no effect on this screen.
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

        // The banner is set in onCreate, so the null check only matters if that lookup failed.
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
        // Cancels whichever timer is current, the first one or the last one built by continue, so
        // it stops ticking against this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
