/*
 * Runs one timed exercise screen of a class routine: it shows the exercise title, an animated GIF
 * read from assets, and a 40-second countdown whose seconds and progress bar refresh every 100 ms.
 * The flags isPaused and isCanceled are the shared state that every button sets. Each timer tick
 * checks them and cancels itself, and onFinish ignores a stopped timer. Continue restarts from
 * timeRemaining, the value stored by the last live tick. A finished countdown or the right arrow
 * opens Pause_13 and closes this screen, and the left arrow opens Pause_12.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Set once in onCreate from string resources and literals. ejercicioNext is the name spoken
     * when moving on to the next step.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    String ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and cleared only by Continue. Any running timer
     * cancels itself on its next tick while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or exit), so a timer still ticking or finishing
     * does nothing and cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder in setUpBottomBanner to register a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z70);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        ejercicioNext = this.getResources().getString(R.string.z78);

        ImageView imageNivel = findViewById(R.id.image);
        imageNivel.setImageResource(R.drawable.clases_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view. If it cannot be
        // opened, the exception is swallowed, the view shows no animation, and the timer still
        // runs.
        try {
            /*
             * Creamos array de bytes que leera nuestra imagen desde el path en assets.
             */
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            /*
             * Asignamos el array de bytes a nuestro componente GifImageView
             */
            gifImageView.setBytes(byteArray);
            /*
             * Damos inicio al GifImageView
             */
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);
        
        final LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF and video as extras. Setting
        // isPaused makes the countdown cancel itself on its next tick, so the user must tap
        // Continue after returning.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String myInt = "40";
        // Exercise length in seconds. The timer uses 40 * 1000 = 40000 ms, and the progress
        // divisor is 40 * 10 = 400.
        duration = Integer.parseInt(myInt);

        ImageView BuInfo = findViewById(R.id.buttonInfoClases);
        // Only constructs the info dialog object. The pause comes from isPaused, which stops the
        // timer on its next tick.
        BuInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2NoEquip cdd = new DialogInfoClases2NoEquip(MainActivity12.this);
            
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView Continue = findViewById(R.id.continuar);
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels whatever timer exists before replacing it, so two timers never update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time. For example, paused at 23450 ms, it resumes showing 23 and progress 23450
                // / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless the "voz" preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {

                    String WEITER = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WEITER);

                }

            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. timeRemaining keeps the last tick's value for
        // Continue to use.
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String PAUSE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PAUSE);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Marks the timer canceled before leaving, then opens Pause_12 with no transition
        // animation and finishes, so back does not return here.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String PAUSE = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(PAUSE + text);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Same as the left arrow but speaks the next exercise name and opens Pause_13, the same
        // screen the countdown reaches on its own.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String PAUSE = getResources().getString(R.string.pausa);
                    String NEXT = ejercicioNext;
                    ttsManager.initQueue(PAUSE + NEXT);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused reference is enough.
                // The exercise stays paused whichever button the user picks.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses before handing off to the system share chooser with a plain-text link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as the progress
        // value falls.
        progressBar.setRotation(180);
        // Set the text view

        textView = findViewById(R.id.timer);
        // Created after the click listeners are registered. Those listeners only reach it when
        // tapped, by which time this has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTime = duration * 1000;

        // Ticks every 100 ms. The text shows whole seconds rounded down (39999 ms shows 39).
        // Progress is ms / 400, so it starts at 100 and reaches 50 at 20000 ms.
        countDownTimer = new CountDownTimer(totalTime, 100) {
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

            @Override
            public void onFinish() {
                // A timer canceled by pause or navigation may still reach here, and this guard
                // keeps it from advancing the routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including on return from the
        // detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless, transparent-background exit dialog from its constructor. It
     * has no state of its own and works on the activity's fields.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing Continue only dismisses the dialog. The countdown stays paused
            // until the screen's Continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));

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

    /**
     * Called only from an unpaused, uncanceled timer's onFinish. It zeroes the bar, whistles
     * unless "pito" is false, optionally speaks the pause and next name, then moves to Pause_13
     * like the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String PAUSE = getResources().getString(R.string.pausa);
            String NEXT = ejercicioNext;
            ttsManager.initQueue(PAUSE + NEXT);

        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate. The listener callbacks are empty, so load
     * results change nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

        // The banner is tied to the activity lifecycle: resumed here, paused in onPause, destroyed
        // in onDestroy.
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
        // Stops any timer still scheduled so no tick or finish callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
