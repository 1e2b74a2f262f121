/*
 * Runs one timed exercise of a workout sequence: it shows the title, an animated GIF from the app
 * assets and a 35-second countdown in a text view and a rotated progress bar, with optional spoken
 * cues and a whistle. Pausing works through the shared isPaused and isCanceled flags, which each
 * timer tick checks before cancelling its own timer; resuming builds a fresh timer from
 * timeRemaining. When the countdown ends, or previous or next is tapped, the screen speaks the
 * coming exercise, opens the matching pause screen and finishes. Close and the back key open an
 * exit dialog that leads back to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Added to every banner ad request built in setUpBottomBanner, so the device with this id is
     * registered as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * The exercise strings are set once in onCreate: name and description come from string
     * resources, the GIF value is an asset file name, and the video value is only passed on as an
     * extra to the detail screen.
     */
    String ejercicioName;
    /**
     * Name of the following exercise; it is appended to the spoken pause text by the next button
     * and when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a percentage.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise; pausing never cancels the timer directly,
     * because the running timer sees this flag on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the exercise (previous, next, exit); like isPaused it stops ticks, and
     * both flags stop onFinish from advancing the workout.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue handler starts its new timer
     * from this value, so the countdown resumes near where it stopped instead of from the full
     * duration.
     */
    private long timeRemaining = 0;
    /**
     * Created near the end of onCreate; the click handlers that speak can use it because clicks
     * are only delivered after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the activity is not recreated by rotation, which would restart
        // the countdown from full time.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; nothing here
                // resumes them, so the user has to tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if opening
            // or reading fails, the exception is dropped, no animation starts and the rest of the
            // screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens on top of this one with the exercise paused, receiving
                // title, description, GIF asset name and video value as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's switches: "voz" turns spoken cues on and "pito" the
        // whistle; both count as on when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the first countdown below runs 35000 ms.
        duration = Integer.parseInt("35");

        // Initialize bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Start
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only while paused, so tapping it during a running countdown cannot
                // stack a second timer.
                if (!isPaused) return;
                //Gif
                gifImageView.startAnimation();
                //Cronometro
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled before it is replaced, so two timers never write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer counts down from timeRemaining with a 100 ms tick; its tick
                // and finish logic match the first timer in onCreate, so both copies must be
                // changed together.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full duration: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or exit must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //TextToSpeech
                boolean enableTTSInput = sharedPref.getBoolean("voz", true);
                if (enableTTSInput) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        //Stop
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif
                gifImageView.stopAnimation();
                //TextToSpeech
                boolean enableTTSInput = sharedPref.getBoolean("voz", true);
                if (enableTTSInput) {
                    String checkpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(checkpause);
                }
                //Cronometro
                isPaused = true;
            }
        });

        //Anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        // Previous: stops the countdown for good, speaks the pause text followed by this
        // exercise's own name, opens Pause_13 and finishes, so this screen leaves the back stack.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cronometro
                isPaused = true;
                isCanceled = true;
                //TextToSpeech
                boolean enableTTSInput = sharedPref.getBoolean("voz", true);
                if (enableTTSInput) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String p = pausa + ejercicio;
                    ttsManager.initQueue(p);
                }
                //Boton
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // A zero enter and exit animation makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Next: same steps as previous, but it speaks the following exercise's name and opens
        // Pause_14, the same screen the countdown's end leads to.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cronometro
                isPaused = true;
                isCanceled = true;
                //TextToSpeech
                boolean enableTTSInput = sharedPref.getBoolean("voz", true);
                if (enableTTSInput) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String p = pausa + ejercicio;
                    ttsManager.initQueue(p);
                }
                //Boton
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the exercise; its continue and close buttons only dismiss
                // it, so the countdown stays paused until the continue control is tapped.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // These views and the speech manager are assigned before the first timer starts, so its
        // first tick finds them set.
        progressBar = findViewById(R.id.progressBar);
        // Rotated by half a turn, so the bar empties toward the opposite end as the percentage
        // falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 35 becomes 35000.
        long durationInMillis = duration * 1000L;
        // First countdown, started as soon as the screen is created, with the same tick and finish
        // logic as the resumed timer in the continue handler.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it is started when the activity becomes visible and stopped
        // when it is hidden; the countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a countdown ends unpaused: it empties the bar, plays the whistle if "pito" is
     * on, speaks the pause text plus the next exercise if "voz" is on, then opens Pause_14 and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean enableTTSInput = sharedPref.getBoolean("pito", true);
        if (enableTTSInput) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean enableTTSInput2 = sharedPref.getBoolean("voz", true);
        if (enableTTSInput2) {
            //TextToSpeech
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String checkpause = pausa + ejercicio;
            ttsManager.initQueue(checkpause);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Setup bottom banner.
     */
    private void setUpBottomBanner() {
        // Prepare the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Display an ad.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the banner triggers nothing here.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling the timer on destroy stops further ticks and keeps onFinish from opening
        // Pause_14 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so creating an instance is all a
     * caller does; as an inner class it writes the activity's isCanceled flag directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close and
            // continue buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout show without the default
            // dialog frame colour.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit: marks the exercise cancelled so no pending finish can advance the
                    // workout, finishes this activity and those below it in the task with the same
                    // affinity, then opens the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
