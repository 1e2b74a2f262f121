/*
 * Drives one 40-second exercise step: it fills the shared layout with a fixed name, description,
 * GIF asset and video id, plays the GIF, and shows remaining seconds and a percentage bar.
 * Controls that interrupt the countdown set isPaused or isCanceled. The timer checks these on each
 * 100 ms tick and cancels itself, while timeRemaining carries the last live value into the
 * replacement timer that continue creates. The next exercise's name is kept so that both the
 * forward arrow and the natural end can announce it before switching. Only a bottom banner ad is
 * used here.
 */
package com.veldanex.workoutsuspension.Clases.Clases10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Clases.Clases10.DialogInfoClases10NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases10.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases10.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Workout screen for one timed exercise. A countdown runs the exercise, then it moves on to the
 * Pause_4 screen; the arrows jump to Pause_3 or Pause_4 early.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Of these, onCreate looks up and hides ejer11 to ejer15.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Set by pause, info, help, share, close and back, and cleared only by continue. A running
     * timer cancels itself on the next tick once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and by exit in the close dialog, right before this screen finishes.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Remaining milliseconds from the last uninterrupted tick. This is the start value for the
     * timer that continue builds.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. Both the right arrow and onCountdownFinish speak it.
     */
    String ejercicioNext;


    /**
     * Passed to the banner request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise data is fixed here. The video id is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z19);

        // The shared layout's markers ejer11 to ejer15 are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifStream = null;
        // The whole GIF asset is read into memory. On an IOException the catch does nothing,
        // leaving the view blank while the countdown still runs.
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info listener.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives these values under the keys titulo, desc, gif and
                // video. The countdown stays paused on return.
                Intent mIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", title);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gifName);
                mIntent.putExtra("video", videoId);
                startActivity(mIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. 40 gives a 40000 ms countdown and a progress divisor of 400.
        String value = "40";
        duration = Integer.parseInt(value);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The help dialog shows itself from its constructor.
                new DialogInfoClases10NoEquip(MainActivity3.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Only a paused countdown can be resumed. The last ticked value becomes the new
                // timer's length.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerValue = timeRemaining;

                // The old timer is cancelled explicitly, because its flag check would otherwise
                // stop it only on its next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerValue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set flags; the timer then cancels itself on its
                        // next tick, at most 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Whole-number percentage of duration. With 40, 30000 ms divided by
                            // 400 gives 75, and anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // An interrupted countdown skips onCountdownFinish, so it never opens
                        // Pause_4 by itself.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays unless voz is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pause only sets the flag, and the timer stops itself at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set so the running timer stops on its next tick and its onFinish
                // does nothing once this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pausa string joined directly to this exercise's name before
                    // going back to Pause_3.
                    ttsManager.initQueue(play + next);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // No transition animation. finish removes this step so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Same as the left arrow: stop the timer before leaving, but go forward to
                // Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.pausa);
                    // The forward cue names the next exercise rather than this one.
                    String next = ejercicioNext;
                    ttsManager.initQueue(play + next);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog shows itself. Pausing keeps the countdown stopped until continue is
                // pressed, even after the dialog is dismissed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The countdown is paused before the system chooser opens, because leaving the
                // screen alone would not stop it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set. Those listeners only speak after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic widened to long: 40 * 1000 gives 40000 ms.
        long timerValue = duration * 1000;

        countDownTimer = new CountDownTimer(timerValue, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer from inside its own tick, leaving timeRemaining at the
                    // last live value.
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as in the resume timer.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here. The countdown keeps running while the screen is hidden.
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so back never closes the screen directly. It pauses and opens the close
     * dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Runs once the countdown reaches zero. It zeroes the bar, plays the whistle and spoken cue if
     * they are enabled, and then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken cue each default to on when their preference is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String play = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The cue is the pausa string followed directly by the next exercise's name, the same
            // as the right arrow.
            ttsManager.initQueue(play + next);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks are empty.
        AdRequest adRequestb = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestb);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }




    /* Lifecycle */
    @Override
    public void onResume() {
        super.onResume();

        // Passes the activity lifecycle on to the banner.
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
        // Cancelling here stops ticks, and any call to onCountdownFinish, after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance creates and shows the close confirmation. Only the exit button ends the
     * workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown waits
            // for the screen's own continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so that neither tick nor onFinish acts on it
                    // while the screen closes and Clase10Activity opens.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


}
