/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise GIF from the app
 * assets, speaks cues through TTSManager, and counts down 40 seconds on a text timer and a
 * progress bar before opening the next pause screen. Every timer instance reads the shared
 * isPaused and isCanceled flags on each tick and cancels itself when either is set. The click
 * handlers stop the countdown only by setting those flags. timeRemaining keeps the last unpaused
 * tick, so the resume button can start a new timer where the old one stopped.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ConstantConditions")
public class MainActivity14 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise data set once in onCreate: the display name, the description, the asset GIF file
     * name, a video id passed on to the detail screen, and the name of the following exercise,
     * which is spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales progress, e.g. 40 gives a divisor of 400 ms per
     * progress step.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Shared by every click handler and every timer instance: isPaused stops the current timer at
     * its next tick and blocks its onFinish, while isCanceled additionally marks that the screen
     * is being left, so no timer may navigate.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last unpaused tick, used as the starting length when resuming;
     * it is 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // z46 is this screen's exercise; z47 is the one announced as coming next.
        ejercicioName = getResources().getString(R.string.z46);
        ejercicioDesc = getResources().getString(R.string.Desc_z46);
        ejercicioGif = "z46.gif";
        ejercicioVideo = "udBYUk9Hyro";
        ejercicioNext = getResources().getString(R.string.z47);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if opening or
        // reading fails, the exception is swallowed and the timer runs with no animation shown.
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(is);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        image = (ImageView) findViewById(R.id.ejer14);
        image.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops at its next tick and
        // stays stopped on return until the resume button is pressed.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //noinspection ConstantConditions
        String segundos = "40";
        // Fixed at 40 seconds; the first timer below runs duration * 1000 = 40000 ms with 100 ms
        // ticks.
        duration = Integer.parseInt(segundos);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown stops at its next tick while the info dialog
                // is up; nothing here resumes it afterwards.
                isPaused = true;
                new DialogInfoClases20NoEquip(MainActivity14.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into that view.
        setUpBottomBanner();
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only while paused, so pressing it during a running countdown does
                // not restart the timer from the last stored value.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingMillis = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers do not tick and
                // race to onFinish at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from the remaining
                // milliseconds; e.g. paused with 12800 ms left, it resumes showing 12 and progress
                // 12800 / 400 = 32.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues play unless the "voz" preference is false; a missing key counts as
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String continueText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is already set here, because onCreate creates it before any click
                    // can be handled.
                    ttsManager.initQueue(continueText);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms, and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cancels itself and
                // its onFinish cannot also open Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(pauseText + text);
                }
                // The left arrow goes to Pause_14 and speaks this exercise's name, while the right
                // arrow and the natural end go to Pause_15 and speak the next one.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // With a zero transition the screens switch without animation, and finish removes
                // this exercise screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(pauseText + text);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself from its constructor; the flag set below still
                // stops the countdown at its next tick while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share chooser opens with the countdown paused, and coming back from it
                // leaves the workout paused.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // mProgressBar
        //noinspection ConstantConditions
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties toward the opposite side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        // mTextView
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager
        ttsManager = new TTSManager();
        // Set up before the first timer starts, so the cue methods used by the handlers and by
        // onCountdownFinish have an initialised manager.
        ttsManager.init(this);
        // Start countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // First countdown, for the full duration; it cancels itself on the first tick that
            // sees either flag set.
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down by integer division, so 9999 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the full duration to 100 and zero to 0; e.g.
                    // 10000 ms left gives 10000 / 400 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so it holds the value that resume needs.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or an exit does nothing, so onCountdownFinish
                // runs only after an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Sequence of onStart and onStop for the Gifimageview
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // On backpress
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves the screen directly; it shows
        // the close dialog and pauses the countdown instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // OnFinish timer
    private void onCountdownFinish() {
        // Natural end of the countdown: it empties the bar, whistles unless the "pito" preference
        // is false (a missing key counts as true), announces the next exercise, then replaces this
        // screen with Pause_15.
        progressBar.setProgress(0);
        // Start next activity
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pauseText = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pauseText + text);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //   *********ANUNCIOS*******************************

    // Set up  BottomBanner
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // bottom banner; both listener callbacks are empty and change nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // On resume,pause,destroy
    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed along with the activity's own lifecycle.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps the timer from updating views or opening Pause_15 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Close-routine dialog that is built and shown entirely in its constructor; it keeps no state
     * of its own, and its buttons act on the enclosing activity's flag and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means tapping outside it or pressing Back dismisses it, which
            // leaves the workout paused.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Set up the buttons
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither resumes the
            // timer, which waits for the screen's resume button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling here stops the timer on its next tick, so it cannot open Pause_15
                    // after the user has left for Clase20Activity.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase20Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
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
