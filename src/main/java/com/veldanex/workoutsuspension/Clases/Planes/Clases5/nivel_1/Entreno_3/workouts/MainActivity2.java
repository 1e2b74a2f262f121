/*
 * Runs one timed exercise of a workout plan: it shows the exercise title and an animated GIF read
 * from the app assets, counts down 20 seconds with a number and a progress bar, and then opens the
 * next pause screen. The click listeners and the countdown timers share the flags isPaused and
 * isCanceled. Handlers only set these flags, and the running timer checks them on every 100 ms
 * tick and cancels itself. timeRemaining records the last ticked time so the continue button can
 * start a fresh timer from there. Each way out starts the next activity, finishes this one, and
 * optionally speaks or whistles first, depending on shared preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Used only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds. It is set once in onCreate and used both to build the first
     * timer and to scale the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise. Only the continue button clears it, so a
     * stopped countdown stays stopped until that button is tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this is never cleared by an exit path. It also stops onFinish from
     * navigating after the user has already left by arrow or dialog.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue handler reads it to rebuild the
     * timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        // The info dialog pauses the countdown but does not resume it. The user resumes with the
        // continue button.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(MainActivity2.this);
            }
        });

        // The exercise data is fixed here: the title, the description, the asset file name, the
        // video id and the title of the following exercise.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView planImage = findViewById(R.id.image);
        planImage.setImageResource(R.drawable.clases_05);
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view is left without
        // content.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are made so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio2 = findViewById(R.id.ejer2);
        ejercicio2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linear2 = findViewById(R.id.info);
        // Opens the detail screen with the four exercise extras and pauses the countdown first.
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Set to 20 seconds, so the first timer runs for 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the exercise is paused, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled and replaced, not restarted, because CountDownTimer
                // cannot resume. The new one starts from the saved remaining time; for example,
                // with 12400 ms left it shows 12 and then counts down from there.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        // Pause handlers stop the timer only through these flags; it cancels itself
                        // at the next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            long seconds = timeLeft / 1000;
                            textView.setText(String.valueOf(seconds));
                            // percentage of the full exercise duration still left
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after being paused or cancelled must not
                        // move on to the pause screen.
                        if (isPaused || isCanceled) return;
                        MainActivity2.this.onCountdownFinish();
                    }
                }.start();
                // The voice cue is gated by the "voz" preference. It defaults to on when the key
                // is absent, and the same rule applies at every other voice cue here.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops the GIF and speaks a cue right away. The countdown itself only halts at
        // its next tick, when it sees isPaused.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // The left arrow sets both flags so the running timer cancels itself and never fires
        // onFinish. It then goes to the earlier pause screen and announces this same exercise by
        // name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(tts + next);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // The right arrow skips ahead. It leads to the same screen and speech as a finished
        // countdown, but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(tts + next);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity2.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // This button and the back key show the same confirm dialog and pause the countdown while
        // it is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation mirrors the bar, so its fill runs from the opposite end as the
        // percentage falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered but still inside
        // onCreate. Every listener that uses it runs only after it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms. At a tick with 15000 ms left, the text shows 15000
        // / 1000 = 15 and the bar gets 15000 / (20 * 10) = 75.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long timeLeft) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    long seconds = timeLeft / 1000;
                    textView.setText(String.valueOf(seconds));
                    // percentage of the full exercise duration still left
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft;
                }
            }

            @Override
            public void onFinish() {
                // If the countdown ends normally, neither flag is set and onCountdownFinish moves
                // on. Otherwise it is skipped.
                if (isPaused || isCanceled) return;
                MainActivity2.this.onCountdownFinish();
            }
        }.start();
    }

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

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish. The bar is forced to 0 because the last tick can leave
     * it slightly above zero. The whistle plays if "pito" is on, which it is by default, and the
     * next exercise is announced before this screen opens Pause_3 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (this.sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(tts + next);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        MainActivity2.this.startActivity(intent);
        overridePendingTransition(0,0);
        MainActivity2.this.finish();
    }

    /**
     * Loads the bottom banner ad with the test device registered. The listener callbacks are
     * empty, so the ad load has no effect on the workout flow.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity2.DEVICE_ID)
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a borderless, transparent exit-confirmation dialog as soon as it is
     * constructed. The instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses the dialog. Like the close and
            // continue buttons, this leaves isPaused true, so the countdown stays stopped until
            // the continue button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // The exit sets isCanceled so a still-pending timer cannot navigate.
                    // finishAffinity then closes this activity and the activities below it in the
                    // same affinity, and the plan overview screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity2.this.finishAffinity();
                    MainActivity2.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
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
