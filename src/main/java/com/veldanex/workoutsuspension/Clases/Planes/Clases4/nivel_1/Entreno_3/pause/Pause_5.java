/*
 * Runs the ten-second rest before MainActivity5 in the same way as Pause_4, showing that
 * exercise's name, GIF and detail link. A CountDownTimer created in onCreate drives the seconds
 * label, the progress bar and timeRemaining. At the end, it gives the optional whistle and spoken
 * name, then opens MainActivity5 and closes the task below with finishAffinity. Every pausing or
 * leaving action writes isPaused or isCanceled, which the running timer checks on each tick and at
 * its finish. Only the continue button resets them and replaces the timer with a new one built
 * from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between two exercises: it counts down, shows the coming exercise, then opens
 * MainActivity5; it can also pause, resume, skip back to MainActivity4 or forward.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Animation of the exercise that follows; it is stopped by each pausing action and restarted
     * by onStart or the continue button.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest; the progress formula divides by duration * 10, so the bar always spans 0 to
     * 100 for this length.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers on every tick; true after pause, info, share, close or Back, and false
     * again only after continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a finish arriving afterward cannot open
     * MainActivity5 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remainder stored by an unpaused tick, and the starting length of the timer that
     * continue creates.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoC = findViewById(R.id.buttonInfoClases);
        buttonInfoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused for the info dialog and resumes only through the
                // continue button.
                new DialogInfoClases4Nivel1Entreno3(Pause_5.this);
            }
        });

        // ejercicio0Name is spoken only when the left arrow returns to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView nameToolbar = findViewById(R.id.titulo);
        nameToolbar.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the asset fully into a byte array for the view; a missing file leaves the view
            // blank without stopping the countdown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The tinted id, ejer5 here, is the one that changes from one rest screen to the next.
        ImageView imageView3Tab = findViewById(R.id.ejer5);
        imageView3Tab.setImageResource(R.drawable.ic_ejercicios);
        imageView3Tab.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // The detail listener sends these captured copies of the exercise fields.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // On return from the details, the GIF restarts in onStart, but the timer stays
                // stopped until continue is pressed.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // leer preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // establecer duracion
        String aux = "10";
        // Always ten seconds; no preference is consulted for the length.
        duration = Integer.parseInt(aux);


        // establecer progress bar
        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar drain in the reversed direction.
        progressBar.setRotation(180);

        // establecer timer
        textView = findViewById(R.id.timer);

        // inicializar Text To Speech
        ttsManager = new TTSManager();
        // Must run before the timer or the buttons queue any speech.
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, ticking every 100 ms.
        long time = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(time, 100L) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncating division: 9999 ms shows "9", and the final second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Milliseconds divided by ten times the seconds gives a percentage: 10000 ms
                    // gives 100, 2300 ms gives 23.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only here, so a pause leaves the figure that was last on screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flags cannot cancel the timer themselves, so the tick does it on their
                    // behalf.
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives right after a pause or an exit is dropped instead of
                // navigating.
                if (isPaused || isCanceled) return;
                // Both sound cues default to true when no preference was saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String reproducir = "" + ejercicioName;
                    ttsManager.initQueue(reproducir);
                }
                progressBar.setProgress(0);

                // finishAffinity clears this screen and those beneath it in the task once
                // MainActivity5 starts, and the zero transition suppresses the animation.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // botones
        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses behind the exit dialog; closing the dialog with X or continue leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonSh = findViewById(R.id.buttonShare);
        buttonSh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser while the countdown stays
                // paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be resumed, which prevents two timers running at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String reproducir = "" + getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reproducir);
                }

                gifImageView.startAnimation();
                // Flags are reset before the replacement timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the saved remainder, because the old one,
                // cancelled first, cannot be restarted; if it ended before the first tick this is
                // zero and the new timer finishes at once.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100L;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The same scale as the first timer, so the bar resumes exactly; 2300
                            // ms left shows 23.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // This finish duplicates the first timer's steps, so both copies must
                        // change together.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String reproducir = "" + ejercicioName;
                            ttsManager.initQueue(reproducir);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag alone freezes the countdown at the next tick; the remainder is kept for
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String reproducir = "" + getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(reproducir);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and blocks its finish before MainActivity4
                // opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String reproducir = "" + ejercicio0Name;
                    ttsManager.initQueue(reproducir);
                }
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to MainActivity5, announcing the name but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String reproducir = "" + ejercicioName;
                    ttsManager.initQueue(reproducir);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to view, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back routes through the exit dialog and pauses instead of leaving at once.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor alone creates, wires and shows the dialog; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it and keeps the pause.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // listeners de los botones del dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks any pending finish, closes this screen and opens
                    // Clase4Nivel1Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device; the listener overrides are empty.
        AdRequest madRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(madRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
            // Cancels a countdown still running when the screen is destroyed, before the banner is
            // released.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
