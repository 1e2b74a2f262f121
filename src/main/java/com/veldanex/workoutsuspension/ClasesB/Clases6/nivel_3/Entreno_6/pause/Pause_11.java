/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's title, an animated
 * GIF and a rotated progress bar. When it ends it can play a whistle and speak the exercise name,
 * then opens the next workout screen. A CountDownTimer ticks every 100 ms. The pause, info, share,
 * back and close controls set isPaused, and the next tick cancels that timer while timeRemaining
 * keeps the last ticked value. Play builds a fresh timer from timeRemaining, the arrows set
 * isCanceled so no pending callback navigates again, and onDestroy cancels whichever timer is
 * current.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state that the click listeners and timers below all read and
 * change.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Details of the exercise shown here, passed on to the detail screen; ejercicio0Name is the
     * title spoken when going back to the previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the timers use it both for the total time and as the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by each control that halts the countdown; the next onTick sees it and cancels the
     * running timer, and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (previous, next, or exit from the dialog) so a timer callback
     * still pending neither updates the views nor opens another screen; Play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which Play restarts from; it stays 0 until the first
     * tick runs, so a pause before then restarts a zero-length timer.
     */
    private long timeRemaining = 0;

    //AD
    private AdView mBottomBanner;
    /**
     * Registered on each ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown; only the Play
                // button clears isPaused again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno6 dialogInfo = new DialogInfoClases6Nivel3Entreno6(Pause_11.this);
            }
        });

        //previous exercise name
        ejercicio0Name = getResources().getString(R.string.trx_03);

        //language
        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        // Asset file name, loaded below into the GIF view and also forwarded to the detail screen.
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";
        TextView tvTitle = findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be read
            // the exception is dropped and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //INICIO INFORMACIION EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, GIF asset name and video id to the detail screen
                // under these four keys.
                Intent intent = new Intent( Pause_11.this, DetailActivityClases.class );
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //FIN INFORMACIION EJERCICIO

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTDOWN
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get a reference to the shared preferences:
        sharedPref = PreferenceManager.
                getDefaultSharedPreferences(this);

        // Pause duration in seconds:
        duration = Integer.parseInt("40");

        // Get a reference to the progress bar in the layout:
        progressBar = findViewById(R.id.progressBar);
        //Rotate progress bar
        progressBar.setRotation(180);

        // Get a reference to the text view in the layout:
        textView = findViewById(R.id.timer);

        //sounds
        ttsManager = new TTSManager();
        // Initialised here so it can speak the exercise name when the countdown ends.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms; the int product is widened to long after multiplying.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // First countdown, started as soon as the screen is built.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Maps remaining time to 0–100 by dividing by 40 × 10 = 400, e.g. 40000 ms
                    // gives 100, 20000 gives 50, 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Whole seconds left, truncated: 39999 ms shows 39.
                    final String timerText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timerText);
                    progressBar.setProgress(progress);

                    // Saved so Play can resume from this point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by cancelling the timer from inside its own tick, so it stops
                    // on the first tick after the flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                // Whistle and voice default to on when these preferences have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                progressBar.setProgress(0);

                // Moves on to the exercise screen; finishAffinity also finishes the activities
                // below this one in the task that share its affinity, and the zero transition
                // makes the switch instant.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //CLOSE DIALOG
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //END DIALOG CLOSE ACTIVITY

        //SHARE
        ImageView buttonShere = (ImageView) findViewById(R.id.buttonShare);
        buttonShere.setOnClickListener(new View.OnClickListener() {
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
        //END SHARE DIALOG

        //PLAY
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown never gets a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText;
                    speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes with the time saved at the last tick, e.g. paused at 23400 ms restarts a
                // 23400 ms timer whose first progress is 58.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Stops the previous timer before replacing the reference, so only one timer
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by the
                // full 40 s, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            final String timerText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timerText);
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        //END PLAY

        //PAUSE
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only freezes the animation and sets the flag; the running timer cancels itself
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText;
                    speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });
        //END PAUSE BUTTON



        //PREVIOUS EXERCISE BUTTON
        ImageView ImageLeft = (ImageView) findViewById(R.id.left);
        ImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer's remaining callbacks do nothing after
                // leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before switching back to it.
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the automatic advance, which uses
                // finishAffinity.
                final Pause_11 obj = Pause_11.this; obj.finish();
            }
        });
        //END PREVIOUS EXERCISE BUTTON

        //NEXT EXERCISE BUTTON
        ImageView ImageRight = (ImageView) findViewById(R.id.right);
        ImageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead speaks the same exercise name as the automatic advance.
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                final Pause_11 obj = Pause_11.this; obj.finish();
            }
        });
        //END NEXT EXERCISE BUTTON

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown flags are
        // untouched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while hidden; the countdown itself is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CLOSE DIALOG CLASS
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit-confirmation dialog as a side effect of construction; callers
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A ColorDrawable of 0 is fully transparent, so the dialog layout shows without the
            // default window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown resumes only through Play.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancels pending timer callbacks before finishing, then opens
                    // Clase6Nivel3Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent returnIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(returnIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the countdown stays paused until
                    // Play is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //END CLOSE DIALOG

    //AD
    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID marked as a test device, then loads it into the
        // bottom AdView.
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

    //BANNER
    @Override
    public void onResume()
    {
        super.onResume();

        if(mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner, as the ads library expects
            // for an AdView.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels whichever timer is current so no tick touches the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
