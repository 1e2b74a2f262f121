/*
 * Runs a 40-second rest countdown before the next exercise of a routine, showing that exercise's
 * title and GIF, a progress bar and a seconds label, and whistling or speaking according to the
 * "pito" and "voz" preferences. onCreate builds the screen and starts the first timer; the
 * buttons, the close dialog and the timer callbacks then share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only sets a flag and the running timer cancels itself on its next
 * tick, while Continue builds a fresh timer from timeRemaining. When a timer ends unpaused, or the
 * user steps forward or back, the activity opens the next or previous exercise screen and closes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Pause length in seconds, fixed at 40 in onCreate; it also scales the progress value, so a
     * full pause maps to 100.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves this screen; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned when leaving for another screen or quitting the routine.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick before a pause, used by Continue as the new timer's
     * length; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    // Texto del ejercicio anterior
    String ejercicio0Name;
    // Texto de tu siguiente ejercicio
    String ejercicioName;
    // Descripción para el ejercicio
    String ejercicioDesc;
    // Gif Del ejercicio
    String ejercicioGif;
    // Youtube Del ejercicio
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not recreate the activity, which would
        // rebuild the timer from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Closing the info dialog does not resume anything; the countdown waits for
                // Continue.
                isPaused = true;
                DialogInfoClases5Nivel2Entreno12 dialogFive = new DialogInfoClases5Nivel2Entreno12(Pause_10.this);
            }
        });
        // z32 is only spoken by the left button, while z64 is the title shown here and spoken when
        // the pause ends or is skipped.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // The asset name matches the next exercise's string name, as in the info dialog's rows.
        ejercicioGif = "z64.gif";
        // This id is not used on this screen; it is only passed to DetailActivityClases as the
        // "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] bytes = IOUtils
                    .toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageView = findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals snapshot the four values, and the listener below reads these copies rather
        // than the fields.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout i = findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; on return onStart restarts the
                // GIF, but the timer still waits for Continue.
                isPaused = true;
                Intent intent;
                intent = new Intent(Pause_10.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration comes from this fixed string; sharedPref is read later only for the "pito"
        // and "voz" flags.
        String s_duration = "40";
        duration = Integer.parseInt(s_duration);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // One TTS manager is set up here and reused by every voice prompt on this screen.
        ttsManager.init(this);

        // The multiplication is done in int before widening to long; 40 gives 40000 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms gives 100, 20000 gives 50 and anything
                    // under 400 gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; timeRemaining
                    // keeps the value stored at the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Checked again so a timer that reaches its end while paused or cancelled opens
                // nothing.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so without saved settings the screen whistles
                // and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // MainActivity10 is the next step; the left button goes back to MainActivity9.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity10 does not return into the finished routine steps.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing to stay in the close dialog only dismisses it, so the timer stays
                // paused until Continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so it cannot end and switch screens while the
                // chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reinicia el contador a false

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingMilliseconds = timeRemaining; // Vuelve a definir timeRemaining como milisegundos
                // The old timer is cancelled in case it has not ticked since the pause and so has
                // not yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the stored remainder, for example 23400 ms after a pause
                // at 23.4 s; progress stays relative to the full duration, so the bar resumes at
                // 58.
                countDownTimer = new CountDownTimer(remainingMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer sees the flag on its next
                // tick and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer so it cannot fire onFinish and open MainActivity10
                // after the user has already moved to the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() instead of finishAffinity(), so the activities below this one in the
                // task stay.
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the pause. The timer is stopped first so its onFinish
                // cannot open MainActivity10 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while isPaused keeps
        // the countdown held.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown is not paused when the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; like the close button, it opens the close dialog and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // cerrar rutina
    private class DialogCerrarRutina {
        /**
         * As an inner class it can set isCanceled and call finish() and startActivity on this
         * activity from its listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled keeps any timer that is still running from opening MainActivity10
                    // after the routine has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class);
                    startActivity(intent);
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
     * Builds one request that marks DEVICE_ID as a test device and loads it into the banner found
     * in onCreate.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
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
        // Forwards the activity's resume to the banner, and onPause below forwards its pause.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer that is still counting from opening MainActivity10 after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
