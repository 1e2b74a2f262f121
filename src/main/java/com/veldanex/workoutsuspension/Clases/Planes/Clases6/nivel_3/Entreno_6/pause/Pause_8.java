/*
 * Runs a fixed 40-second rest countdown that ends by opening MainActivity8, while showing that
 * exercise's title and GIF with a ProgressBar and a seconds label counting down. Each
 * CountDownTimer ticks every 100 ms. The pause, info, share, close, back, previous and next
 * controls set isPaused, and some also set isCanceled; either flag makes the running timer cancel
 * itself on its next tick. timeRemaining keeps the last ticked value so Continue can build a fresh
 * timer from it. On time-out the whistle and the spoken exercise name follow the "pito" and "voz"
 * preferences before MainActivity8 opens; the arrows jump straight to MainActivity7 or
 * MainActivity8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All click listeners and both timers share the fields below, so a flag set by one control is seen
 * on the next tick of whichever timer is running.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built, so requests from that device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;


    /**
     * Set as the screen title and spoken when moving on to MainActivity8, whether by time-out or
     * the next arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Spoken only by the previous arrow, before it opens MainActivity7.
     */
    String ejercicio0Name;


    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the starting milliseconds and the divisor for the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is meant to be stopped; Continue only acts when this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so a pending time-out is dropped; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick, which a resumed timer starts from.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown, and the user resumes it with Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(Pause_8.this);


            }
        });


        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name read through getAssets and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing asset only leaves out the animation; the timer
        // and buttons are still set up below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }


        ImageView ej8 = (ImageView) findViewById(R.id.ejer8);
        ej8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ej8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageNo = (ImageView) findViewById(R.id.image);
        imageNo.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Banner anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Must run after mBottomBanner is looked up, because setUpBottomBanner loads the ad into
        // it.
        setUpBottomBanner();


        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // obtenemos las preferencias; los segundos de descanso son fijos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives a 40,000 ms countdown.
        String duracion = "40";
        duration = Integer.parseInt(duracion);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains toward the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicialización y cuenta regresiva de tiempo de pausa
        ttsManager = new TTSManager();
        // Initialised before any timer or button can call initQueue on it.
        ttsManager.init(this);

        long millis;
        millis = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer checks the flags itself, so pausing needs no reference to it; it
                // cancels on the first tick after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division shows whole seconds, for example 39,950 ms shows as 39.
                    textView.setText(String.valueOf((millisUntilFinished) / 1000));

                    // Divides by duration times 10, so it starts at 100 and falls toward 0: with
                    // 40 seconds, 40,000 / 400 = 100 and 20,000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so it holds the time left at the moment the
                    // timer stopped.
                    timeRemaining = millisUntilFinished;
                }
            }


            public void onFinish() {
                // A timer that runs out after a pause or exit does nothing, so the screen stays
                // put until Continue or navigation.
                if (isPaused || isCanceled) return;

                // Both settings default to true when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                progressBar.setProgress(0);
                // Opened with overridePendingTransition(0, 0), so the change of screen has no
                // animation.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and all below it in the task, so going back
                // from MainActivity8 does not return to this pause screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows as soon as it is constructed; isPaused is then set so the
                // countdown stops while the user decides.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a tap cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so only the new one can reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved value: a pause at 23,400 ms resumes showing 23 with
                // progress 23,400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf((millisUntilFinished) / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same finish path as the first timer, so both reach MainActivity8 the
                        // same way.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick and
                // Continue restarts it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView buttonprev = (ImageView) findViewById(R.id.left);
        buttonprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of firing onFinish and opening MainActivity8 after this screen has moved to
                // MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    // The previous screen's exercise is announced, unlike the next arrow, which
                    // speaks ejercicioName.
                    String mText = ejercicio0Name;

                    ttsManager.initQueue(mText);

                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike time-out, which uses finishAffinity, the arrows only close this activity.
                finish();

            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer from also opening MainActivity8 after
                // this screen has already done so.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);

                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Restarts the GIF whenever the screen becomes visible, even while isPaused is set; the
     * countdown stays stopped until Continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses and asks through the close dialog instead.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Loads one banner request tagged with DEVICE_ID; the listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener( new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    /**
     * Forwards the activity lifecycle to the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further tick and finish callbacks from running once the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Building an instance shows the dialog at once; no reference is kept to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Dismissing only closes the dialog; isPaused stays set until Continue is pressed on
            // the screen.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer, which would otherwise go on to open MainActivity8 after the
                    // user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen and opens Clase6Nivel3Entreno6 in its place.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });

            // Does not resume the timer; the user still has to press Continue on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }



}
