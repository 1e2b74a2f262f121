/*
 * Shows a portrait 35-second get-ready countdown before the next exercise, with its title, a
 * looping GIF read from assets and a bottom ad banner. A CountDownTimer ticks every 100 ms to
 * update a seconds label and a progress bar. When it finishes, it can whistle and speak the
 * exercise name, then opens MainActivity9 and calls finishAffinity. The info, share, close, pause
 * and back actions set the shared isPaused flag, which makes the running timer cancel itself on
 * its next tick, and Continue builds a new timer from the saved timeRemaining. The left and right
 * arrows also set isCanceled and go straight to MainActivity8 or MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick while
                // the info dialog is open; only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno11(Pause_9.this);

            }
        });

        // ejercicio0Name is spoken only when the left arrow goes back to the previous exercise,
        // while ejercicioName names the upcoming exercise for the title, the detail screen and the
        // speech at the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // The GIF is read from the app's assets by this file name, not from drawable resources.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the screen stays
        // up without an animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local snapshots of the field values, captured by the listener below and sent as
        // extras under the keys titulo, desc, gif and video.
        final String titulo0 = ejercicioName;
        final String detalle0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_9.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo0);
                myIntent.putExtra("desc", detalle0);
                myIntent.putExtra("gif", gif0);
                myIntent.putExtra("video", video0);
                startActivity(myIntent);
            }
        });

        // The banner field must be set before setUpBottomBanner runs, because that method loads
        // the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds, so "35" parses to 35.
        String second = "35";
        duration = Integer.parseInt(second);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

// CONTADOR ATRAS
        final long interval = 100;
        // The countdown works in milliseconds, so the 35 seconds become 35000 ms. The local name
        // shadows the field, which is why the ticks use Pause_9.this.duration for the field.
        long duration = this.duration * 1000; //(second*1000)
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked only on ticks, so a pause takes effect within one 100 ms
                // interval, and timeRemaining keeps the last value seen before it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(seconds);
                    // Dividing the remaining milliseconds by duration*10 (350) maps the countdown
                    // onto a 0 to 100 scale: 35000 ms gives 100, 17500 ms gives 50 and under 350
                    // ms gives 0.
                    int i = (int) (millisUntilFinished / (Pause_9.this.duration * 10));
                    progressBar.setProgress(i);
                    // Saved so that Continue can start a new timer from this point instead of from
                    // the full 35 seconds.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still stops the move to the
                // next exercise.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to true when
                // they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Calls finishAffinity after starting MainActivity9, unlike the arrow buttons,
                // which call plain finish.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause takes effect, and the timer stops on its
                // next tick.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isPaused = false;
                isCanceled = false;
                // Example: if a pause stopped the countdown with 12400 ms stored, the new timer
                // starts at 12400 ms, the label shows 12, and the bar resumes at 12400/350 = 35.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer before replacing the field leaves no earlier
                    // instance that could still reach onFinish.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so a change to one
                // must be copied to the other.
                countDownTimer = new CountDownTimer(remaining, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);
                            int i = (int) (millisUntilFinished / (Pause_9.this.duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(myIntent);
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
                // Pausing only stops the GIF and sets the flag, and the spoken pause message is
                // queued only when the voice preference is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView ejercicioAtras = findViewById(R.id.left);
        ejercicioAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and ignore
                // onFinish, so it cannot also open MainActivity9 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog inside its constructor, and callers keep no reference to
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, which, like the
            // close and continue buttons, only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawn shape show.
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
                    // Setting isCanceled keeps the stopped timer from moving to the next exercise
                    // before this screen finishes and the class overview opens.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit dialog and pauses the GIF and
        // the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Requests a banner ad, with DEVICE_ID registered as a test device, and sets an AdListener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // The null checks guard the banner in lifecycle calls that may run when the view was not
        // found.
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
        // Cancelling here stops ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Shared by all listeners and both timers. When true, the current timer cancels itself, and
     * Continue then starts a new timer from timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * When true, the timer stops just as it does for a pause, but only Continue or a new activity
     * instance clears it.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds. The timers use duration*1000 as milliseconds and
     * duration*10 as the divisor for the progress bar.
     */
    private int duration;
    /**
     * The milliseconds left at the last unpaused tick, and 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
}
