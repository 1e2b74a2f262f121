/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF, counts down 50 seconds with a progress bar and a seconds readout, and then opens
 * the next pause screen. The pause, continue, info, close, share, back and skip controls all work
 * through the shared isPaused and isCanceled flags. A running timer checks these flags on every
 * tick and cancels itself once either is set, while timeRemaining keeps the last ticked value so
 * continue can start a new timer from there. Spoken cues go through TTSManager and the whistle
 * through SoundPool, gated by the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Passed to the banner's AdRequest as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that interrupts the exercise; continue only acts while it is true, and
     * a running timer cancels itself on its next tick once it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still ticks or finishes cannot update
     * views or open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent unpaused tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this screen; ejercicioNext is the name spoken when moving on to the
        // following pause screen.
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";
        ejercicioNext = getResources().getString(R.string.z78);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; on IOException
            // the view stays empty and the countdown still runs.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Effectively final local copies, so the info click listener below can capture them and
        // send them as extras to the detail screen.
        String s_titulo = ejercicioName;
        String s_desc = ejercicioDesc;
        String s_gif = ejercicioGif;
        String s_video = ejercicioVideo;
        ImageView eIm = findViewById(R.id.ejer14);
        eIm.setImageResource(R.drawable.ic_tool_8);

        LinearLayout desc = findViewById(R.id.info);
        desc.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen so the countdown stops within one tick;
                // the user resumes later with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", s_titulo);
                intent.putExtra("desc", s_desc);
                intent.putExtra("gif", s_gif);
                intent.putExtra("video", s_video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds; this local shadows the field and is the value the timer callbacks below
        // capture.
        int duration = Integer.parseInt("50");
        this.duration = duration;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */

            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before building the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22NoEquip dialogInfo = new DialogInfoClases22NoEquip(MainActivity14.this);

            }
        }
        );
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the timer runs does not
                // restart it.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the last value a running tick stored, instead of the
                // full duration. The old timer is canceled above, so only one timer drives the
                // views once this starts.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is millis / (duration * 10), so with duration 50 it is
                            // 50000 / 500 = 100 at the start, 25000 / 500 = 50 at halfway, and it
                            // falls toward 0.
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
                {
                    // Speaks the resume cue only when voice is enabled; ttsManager is already set
                    // because clicks only arrive after onCreate returns.
                    if (sharedPref.getBoolean("voz", true)) {
                        String resource_text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(resource_text);
                    }
                }
            }
        });
        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
               // Pausing stops only the GIF and sets the flag; the timer cancels itself on its
               // next tick within 100 ms, which leaves timeRemaining at the last shown value.
               gifImageView.stopAnimation();
                {
                    if (sharedPref.getBoolean("voz", true)) {
                        String resource_text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(resource_text);
                    }
                }
                isPaused = true;


            }
        });
        // Go back to the previous exercise's pause screen
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel on its next tick and makes its
                // onFinish do nothing, so only this handler navigates; the current exercise name
                // is spoken before Pause_14 opens with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resource_text = getResources().getString(R.string.pausa);
                    String result_String = resource_text + ejercicioName;
                    ttsManager.initQueue(result_String);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skip to the next exercise's pause screen
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it speaks the next exercise name and opens
                // Pause_15, the screen a completed countdown also leads to.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resource_text = getResources().getString(R.string.pausa);
                    String result_String = resource_text + ejercicioNext;
                    ttsManager.initQueue(result_String);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing that dialog without exiting leaves the
                // screen paused until continue is pressed.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Pauses before opening the system share chooser with a plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent1, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
         ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 * 1000 = 50000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 49999 ms displays 49 and the
                    // readout reaches 0 during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Skipped when the screen was paused or canceled, so a timer that ran out after
                // leaving cannot open Pause_15 a second time.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example after returning
        // from the detail screen, while the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Runs only from an unpaused, uncanceled timer's onFinish. It clears the bar, plays the
     * whistle and speaks the next exercise name if those preferences allow, then replaces this
     * screen with Pause_15.
     */
    private void onCountdownFinish() {
        // Si llega al final actualiza el progressBar y reproduce el audio del pito
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String resource_text = getResources().getString(R.string.pausa);
            String result_String = resource_text + ejercicioNext;
            ttsManager.initQueue(result_String);

        }
        // No transition animation, and finish removes this screen so back from the pause screen
        // does not return here.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Empezado Ads

    private void setUpBottomBanner() {
        // Builds a request marked with the test device id and starts loading the bottom banner;
        // the listener callbacks take no action.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

        // Forwards the activity lifecycle to the banner so it can resume its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner's work while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback touches views or starts screens
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the X button,
            // and the screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The X and continue buttons only dismiss the dialog; they do not resume the
            // countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so the stopped timer stays inert, then finishes it
                    // and returns to Clase22Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));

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
}
