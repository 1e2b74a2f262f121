/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, GIF and icon, counts
 * down 20 seconds on a label and a progress bar, and then replaces itself with the next pause
 * screen. Two shared flags, isPaused and isCanceled, link the controls to the timer: most controls
 * set them, and the running CountDownTimer then cancels itself on its next tick while keeping
 * timeRemaining. The continue control starts a fresh timer from timeRemaining. Spoken
 * announcements and the whistle depend on the "voz" and "pito" preferences, and the screen also
 * loads a bottom banner and an interstitial that is shown when the user leaves through the exit
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Animated exercise preview; most controls that pause the timer also stop this animation.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Total exercise length in seconds, set once in onCreate and used for both the starting time
     * and the progress divisor.
     */
    private int duration;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by pause, info, share, close and Back; the next timer tick sees it and cancels that
     * timer, and only the continue control clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit), so a timer still running cannot
     * update views or navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue control restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default preferences read for the "voz" (voice) and "pito" (whistle) switches, both treated
     * as on when missing.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // DEBUG
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info Dialog
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the animation and marks the timer paused before opening the info dialog, so time
        // does not run while the user reads it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(MainActivity6.this);
            }
        });

        // Contenido
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z52);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animacion
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Info
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        // Icono
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info_desc = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise and pauses first, so the countdown does not
        // finish behind it.
        info_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer
        String time = "20";
        // 20 seconds; with this value the timer starts at 20 * 1000 = 20000 ms.
        duration = Integer.parseInt(time);

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botones
        // Continuar Timer
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps unless paused, which keeps two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here lets the new timer run even after the close dialog was
                // dismissed.
                isCanceled = false;

                // Continue does nothing while the countdown runs, and any earlier timer is
                // cancelled first, so only one timer counts down.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so right after the start 19999 ms shows
                            // as 19, and the last second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Divide the milliseconds by 1000 to get the value in seconds
                            // Turns the remaining time into a percentage of the full length: with
                            // duration 20 the divisor is 200, so 20000 ms gives 100 and 10000 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops itself here, at most 100 ms after
                            // the flag was set, and leaves timeRemaining at its last value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a timer that reaches zero before any tick has seen the flag, so a
                        // paused or abandoned screen does not move on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announces the resume phrase when voice is enabled; ttsManager is created later
                // in onCreate, but taps only arrive after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }

        });

        // Pausar
        ImageView Pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer ends on its next tick, and timeRemaining
        // keeps the time for the continue control.
        Pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting both flags stops the running timer and keeps its onFinish from opening a
                // second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Announces the pause phrase followed by this exercise's name.
                    ttsManager.initQueue(pausa + ejerName);
                }
                // Back goes to Pause_6 and forward goes to Pause_7, the same screen the countdown
                // reaches on its own when it finishes.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so Back on the next screen does not return to a
                // stale countdown.
                finish();
            }
        });

        // Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botones ToolBar
        // Cerrar ToolBar
        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the new object is not kept; the
                // timer is paused while the dialog is open.
                new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share ToolBar
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Shares a fixed plain-text store link through the system chooser, pausing the
                // exercise first.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Find References
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation places the filled part of the bar at the opposite end from the
        // default.
        progressBar.setRotation(180); // rotate 180 degrees

        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start CountDown Timer
        long durationInMillis = duration * 1000;

        // Same tick and finish logic as the timer that the continue control creates; it runs in
        // 100 ms steps over the full duration.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Divide the milliseconds by 1000 to get the value in seconds
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Load the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        if (mInterstitialAd.isLoaded()) {
        } else {
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load at startup, so an ad may already be loaded by the time the user leaves
        // through the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example on return from
        // the detail screen; the timer flags are not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Abandonar rutina al pulsar Back
        new MainActivity6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the timer reaches zero. It clears the bar, plays the whistle and announces the
     * next exercise if those settings are on (both default to true), then replaces this screen
     * with Pause_7 without an animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device; the listener callbacks below do nothing.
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
        // Call the 'resume' callback on the banner to resume it
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Call the 'pause' callback on the banner to pause it
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Call the 'destroy'callback on the banner to destroy it
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    // Dialog Cerrar ToolBar
    private class DialogCerrarRutina {

        /**
         * Builds and shows the leave-routine confirmation. The close icon and the continue button
         * only dismiss it, and isPaused stays set, so the countdown stays stopped until the
         * screen's continue control is tapped.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses the dialog, with the same effect as
            // continuing.
            dialog.setCancelable(true);
            // Transparent window background, so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = ((ImageView) dialog.findViewById(R.id.buttonCerrar));
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine screen and shows the interstitial, then marks the
                    // timer canceled so its next tick stops it, and closes the dialog and this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads a new interstitial into the same object that the exit button shows.
        mInterstitialAd.loadAd(adRequest);
    }

}
