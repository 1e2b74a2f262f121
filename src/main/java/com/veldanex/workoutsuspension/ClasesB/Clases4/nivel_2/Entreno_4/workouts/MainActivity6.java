/*
 * Runs one timed 20-second suspension exercise step, showing an animated GIF loaded from assets, a
 * countdown number and a progress bar, with optional whistle and spoken cues. A CountDownTimer
 * ticks every 100 ms, storing the remaining milliseconds in timeRemaining until the shared
 * isPaused or isCanceled flag makes its next tick cancel it. The continue button rebuilds the
 * timer from that stored value. A natural finish, or the right arrow, opens Pause_7. The left
 * arrow opens Pause_6. The close dialog can leave for Clase4Nivel2Entreno4. Banner-ad pause,
 * resume and destroy calls follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise step; timer and pause state live in fields shared by the click
 * handlers and both timer instances.
 */
public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is set once in onCreate and used both for the starting
     * milliseconds and as the progress divisor.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Set by every pause-like action, such as pause, info, share, close or navigation. A running
     * timer checks it on each tick and cancels itself. The continue handler only acts while this
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as abandoned, through left, right or leaving in the close dialog, so a
     * pending tick or onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each active tick. The continue handler restarts from this
     * value, so progress is kept across a pause.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_19);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // If the asset cannot be read, the IOException is ignored and the view stays without an
        // animation. The screen still works otherwise.
        gifImageView = ((GifImageView) findViewById(R.id.gifImageView));
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals captured by the info click listener so the detail screen receives the
        // values held at this point.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView mImageView = findViewById(R.id.ejer6);
        mImageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length of 20 seconds. The initial timer below starts at 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only works after a pause. Pressing it while the timer runs would
                // otherwise start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // Clears the cancel flag too, so the new timer's ticks are not ignored.
                isCanceled = false;

                // Local copy shadows the field. The new timer starts from the last value recorded
                // by a tick, for example 12300 ms if paused at 12.3 s.
                long timeRemaining = MainActivity6.this.timeRemaining;

                // Stops any previous timer first so that only one timer writes to the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate, but starting from
                // the saved remainder instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of time left: millis / (duration * 10), for example 20000
                            // / 200 = 100 at the start and 10000 / 200 = 50 halfway. The bar is
                            // rotated 180 degrees further down, so it visually drains from the
                            // other side.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer can still reach onFinish after a pause or navigation, so this
                        // guard keeps it from opening the next screen a second time.
                        if (isPaused || isCanceled) return;

                        progressBar.setProgress(0);

                        // Whistle and voice preferences both default to on when the key has never
                        // been stored.
                        if (sharedPref.getBoolean("pito" , true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {

                            final String textoPausa = getResources().getString(R.string.pausa);
                            // Announces the pause text followed by the name of the next exercise
                            // before moving to Pause_7.
                            ttsManager.initQueue(textoPausa + ejercicioNext);

                        }

                        Intent newActivity = new Intent(MainActivity6.this,
                                Pause_7.class);
                        startActivity(newActivity);
                        // Disables the transition animation so the switch to the pause screen is
                        // immediate. finish() then removes this step from the back stack.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }.start();

                // Spoken resume cue. It is queued after the timer has already started.
                if (sharedPref.getBoolean("voz", true)) {

                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag. The running timer cancels itself on
                // its next tick, leaving timeRemaining at the last ticked value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    final String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick and blocks its
                // onFinish before leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String textoPausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, not the next one, and opens
                    // Pause_6 instead of Pause_7.
                    ttsManager.initQueue(textoPausa + ejercicioName);

                }

                Intent i = new Intent(MainActivity6.this,
                        Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead follows the same path as a natural finish (voice cue, then
                // Pause_7), but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String textoPausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausa + ejercicioNext);

                }

                Intent i = new Intent(MainActivity6.this,
                        Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the close dialog pauses the step. Neither the X nor the continue button
                // in the dialog clears isPaused, so the timer stays stopped until the continue
                // control on this screen is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the step so the countdown does not run out while the chooser is
                // open.
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the shrinking progress value is
        // drawn.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached. The listeners only use it
        // when clicked, which happens after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Local value of 20000 ms. The timeRemaining field stays 0 until the first active tick
        // writes to it.
        long timeRemaining = duration * 1000;

        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 19999 ms shows as 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity6.this.timeRemaining = millisUntilFinished;
                } else {
                    // The paused or canceled state is detected here, on the next 100 ms tick,
                    // rather than at the moment of the click.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                progressBar.setProgress(0);

                if (sharedPref.getBoolean("pito" , true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    final String textoPausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausa + ejercicioNext);

                }

                Intent newActivity = new Intent(MainActivity6.this,
                        Pause_7.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again. The timer and isPaused
        // are left as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted to show the close dialog and pause, instead of leaving the screen
        // directly.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural-finish sequence without the pause or cancel guard: resets the bar, plays the whistle
     * and voice cues as the preferences allow, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito" , true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            final String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);

        }

        Intent newActivity = new Intent(MainActivity6.this,
                Pause_7.class);
        startActivity(newActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCountinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step canceled so the paused timer cannot finish it.
                    // finishAffinity() then closes this task's activities before the routine
                    // screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });
            buttonCountinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads the bottom
        // banner. The listener callbacks are empty.
        final AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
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
    public void onResume(){

        super.onResume();

        // The null checks guard the ad calls in onResume, onPause and onDestroy.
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
        // Cancels the timer so no tick or finish callback touches views or starts activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
