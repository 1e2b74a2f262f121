/*
 * Runs a 40-second rest countdown before the exercise whose strings are z28, with a looping GIF, a
 * banner ad, and controls to pause, resume, skip back or forward, open details, share, or quit.
 * The countdown is a CountDownTimer whose callbacks read the shared flags isPaused and isCanceled.
 * Pausing only sets a flag; the next tick cancels the timer, and timeRemaining keeps the last
 * ticked value so Continue can build a fresh timer from it. A timer that finishes unpaused may
 * whistle and speak the exercise name, then opens MainActivity13; the arrows jump straight to
 * MainActivity12 or MainActivity13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Initialised in onCreate before the timer starts or any button can be pressed, so every
     * speech call below has a manager to queue on.
     */
    private TTSManager mTtsManager = null;
    private TextView mTextView;
    /**
     * Set by the info, details, close, share, pause and left/right buttons and by back; only
     * Continue clears it. Every tick and finish checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the quit dialog, so a pending finish returns early
     * instead of opening MainActivity13 over the chosen screen.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last unpaused tick; Continue restarts from this value. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, used both for the total time and for the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is spoken only by the left arrow, which opens MainActivity12.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening info stops the GIF and sets isPaused, so the running timer cancels
                // itself on its next tick; the user must press Continue to resume.
                new DialogInfoClases5Nivel2Entreno6(Pause_13.this);
            }
        });

        // Loaded here so the left-arrow listener can read it later.
        ejercicio0Name = getResources().getString(R.string.z73);

        //Exercise details
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        //Set Title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Set GifImage
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into bytes; on an IOException the view is left without
        // an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Set image
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // The icon is tinted with colorRojo using SRC_IN, so only its shape takes the colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageDetail = findViewById(R.id.image);
        imageDetail.setImageResource(R.drawable.clases_05);

        //DetailActivityClases details
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detailsButton = findViewById(R.id.info);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the extras "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pause label
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //Get values from settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds; sharedPref is not read for it.
        duration = Integer.parseInt("40");

        //Countdown Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar reversed, so it drains from the other side as
        // progress falls.
        progressBar.setRotation(180);
        mTextView = findViewById(R.id.timer);

        mTtsManager = new TTSManager();
        mTtsManager.init(Pause_13.this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        final int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel stops the timer on the first tick after the flag is set,
                // leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 39950 ms shows "39".
                    mTextView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50: a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The timer can still reach finish after a pause or cancel, so this guard keeps it
                // from navigating away.
                if (isPaused || isCanceled) return;
                // play a sound when the timer finishes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Início da chamada que irá falar o nome do exercício
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    mTtsManager.initQueue(textToRead);
                }
                //Fim da chamada
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back will not return to this rest screen.
                finishAffinity();
            }

        }.start();

        //Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The quit dialog shows while the timer is paused; dismissing it leaves isPaused
                // true.
                DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed text link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue button
        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless paused.
                if (!isPaused) return;

                // Announce that the routine continues
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    mTtsManager.initQueue(textToRead);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any old timer before building the new one, so only the new timer can
                // reach finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            mTextView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish sequence as the first timer: whistle, speak the name, reset
                        // the bar, open MainActivity13.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Início da chamada que irá falar o nome do exercício
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToRead = ejercicioName;
                            mTtsManager.initQueue(textToRead);
                        }
                        //Fim da chamada
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause button
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // Announce the pause
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_pause);
                    mTtsManager.initQueue(textToRead);
                }
            }
        });

        //Left (back) button
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so a tick or finish still pending cannot open MainActivity13
                // after this navigation.
                isPaused = true;
                isCanceled = true;
                // Início da chamada que irá falar o nome do exercício
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicio0Name;
                    mTtsManager.initQueue(textToRead);
                }
                //Fim da chamada
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity.
                finish();
            }
        });

        //Right (next) button
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Início da chamada que irá falar o nome do exercício
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = ejercicioName;
                    mTtsManager.initQueue(textToRead);
                }
                //Fim da chamada
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the quit dialog
        // and pauses.
        DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void DialogCerrarRutina() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be cancelled by touch or back; neither resumes the countdown.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the countdown as cancelled before leaving, so a late finish does not open
                // MainActivity13.
                isCanceled = true;
                dialog.dismiss();
                Pause_13.this.finish();
                // After this activity finishes, the routine's overview screen Clase5Nivel2Entreno6
                // is opened.
                startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect.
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
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle calls for the banner.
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
        // Cancelling here stops a timer still running after the activity is destroyed from
        // reaching finish and starting MainActivity13.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
