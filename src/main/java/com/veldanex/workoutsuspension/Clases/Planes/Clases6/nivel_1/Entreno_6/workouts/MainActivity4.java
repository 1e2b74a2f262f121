/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from the app assets, then counts down 35 seconds on a text view and a progress bar. Two flags,
 * isPaused and isCanceled, are shared by the buttons and the countdown timers: the buttons set
 * them, and the running timer cancels itself on its next tick, while timeRemaining keeps the last
 * ticked value so the play button can start a fresh timer from there. When the countdown ends, or
 * the user skips, the screen can whistle and speak through TTSManager, then opens a pause screen
 * and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one exercise, fixed by the ejercicio fields set in onCreate. ejercicioNext
 * is used only in spoken announcements.
 */
public class MainActivity4 extends AppCompatActivity {

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by most buttons. A running timer checks it on each tick and cancels itself, and the play
     * button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by skipping or exiting, so a late tick or onFinish does nothing. The play
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The play button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity during a
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag makes the running timer cancel itself at its next tick while the info
                // dialog is shown.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView portada = (ImageView) findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the IOException is swallowed and the view stays without
            // a GIF, while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Snapshots of the exercise data taken now, passed as extras to the detail screen when the
        // info row is tapped.
        final String titulo_next = ejercicioName;
        final String desc_next = ejercicioDesc;
        final String gif_next = ejercicioGif;
        final String video_next = ejercicioVideo;

        ImageView materiales = (ImageView) findViewById(R.id.ejer4);
        materiales.setImageResource(R.drawable.ic_tool_8);

        LinearLayout moreInfo = (LinearLayout) findViewById(R.id.info);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the values under the keys "titulo", "desc", "gif" and
                // "video".
                Intent itemSelectedintent = new Intent(MainActivity4.this, DetailActivityClases.class);
                itemSelectedintent.putExtra("titulo", titulo_next);
                itemSelectedintent.putExtra("desc", desc_next);
                itemSelectedintent.putExtra("gif", gif_next);
                itemSelectedintent.putExtra("video", video_next);
                startActivity(itemSelectedintent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. 35 gives 35000 ms for the first timer and a progress
        // divisor of 350.
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Banner

        ImageView playButton = (ImageView) findViewById(R.id.continuar);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping play while the timer runs can't start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingMillis = timeRemaining;
                // The old timer may still be live if no tick has run since the pause. Cancelling
                // it first leaves only one timer updating the shared views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 35 s, so resuming at 17500 ms gives 17500
                            // / 350 = 50, not 100.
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
                }.start();
                // Voice announcements default to on when the "voz" preference has never been
                // saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String str="";
                    str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag. The timer sees the flag on its next tick
                // and cancels itself, keeping timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str="";
                    str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels itself and its onFinish
                // cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str="";
                    str = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(str + name);
                }

                // Pause_4 is opened here, and Pause_5 from the right button and from
                // onCountdownFinish. The transition animation is turned off, and this activity
                // finishes so it is not left underneath.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                MainActivity4.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str="";
                    str = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(str + next);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                MainActivity4.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The listeners above read progressBar, textView and ttsManager, which are only assigned
        // from here on. Clicks can only arrive after onCreate returns, when all three are set.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialise TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationMillis = duration * 1000;
        // The first countdown starts as soon as onCreate runs, over the full 35000 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel can come after the last tick, so the flags are checked again
                // before moving on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        final MainActivity4.DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor, using the outer activity's flags and
     * navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap changes no flags, so the countdown stays
            // paused until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the countdown for good. finishAffinity closes this task's
                    // activities before the plan screen starts, so back won't return into the
                    // workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the play button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick can leave it slightly above 0.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Check if voice is enabled before queueing the announcement
        if (sharedPref.getBoolean("voz", true)) {
            String str="";
            str = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The spoken text is the pausa string and the next exercise name joined with no
            // separator.
            ttsManager.initQueue(str + next);
        }
        // Same destination as the right button: Pause_5, with no transition animation, and this
        // activity finishes.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner
    private void setUpBottomBanner() {
        // Requests an ad that marks DEVICE_ID as a test device, then loads it into the bottom
        // banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so the listener has no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    //Banner

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it resumes with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks after the activity is gone, so no callback touches views or opens a pause
        // screen from a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
