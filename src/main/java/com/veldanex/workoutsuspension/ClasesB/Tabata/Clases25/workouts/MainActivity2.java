/*
 * Runs one timed suspension-training exercise screen. onCreate shows the exercise title, an image
 * and an animated GIF read from assets, starts a countdown of duration seconds, and wires buttons
 * for pause, continue, info, details, share, close and moving to the previous or next step. The
 * timer callbacks and most buttons share the isPaused and isCanceled flags: a button sets a flag,
 * the next tick cancels the running timer, and timeRemaining keeps the last ticked value so
 * Continue can build a new timer from it. When the countdown ends without a pause,
 * onCountdownFinish gives a whistle and a spoken cue according to the "pito" and "voz"
 * preferences, then replaces this screen with Pause_3.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.DialogInfoClases25;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise length in seconds, set to 20 in onCreate. It sets the first timer's length
     * (duration * 1000 ms) and is the divisor in the progress formula.
     */
    private int duration;
    /**
     * Set by the left and right buttons and by the dialog's exit button; once true, the next tick
     * cancels the timer and onFinish skips navigation. Only Continue clears it.
     */
    private boolean isCanceled;
    /**
     * Set by pause, info, details, share, close and back, and read by the timer callbacks the same
     * way as isCanceled; Continue clears it.
     */
    private boolean isPaused;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the latest tick. Only onTick writes it, so after a pause it holds
     * the value from the tick just before the pause.
     */
    private long timeRemaining = 0;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 requests portrait orientation.
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before opening the info dialog, so the countdown
                // halts at its next tick while the dialog is up.
                MainActivity2.this.gifImageView.stopAnimation();
                MainActivity2.this.isPaused = true;
                MainActivity2 dialog = MainActivity2.this;
                new DialogInfoClases25(dialog);
            }
        });

        //region pruebas

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);
        //endregion
        //region Info imagen

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);

        // This local shadows the textView field; it shows the title, while the field is bound to
        // the timer view further down.
        TextView textView = (TextView) findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        // load the exercise gif from assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the catch does nothing and the screen runs
        // without a GIF; the timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //region Info Detalles

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //endregion

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutinfo = findViewById(R.id.info);
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before starting DetailActivityClases keeps the countdown stopped while
                // the detail screen is open; on return onStart restarts the GIF, but the countdown
                // waits for Continue.
                MainActivity2.this.gifImageView.stopAnimation();
                MainActivity2.this.isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity2.this.startActivity(intent);
            }
        });
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20 seconds.
        this.duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        //endregion

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                MainActivity2.this.gifImageView.startAnimation();
                MainActivity2.this.isPaused = false;
                MainActivity2.this.isCanceled = false;
                // Cancels any earlier timer object before the reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(MainActivity2.this.timeRemaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or cancelling never stops the timer directly; this per-tick
                        // check does, and it returns before timeRemaining is overwritten.
                        if (MainActivity2.this.isPaused || MainActivity2.this.isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division drops the fraction, so 19950 ms shows 19.
                        MainActivity2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Remaining time in hundredths of the full duration: with duration 20 the
                        // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms
                        // gives 0.
                        int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                        MainActivity2.this.progressBar.setProgress(progress);
                        MainActivity2.this.timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still blocks the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        MainActivity2.this.onCountdownFinish();
                    }
                }.start();

                // Spoken resume cue only when the "voz" preference is on; it defaults to true when
                // unset.
                if (MainActivity2.this.sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity2.this.getResources().getString(R.string.sn_weiter);
                    MainActivity2.this.ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets isPaused; the running timer cancels itself on its
                // next tick and timeRemaining keeps its last value.
                MainActivity2.this.gifImageView.stopAnimation();
                if (MainActivity2.this.sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity2.this.getResources().getString(R.string.sn_pause);
                    MainActivity2.this.ttsManager.initQueue(text);
                }
                MainActivity2.this.isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onFinish cannot also start Pause_3
                // after this screen hands off to Pause_2.
                MainActivity2.this.isPaused = true;
                MainActivity2.this.isCanceled = true;
                if (MainActivity2.this.sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity2.this.getResources().getString(R.string.pausa);
                    String fin = MainActivity2.this.ejercicioName;
                    // The cue joins the pausa string with this exercise's name.
                    MainActivity2.this.ttsManager.initQueue(text + fin);
                }
                Intent pauseIntent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(pauseIntent);
                // Opening the next screen with no transition and finishing this one keeps this
                // screen off the back stack.
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but announces ejercicioNext and goes to Pause_3,
                // the screen the countdown also reaches on its own.
                MainActivity2.this.isPaused = true;
                MainActivity2.this.isCanceled = true;
                if (MainActivity2.this.sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity2.this.getResources().getString(R.string.pausa);
                    String fin = MainActivity2.this.ejercicioNext;
                    MainActivity2.this.ttsManager.initQueue(text + fin);
                }
                Intent pauseIntent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(pauseIntent);
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });


        ImageView buttonX = (ImageView) findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity2 dialog = MainActivity2.this;
                // Shows the exit dialog and pauses; dismissing the dialog leaves isPaused true, so
                // the user resumes with Continue.
                new DialogCerrarRutina(dialog);
                MainActivity2.this.gifImageView.stopAnimation();
                MainActivity2.this.isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity2.this.gifImageView.stopAnimation();
                // Pauses before handing the share text to a chooser of sending apps.
                MainActivity2.this.isPaused = true;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity2.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn mirrored.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created and initialised before the first timer starts and before any
        // click can reach the voice cues.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // The first timer runs duration * 1000 ms, 20000 ms here, with the same tick and finish
        // logic as the one Continue builds.
        countDownTimer = new CountDownTimer(this.duration * 1000, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (MainActivity2.this.isPaused || MainActivity2.this.isCanceled) {
                    cancel();
                    return;
                }
                MainActivity2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                MainActivity2.this.progressBar.setProgress(progress);
                MainActivity2.this.timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                MainActivity2.this.onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, such as on return from the detail
        // screen; the countdown flags are untouched.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer is left to the flags.
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so the key alone never leaves the
        // screen; the exercise is paused meanwhile.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself, so creating an instance is enough; no
     * reference is kept by callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE, and the background below uses color 0, which is fully
            // transparent.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonclose = dialog.findViewById(R.id.buttonCerrar);
            Button buttoncerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss; neither resumes the
                    // countdown.
                    dialog.dismiss();
                }
            });
            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first makes the timer stop at its next tick; finishAffinity then
                    // closes this activity and those below it in the task before Clase25Activity
                    // is started.
                    MainActivity2.this.isCanceled = true;
                    dialog.dismiss();
                    MainActivity2.this.finishAffinity();
                    MainActivity2.this.startActivity(new Intent(MainActivity2.this.getApplicationContext(), Clase25Activity.class));
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from the two onFinish callbacks when neither flag is set. Zeroes the bar,
     * whistles if "pito" is on, announces the next exercise if "voz" is on, then replaces this
     * screen with Pause_3 without animation.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (this.sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String fin = this.ejercicioNext;
            this.ttsManager.initQueue(text + fin);

        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device; the listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // Null checks guard each lifecycle call on the banner.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer from ticking into a destroyed activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
