/*
 * Shows an exercise's name and looping GIF, then counts down 40 seconds with a number and a
 * progress bar. When the countdown ends it plays a whistle and speaks the exercise name, each only
 * if its preference allows. It then opens MainActivity13 and closes the task's earlier screens.
 * The isPaused and isCanceled flags are shared by every button and by each timer's callbacks.
 * Pausing never stops the timer directly: its next tick sees a flag and cancels itself. Resuming
 * builds a new timer from timeRemaining, which each running tick updates. Side arrows jump to
 * MainActivity12 or MainActivity13, and close or back opens a confirmation dialog.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only by the left arrow. ejercicioName is the title and is spoken by
     * onFinish and the right arrow. The other three strings are passed to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    /**
     * Set by info, close, share, pause, back and both arrows, and cleared only by continuar. While
     * true, a tick cancels its timer and onFinish returns without doing anything.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (arrows, Salir), so a late tick or onFinish cannot start
     * another screen. Continuar clears it.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen while running. It is the length of the timer that continuar
     * creates.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. The progress formula also uses it, so a resumed timer keeps the
     * same scale.
     */
    private int duration;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown. Only the
                // continuar button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(Pause_13.this);
            }
        });

        //SETTINGS APARTADO INFORMATIVO
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name, read below for the GIF and also sent to the detail screen.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView textView3 = findViewById(R.id.titulo);
        textView3.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating. If the asset cannot be opened, the
        // view stays blank and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_05);


        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras by the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CRONOMETRO

        TextView textView5 = findViewById(R.id.textPausa);
        textView5.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The pause length is fixed here rather than read from sharedPref.
        String timerEjercicio = "40";

        duration = Integer.parseInt(timerEjercicio);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Animate the bar to start from the top instead of the bottom

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        // 40 * 1000 = 40000 ms for the first timer.
        long millis = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        timer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 0–100: 40000 / (40 * 10) = 100 at the start,
                    // 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved on every live tick so continuar can restart from here.
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pause el timer si isPaused es true
                    // o button close valor true
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that finishes after a pause or exit must not advance the workout.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                // Progress is cleared because the last tick can leave a small non-zero value.
                progressBar.setProgress(0);

                Intent nextActivity = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the screens below this one that share its affinity,
                // so back from MainActivity13 does not return through them.
                finishAffinity();

            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens first, then the countdown pauses. Closing the dialog with
                // Cerrar or Continuar leaves isPaused true, so the user must press continuar.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not expire while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it while counting cannot start a second
                // parallel timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase only when voice is enabled.
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }


                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a brand new timer for the time that was left, because the
                // cancelled one is not restarted. A timer still running is cancelled first.
                final long remainingTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The original duration is kept, so the bar continues where it
                            // stopped: resuming at 25300 ms gives 25300 / 400 = 63.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // Pause el timer si isPaused es true
                            // o button close valor true
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's onFinish, because this timer can also
                        // outlive a pause or exit.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);

                        Intent nextActivity = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer notices on its next tick, and
                // timeRemaining keeps that tick's value, so resuming may repeat up to 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so neither timer's leftover callbacks can
                // open MainActivity13 after this.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                Intent nextActivity = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish, so earlier screens stay in the task.
                finish();

            }


        });

        ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown to the same screen onFinish would open, without
                // the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                Intent nextActivity = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();

            }


        });


    }

    /**
     * Building an instance shows the dialog at once. No reference is kept, and the buttons act on
     * the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside dismisses the dialog like Cerrar, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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
                    // isCanceled is set before leaving so the paused timer's callbacks stay inert.
                    // The routine's overview screen is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground. The GIF animates again even if the countdown is
        // still paused, for example after coming back from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button instead of leaving the screen.
        new Pause_13.DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(String.valueOf(DEVICE_ID))
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events have no effect on the countdown.
        mBottomBanner.setAdListener(
                new AdListener() {
                    public void onAdClosed() {


                    }

                    public void onAdLoaded() {


                    }
                });
    }

    //Banner
    public void onResume() {
        // The banner is resumed and paused together with the activity. The null checks cover a
        // banner that was never found.
        super.onResume();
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

    //Destroy Banner
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so its callbacks cannot run after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
