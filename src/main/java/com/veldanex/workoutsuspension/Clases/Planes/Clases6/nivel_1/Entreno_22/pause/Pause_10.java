/*
 * Runs a 40-second rest screen between two exercises. It shows the next exercise's name, GIF and a
 * banner ad, counts down with a number and a progress bar, then whistles, speaks the exercise name
 * and opens MainActivity10. The buttons and timer callbacks share the isPaused and isCanceled
 * flags. Pause-type actions set isPaused, the running timer's next tick sees it and cancels
 * itself, and timeRemaining keeps the last ticked value so the continue icon can start a fresh
 * timer from there. onDestroy cancels whichever timer is current.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner so that device is served test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full pause length in seconds. It is set once in onCreate and reused by both timers to scale
     * the progress bar, so it has to stay nonzero.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Spoken when the left button goes back to the previous exercise; ejercicioName is spoken on
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Set by every action here that halts the countdown and cleared only by the continue icon.
     * While it is true, onTick cancels its timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or exit in the dialog) so a timer still pending
     * cannot navigate afterwards; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue icon restarts from this
     * value, and it stays 0 if a pause comes before the first tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would rebuild
        // the screen and restart the countdown at 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Halts the GIF and, at its next tick, the countdown before the info dialog opens.
                // Nothing here resumes it except the continue icon.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(Pause_10.this);
            }
        });

        // The previous and next exercise names come from string resources, while the GIF asset
        // name and video id are fixed for this screen.
        ejercicio0Name = getResources().getString(R.string.z70);
        ejercicioName = getResources().getString(R.string.z78);

        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory and starts it. If the asset cannot be read, the
        // exception is swallowed and the countdown runs with an empty view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }



        // SRC_IN tinting replaces the ejer10 icon's colors with solid red while keeping its shape.
        ImageView entrenos = (ImageView)findViewById(R.id.ejer10);

        entrenos.setImageResource(R.drawable.ic_ejercicios);
        entrenos.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView item_a = (ImageView)findViewById(R.id.image);
        item_a.setImageResource(R.drawable.clases_06);



        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Opens the detail screen for the upcoming exercise with its title, description,
                // GIF name and video id. The countdown is still paused when the user returns.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);

                intent.putExtra("titulo",titulo_);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });
        /*****iniciar bannerB************/
            mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();
    /*****finalizar bannerB************/

            TextView textPausa = (TextView)findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Pause length in seconds, parsed from a fixed string.
            String tiempo = "40";

            duration = Integer.parseInt(tiempo);

            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            // Rotating the bar 180 degrees makes it fill from the opposite end.
            progressBar.setRotation(180);

            textView = (TextView)findViewById(R.id.timer);


        // One TTS helper is initialized here and reused by every spoken prompt below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms. The multiplication happens in int before widening to long.
        long totalMillis = duration * 1000;

        // Created with the full length and 100 as the tick interval. Example: with 20000 ms left
        // the text shows 20 and progress is 20000 / 400 = 50; with 39950 ms left it shows 39 and
        // progress is 99.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly. The first tick after a flag is set
                    // cancels it, so timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or exit must not advance the workout.
                if (isPaused || isCanceled) return;
                // The whistle and the voice prompt each follow a stored preference that counts as
                // on when it was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }



                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity10 does not land on this pause.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and halts the countdown behind it.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // If the pause came before the first tick, this is 0.
                long time = timeRemaining;

                // The old timer may not have ticked since the pause, so it is cancelled here
                // instead of waiting for it to cancel itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration rather than the shortened restart time, so
                            // the bar continues from where it stopped. Example: resumed at 12300
                            // ms, it shows 12 and progress 30.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a paused or left screen must not
                        // navigate.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Speaks the pause prompt. The countdown halts at its next tick, and continue resumes it.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Setting both flags makes the running timer cancel itself and any late onFinish
                // return early once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_10.this
                        , MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so only this pause screen is
                // removed.
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same as the left button: stops the countdown before moving on, so onFinish never
                // starts MainActivity10 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_10.this
                        , MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen after MainActivity10 has been started.
                finish();

            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible again, for example after the
        // detail screen. The countdown itself stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly and super is not called; it shows the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }
    /**
     * The constructor builds and shows the exit dialog; the instance itself is not stored. Close
     * and continue only dismiss the dialog and leave isPaused set, so the countdown resumes only
     * through the continue icon.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before finishing so a pending timer callback cannot open MainActivity10
                    // after the user chose to exit; Clase6Nivel1Entreno22 opens instead.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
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
    private void setUpBottomBanner() {
        // Builds one request with DEVICE_ID marked as a test device. Both listener callbacks are
        // left empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity; the null check covers the case
        // where onCreate never assigned it.
        if(mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, whether original or restarted, so no tick or finish touches
        // views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
}
