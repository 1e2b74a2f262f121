/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF,
 * counts down 40 seconds on a text view and a progress bar, and then moves on to Pause_11. Pausing
 * works through shared flags: each interrupting control sets isPaused, the running timer cancels
 * itself on its next tick, and timeRemaining keeps the last ticked value so the continue button
 * can start a fresh timer from there. Voice prompts and the end whistle follow the "voz" and
 * "pito" preferences, both on by default, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Exercise length in seconds; it sets both the first timer length (duration * 1000 ms) and the
     * divisor of the progress calculation.
     */
    private int duration; //tiempo
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the exercise and read by the timer on each tick; only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen or the whole workout is being left, so no late tick or onFinish can
     * update views or navigate; the continue button also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown, and nothing here resumes
        // them, so the user carries on with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;//tiempo en pausa
                new DialogInfoClases6Nivel3Entreno1(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif  = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // The next exercise's name is only used in spoken prompts before moving to Pause_11.
        ejercicioNext  = getResources().getString(R.string.z33);

        ImageView imagenRutina = findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_06); //cargar imagen

        TextView rutina = findViewById(R.id.titulo);
        rutina.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView is given the whole file as a byte array, so the asset is read fully into
        // memory; an IOException is ignored and the screen carries on without the animation.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These copies reach DetailActivityClases as extras under the keys "titulo", "desc", "gif"
        // and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioImagen = findViewById(R.id.ejer10);
        ejercicioImagen.setImageResource(R.drawable.ic_tool_8); //cargar imagen

        LinearLayout button = findViewById(R.id.info);
        // The exercise is paused before the detail screen opens and stays paused on return until
        // continue is pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;//tiempo en pausa
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
             }
        });

        //shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        // Anuncio de google ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //iniciar tiempo
        ImageView button2 = findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // Ignored while running, so a second press cannot start another timer next to the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;//tiempo continua
                isCanceled = false;
                long timeInMilliseconds = timeRemaining;
                // Cancelling the old timer object first keeps one timer at most writing to the
                // views and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved timeRemaining, which is already in milliseconds.
                // If this is pressed before any tick has stored a
                // value, timeRemaining is 0 and the timer finishes at once, which advances to
                // Pause_11.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400, so 40000 ms left gives 100, 20000 ms gives 50
                            // and the last second gives 0 or 2 at most.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;//tiempo restante
                        } else { cancel(); }
                    }
                    public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
                }.start();
                // Speaks the continue prompt only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //boton pausar
        ImageView button3 = findViewById(R.id.pausa);
        // Only the flag changes here; the timer stops at its next tick, and timeRemaining keeps
        // the value from the tick before.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;//tiempo pausa
            }
        });

        ImageView left = findViewById(R.id.left);
        // Both flags are set before leaving so the running timer cancels itself and its onFinish
        // cannot also open Pause_11. The spoken prompt joins the pausa string with this exercise's
        // name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    String next = pause + text;
                    ttsManager.initQueue(next);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to the same Pause_11 screen a finished countdown opens, but without the
        // whistle; the prompt names the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
             isPaused = true;
             isCanceled = true;
             if (sharedPref.getBoolean("voz", true)) {
                 String pause = getResources().getString(R.string.pausa);
                 String text = ejercicioNext;
                 String next = pause + text;
                 ttsManager.initQueue(next);
             }
             Intent intent = new Intent(MainActivity10.this, Pause_11.class);
             startActivity(intent);
             overridePendingTransition(0,0);
             finish();
            }
       });

        //boton volver
        ImageView volver = findViewById(R.id.buttonClose);
        // The close dialog opens over a paused exercise; its close and continue buttons only
        // dismiss it, leaving the timer paused.
        volver.setOnClickListener(new View.OnClickListener() {
            @Override // abre un dialog y gif esta en pausa
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;//tiempo pausa
            }
        });

        //boton share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;//tiempo pausa
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");//share app
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Barra de progreso y temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Click handlers that speak only run after onCreate returns, so creating the manager here,
        // after their setup, is still early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms with a tick every 100 ms. The timer starts last because onTick
        // writes to textView and progressBar, which are looked up just above.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {  //Tiempo y segundos
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            // A timer stopped by pausing or leaving returns here, so only an uninterrupted
            // countdown opens the next screen.
            public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
        }.start();
    }

    /**
     * The GIF restarts each time the activity becomes visible again, such as after returning from
     * the detail screen or the share chooser.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override  protected void onStop() {
        super.onStop();
       gifImageView.stopAnimation();
    }
    // abre dialog al pulsar botton volver
    @Override  public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;//tiempo pausa
    }

    /**
     * Shared end of an uninterrupted countdown: empty bar, optional whistle, a spoken prompt with
     * the next exercise's name, then Pause_11 with no transition animation. finish() drops this
     * screen so Back does not return to it.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            String next = pause + text;
            ttsManager.initQueue(next);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //Dialog para cerrar el Workout
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
           final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a touch outside dismiss the dialog, which, like the
            // close and continue buttons, leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                        //cerrar dialog con boton cerrar
                        dialog.dismiss();
                    }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                        //salir del workout rutina
                        isCanceled = true;
                        dialog.dismiss();
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                        }
                    });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                        //cerrar dialog y continuar el workout
                        dialog.dismiss();
                    }
            });
            dialog.show();
        }
    }

    //Anuncio de google
    private void setUpBottomBanner() {
        //banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the ad change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
           @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override public void onResume() {
        super.onResume();
       // The banner's pause and resume follow the activity's own pause and resume.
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
        // Cancelling here stops further ticks once the activity is destroyed, since onTick would
        // otherwise keep writing to its views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
