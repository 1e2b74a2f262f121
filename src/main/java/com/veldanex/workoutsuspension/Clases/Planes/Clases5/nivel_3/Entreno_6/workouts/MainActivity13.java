/*
 * Runs one timed exercise of a workout: it shows the exercise name and animated GIF, counts down
 * 45 seconds, and moves to a rest screen when time runs out. A CountDownTimer ticks every 100 ms,
 * updating the seconds label and a progress bar. The buttons share the isPaused and isCanceled
 * flags with that timer: pausing only sets a flag, the next tick sees it and cancels the timer,
 * and timeRemaining keeps the last ticked value. The continue button later builds a fresh timer
 * from that value. Leaving forward or backward sets both flags, may speak a message through
 * TTSManager, starts a pause activity and finishes this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; setting it only marks the countdown as paused, and the running timer
     * stops itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a tick or onFinish that is still pending cannot update
     * views or open the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is multiplied by 1000 for the timer and by 10 to form the
     * divisor that turns milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicioNext is the name of the following exercise, spoken when the countdown ends or the
     * right button is used.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the help dialog stops the GIF and pauses the countdown; the new dialog
                // object is not stored.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(MainActivity13.this);
            }
        });
        // Name and description come from string resources, the GIF is an asset file name, and the
        // video value is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*
        vista del gif
         */
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the exception is swallowed and setup continues with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Abrir ficha del ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonFicha = findViewById(R.id.info);
        buttonFicha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with this exercise's title, description, GIF and video;
                // the countdown is paused first so it does not run while the user is away.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * Preferencias
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         *Medida del contador
         */
        String time = "45";
        // Gives a 45 second countdown, that is 45000 ms.
        duration = Integer.parseInt(time);

        /**
         * Anuncios
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requests the bottom banner as soon as the view is found; its lifecycle is then forwarded
        // in onResume, onPause and onDestroy.
        setUpBottomBanner();

        /**
         * Boton reanudar
         */
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming is only allowed from the paused state, so a second timer is never
                // started alongside one that is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the tick below reads
                // MainActivity13.this.duration for the progress divisor.
                long duration = timeRemaining;

                // The previous timer has normally cancelled itself on pause; cancelling it again
                // makes sure only the new timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer para reanudar el temporizador
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full length: with duration 45
                            // the divisor is 450, so 22500 ms gives 50 and 45000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled flag makes the timer stop itself here; this is
                            // how pausing actually halts the countdown.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips navigation when the user paused or left during the last interval
                        // before the timer reached zero.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    // Spoken feedback plays unless the 'voz' preference is false.
                    ttsManager.initQueue(message);
                }
            }
        });

        /**
         * Boton pausar
         */
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Only the flag is set here; the running timer notices it on its next tick.
                isPaused = true;
            }
        });

        /**
         * Boton atras
         */
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigating, so the timer cannot also reach
                // onCountdownFinish and open a second screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String speak = ejercicioName;
                    // The pause string and the exercise name are joined with no separator before
                    // being queued for speech.
                    ttsManager.initQueue(message+speak);
                }
                // Goes to Pause_13; overridePendingTransition(0, 0) suppresses the transition
                // animation, and finish removes this exercise from the back stack.
                Intent mainIntent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(mainIntent);
                MainActivity13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Boton siguiente
         */
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String speak = ejercicioNext;
                    ttsManager.initQueue(message+speak);
                }

                // Pause_14 is also the screen the countdown opens when it ends, so skipping
                // forward and completing the exercise lead to the same place.
                Intent mainIntent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(mainIntent);
                MainActivity13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * DIALOGO CERRAR
         */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; because the exercise is paused
                // here, dismissing the dialog leaves the countdown paused until continue is
                // pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Compartir
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing sends a fixed plain-text message through the system chooser, and the
                // exercise stays paused while the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /**
         * ProgresBar
         */
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // TTSManager is created after the listeners are attached; the listeners only use it when
        // clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // The first countdown starts only after progressBar and textView are assigned, because its
        // ticks write to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; the countdown state is
        // not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close-workout confirmation and pauses the
        // exercise instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for abandoning the workout; the constructor does all the work: it builds
     * the dialog, wires its buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled, so no pending tick or finish can open the
                    // next rest screen after the user quits.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, and then the workout's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish only after the full time has run unpaused: it empties the bar, may
     * whistle and announce the next exercise, then opens Pause_14 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless the 'pito' preference is false.
        if (sharedPref.getBoolean("pito", true)) {
           SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String speak = ejercicioNext;
            ttsManager.initQueue(message+speak);
        }

        Intent mainIntent = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(mainIntent);
        MainActivity13.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the Mobile Ads SDK.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so loading or closing the ad has no effect on the exercise.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy calls follow the activity lifecycle, as
            // AdView expects.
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
        if (countDownTimer != null) {
            // Cancelling here keeps ticks from reaching the views of a destroyed activity.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
