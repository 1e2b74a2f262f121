/*
 * Runs one timed exercise of a HIIT class. It shows the exercise's animated GIF from assets,
 * counts down 35 seconds on a text label and a progress bar, and on reaching zero moves to the
 * Pause_8 screen. Every button handler and both timer callbacks share the isPaused and isCanceled
 * flags. A running timer cancels itself on its next tick once either flag is set, and resuming
 * builds a fresh timer from timeRemaining. Arrows, the exit dialog and the back key set isCanceled
 * before leaving, so a late timer finish cannot navigate a second time; speech and whistle cues
 * follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Test device id handed to the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise length in seconds, set once in onCreate; both timers divide milliseconds left by
     * duration * 10 to get a progress value from 100 down to 0.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the workout is stopped by a button or by a screen opened on top; once true, the
     * next onTick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button; only a resume through the continuar button clears it
     * again.
     */
    private boolean isCanceled = false; // Indica si el temporizador está cancelado
    /**
     * Milliseconds left as of the last tick shown; the resume handler starts its new timer from
     * this value.
     */
    private long timeRemaining =0; // Almacena el tiempo restante
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer7, ejer9, ejer10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog opens over a paused workout, and the timer stops on its next
                // tick because isPaused is now true; only the continuar button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases17(MainActivity7.this);
            }
        });

        // Data for this step: displayed name, text, asset GIF file, video id, and the name of the
        // following exercise that is spoken when this one ends.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_21);

        // The five slots from ejer11 to ejer15 are hidden for this exercise.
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
        image.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView is fed raw bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede leer, la pantalla sigue sin animación
        }

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // This local shadows the ejer7 field, so the field itself is left unset.
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout the same way the info button does;
                // returning from it does not resume the timer by itself.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below turns it into 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded as soon as it is found; onResume, onPause and onDestroy forward the
        // lifecycle to it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps while the timer runs never start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags is what lets the new timer's ticks update the screen instead
                // of cancelling themselves.
                isCanceled = false; // Reiniciar isCanceled al reanudar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer from the saved time; the earlier one is cancelled
                // just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) { // Verificar si isCanceled es verdadero
                            textView.setText(String.valueOf(l / 1000));
                            // Same arithmetic as the first timer: with duration 35, l = 17500
                            // gives 17500 / 350 = 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Actualizar timeRemaining
                        } else {
                            // Cancelling here, not in the pause handler, is how a pause takes
                            // effect: the timer runs until its first tick after a flag turns true.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the move to the next screen if the user paused or left just as the
                        // count reached zero.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String instrucion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instrucion);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops here; the countdown cancels itself on its next tick,
                // and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String instrucion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instrucion);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled before leaving keeps the still-running timer from calling
                // onCountdownFinish and opening a second screen.
                isPaused = true;
                isCanceled = true; // Establecer isCanceled como verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String ti = getResources().getString(R.string.pausa);
                    // Spoken as the pause phrase followed by this exercise's own name.
                    String instrucion = ejercicioName;
                    ttsManager.initQueue(ti + instrucion);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // No transition animation between the exercise and pause screens.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the back arrow, but it moves forward to Pause_8 and announces
                // the next exercise.
                isPaused = true;
                isCanceled = true; // Establecer isCanceled como verdadero
                if (sharedPref.getBoolean("voz", true)) {
                    String ti = getResources().getString(R.string.pausa);
                    String instrucion = ejercicioNext;
                    ttsManager.initQueue(ti + instrucion);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The workout pauses behind the dialog; the dialog's own continue button only
                // dismisses it, so the timer stays stopped until the screen's continuar button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views and the speech manager are assigned before the timer starts, since onTick
        // writes to textView and progressBar.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction from its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners, which is enough because none of them can run before
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the duration field and holds milliseconds (35 becomes 35000), which
        // is why onTick reaches the field through MainActivity7.this.duration.
        long duration = this.duration * 1000; // Convertir a milisegundos

        // Starts counting as soon as the screen is built; the first tick near 35000 ms sets
        // progress to 35000 / 350 = 100.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 34950 ms shows 34.
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Actualizar timeRemaining
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Leaves the screen alone if the user paused or left as the count reached zero.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the workout is paused;
        // the countdown is not touched.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        // The countdown is not paused here, so it keeps running while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit dialog instead of closing the screen, and pauses the workout
        // like the close button.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers do not keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and leaves the workout
            // paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops a later timer finish from opening Pause_8 after the exit.
                    isCanceled = true; // Establecer isCanceled como verdadero
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it in the task; the class
                    // 17 screen is then started fresh.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase17Activity.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero: it resets the bar, plays the whistle and speaks the
     * next exercise if those settings allow, then replaces this screen with Pause_8, the same
     * target as the forward arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless "pito" was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ti = getResources().getString(R.string.pausa);
            String instrucion = ejercicioNext;
            ttsManager.initQueue(ti + instrucion);
        }

        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is flagged for the test device declared above.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate; these checks keep the lifecycle calls harmless if
        // that lookup returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here means its callbacks no longer update this screen's views or
        // start Pause_8 once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
