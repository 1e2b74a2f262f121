/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from the assets, then counts down 35 seconds, updating a seconds label and a
 * progress bar every 100 ms. When the count ends, or when the left or right arrow is tapped, it
 * can whistle or speak a cue, then opens a pause screen and finishes itself. The click handlers
 * and the timer share the isPaused, isCanceled and timeRemaining fields. Setting either flag makes
 * the running timer cancel itself on its next tick, and resuming builds a new timer from the time
 * that was left. A banner ad and an interstitial ad are also loaded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * The exercise data is set once in onCreate. Name, description, GIF and video are passed on to
     * the detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Pause flag read by every timer tick. Setting it stops the countdown within one 100 ms tick,
     * and the resume button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as ended for good, because the screen is leaving. Ticks cancel on it,
     * and onFinish then skips the move to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The resume button uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses both the animation and the countdown. Only the
                // resume button on this screen restarts them.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno15(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final local copies so that the info click listener below can capture them for the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta = findViewById(R.id.ejer11);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before opening the detail screen, so the countdown does not run out and
                // move on while the user is reading.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_get_lower = "35";
        // Exercise length in seconds. It sets the first timer to 35 * 1000 = 35000 ms and is the
        // divisor in the progress formula.
        duration = Integer.parseInt(duration_get_lower);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView imagen2 = findViewById(R.id.continuar);
        imagen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts after a pause, so a second timer is never started next to one that is
                // still running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;

                // Cleared so that the new timer's ticks and onFinish are not blocked by an earlier
                // cancel.
                isCanceled = false;

                // Cancels any earlier timer before it is replaced, so only one timer keeps
                // updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts again from the time left at the last tick. For example, pausing at 20400
                // ms restarts a 20400 ms count, so the label shows 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scales the time left to a percentage. With duration 35 the divisor
                            // is 350: 35000 ms gives 100, 17500 ms gives 50, and the last ticks
                            // give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit must not open the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference turns spoken cues on or off, and it is on when never set.
                // The same check guards every speech call in this class.
                if (sharedPref.getBoolean("voz", true)) {
                    String get_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(get_ready);
                }
            }
        });

        ImageView imagen3 = findViewById(R.id.pausa);
        imagen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The timer is not cancelled here. The next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView imagen4 = findViewById(R.id.left);
        imagen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a tick or onFinish that still runs does
                // nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_2 = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause text followed by the current exercise name, then opens
                    // Pause_11 instead of Pause_12.
                    ttsManager.initQueue(pause_2 + ejercicio);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Turns off the activity transition animation, so the switch between exercise and
                // pause screens looks seamless.
                overridePendingTransition(0, 0);
                // Ends this screen, so back navigation does not return to a stopped exercise.
                finish();
            }
        });

        ImageView imagen5 = findViewById(R.id.right);
        imagen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Same as the left arrow, but it speaks the next exercise's name and opens
                // Pause_12, the same screen the countdown leads to.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause_2 = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pause_2 + ejercicio);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView2 = findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown first, and the timer then stops at its next tick. Dismissing
                // the dialog does not resume it; the resume button does.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the workout while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar's filled part shrink in the opposite direction as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Text-to-Speech preparation
        ttsManager = new TTSManager();
        // Created after the click listeners are registered. Those listeners only use it when
        // clicked, which is after onCreate has returned.
        ttsManager.init(MainActivity11.this);

        //Set duration in milliseconds
        final int ms_duration = duration * 1000;

        //Progressbar and CountdownTimer
        countDownTimer = new CountDownTimer(ms_duration, 100) {
            // Same tick logic as the timer made on resume: it cancels when paused or canceled, and
            // otherwise updates the label, the bar and timeRemaining.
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

            // A natural finish leads to the next pause screen only when the user has neither
            // paused nor left.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial now, so it can be shown if the user exits through the close
        // dialog. The listener above loads a new one each time an ad is closed.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility. It starts when the screen becomes visible and stops in
        // onStop, but the countdown flags are left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the exit confirmation dialog, which also pauses the workout,
        // instead of closing the screen at once.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that reached zero without a pause or cancel. It resets the bar to
     * empty and plays a whistle if "pito" is enabled, which is the default.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String get_ready = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // Speaks the pause text joined with the next exercise's name, matching the right-arrow
            // cue.
            ttsManager.initQueue(get_ready + ejercicio);
        }

        // Natural completion leads to the same screen as the right arrow, and this screen then
        // finishes itself.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. Callers create
     * it with new and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap, which leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView boton_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = dialog.findViewById(R.id.buttonContinuar);

            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit goes back to the workout's overview screen, shows the interstitial, and
                    // marks the countdown as canceled before finishing.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request is built with the same test device ID as the interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed together with the activity lifecycle, and destroyed in
        // onDestroy.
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
        // Stops the timer so it does not keep ticking and updating views after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time it is called. It is called once from onCreate and again
     * from the ad listener each time an interstitial is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
