/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets, and a countdown started in onCreate that drives a seconds label and a progress bar.
 * The isPaused and isCanceled flags are shared by every button and by both timers; buttons only
 * set them, and the running timer stops itself on its next tick, while the continue button builds
 * a new timer from timeRemaining. When a countdown ends unpaused, onCountdownFinish plays a
 * whistle and speaks the next exercise if enabled in default preferences, then opens Pause_9 and
 * finishes. The left and right arrows jump to Pause_8 or Pause_9 the same way, and close or back
 * open a dialog that can leave for Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    //Anuncio
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Stays null until near the end of onCreate; listeners only reach it from clicks, which arrive
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    //Fin Anuncio

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of one round in seconds, set to 40 in onCreate; it also scales the progress value in
     * each tick.
     */
    private int duration;//segundos
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every button that halts the exercise; a timer only notices it on its next tick or in
     * onFinish.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left, so neither the tick nor the onFinish of a timer still
     * running touches views or navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * The latest timer started, kept so the continue button and onDestroy can cancel it.
     */
    private CountDownTimer activeTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the pause phrase on a natural finish or the
     * right arrow.
     */
    String ejercicioNext;


    // ============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so the layout is never rebuilt for rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ============================
        // EJERCICIO
        // ============================
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z40);
        // ============================

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);


        // ============================
        // Get text view by its id
        // ============================
        TextView tituloView = findViewById(R.id.titulo);
        // Set the text programmatically
        // in text view
        tituloView.setText(ejercicioName);
        // ============================
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; on IOException the
        // error is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // ============================
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio1 = findViewById(R.id.ejer8);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout1 = findViewById(R.id.info);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown while the detail
                // screen is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_info = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent_info.putExtra("titulo", titulo);
                intent_info.putExtra("desc", desc);
                intent_info.putExtra("gif", gif);
                intent_info.putExtra("video", video);
                startActivity(intent_info);
            }
        });



        // ============================
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The round length is fixed here rather than read from sharedPref, which is only consulted
        // for the "voz" and "pito" flags.
        String prefTiempoM1 = "40"  ;
        duration = (Integer.parseInt(prefTiempoM1));

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor builds and shows it, so nothing is kept from this call.
                new DialogInfoClasesM1NoEquip(MainActivity8.this);
            }
        });

        // ============================
        // Get the ad view from the layout
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setup the ad view
        setUpBottomBanner();

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied once so the new timer starts from the value saved by the last live tick
                // of the previous timer.
                long remainingTime = timeRemaining;
                // Each press of continue builds a new timer from timeRemaining; the earlier one
                // is cancelled first, so only one timer ticks and calls onCountdownFinish.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Same 100 ms tick and same tick and finish logic as the timer in onCreate, but
                // sized to the time that was left.
                CountDownTimer countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Yields a percentage of the full round: with duration 40 the divisor
                            // is 400, so 40000 ms gives 100, 20000 ms gives 50 and anything under
                            // 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Returning here keeps a paused or abandoned screen from opening the next
                        // pause.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                activeTimer = countDownTimer;
                countDownTimer.start();
                activeTimer = countDownTimer;
                // The "voz" flag counts as true when it was never stored, so speech is on by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        // ============================
        // Boton PAUSA
        ImageView btnStop = (ImageView) findViewById(R.id.pausa);

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag changes; the running timer cancels itself at its next tick, within
                // about 100 ms, and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });


        ImageView btnleft = (ImageView) findViewById(R.id.left);

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer neither updates views nor
                // calls onCountdownFinish after this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_ = getResources().getString(R.string.pausa);
                    String welcome_next_to = ejercicioName;
                    ttsManager.initQueue(pause_ + welcome_next_to);
                }

                // The left arrow opens Pause_8; overridePendingTransition(0, 0) removes the switch
                // animation and finish drops this screen from the back stack.
                Intent intent_pause = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent_pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView btnright = (ImageView) findViewById(R.id.right);

        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_ = getResources().getString(R.string.pausa);
                    // The right arrow announces and opens the same next step as a natural finish,
                    // just without the whistle.
                    String welcome_next_to = ejercicioNext;
                    ttsManager.initQueue(pause_ + welcome_next_to);
                }

                Intent intent_pause = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent_pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView btnclose = findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and halts the countdown; the dialog's own buttons decide
                // whether to leave.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store page address as plain text through the system chooser, pausing
                // the exercise first.
                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                String share_body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareintent.putExtra(Intent.EXTRA_TEXT, share_body);
                startActivity(Intent.createChooser(shareintent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so, as the progress value falls, the bar drains from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after every listener is set; all speech calls come from clicks or timer
        // callbacks, which run after this.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms; the int product is widened to long only after it is computed.
        long millisInFuture = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are checked here and at the start of onFinish, so a paused
                // timer keeps running until its next tick; timeRemaining keeps the last live value
                // so the continue button can start a new timer from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Recorded so onDestroy and the continue button can cancel this first timer.
        activeTimer = countDownTimer;
        countDownTimer.start();
        activeTimer = countDownTimer;
    }

    // ============================
    // onStart()
    // ============================
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    // ============================
    // onStop()
    // ============================
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // ============================
    // onBackPressed)
    // ============================
    public void onBackPressed() {
        // super is not called, so back alone never leaves this screen; the dialog's exit button is
        // the way out.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ============================
    // onCountdownFinish()
    // ============================
    private void onCountdownFinish() {
        // Empties the bar whatever value the last tick left on it.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause_ = getResources().getString(R.string.pausa);
            String welcome_next_to = ejercicioNext;
            ttsManager.initQueue(pause_ + welcome_next_to);
        }
        // abre la pausa antes del siguiente ejercicio
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // cierra la actividad actual
        finish();
    }


    // ============================
    // setUpBottomBanner
    // ============================
    private void setUpBottomBanner() {
        // Request a generic ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the ad, then attaches a listener whose callbacks do nothing.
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

    // ============================
    // onResume
    // ============================
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so its ad refresh follows the
        // screen's visibility.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // ============================
    // onPause
    // ============================
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // ============================
    // onDestroy
    // ============================
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer started last, so it cannot fire onCountdownFinish and open a
        // pause screen after this activity is gone.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ============================
    //   DialogCerrarRutina
    // ============================
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog, so callers just create the object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, the same as its close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown remains halted until
                    // the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Started after finish so the class list opens while this screen is removed.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the exercise stays paused and must be resumed with
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
