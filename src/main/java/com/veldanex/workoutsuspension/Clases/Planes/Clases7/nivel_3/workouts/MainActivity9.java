/*
 * Drives one timed exercise screen in a workout plan. It loads the exercise's text and GIF, runs a
 * 50-second countdown shown as seconds and as a progress bar, and opens Pause_10 when the time is
 * up. The buttons and the countdown share the isPaused and isCanceled flags: buttons set them, and
 * the timer's next tick sees them and cancels itself, leaving the time left in timeRemaining.
 * Resume starts a new timer from that value. The arrows lead to Pause_9 or Pause_10, and the close
 * dialog returns to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Added with addTestDevice to each banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Read by each timer callback. Setting it is how buttons pause the countdown, which stops on
     * its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated on every active tick and read by resume. It is 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * ejercicioName and ejercicioNext are also spoken by the arrows and at the end of the
     * countdown, so they must be set before any of those can run.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses both the GIF and the countdown, and only resume restarts
                // them.
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z63);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the GIF asset into a byte array, the form in which the view accepts its
            // frames.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            }
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the countdown, so it does not run out while
                    // that screen is in front.
                    isPaused = true;
                    Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Fifty seconds: the timers below run 50,000 ms and compute progress as millis / 500.
            duration = Integer.parseInt("50");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView buttonContinuar = findViewById(R.id.continuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored unless paused, so a countdown that is already running is never
                    // doubled.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Reanudar desde el tiempo restante
                    long startTime = timeRemaining;
                    // A paused timer that has not ticked since the pause is still live, so it is
                    // cancelled before the new one replaces it.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // For example, resuming with 12,300 ms left shows 12 and progress 12300 / 500
                    // = 24 on the first tick.
                    countDownTimer = new CountDownTimer(startTime, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // A paused or cancelled countdown ends itself on its next tick, so up
                            // to 100 ms can pass before it stops.
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // With duration 50 the divisor is 500: 50,000 ms gives 100 and 499
                                // ms gives 0, because of integer division.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                            }
                        }
                        @Override
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();

                    // Spoken only when 'voz' is on, with on as the default when it was never
                    // saved.
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                }
            });

            ImageView buttonPausa = findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                    // Only the flag changes here; the timer notices it on its next tick and
                    // cancels itself.
                    isPaused = true;
                }
            });

            ImageView buttonLeft = (ImageView) findViewById(R.id.left);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        // Pause text followed by the current exercise's name; the right arrow uses
                        // the next exercise's name instead.
                        String text = getResources().getString(R.string.pausa) + ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    // The flags set above keep the old timer from running onCountdownFinish after
                    // this screen has moved on.
                    Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish(); // Cierra la actividad actual
                }
            });

            ImageView buttonRight = (ImageView) findViewById(R.id.right);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa) + ejercicioNext;
                        ttsManager.initQueue(text);
                    }
                    // Same target as the end of the countdown, so skipping ahead and finishing
                    // both lead to Pause_10.
                    Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish(); // Cierra la actividad actual
                }
            });

            ImageView buttonCerrar = findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the exit dialog and pauses. Dismissing the dialog any way other than
                    // exit leaves the countdown waiting for resume.
                    new DialogCerrarRutina(MainActivity9.this);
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
                    // Shares a store link as plain text through the chooser, with the countdown
                    // paused first.
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotated half a turn, so the bar fills from the opposite side.
            progressBar.setRotation(180f);
            textView = (TextView) findViewById(R.id.timer);

            // Created after the listeners that use it, which is in time because clicks are handled
            // only after onCreate returns.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // The first countdown starts immediately when the screen is created.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                    }
                }

                @Override
                public void onFinish() {
                    // Returns without moving on when the user has paused or left, even if the
                    // timer reached its end before seeing the flag.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Restarts only the GIF; the countdown is still held by isPaused until resume is
            // tapped.
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            super.onStop();
            gifImageView.stopAnimation();
}

        @Override
        public void onBackPressed() {
            // Back opens the exit dialog and pauses instead of closing the screen.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
/**
 * An inner class so the exit button can set isCanceled and finish activities. The constructor both
 * builds and shows the dialog.
 */
private class DialogCerrarRutina {

    private DialogCerrarRutina(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or an outside tap also closes it without leaving the workout.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
        ImageView btncerrarDialog = dialog.findViewById(R.id.buttonCerrar);
        Button btnSalir = dialog.findViewById(R.id.buttonSalir);
        Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);
        btncerrarDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;  // Stop the timer
                dialog.dismiss();
                // Finishes this activity and those below it in the task that share its affinity,
                // then opens the plan screen.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
            }
        });


        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
/**
 * Called only from onFinish when neither flag is set. It clears the bar, plays the optional
 * whistle and speech, then replaces this screen with Pause_10.
 */
private void onCountdownFinish() {
            progressBar.setProgress(0);
            // Whistle only if the 'pito' preference is on, which it is by default.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa) + ejercicioNext;
                ttsManager.initQueue(text);
            }
            // Finishing after the start keeps this screen off the back stack behind the pause
            // screen.
            Intent siguiente = new Intent(MainActivity9.this, Pause_10.class);
            startActivity(siguiente);
            overridePendingTransition(0, 0);
            finish(); // Cierra la actividad actual
        }

        private void setUpBottomBanner() {
            // Requests a banner ad with DEVICE_ID listed as a test device.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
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
            // Resumes the banner with the activity, paired with pause in onPause and destroy in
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
            // Cancels the timer so no tick or finish callback runs after the activity is
            // destroyed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
