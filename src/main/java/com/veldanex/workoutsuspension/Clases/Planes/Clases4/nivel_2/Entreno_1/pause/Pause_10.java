/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and a link to its detail screen. A CountDownTimer ticks every 100 ms and writes whole
 * seconds to the timer text, a 0–100 value to the progress bar and the latest remaining time to
 * timeRemaining. When it finishes, it plays a whistle, speaks the next exercise name and opens
 * MainActivity10. The info, detail, share, pause, close and back controls only raise isPaused, so
 * the running timer cancels itself. Continuar clears the flags and builds a fresh timer from
 * timeRemaining. The close dialog can leave the session for Clase4Nivel2Entreno1 while showing an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This is the countdown rest screen before the next exercise. When time runs out or the user taps
 * "right", it moves on to MainActivity10. Tapping "left" goes back to MainActivity9. The timer,
 * the GIF and voice prompts all follow the isPaused and isCanceled flags.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Set by every control that stops the countdown: info, detail, share, pause, close, back, left
     * and right. It is cleared only by continuar. Timers read it on each tick and again in
     * onFinish.
     */
    private boolean isPaused = false;
    /**
     * The countdown that is currently running. Each continuar press replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer timer;
    /**
     * Raised when leaving through left, right or the dialog's exit. Continuar clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which continuar uses as the length
     * of the replacement timer. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Name of the previous exercise, spoken when left returns to MainActivity9.
     */
    String ejercicio0Name;

    /**
     * Name, description, GIF asset name and video id of the exercise that follows this rest. The
     * name titles the screen and is spoken on finish or right, and the GIF is loaded here. All
     * four go to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the scale of the progress bar, including for timers
     * restarted by continuar.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Listed as a test device on every banner and interstitial ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the rest and opens the session info dialog. The countdown only
        // restarts when continuar is tapped.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_10.this);
            }
        });

        // The z32 string names the previous exercise. The z64 name and description describe the
        // one coming next.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the view stays empty and onCreate carries on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints this screen's step icon, ejer10, red with SRC_IN so that only the icon's shape
        // takes the color.
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer10);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        imageEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the exercise area pauses the rest and opens the detail screen with title,
        // description, GIF name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch for the whistle and the "voz" switch for
        // spoken prompts. Both read as true when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest length of 40 s. It is parsed from a constant string, so it never varies.
        String d = "40";
        duration = Integer.parseInt(d);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180° rotation flips the bar, so it drains from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 40 000 ms in 100 ms steps. Progress is millisUntilFinished / (duration * 10), a
        // percentage: 40 000 / 400 = 100 at the start and 20 000 / 400 = 50 halfway. The text
        // shows whole seconds truncated, so 12 345 ms reads 12.
        timer = new CountDownTimer(duration * 1000, 100) {

            // Stops itself once paused or canceled; "continuar" restarts from timeRemaining
            public void onTick(long millisUntilFinished) {
                // Pause and exit stop this timer through these flags, which it checks on every
                // tick. A pause or cancel takes effect within about 100 ms, and cancel() also stops
                // onFinish from running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Proceeds only when neither flag is set. It then whistles and speaks the next name as
            // the preferences allow, empties the bar and opens MainActivity10 without a transition
            // animation.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity10 does not return to this rest.
                Pause_10.this.finishAffinity();
            }
        }.start();

        // Close stops the GIF and pauses behind the exit dialog. Dismissing the dialog leaves the
        // rest paused until continuar is tapped.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, then offers a plain-text store link through the system
        // chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a tap while the countdown runs cannot start a second,
                // parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Only one timer may be able to reach onFinish; two would each open
                // MainActivity10.
                if (timer != null) {
                    timer.cancel();
                }
                // Each press of "continuar" starts a new timer from timeRemaining. The earlier
                // timer is cancelled first.
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the original 40 s, so the bar resumes where it
                            // stopped: with 25 000 ms left it shows 25 000 / 400 = 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends the same way as the first timer: guarded by both flags, then whistle,
                    // voice, an empty bar and MainActivity10.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String n = ejercicioName;
                            ttsManager.initQueue(n);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pause raises isPaused and stops the GIF. The timer notices on its next tick and cancels,
        // so timeRemaining keeps the last shown value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Left announces the previous exercise through ejercicio0Name and goes back to
        // MainActivity9.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick instead of also opening MainActivity10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // A plain finish, unlike the timer's finishAffinity, leaves the earlier activities
                // of the task in place.
                Pause_10.this.finish();
            }
        });

        // Right skips the rest. It sets the same flags as left, announces the next exercise and
        // opens MainActivity10 at once.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });

        // Interstitial shown when the user exits from the close dialog. Each close of the ad loads
        // a new one, so a later exit has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible. It leaves isPaused untouched, so a
     * paused countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden, for example under the detail screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. Like the close icon, it opens the exit dialog and pauses the
     * rest.
     */
    @Override
    public void onBackPressed() {
        new Pause_10.DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner with a request listing DEVICE_ID as a test device. Its listener
     * callbacks do nothing.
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
     * Passes the activity's resume on to the banner ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Passes the activity's pause on to the banner ad.
     */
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
        // Cancelling here keeps a still-running timer's onFinish from opening MainActivity10 after
        // this screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Starts loading the next interstitial. It is called once from onCreate and again after each
     * ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown from its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it just like the two dismiss buttons,
            // leaving the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit closes this activity and those sharing its affinity below it, opens
            // Clase4Nivel2Entreno1 and shows the interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Pause_10.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                    mInterstitialAd.show();
                    // Setting isCanceled ensures a timer that is still running stops on its next
                    // tick instead of opening MainActivity10 after the user has left.
                    isCanceled = true;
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
}
