/*
 * Runs a timed rest screen inside a workout sequence: onCreate shows the exercise title, plays a
 * GIF loaded from assets, wires the buttons and starts a 40-second CountDownTimer that ticks every
 * 100 ms. Each tick shows whole seconds, sets the progress bar and stores the milliseconds left in
 * timeRemaining. When the count ends it can whistle and speak the exercise name, then opens
 * MainActivity9 and calls finishAffinity. Pausing works through the shared isPaused and isCanceled
 * flags: the running timer cancels itself on its next tick once either is set, and the continue
 * button builds a new timer from timeRemaining. The arrow buttons jump straight to MainActivity8
 * or MainActivity9, and the close dialog can leave for Clase12Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 40 in onCreate; it sets the timer length and is also the
     * divisor that scales ticks onto the progress bar.
     */
    private int duration;
    private TextView textView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    /**
     * Speaks phrases when the "voz" preference is on; initialised in onCreate before any timer
     * callback can use it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Read by every tick and onFinish of both timers; setting it stops the active timer within one
     * 100 ms tick instead of cancelling it directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit button so that a pending tick or finish neither
     * updates the UI nor navigates again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    //Anuncio
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad view; its pause, resume and destroy calls follow this activity's lifecycle
     * callbacks below.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF and the flag change here; the timer cancels itself on its next tick
                // because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(Pause_9.this);
            }
        });

        // Name of the previous exercise, spoken only when the left arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.trx_02);

        // DADOS PARA ACTIVAR EL CUADRO DE DIALOGO PARA VER EL VIDEO Y LA DESCRIPCION
        ejercicioName = getResources().getString(R.string.trx_01);
        // The description uses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";



        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // Cargar el GIF y llamar al start
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed: the GIF view stays empty and
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error opening gif
        }

        ImageView imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour resource and keeps its shape.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image  = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);



        // Dados para activar el cuadro de dialogo para ver el video y la descripcion
        String titulo = ejercicioName;
        // These locals, like titulo above, are effectively final copies so the info listener can
        // capture them as intent extras.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /// ANUNCIO

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner ad and attaches its listener; see setUpBottomBanner.
        setUpBottomBanner();

        TextView textEntreNo = findViewById(R.id.textPausa);
        textEntreNo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors the direction it fills and empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms; the int product is widened to long, and at this size it cannot
        // overflow.
        long count = duration * 1000;
        countDownTimer = new CountDownTimer(count, 100)
        {
            public void onTick(long ms)
            {
                // Once either flag is set, this branch ends the timer, so timeRemaining keeps the
                // last value from a running tick.
                if (!isPaused &&!isCanceled) {
                    // Update the TextView and ProgressBar
                    textView.setText(String.valueOf(ms / 1000));
                    // duration * 10 is 400 here, so 40000 ms gives 100, 20000 gives 50 and 399
                    // gives 0: remaining time maps onto 0–100.
                    int progress = (int) (ms / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = ms; // Update timeRemaining
                } else {
                    // If paused or canceled, stop the timer
                    cancel();
                }
            }
            public void onFinish()
            {
                // Ensures that a finish arriving after a pause or arrow click does not play sounds
                // or navigate a second time.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both default to true when they have never been
                // stored.
                if (sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true))
                {
                    String val = ejercicioName;
                    ttsManager.initQueue(val);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back cannot return to this rest screen.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing lets the timer
                // stop while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the rest timer in the same way; the user must press continue to
                // resume it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String texto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });



        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers on top of a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(val);
                }

                gifImageView.startAnimation();

                // Reset the paused and canceled flags
                isPaused = false;
                isCanceled = false;


                // Create a new timer with the remaining time
                long remainingTime = timeRemaining;
                // Cancels the old timer before the field is overwritten, so it cannot tick or
                // finish later.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress is still divided by the
                // full duration, so 18000 ms resumes the bar at 45, not 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long ms) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView and ProgressBar
                            textView.setText(String.valueOf(ms / 1000));
                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms; // Update timeRemaining
                        } else {
                            // If paused or canceled, stop the timer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String val = ejercicioName;
                            ttsManager.initQueue(val);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses without cancelling; both flags stay resumable because isCanceled is left
                // false.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String val = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(val);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps its
                // onFinish from also opening MainActivity9.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String val = ejercicio0Name;
                    ttsManager.initQueue(val);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so earlier activities in the task stay on the
                // back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the timer is stopped through the flags and the next
                // exercise opens at once, after its name is spoken.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String val = ejercicioName;
                    ttsManager.initQueue(val);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    protected void onStart() {

        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the flags and the timer are
        // left as they were.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the exit dialog and pauses, instead of leaving the screen right away.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Modal exit confirmation that builds and shows itself in its constructor; it reads and writes
     * the outer activity's flags.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; isPaused stays true
            // and only the continue button resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled before leaving, so no later finish opens
                    // MainActivity9 after the user has exited to Clase12Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the rest stays paused until the screen's own continue button
                    // is used.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /////// ANUNCIO


    private void setUpBottomBanner() {
        // Same value as DEVICE_ID; addTestDevice marks ad requests from that device as test
        // requests.
        String deviceId = "909C44E06BAB2C488046C83D2BE2CDF1";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecycle events for the bottom banner.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The null checks cover any lifecycle call that arrives before onCreate has assigned the
        // banner.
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
        // Cancels the current timer so no tick or finish runs against a destroyed activity; a
        // timer that was replaced by continue has already been cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
