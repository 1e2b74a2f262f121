/*
 * Runs one timed exercise step in a workout sequence. It shows the step's title and animated gif,
 * counts down 40 seconds with a text label and a progress bar, then whistles, announces the next
 * exercise by speech and opens a rest screen. The countdown is controlled through three shared
 * fields, isPaused, isCanceled and timeRemaining. Interrupting actions set the flags, the running
 * timer cancels itself on its next tick, and the play button builds a fresh timer from
 * timeRemaining. The left and right buttons jump to Pause_14 or Pause_15, and the close button and
 * back key open a confirm dialog. Voice and whistle follow stored preferences, and a bottom banner
 * ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity{

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should stand still. Every interrupting or leaving action sets it,
     * and only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that a tick or finish arriving afterward does nothing. The
     * play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. This is the starting value for the timer that the
     * play button creates.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets both the timer's start value and the scale of the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
/**
 * Name, description, gif asset name, video id and next exercise name for this step. All are filled
 * in onCreate before any listener can read them.
 */
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;
String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z104);
        ejercicioDesc = getResources().getString(R.string.Desc_z104);
        ejercicioGif = "z104.gif";
        ejercicioVideo = "ee5gWZl_jPw";
        ejercicioNext = getResources().getString(R.string.z105);

        ImageView imageViewEj = findViewById(R.id.image);
        imageViewEj.setImageResource(R.drawable.clases_13);

        TextView textViewEj = findViewById(R.id.titulo);
        textViewEj.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Loads the gif from the app assets as bytes. If opening fails, the view stays without
            // an animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);


        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen. Coming back does not
                // resume it; the play button is needed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent toActivity = new Intent(MainActivity14.this, DetailActivityClases.class);
                // Passes the exercise's name, description, gif asset name and video id under fixed
                // keys, which the receiving screen must read with the same names.
                toActivity.putExtra("titulo", titu);
                toActivity.putExtra("desc", des);
                toActivity.putExtra("gif", gifName);
                toActivity.putExtra("video", videoName);

                startActivity(toActivity);
            }
        });

        // Read by the play, pause, navigation and finish paths for the "voz" and "pito" switches.
        // Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */);
        duration = Integer.parseInt("40");

        //Boton hueco de info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(MainActivity14.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Play
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts after a pause, so tapping it while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                // The paused timer may not have reached its next tick yet, so it is cancelled
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Cancelling here is how pause and leaving stop the timer early. Pause,
                        // left, right and dialog exit all work by setting these flags.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0 as millis / (duration * 10). With
                            // 40 s the divisor is 400: 40000 gives 100, 20000 gives 50 and the
                            // last ticks approach 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Boton Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the gif and sets the flag. The running timer stops on its next 100 ms
                // tick, and timeRemaining keeps the last value for play.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }

                isPaused = true;
            }
        });

        //Boton Izquierda
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish() so the old timer cannot call
                // onCountdownFinish and open a second rest screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String nameejer = ejercicioName;
                    // Announces the current exercise name after the pause prefix. The right button
                    // and the normal finish announce the next exercise instead.
                    final String text = pausa + nameejer;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Derecha
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String nameejer = ejercicioNext;
                    final String text = pausa + nameejer;
                    ttsManager.initQueue(text);
                }

                // This is the same rest screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Salir
        ImageView buttonSalir = findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the dialog and then pauses. The dialog's close and continue buttons only
                // dismiss it, so the timer stays stopped until play is pressed.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other interruptions and hands a plain-text
                // link to the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated so the falling progress drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // create TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity14.this);

        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        long durationInMillis = duration * 1000;

        // Same tick and finish logic as the timer built by play, but starting from the full
        // duration. The two bodies must stay in step.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed()
    {
        // The back key shows the close dialog instead of leaving directly, and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only when the countdown ends without a pause or cancel. It resets the bar,
     * optionally whistles and announces the next exercise, then opens Pause_15 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String nameejer = ejercicioNext;
            final String text = pausa + nameejer;
            ttsManager.initQueue( text);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Requests a banner ad with DEVICE_ID registered as a test device. The listener's callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // Forwards the resume to the banner; the null check covers a call before onCreate assigned
        // it.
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
        // Stops the timer so no later tick touches views of the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    /**
     * Constructing an instance builds and shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private  DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled makes any pending tick or finish do nothing while the activity
                    // closes, and the user returns to Clase13Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown waits for
                    // the play button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
