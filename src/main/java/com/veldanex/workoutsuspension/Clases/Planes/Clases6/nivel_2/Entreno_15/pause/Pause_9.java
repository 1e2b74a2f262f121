/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a link to its details. One CountDownTimer at a time updates the seconds text,
 * the progress bar and timeRemaining every 100 ms. The isPaused and isCanceled flags are set by
 * the pause, info, share, close, back and arrow handlers; they make the running timer cancel
 * itself on its next tick and stop its onFinish from navigating. The continue button replaces the
 * stopped timer with a new one started from timeRemaining. When a timer finishes, an optional
 * whistle and spoken exercise name come before MainActivity9 starts, while the arrows jump to
 * MainActivity8 or MainActivity9 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

// Cuenta atrás antes del ejercicio; al terminar pasa a MainActivity9
public class Pause_9 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate before the first timer starts, so every handler that
     * queues speech can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Full rest length in seconds; it stays fixed after a resume, so progress is always measured
     * against the whole 40 seconds.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that stops the countdown; ticks check it and cancel the timer, and only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by an arrow or the exit dialog, so a timer still pending cannot also launch
     * the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value, so a pause
     * can give back up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the previous exercise's name, spoken when the left arrow goes back; the
     * other four describe the upcoming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                // Stops the GIF and the countdown before the info dialog; nothing here resumes
                // them, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel2Entreno15 dialogInfo = new DialogInfoClases6Nivel2Entreno15(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);// nombre del ejercicio anterior
        ejercicioName = getResources().getString(R.string.z01);// nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z01);// Descripción del ejercicio
        ejercicioGif = "z01.gif";// Nombre del Gif
        ejercicioVideo = "qcRAk5ydfu0";// video youtube

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);// título ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView is given raw bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {


        }
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Final copies let the anonymous listener below capture the values it sends to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class); // acá entra a detalle clases, no al ejer normal
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        // Default preferences hold the "pito" and "voz" switches read below; each counts as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = findViewById(R.id.progressBar);

        // 40 seconds, so the first timer below runs for 40000 ms.
        String mDuration = "40";
        duration = Integer.parseInt(mDuration);
        // Turned half a turn so the bar's fill runs from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById (R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed in int before widening to long, which is fine for 40 but would
        // overflow above about 2.1 million seconds.
        long millis = duration * 1000;

        // Ticks every 100 ms; the timer built by the continue button repeats this tick and finish
        // logic.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division floors, so 39900 ms shows 39 and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Gives a 0 to 100 share of the full time: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops the timer from inside its own tick, so a
                    // pause takes effect within 100 ms.
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a finish that arrives after a pause or navigation from starting
                // MainActivity9.
                if (isPaused || isCanceled) return;

                // Whistle and voice are independent; each plays unless its preference is false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName= Pause_9.this.ejercicioName;// ejercicioName = value ejercicio al que vamos a ir
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from the next exercise does not return here.
                finishAffinity();

            }

        }.start();


        final ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and freezes the countdown; dismissing the dialog leaves
                // the countdown paused.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }

        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the countdown runs, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextSound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextSound);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;


                // Cancels the old timer in case it has not yet reached a tick that cancels it, so
                // two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration, so
                // resuming at 20000 ms shows 50 rather than 100.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        String ejercicioName= Pause_9.this.ejercicioName;// ejercicioName = value ejercicio al que vamos a ir
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);// ejercicioName = value ejercicio al que vamos a ir
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only freezes; the running timer sees isPaused on its next tick and cancels
                // itself, leaving timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }

        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish cannot also start
                // MainActivity9 while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName= Pause_9.this.ejercicio0Name;// ejercicioName = value ejercicio al que vamos a ir
                    ttsManager.initQueue(ejercicioName);// ejercicioName = value ejercicio al que vamos a ir
                }

                // Goes back to the previous exercise with no transition; finish, unlike
                // finishAffinity, leaves earlier activities in place.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Skips the rest of the countdown and speaks the upcoming exercise name, as the
                // normal finish does.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName= Pause_9.this.ejercicioName;// ejercicioName = value ejercicio al que vamos a ir
                    ttsManager.initQueue(ejercicioName);// ejercicioName = value ejercicio al que vamos a ir
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused holds; the timer
        // is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation inside its constructor; callers pause the countdown
     * themselves, and only the exit button ends the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing so a pending finish cannot
                    // start the next exercise; Clase6Nivel2Entreno15 is opened in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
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
     * super is never called, so back only opens the exit dialog and pauses instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        {
            new DialogCerrarRutina(Pause_9.this);
            gifImageView.stopAnimation();
            isPaused=true;
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Loads a banner request that registers DEVICE_ID as a test device; the listener's callbacks
     * do nothing.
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancels the timer, which would otherwise keep ticking and could launch MainActivity9
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
