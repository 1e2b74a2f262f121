/*
 * Runs one timed exercise inside a workout sequence, showing its animated GIF, a countdown number
 * and a progress bar, with spoken cues and a whistle controlled by shared preferences. onCreate
 * loads the exercise data, wires every button and starts a CountDownTimer. That timer and the
 * click handlers share the isPaused, isCanceled and timeRemaining flags. Pausing is done by
 * setting a flag that the next tick reads; resuming builds a fresh timer from the saved remaining
 * time. When the countdown ends, or the user skips either way, the activity opens a pause screen
 * and finishes itself, so only one exercise screen stays on the back stack.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise data for this screen. The name, description, GIF and video fields are also
     * forwarded to the detail screen; ejercicioNext is spoken when moving on to the following
     * exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Sent to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the starting value of the first timer and is the
     * divisor that turns milliseconds into a progress value.
     */
    private int duration;
    /**
     * True while the countdown should be stopped. A running timer reads it on each tick and
     * cancels itself, so setting it is how every handler pauses.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks a countdown that must never resume or finish normally, for example because the user
     * skipped or left. onFinish checks it so no second navigation fires.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, used by the resume button to restart from where the
     * countdown stopped.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Builds the screen, wires the handlers and starts the countdown. The timer is started last,
     * after progressBar, textView and ttsManager are assigned, because its ticks and onFinish use
     * all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the animation and sets isPaused, which makes the
                // next tick cancel the countdown until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(MainActivity14.this);
            }
        });

    ejercicioName = getResources().getString(R.string.trx_13);
    ejercicioDesc = getResources().getString(R.string.trx_13);
    ejercicioGif = "trx_13.gif";
    ejercicioVideo = "q9oUsnOHtME";
    ejercicioNext = getResources().getString(R.string.trx_14);


    ImageView imageView = (ImageView) findViewById(R.id.image); imageView.setImageResource(R.drawable.clases_b_06); TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try

        {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If the read
            // fails, the exception is swallowed and the rest of the screen still loads.
            InputStream isGIF = getAssets().open(ejercicioGif);
            byte[] dataGIF = IOUtils.toByteArray(isGIF);
            gifImageView.setBytes(dataGIF);
            gifImageView.startAnimation();
        } catch(
        IOException e)

        {
            // the GIF stays empty if the asset can't be read
        }

        // Final copies are made so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
    ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise's title, description, GIF and video.
                // The countdown is paused first so it does not run out in the background.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed 45, so each countdown here lasts 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView button_continuar = (ImageView) findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless the countdown is paused, so tapping it while already
                // running does not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before replacing it, so two timers never tick against
                // the same fields.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the saved timeRemaining with 100 ms ticks. For example, pausing at
                // 30000 ms left resumes a 30-second countdown.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to a value from 100 down to 0. With
                            // duration 45 the divisor is 450, so 45000 ms gives 100 and 22500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Navigates only when the countdown was neither paused nor canceled, so a
                    // stopped timer cannot move the user on.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The spoken cue plays only if the "voz" preference is on; when the preference is
                // missing it counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView button_pausa = (ImageView) findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // Pausing only sets the flag; the running timer stops itself at its next tick and
                // keeps the last remaining time.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer cancels at its next tick and
                // its onFinish cannot open another screen after this one finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa+name);
                }
                // The left button leads to Pause_14 and the right button and natural finish lead
                // to Pause_15. Transitions are disabled and this activity is finished.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The close dialog shows itself from its constructor; the countdown stays paused
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then opens a system chooser to send a plain-text message
                // holding the app's store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn in the reverse direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, before the first timer starts and before any handler can call initQueue on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

                // The initial countdown covers the full duration: 45 × 1000 = 45000 ms, ticking
                // every 100 ms. Its tick logic matches the resumed timer's.
                timer = new CountDownTimer(duration * 1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

    }



    /**
     * The GIF animation follows visibility: it starts when the activity becomes visible and stops
     * when it is hidden.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It pauses the countdown and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once a countdown ends without being paused or canceled. It clears the bar, plays the
     * whistle if "pito" is on, speaks the next exercise if "voz" is on, then moves on to Pause_15.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }
            Intent intent = new Intent(this, Pause_15.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        };

    /**
     * Requests a banner ad and sets a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * The banner is resumed and paused together with the activity; the null checks cover calls
     * made before the view is found.
     */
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
    /**
     * Cancels whatever timer is still held so its callbacks cannot touch views after the activity
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the workout, with a transparent background and no title. It
     * can also be dismissed by tapping outside it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialogar = new Dialog(mContext);
            dialogar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogar.setCancelable(true);
            dialogar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogar.findViewById(R.id.buttonContinuar);

            // Closing the dialog only dismisses it. isPaused stays true, so the countdown remains
            // stopped until the resume button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving marks the countdown canceled, closes every activity in this task's
                    // affinity, then opens the workout's overview screen.
                    isCanceled = true;
                    dialogar.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });

            // Like the close icon, this only dismisses the dialog and leaves the countdown paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogar.dismiss();
                }
            });
            dialogar.show();

        }
    }
}
