/*
 * Runs another 20-second exercise screen of the same kind: a GIF from assets, the title, a
 * CountDownTimer, voice and whistle cues, and a bottom banner ad. onCreate wires the buttons and
 * then starts the first timer. Later timers come only from Continue, which rebuilds one from
 * timeRemaining. Buttons never cancel the timer directly; they set isPaused or isCanceled, and the
 * next tick reads those flags and cancels itself. Every way out, including the arrows, the exit
 * dialog and the end of the countdown, finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen in the class-19 sequence. It counts down from duration seconds, then
 * moves on to Pause_15. The left and right arrows jump to Pause_7 and Pause_15.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Test device id passed to the ad request builder.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds. It is also the progress scale: every tick divides by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by Pause, the info buttons, Share, Close and Back. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left, so no late tick or onFinish can start another screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick that ran while neither flag was set; Continue resumes
     * from here.
     */
    private long timeRemaining = 0;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, so rotation does not recreate the activity in the middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        // The exercise's texts and assets. ejercicioNext is what the right arrow and the end of
        // the countdown speak.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        // Hides ejer9 to ejer15 of the shared layout.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        // Header picture of class 19.
        image.setImageResource(R.drawable.clases_19);

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        // Cargar el archivo GIF desde los activos
        gifImageView =  findViewById( R.id.gifImageView );

        // Loads the entire GIF into memory before starting the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF is optional; ignore a missing or unreadable asset
        }

        // Effectively final locals, so the info listener can capture them.
        String titulo = ejercicioName;
        String desc= ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;

        // The local ejer6 holds the ejer7 view and gets the ic_tool_8 icon.
        ImageView ejer6 = findViewById(R.id.ejer7);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutInfo = findViewById(R.id.info);
        // Opens the detail screen for this exercise. The countdown stops at its next tick and
        // stays paused after the user returns.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 20 seconds, used both for the first timer and for scaling the progress
        // bar.
        duration = Integer.parseInt("20");

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the class information dialog and pauses the countdown.
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases19NoEquip dialog = new DialogInfoClases19NoEquip(MainActivity7.this);
            }
        });


        //initialize the bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Starts loading the bottom banner ad right away.
        setUpBottomBanner();

        ImageView reanudar = findViewById(R.id.continuar);
        // Continue restarts the GIF, clears both flags and counts down again from the last
        // recorded remaining time.
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing Continue while the countdown runs does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Cancelling the old timer first keeps only one timer alive, even if its own tick
                // has not stopped it yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the progress bar and text view
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 14,000 ms left gives 70, and
                            // anything below 200 ms gives 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if isPaused or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Does nothing if the user paused or left in the meantime.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume only when voz is on; an unset preference counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause raises only isPaused. The timer stops at its next tick, within 100 ms, and
        // timeRemaining keeps the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the running timer cancels on its next
                // tick. That tick comes before onFinish, so it does not also start Pause_15 from a
                // finished screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // The left arrow speaks this exercise's own name after the pausa text.
                    String name = ejercicioName;
                    ttsManager.initQueue(pause + name);
                }

                // Replaces this screen with Pause_7 without a transition animation.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // The right arrow raises both flags before leaving, so the old timer cannot also open
        // Pause_15 from its onFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // The right arrow speaks ejercicioNext after the pausa text.
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Leaving happens only through the dialog's Salir
        // button.
        btnCerrar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        // Pauses and shares a fixed plain-text message through the system chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crea un Intent con la acción ACTION_SEND
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Establece el tipo de contenido como texto plano
                intent.setType("text/plain");
                // Especifica el mensaje que se desea compartir
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Inicia la actividad para compartir
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills and empties from the opposite end.
        progressBar.setRotation(180);
        // Shows the whole seconds left, updated on each tick.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the first timer starts. Every button that speaks fires only after
        // onCreate returns, so ttsManager is set by then.
        ttsManager.init(this);

        // 20 × 1000 gives 20,000 ms, counted down in 100 ms ticks.
        long millis = duration * 1000;

        // First countdown. progressBar and textView are assigned above this point, so its ticks
        // find them set.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
// Update the progress bar and text view
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 9,950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if isPaused or isCanceled is true
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Exit dialog, built and shown by its constructor. Close and Back create a new one each time
     * they are used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Only dismisses the dialog. The countdown stays paused because the caller already set
            // isPaused.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops the running timer at its next tick before Clase19Activity
                    // opens. The dialog is then dismissed and this screen finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Also only dismisses the dialog. The screen's Continue button is still needed to
            // resume the countdown.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. It does not change the countdown
        // flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The timer is not paused by this.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Empties the bar explicitly instead of relying on the last tick's value.
        progressBar.setProgress(0);
        // Plays the whistle unless pito is set to false; an unset preference counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pause + name);
        }

        // Finishing always advances to Pause_15, the same target as the right arrow.
        startActivity(new Intent(MainActivity7.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad marked with the test device id and loads it in the background.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not affect the exercise.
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
        // Passes the activity's resume on to the banner.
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
        // Cancels the remaining timer when the activity is destroyed by any path, including ones
        // that set no flag.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
