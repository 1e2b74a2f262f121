/*
 * Runs a 40-second "get ready" countdown before exercise 15 of this workout. It shows the
 * exercise's animated GIF, a countdown number and a progress bar, and an ad banner. When the
 * countdown ends, it plays a whistle and speaks the exercise name (each only if enabled in
 * preferences), then opens MainActivity15. The isPaused, isCanceled and timeRemaining fields are
 * shared by every button handler and both timer instances. Pausing sets a flag that the running
 * timer checks on its next tick, and the continue button builds a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every handler and callback runs on the one activity instance, so the flags below act as the only
 * channel between the click handlers and whichever CountDownTimer is currently running.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created in onCreate and used to queue spoken cues for continue, pause, navigation and the
     * end of the countdown.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Title, description, GIF asset name and video value for the upcoming exercise; they are
     * copied into locals for the info screen's intent extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity14.
     */
    String ejercicio0Name;

    // Cancel Countdown Timer if this value is true
    private boolean isPaused = false;
    /**
     * Replaced each time the continue button is pressed, so onDestroy cancels whichever instance
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit actions; unlike isPaused, only the button handlers on the
     * left, right and continue controls ever clear or set it again.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a tick while running, so continue restarts from the pause
     * point rather than from 40 seconds.
     */
    private long timeRemaining = 0;

    /**
     * Builds the screen, starts the first countdown immediately, and wires every control. The
     * timer, TTS and preferences must be set before any handler can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown by raising isPaused; nothing here clears it again,
        // so only the continue control restarts the timer afterwards.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView catName = ((TextView) findViewById(R.id.titulo));
        catName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory for GifImageView; if opening fails, the
            // view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Highlights the fifteenth step marker in red so the user sees where this pause sits in
        // the sequence.
        final ImageView imagen15 = (ImageView) findViewById(R.id.ejer15);
        imagen15.setImageResource(R.drawable.ic_ejercicios);
        imagen15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = ((ImageView)findViewById(R.id.image));
        image.setImageResource(R.drawable.clases_b_05);
        String name = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the upcoming exercise's text, GIF and video extras,
                // after pausing so the countdown does not finish while that screen is in front.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = ((TextView)findViewById(R.id.textPausa));
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the progress formulas below divide by duration * 10, so
        // they depend on this value too.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks from the opposite end as
        // progress drops.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;
        // Ticks every 100 ms over 40000 ms; each tick refreshes the number and bar only while
        // neither flag is set.
        countDownTimer = new CountDownTimer (duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 39950 ms shows 39, and the last second
                    // before finishing shows 0.
                    String timerText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timerText);
                    // Maps the remaining time to 0..100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progressBarAngle = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progressBarAngle);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the next tick sees a flag and
                    // calls cancel on itself, leaving timeRemaining at its last running value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or navigation, so the next
                // exercise is not opened twice or over another screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from MainActivity15 does not return to this
                // pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text link through the system chooser, after pausing so the
                // countdown waits while the chooser is shown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = ((ImageView)findViewById(R.id.continuar));
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                // Clears both flags before creating the new timer, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the saved remaining time, e.g. paused at 25300 ms, the new timer
                // runs 25300 ms and the bar resumes at 63.
                final long duration1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Pressing continue again while this timer is running replaces it, since the
                // previous timer is cancelled just above.
                countDownTimer = new CountDownTimer (duration1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String timerText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timerText);
                            // Still divides by the full duration, not by duration1, so the bar
                            // continues from its paused level instead of jumping back to full.
                            int progressBarAngle = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressBarAngle);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown path as the first timer: skip if paused or
                        // cancelled, otherwise cue and open MainActivity15.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer stops on its next tick, within about 100
                // ms.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any still-running timer cancel itself and ignore
                // onFinish before this activity goes away.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                // Goes back to exercise 14 and finishes only this activity, unlike the countdown
                // end, which uses finishAffinity.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the remaining pause and opens exercise 15 now, cancelling the countdown so
                // it cannot open it a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again; the countdown itself is not
     * resumed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Replaces the default back behaviour with the exit confirmation; super is not called, so back
     * alone never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Stops the GIF while hidden; onStart restarts it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is all
     * a caller does. Closing or choosing continue in it only dismisses it, leaving isPaused set
     * until the screen's own continue control is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it too, with the same effect as
            // the close icon.
            dialog.setCancelable (true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById (R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById (R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById (R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine cancelled before finishing so a pending timer callback
                    // does nothing, then returns to the workout's overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));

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

    /**
     * Loads the bottom banner with the DEVICE_ID test-device request; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        //Creating advert request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //loading the ad in the view
        mBottomBanner.loadAd(adRequest);
        //setting the ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //Resuming, pausing and destroying AdViews
    @Override
    public void onResume(){
        // Resumes the banner along with the activity; the null checks guard a banner that was
        // never found in the layout.
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses the banner when the activity leaves the foreground; the countdown keeps running
     * unless a flag is set.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Cancels the current countdown so its callbacks cannot start another activity after this one
     * is destroyed, then releases the banner.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
