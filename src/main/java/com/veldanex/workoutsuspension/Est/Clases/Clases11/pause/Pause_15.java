/*
 * Runs a 30-second rest countdown before the next exercise of a class workout, showing that
 * exercise's name, GIF and background image, then opening MainActivity15 when the time is up.
 * onCreate wires everything together. The timer writes seconds and progress on each tick and keeps
 * timeRemaining. The info, share, close, pause and back handlers only set isPaused, which the
 * timer's callbacks check before cancelling themselves. Continue builds a fresh timer from
 * timeRemaining, while left and right set isCanceled and jump to MainActivity6 or MainActivity15.
 * The preferences "pito" and "voz" switch the whistle and the spoken announcements, and the ad
 * banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state that onCreate's anonymous listeners and timers share through the
 * activity instance.
 */
public class Pause_15 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Only ejer8 to ejer15 are kept as fields, so onCreate can hide them; ejer7 is looked up
     * locally and tinted as the current one.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Spoken when left is tapped, just before MainActivity6 opens.
     */
    String ejercicio0Name; // ejercicio anterior => MainActivity6
    /**
     * Describe the upcoming exercise: they are passed to the detail screen and the name is spoken
     * when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    // TTS (texto a voz)
    private TTSManager ttsManager = null;

    // Timer
    private int duration; // Duracion en segundos
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by the info, share, close, pause, back, left and right handlers. The timers read it on
     * each tick and in onFinish, so a running timer stops at its next 100 ms tick rather than at
     * once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the handlers that leave the screen (left, right and the dialog's exit) and
     * cleared by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; continue restarts from this value, and it stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Nombres, desc, videos
        ejercicio0Name = getResources().getString(R.string.est_45);

        ejercicioName = getResources().getString(R.string.est_46);
        ejercicioDesc = getResources().getString(R.string.Desc_est_46);
        // Asset file name read through getAssets, not a drawable resource.
        ejercicioGif = "est_46.gif";
        ejercicioVideo = "yuGOh58qSu0";

        // ---------------------
        ejer8 = findViewById(R.id.ejer8);
        // Hides icons ejer8 to ejer15; ejer7 further down is marked as the current exercise.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed and the view shows no
        // animation, while the rest of the screen still works.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Icono del ejercicio actual
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen de fondo
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_12);

        // Link info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown; on return the user must tap continue
                // to resume it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Texto de pausa
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Duracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30; sharedPref is read only for the pito and voz switches, not for this length.
        duration = Integer.parseInt("30"); // 30 segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar appears mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ejecuta Timer
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause doesn't stop the timer directly: this tick sees the flag and cancels, so
                // timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales to a percentage of the full duration: with duration 30 the divisor is
                    // 300, so 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps a paused or abandoned countdown from opening the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String savedText = ejercicioName;
                    ttsManager.initQueue(savedText);
                }

                progressBar.setProgress(0);

                // Rutinas intent
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity15 doesn't return through earlier
                // workout screens.
                finishAffinity();
            }
        }.start();

        // Cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses the countdown. Closing it with X or Continuar leaves
                // isPaused set, so the user resumes with the continue button.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed text through the system chooser; the countdown stays paused
                // afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String savedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(savedText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value. For example, paused at 12400 ms, the new
                // timer counts 12400 down and progress is still scaled against the full duration,
                // so the bar resumes at 41.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer here in case it hasn't yet seen the pause flag on a
                    // tick.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    // Same tick logic as the first timer; a change to one must be mirrored in the
                    // other.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer, including the guard and the
                    // finishAffinity jump.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String savedText = ejercicioName;
                            ttsManager.initQueue(savedText);
                        }

                        progressBar.setProgress(0);

                        // Go rutinas
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The GIF stops at once, while the timer cancels itself at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String savedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(savedText);
                }
            }
        });


        // Left & right
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels, and its onFinish can't fire
                // after the navigation.
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String savedText = ejercicio0Name;
                    ttsManager.initQueue(savedText);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so the activities below this one in the
                // task stay.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String savedText = ejercicioName;
                    ttsManager.initQueue(savedText);
                }

                // Skips the rest of the countdown and goes where onFinish would.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused holds; onStop
        // stops it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Doesn't call super, so back never closes the screen directly; like the close button, it
        // opens the exit dialog and pauses.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; the instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, with the same effect as X.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so a pending tick or onFinish won't open MainActivity15
                    // after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish only schedules the close, so the activity can still start
                    // Clase11Activity afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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
     * Passed to the ad request below as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener bodies are empty, so ad events don't change the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case the banner view wasn't found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops the timer so onFinish can't start MainActivity15 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
