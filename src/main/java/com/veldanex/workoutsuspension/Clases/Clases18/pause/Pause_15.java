/*
 * Shows a 40-second rest screen before exercise 15 of this class, with a countdown timer, a
 * progress bar, the next exercise's GIF and a bottom ad banner. The timer counts down in 100 ms
 * ticks; when it ends it plays a whistle and speaks the next exercise name if the "pito" and "voz"
 * preferences allow, then opens MainActivity15. Two shared flags drive the flow: isPaused stops
 * the running timer on its next tick, and isCanceled also blocks its finish. The continue button
 * rebuilds the timer from the last remaining time. Info, share, close and back all set isPaused,
 * so the countdown only goes on after continue is pressed.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {


    /**
     * Texts for the upcoming exercise, filled in onCreate and passed to the detail screen, the
     * voice prompts and the navigation handlers.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Name of the previous exercise, spoken when the user steps back to MainActivity14.
     */
    String ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress formula in both timers divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;


    // New ad mob
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Variable to track pause state
    private boolean isPaused = false;
    /**
     * The timer that is currently running; continue swaps in a new one, and onDestroy cancels
     * whichever is current.
     */
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;

    // Initialize variables for countdown timer
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, so continue can rebuild the timer from where the
     * countdown stopped.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        // Set GIF Exercise
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes; if reading fails the exception is ignored
            // and no animation is shown.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageViewClase = (ImageView) findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_18);


        //Ability to see information of the exercise
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout continuaInfo = (LinearLayout) findViewById(R.id.info);
        continuaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so it stays stopped on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Setup Banners
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so durationMillis below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees while its value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long durationMillis = duration * 1000L;


        // Info button
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here; pausing first stops the countdown while the
                // info is open.
                new DialogInfoClases18NoEquip(Pause_15.this);
            }
        });

        // Setup countdown timer and UI update logic
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if timer has been paused or canceled
                if (!isPaused && !isCanceled) {
                    // Update timer UI elements
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Update Track Time Remaining
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancel timer if paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against finishing after the user paused or left between the last tick and
                // the end of the countdown.
                if (isPaused || isCanceled) return;

                // Announce ending pause
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }

                // Reset progress bar on finish
                progressBar.setProgress(0);
                // Start the Next Activity
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity15 does not return to this pause.
                finishAffinity();
            }
        }.start();


        //Exit To Home
        ImageView boton_cerra = (ImageView) findViewById(R.id.buttonClose);
        boton_cerra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share Button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this check, pressing continue while the timer runs would start a second
                // timer alongside the first.
                if (!isPaused) return;
                // Resume the timer if it was paused
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Set the new duration for the timer based on the time remaining when it was paused
                long newDuration = timeRemaining;

                // The old timer has usually cancelled itself on a paused tick already; cancelling
                // again makes sure only one timer drives the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new countdown timer with the new duration
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    // Update the UI and cancel the timer if necessary
                    public void onTick(long millisUntilFinished) {
                        // Check if timer has been paused or canceled
                        if (!isPaused && !isCanceled) {
                            // Update timer UI elements
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining in the timer variable

                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancel timer if paused or canceled
                            cancel();
                        }
                    }

                    // Do something when the timer finishes
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Execute code when countdown finishes
                        // Announce the next exercise
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Reset progress bar
                        progressBar.setProgress(0);
                        // Start next Activity
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); // Start the new timer
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag and stops the GIF; the running timer notices isPaused on its next
            // tick and cancels itself.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }


            }
        });


        //Previous Activity
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps it from finishing
                // and opening MainActivity15 after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a finished countdown, this uses finish(), so only this activity closes.
                finish();
            }
        });

        //Next Activity
        ImageView nextNext = (ImageView) findViewById(R.id.right);
        nextNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead sets the same flags so the old timer cannot start MainActivity15
                // a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        // Iniciar el GIF al iniciar la actividad
        super.onStart();
        // Restarts the animation every time the activity becomes visible, including after
        // returning from the detail or share screens.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        // Detener el GIF al detener la actividad
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener with empty callbacks.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Banner pause and resume follow the activity lifecycle; the banner is null-checked before
     * use.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here keeps a pending timer from updating views or starting the next activity
        // after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Alertdialog quit Activity
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it the same way as the close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling first makes sure a timer callback cannot open the next exercise
                    // after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the screen of this class, Clase18Activity.
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();


        }
    }


}
