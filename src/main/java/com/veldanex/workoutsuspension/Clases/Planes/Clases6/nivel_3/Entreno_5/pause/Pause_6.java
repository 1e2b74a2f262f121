/*
 * Runs a timed rest screen in a workout sequence. It shows an exercise's name and GIF with a
 * 55-second countdown, and when the countdown ends it whistles and/or speaks that name, then opens
 * MainActivity6. Every control shares the isPaused and isCanceled flags and timeRemaining:
 * anything that pauses sets isPaused, the running timer sees the flag on its next tick and cancels
 * itself, and the continue button builds a new timer from the last saved timeRemaining. The left
 * and right arrows set isCanceled and jump straight to MainActivity5 or MainActivity6. Whistle and
 * speech depend on the "pito" and "voz" preferences, which count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity{

    private GifImageView gifImageView;
    /**
     * Spoken when moving forward to MainActivity6, and also shown as the screen title and passed
     * to the detail screen.
     */
    String ejercicioName;
    /**
     * Spoken only when the left arrow leads back to MainActivity5.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the timer cancels itself while it is
     * true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer activeTimer;
    /**
     * Marks that this screen is leaving, so a timer that is still ticking neither updates the
     * views nor runs its finish actions.
     */
    private boolean isCanceled = false;
    /**
     * Written only inside onTick, so it holds the time left at the last tick before a pause; it
     * stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;

    /*Banner*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonImfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonImfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown, which stays stopped
                // until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 dialog = new DialogInfoClases6Nivel3Entreno5(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";


        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);


        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen works without
        // an animation.
        try {
            byte[] bytez = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytez);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        //Icon
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_06);

        //Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so it does not run out while the
                // user is away.
                isPaused = true;
                Intent myIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        /*Banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //setting the duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 55 seconds here; sharedPref is read only for the "pito" and
        // "voz" flags.
        duration = Integer.parseInt("55");

        //setting progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the other end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //text-to-speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //countDownTimer Creating

        int dura = duration * 1000;

        // Runs for duration * 1000 = 55000 ms and calls onTick every 100 ms.
        activeTimer = new CountDownTimer(dura, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // A paused timer is discarded rather than suspended; continuar replaces it
                    // with a new one that starts from timeRemaining.
                    cancel(); // Cancel the timer if it is paused or canceled
                } else {
                    // Integer division truncates: at 54950 ms left, the label reads 54.
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration * 10 maps the full length to 100: 55000 / 550 = 100,
                    // and 27500 ms left gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                // A timer whose last tick came after a pause or cancel can still reach onFinish,
                // so this guard keeps it from navigating.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity
                // in the task, so going back will not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog builds and shows itself in its constructor; the countdown is
                // paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //nextbuton
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, because the running timer has not been
                // cancelled otherwise.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer from the remaining time
                long remainingTime = timeRemaining;
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Because progress still divides by the full duration, the bar carries on from the
                // same level; with 30000 ms left it shows 30000 / 550 = 54.
                activeTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if it is paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // The finish path repeats the first timer's steps, so a resumed countdown
                        // also ends on MainActivity6.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pause button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer notices isPaused on its next tick, within about 100 ms, and
                // timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //leftbuton
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer end on its next tick, so its onFinish
                // does not open MainActivity6 after this screen has already moved on.
                isCanceled = true;
                // Announces the previous exercise's name before returning to MainActivity5.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_6.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish, the arrows only finish this activity.
                finish();
            }
        });

        //rightbuton
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and moves on as if it had finished, except that
                // no whistle plays.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /********** Gif *********/
    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts only the GIF; if isPaused is set, the countdown waits
        // for continuar.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Created only for its constructor's side effect of showing the dialog; callers never keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside tap,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //ClosePopup
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The X and Continuar buttons only dismiss the dialog; isPaused stays true, so
                    // the countdown resumes only through continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that a timer still ticking cannot open
                    // MainActivity6 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /* Banner bottom*/
    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device; both listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner follows the activity lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a countdown that is still running from firing onFinish after the
        // activity is gone.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
