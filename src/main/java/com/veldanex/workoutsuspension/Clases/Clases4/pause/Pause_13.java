/*
 * Runs a 40-second countdown screen before exercise z95, showing its title, an animated GIF from
 * assets, a progress bar and a banner ad. When the countdown finishes it can whistle and speak the
 * exercise title, depending on preferences, then opens MainActivity13. The timer callbacks and all
 * click handlers share the isPaused and isCanceled flags. Any control that halts the screen sets
 * isPaused, so the running timer cancels itself at its next tick and keeps the time left in
 * timeRemaining. The continue button builds a new timer from that value. The left and right
 * controls skip to MainActivity12 or MainActivity13, and the close dialog exits to Clase4Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; this class uses it nowhere
     * else.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Countdown length in seconds, set to 40 in onCreate. Both timers take their start time and
     * their progress divisor from it.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the screen. A timer whose onTick sees it cancels
     * itself, and onFinish returns early. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, or exit in the dialog), so no timer callback
     * acts after this activity closes.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an active tick, and 0 until the first tick. Continue
     * restarts from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;

    /**
     * Title spoken when the left control goes back to MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z93);

        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        // The same file name is loaded from assets below and passed as the "gif" extra to the
        // detail screen.
        ejercicioGif = "z95.gif";
        ejercicioVideo = "CtCXpxIJpZs";

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView. An IOException is caught and
        // ignored, so the screen still works without the animation.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha but paints it entirely in colorRojo.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final locals captured by the info listener, holding the values as they were at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout information = (LinearLayout) findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown while the detail screen is open. It stays halted on return
                // until continue is pressed.
                isPaused = true;
                Intent myIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                myIntent.putExtra("titulo",titulo);
                myIntent.putExtra("desc",desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView lblpausa2 = (TextView) findViewById(R.id.textPausa);
        lblpausa2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant string, so duration is always 40.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite visual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 40 * 1000 = 40000 ms is widened to long for the timer.
        long millisInput = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4NoEquip(Pause_13.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInput, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The cast applies before the division by 1000, so 39950 ms shows as 39,
                    // truncating rather than rounding.
                    textView.setText(String.valueOf((int) (millisUntilFinished) / 1000));
                    // progress runs from 100 down to 0 over the whole duration
                    int totalMilis = duration * 10;
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / totalMilis);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    // The first tick after a pause or exit cancels this timer, leaving
                    // timeRemaining at the value of the last active tick.
                    this.cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or exit must not open the next screen.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true when unset.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textSpeechSample = ejercicioName;
                    ttsManager.initQueue(textSpeechSample);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only dismisses or exits. After a dismiss the countdown stays halted
                // until continue.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing halts the countdown first, because the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String textSpeechSample = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeechSample);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInput1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not yet have ticked since the pause, so it is cancelled
                    // here to keep it from running alongside the new one.
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but started from timeRemaining. Progress
                // still divides by duration * 10, so the bar continues from where it stopped:
                // 20000 ms left gives 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(millisInput1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) (millisUntilFinished) / 1000));
                            int totalMilis = duration * 10;
                            int progress = (int) (millisUntilFinished / totalMilis);
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String textSpeechSample = ejercicioName;
                            ttsManager.initQueue(textSpeechSample);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Speaks the sn_pause string when the "voz" preference is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String textSpeechSample = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeechSample);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer neither ticks nor
                // finishes into MainActivity13 after this activity closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textSpeechSample =ejercicio0Name;
                    ttsManager.initQueue(textSpeechSample);
                }
                Intent myIntent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the natural finish, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity13, speaking
                // the same title as a natural finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textSpeechSample = ejercicioName;
                    ttsManager.initQueue(textSpeechSample);
                }
                Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after the screen becomes visible again, even while paused. The
        // countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit confirmation instead of leaving, and halts the countdown like the close
     * button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect: the constructor creates and shows the dialog, and the
     * instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog like Cerrar and
            // Continuar. Every dismiss path leaves isPaused set.
            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so pending timer callbacks do nothing
                    // once the screen starts Clase4Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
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
     * Loads the banner with a request that marks DEVICE_ID as a test device. The listener's
     * callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView. The null check covers the case where onCreate did
        // not reach the banner lookup.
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
        // Cancels whichever timer is current, the first or one built by continue, so its callbacks
        // stop after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
