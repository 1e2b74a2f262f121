/*
 * Runs one timed exercise screen of a workout session: it loads an animated GIF from assets, shows
 * a 35-second countdown with a draining progress bar, and when time runs out it whistles, speaks a
 * prompt and moves on to the next rest screen. Two flags, isPaused and isCanceled, are shared by
 * every button handler and by both timer instances. The handlers only set these flags, and the
 * running timer checks them on its next tick and stops itself. Resuming builds a fresh timer from
 * the last saved remaining time. The back, close, previous and next controls either open an exit
 * confirmation dialog or hand off to a rest activity and finish this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the exercise and read by each timer's onTick and
     * onFinish. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that a timer still pending cannot call onCountdownFinish and
     * open a second rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last processed tick. The continue button restarts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Exercise data handed to the detail screen and to voice prompts. ejercicioNext is the name
     * announced when advancing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon pauses the exercise and opens the class info dialog. The countdown stays
        // stopped until continue is tapped.
        ImageView dialogInfoClase = findViewById(R.id.buttonInfoClases);
        dialogInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity8.this);
            }
        });

        String titulo = this.getResources().getString(R.string.z78);
        ejercicioName = titulo;

        String desc = this.getResources().getString(R.string.Desc_z78);
        ejercicioDesc = desc;

        String Gif = "z78.gif";
        ejercicioGif = Gif;

        String video = "P4JLDGwpY1w";
        ejercicioVideo = video;

        String next = this.getResources().getString(R.string.z78);
        ejercicioNext = next;

        ImageView EjercicioIcono = (ImageView) findViewById(R.id.image);
        EjercicioIcono.setImageResource(R.drawable.clases_05);
        TextView tituloG = (TextView) findViewById(R.id.titulo);
        tituloG.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the GIF view. If the asset cannot be
        // read, the IOException is dropped and the screen runs without animation.
        try {
            InputStream is = getAssets().open(Gif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies, so the anonymous listener below can capture them.
        final String title = titulo;
        final String description = desc;
        final String gif = Gif;
        final String VideoLink = video;
        ImageView ic = (ImageView) findViewById(R.id.ejer8);
        ic.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise, so on return the countdown is still
        // stopped until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", VideoLink);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity8.this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView startPauseButton = findViewById(R.id.continuar);
        startPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start parallel timers. Any
                // previous timer is cancelled before a new one counts down from timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress is remaining ms divided by duration*10. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 0
                            // gives 0. This keeps the bar a share of the full exercise even after
                            // a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so that a later resume continues from where this
                            // timer stopped.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or a leave does nothing.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = MainActivity8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer sees it on its next tick, at most
                // about 100 ms later, and calls cancel() instead of updating, so the last shown
                // second stays on screen.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = MainActivity8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so the running timer neither updates views nor
                // finishes while this activity closes. The screen then goes back to Pause_8 with
                // no transition animation and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity8.this.getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjer);
                }
                Intent descanso_atras = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(descanso_atras);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like previous, but goes forward to Pause_9 and announces ejercicioNext.
                // This is the same target as natural expiry.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity8.this.getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjer);
                }
                Intent descanso_atras = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(descanso_atras);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation. Pausing here means that dismissing the dialog
                // leaves the countdown stopped.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise and shares a plain-text store link for the app through a
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                final String appPackageName = "com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any click listener can run, because clicks are only delivered after
        // onCreate returns on the main thread.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, counted down in 100 ms ticks.
        long totalTime = duration * 1000;
        // This first timer matches the one built on resume, except that it starts from the full
        // duration.
        countDownTimer = new CountDownTimer(totalTime, 100) {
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop tie the GIF animation to the screen being visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses the exercise.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, whistles
     * unless "pito" is false, announces the next exercise, opens Pause_9 with no animation and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = MainActivity8.this.getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjer);
        }
        Intent descanso_atras = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(descanso_atras);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads the bottom banner. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the bottom
        // banner ad.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The banner is resumed and paused along with the activity lifecycle.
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
        // The timer is cancelled on destroy so that it is not left counting after the activity has
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only need to create the
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back also dismisses it,
            // leaving the exercise paused.
            dialog.setCancelable(true);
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
            // isCanceled stops any pending timer from advancing. finishAffinity closes this
            // activity and the ones below it with the same affinity, and then the workout overview
            // is started fresh.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave the routine and go back to the workout overview
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                }
            });
            // Only dismisses the dialog. The countdown restarts only through the on-screen
            // continue button.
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
