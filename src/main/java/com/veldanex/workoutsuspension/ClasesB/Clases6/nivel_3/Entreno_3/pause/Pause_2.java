/*
 * Runs a 10-second get-ready countdown before the next exercise of this routine. It shows the
 * exercise name, an animated GIF read from assets, a seconds counter and a progress bar, and opens
 * MainActivity2 when the time runs out. Every button handler and both timer callbacks share two
 * flags, isPaused and isCanceled: pausing actions set isPaused, leaving the screen also sets
 * isCanceled, and each tick or finish checks both before acting. Continue is the only handler that
 * clears the flags; it replaces the stopped timer with a new one that starts from timeRemaining,
 * the last value a running tick stored. Left and right skip the wait and open MainActivity1 or
 * MainActivity2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.pause;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private int duration;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown and the GIF. Nothing here clears
        // isPaused, so the countdown restarts only when the user presses Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(Pause_2.this);
            }
        });

        // ejercicio0Name is spoken when Left is pressed. ejercicioName is the on-screen title and
        // is spoken when the countdown ends or Right is pressed. ejercicioDesc reads the same
        // string resource as ejercicioName, so the detail screen receives identical title and
        // description text.
        ejercicio0Name = Pause_2.this.getResources().getString(R.string.trx_11);
        ejercicioName = Pause_2.this.getResources().getString(R.string.trx_15);
        ejercicioDesc = Pause_2.this.getResources().getString(R.string.trx_15);
        // ejercicioGif names a file in the app's assets, which is read as raw bytes below.
        // ejercicioVideo is only forwarded to the detail screen.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is loaded into memory and handed to the view as bytes. If the asset cannot
        // be opened, the IOException is caught and the screen carries on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // The listener below captures these final copies and passes them to DetailActivityClases
        // under the extra keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ( findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the detail screen pauses the countdown. When the user comes back,
                // the timer stays stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent details = new Intent(Pause_2.this, DetailActivityClases.class);
                details.putExtra("titulo", titulo);
                details.putExtra("desc", desc);
                details.putExtra("gif", gif);
                details.putExtra("video", video);
                startActivity(details);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewNextEx = (TextView) findViewById(R.id.textPausa);
        textViewNextEx.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and also sets the progress scale. With 10, milli is 10000 and the
        // divisor in onTick is duration * 10 = 100, which turns milliseconds left into a
        // percentage.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        //the textview on which time will be shown
        textView = findViewById(R.id.timer);

        // The TTS manager is set up before the timer starts because onFinish and the buttons may
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long milli = duration * 1000;
        // Ticks every 100 ms across the 10000 ms span.
        countDownTimer = new CountDownTimer(milli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Handle pause and cancel events
                if (isPaused || isCanceled) {
                    // A paused or canceled timer calls cancel() on itself at its next tick instead
                    // of updating the display. timeRemaining therefore keeps the last value from a
                    // running tick.
                    cancel();
                } else {
                    // Worked example: with 7450 ms left, the text shows 7450 / 1000 = "7" and the
                    // bar gets 7450 / 100 = 74.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished; // Store remaining time
                }
            }

            @Override
            public void onFinish() {
                // If a pause or exit lands after the last tick, this guard skips the whistle, the
                // speech and the navigation.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and the voice
                // play unless they are stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent main = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and every activity below it in the task, so
                // back from MainActivity2 cannot return into the workout chain. The left and right
                // buttons use finish() and leave the stack below in place.
                finishAffinity();
            }
        }.start();

        // The close button shows the exit dialog and pauses the countdown. The countdown stays
        // paused whichever way the dialog is dismissed without leaving.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown while the chooser is open. Only Continue resumes it.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String urlToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continue
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue confirms itself aloud with sn_weiter when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = Pause_2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false; // Resume countdown
                isCanceled = false;  // Allow the countdown to run again
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining; // Resume from remaining time
                // The old timer is canceled before the field is replaced, so countDownTimer always
                // refers to the newest timer and onDestroy cancels that one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start new countdown timer with remaining time
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent main = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The running timer notices the flag at its
        // next tick, at most about 100 ms later, and cancels itself.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = Pause_2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so any tick or finish still pending on the
                // old timer does nothing. finish() removes only this activity, unlike the
                // finishAffinity() call at the end of the countdown.
                isPaused = true; // Pause the timer
                isCanceled = true; // Ensure countdown is properly canceled

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                Intent main = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Ensure countdown is properly canceled

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent main = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts each time the activity becomes visible, whatever the state of isPaused, and
     * stops again in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It opens the exit dialog and pauses the countdown, just as
     * the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely inside its constructor, so callers only need to
     * call new. The close icon, Continuar, and a back press or outside tap (because the dialog is
     * cancelable) all just dismiss it and leave isPaused set.
     */
    private class DialogCerrarRutina {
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
                    // Setting isCanceled keeps a running timer from reaching onFinish and opening
                    // MainActivity2 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Salir closes this screen and returns to the Clase6Nivel3Entreno3 routine
                    // screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));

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
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
