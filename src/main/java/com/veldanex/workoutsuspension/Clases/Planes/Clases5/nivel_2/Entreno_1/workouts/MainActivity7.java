/*
 * Drives one timed exercise in the routine: it loads the exercise's texts and GIF, then runs a
 * 40-second countdown that updates a label and a progress bar and finally opens Pause_8. The flags
 * isPaused and isCanceled are the only link between the buttons and the timer. Controls set them,
 * and the timer's own tick cancels it when either is raised. Continue creates a new timer from the
 * last saved timeRemaining. The arrows go back to Pause_7 or forward to Pause_8. The close dialog
 * can end the whole routine, and the ad banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Exercise data assigned in onCreate. ejercicioNext is the exercise announced when this one
     * ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Registers a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Seconds of exercise time, set to 40 in onCreate. It scales both the timer length and the
     * progress divisor.
     */
    private int duration;

    /**
     * True from any pausing control until continue runs. While true, every tick cancels the timer
     * and onFinish is ignored.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Raised when the screen is being left, so the timer cannot open a pause screen of its own as
     * well.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds saved on each unpaused tick, used as the start value after continue.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //block auto-screen rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info pauses first. Returning from the dialog leaves the exercise paused until
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity7.this);
            }
        });

        // Current exercise's name and description, plus the next exercise's name for
        // announcements.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file read into the GIF view and also passed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory, because the GIF view is given raw bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v =ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown so no time is lost while reading.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue during a running countdown never
                // starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer before the field is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time with 100 ms ticks. For example, 17250 ms left gives
                // a new 17250 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 17250 ms gives progress 43
                            // and the label shows 17250 / 1000 = 17.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Ignores an end reached after pausing or leaving, so only an
                        // uninterrupted run opens Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken cues default to on when the "voz" preference is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises the flag. The timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are raised so the running timer stops and cannot also call
                // onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString(R.string.pausa);
                    String ejercicio_name = ejercicioName;
                    // Going back announces the pause text joined to this exercise's own name.
                    String text = text_pausa + ejercicio_name;
                    ttsManager.initQueue(text);
                }
                //Open new activity
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                //prevent animation on start new activity
                overridePendingTransition(0, 0);
                // Removes this screen so it is not kept under the pause screen.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_pausa = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise, the same text used when the
                    // countdown ends.
                    String ejercicio_name = ejercicioNext;
                    String text = text_pausa + ejercicio_name;
                    ttsManager.initQueue(text);
                }
                //Open new activity
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                //prevent animation on start new activity
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar_rutina = findViewById(R.id.buttonClose);
        cerrar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses. Closing the dialog without exiting leaves the
                // exercise paused.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise and offers a fixed plain-text message through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir,"Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as the time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set here, after the listeners. They use ttsManager only when clicked, after onCreate is
        // done.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms with 100 ms ticks. The tick logic matches the continue timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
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
        };
        // The countdown starts as soon as the screen is created.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF each time the screen becomes visible. onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close-routine dialog in its constructor. Callers just create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it and keeps the exercise paused.
            dialog.setCancelable(true);
            // Transparent window background so only the custom dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //components from layout
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //action from button cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit cancels the timer and dismisses the dialog before the activities
                    // finish. finishAffinity closes this task's activities, then the routine's
                    // overview screen is started.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(intent);
                }
            });
            //action from button continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, so isPaused stays true until continue is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and super is not called.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only by a timer that ended unpaused and uncanceled. It empties the bar, whistles if
     * "pito" is on and announces the next exercise. It then moves to Pause_8, the same target as
     * the forward arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_pausa = getResources().getString(R.string.pausa);
            String ejercicio_name = ejercicioNext;
            String text = text_pausa + ejercicio_name;
            ttsManager.initQueue(text);
        }
        //Open new activity
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        //prevent animation on start new activity
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Ad has been closed
            }

            @Override
            public void onAdLoaded() {
                // Ad has loaded
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls before the banner is looked up.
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
        // Cancelling stops a pending timer from touching views or starting Pause_8 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
