/*
 * Runs one timed exercise screen of a workout session: the exercise title, a GIF loaded from
 * assets, a 35-second countdown with a progress bar, and a bottom banner ad. Each tick stores the
 * remaining time in timeRemaining. Pause, info, share, back and close set isPaused, and the
 * running timer then cancels itself on its next tick. The continue button builds a fresh timer
 * from timeRemaining. Running out of time or tapping the right arrow opens Pause_6, the left arrow
 * opens Pause_5, and isCanceled keeps a leftover timer from acting after that.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Shared by every handler and both timers: while true, ticks stop updating and the running
     * timer cancels itself. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Exercise length in seconds. It becomes milliseconds for the first timer and is the base of
     * the progress percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the point continue resumes
     * from. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(MainActivity5.this);
            }
        });

        // The title, description, GIF asset name and video id feed both this screen and the detail
        // intent. ejercicioNext is the name spoken when moving on to Pause_6.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // The shared layout has more exercise slots than this session uses, so these five are
        // hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened, the view stays empty
        // and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into locals so the anonymous listener below captures the values set above.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isPaused is set by pause, info, share, back and the close dialog, so this
                // handler is the one way to restart the countdown after any of them.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar el temporizador desde el punto de pausa
                long totalTime = timeRemaining;
                long intervalTime = 100; // Cada intervalo actualiza la interfaz de usuario cada 100 ms
                // A paused timer normally has already cancelled itself on a tick. Cancelling again
                // covers a pause made between ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, intervalTime) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration left. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            // A resumed timer uses the same base, so the bar continues from where
                            // it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Almacenar el tiempo restante para manejar la pausa
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here rather than in the pause handler, so a
                            // pause takes effect on the next tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this check, a timer reaching zero after the user has paused or
                        // left would still run onCountdownFinish and open Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues count as on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String z = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(z);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag. The last stored timeRemaining becomes the resume
                // point.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String z = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(z);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pause + next);
                }
                // Cancelling before leaving keeps the old timer from firing onCountdownFinish
                // after the user has already moved to Pause_5.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Turns off the transition animation so the change to the pause screen is
                // immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right2 = findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the left arrow, but the cue names the next exercise and the target
                // is Pause_6, the screen the timer opens when it runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the exercise as the back key does. The dialog then decides whether to leave or
        // stay paused.
        buttonClose.setOnClickListener((View.OnClickListener) v -> {
            new DialogCerrarRutina(MainActivity5.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise so the time does not run out while the chooser is open.
        buttonShare.setOnClickListener((View.OnClickListener) v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts. Every voice cue in the click handlers and in
        // onCountdownFinish goes through this one instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, ticking every 100 ms.
        long totalTime = (long) duration * 1000; // obtener la duración
        long intervalTime = 100; // cada intervalo es de 100 ms

        // First run of the countdown. Its tick and finish logic matches the resume timer in the
        // continue handler, so a change to one should be made to both.
        countDownTimer = new CountDownTimer(totalTime, intervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenar el tiempo restante para manejar la pausa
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
        // Restarts the GIF whenever the screen becomes visible. The countdown is not touched and
        // stays stopped while isPaused is true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * When the timer runs out, this moves on to Pause_6, the same target as the right button. It
     * resets the bar, plays the whistle and the spoken cue if those preferences are on (both
     * default to true), and finishes this screen so it is not kept on the back stack.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick before zero can leave a small value showing.
        progressBar.setProgress(0);

        // "pito" controls the whistle and, like "voz", counts as on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancelling keeps ticks from updating the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog_start
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. Callers only call new and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it, and the exercise stays paused until
            // continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown waits for the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any still-running timer's onFinish return. finishAffinity
                    // then clears this task's activities before the plan screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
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
    //end_Dialog_start
}
