/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 20 seconds with a draining progress bar, and then moves on to a rest screen.
 * The flags isPaused and isCanceled are shared by every button and by the countdown: onTick
 * cancels the timer as soon as either flag is set, and onFinish navigates only if neither is set.
 * Pausing keeps the remaining time from the last tick, and the continue button starts a fresh
 * timer from it. Skipping back or forward, or finishing, speaks an optional voice cue, opens a
 * pause screen without a transition animation and finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds. It also scales the progress value, so a full run maps from 100
     * down to 0.
     */
    private int duration;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused. The continue button
     * builds its replacement timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // The info button stops the GIF and sets isPaused before constructing the info dialog, so
        // the countdown cancels itself on its next tick. It stays stopped until the continue
        // button is tapped.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno4 dialogInfoClases5Nivel1Entreno4 = new DialogInfoClases5Nivel1Entreno4(MainActivity7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        ejercicioNext = getResources().getString(R.string.z55);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies let the detail click listener below capture the values the fields
        // hold at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);


        // Tapping the info area pauses the countdown and opens the detail screen. The exercise's
        // title, description, GIF asset name and video id go along as extras.
        LinearLayout layout1 = findViewById(R.id.info);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(MainActivity7.this, DetailActivityClases.class);

                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);

                startActivity(intent1);
            }
        });

        // The "voz" and "pito" preferences read from here default to true, so voice cues and the
        // whistle play unless they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 20, giving a 20 000 ms run and a progress divisor of 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Continue acts only after something has set isPaused: pause, info, the detail
                // area, share or the close dialog. While the countdown is running, a tap does
                // nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is canceled before it is replaced, so it cannot keep ticking
                // into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer resumes from the remaining time. For example, pausing at 12 340 ms
                // restarts a 12.34 s countdown whose progress starts near 12340 / 200 = 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress divides the remaining ms by duration*10. With duration 20,
                            // 20 000 ms gives 100, 10 000 gives 50 and the last ticks give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel must not navigate as
                        // well, since the skip buttons have already started their own screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // This cue is spoken after the new timer starts, and only when voice cues are
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        // Pause stops the GIF and sets isPaused. The timer cancels itself at its next tick, and
        // timeRemaining keeps the last value for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Back-skip sets both flags so the countdown cannot also fire onFinish. It then announces
        // the current exercise, opens Pause_7 and finishes this screen.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pStart = getResources().getString(R.string.pausa);
                    String exNow = ejercicioName;

                    ttsManager.initQueue(pStart + exNow);
                }

                Intent intent1 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Forward-skip takes the same path as a finished countdown: it announces the next exercise
        // and opens Pause_15.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pStart = getResources().getString(R.string.pausa);
                    String exNext = ejercicioNext;

                    ttsManager.initQueue(pStart + exNext);
                }

                Intent intent1 = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close button pauses the countdown while the exit confirmation is up.
        ImageView buttonClose1 = findViewById(R.id.buttonClose);
        buttonClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share pauses the countdown and offers a plain-text message through the system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it empties in the opposite direction to its default
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first countdown starts. The button handlers above
        // only reach it when clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int timeInMillis = duration * 1000;

        // The first run starts as soon as the screen is created, from the full duration rather
        // than from timeRemaining.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    this.cancel();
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
        // This restarts the GIF whenever the activity becomes visible, for example on return from
        // the detail screen. The countdown stays as isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit confirmation as the close button and pauses the countdown
        // instead of leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less exit confirmation with a transparent window background as soon
     * as it is constructed. Dismissing it with the close or continue button leaves the countdown
     * paused until the continue control is tapped. The exit button sets isCanceled, closes this
     * task's activities with finishAffinity and opens Clase5Nivel1Entreno4.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any remaining tick or onFinish from acting while the
                    // activities close.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class));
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
     * This end step is shared by the countdown and the forward logic. It empties the bar, plays
     * the whistle and speaks the pause prompt with the next exercise name when enabled. Then it
     * opens Pause_15 without animation and finishes this activity, so back does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pStart = getResources().getString(R.string.pausa);
            String exNext = ejercicioNext;

            ttsManager.initQueue(pStart + exNext);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad with DEVICE_ID registered as a test device. The listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder.build();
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
     * Banner resume, pause and destroy follow the activity lifecycle. The countdown is left alone
     * by onPause and onResume, so it keeps running while the activity is in the background unless
     * a flag was set.
     */
    @Override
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here stops any further tick or onFinish from running against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
