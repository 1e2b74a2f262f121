/*
 * Runs a ten-second get-ready countdown before the next exercise, showing its name and looping GIF
 * while a reversed progress bar and a seconds label drain. The click handlers and the countdown
 * share two flags: setting isPaused or isCanceled makes the running timer cancel itself on its
 * next tick. timeRemaining keeps the last ticked value, so the continue control can start a fresh
 * timer from it. A countdown that ends with neither flag set optionally whistles and speaks the
 * exercise name, opens MainActivity4 and calls finishAffinity; the arrows jump straight to
 * MainActivity3 or MainActivity4, and back or close go through a confirm dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State lives in fields because every listener and both generations of timer read and write the
 * same flags and counters.
 */
public class Pause_4 extends AppCompatActivity {

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by the continue control;
     * a tick that sees it true cancels its own timer, and onFinish then returns without advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the dialog's exit button, so a timer still
     * pending cannot also open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue control restarts from
     * this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Spoken when stepping back with the left arrow, while ejercicioName is spoken when moving
     * forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView InfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses before the info dialog opens, so the countdown cancels
                // on its next tick instead of running out behind the dialog.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel2Entreno10(Pause_4.this);
            }
        });

        // The previous exercise's name feeds the left arrow; the current name and the description
        // both read the same string resource.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen; the video value only travels as an extra.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        final TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; an IOException is swallowed, and
        // nothing else on this screen depends on the GIF having loaded.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Cambiar icono
        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's slot icon (ejer4) red; SRC_IN keeps the icon's shape and replaces
        // its colors with the tint.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Final copies captured by the listener below, so the detail screen receives the same four
        // values set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String info = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout boton2 = findViewById(R.id.info);
        boton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening the detail screen so the countdown cannot run out and
                // advance while that screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                myIntent.putExtra("titulo",titulo); //Optional parameters
                myIntent.putExtra("desc",desc); //Optional parameters
                myIntent.putExtra("gif",info); //Optional parameters
                myIntent.putExtra("video",video); //Optional parameters
                Pause_4.this.startActivity(myIntent);

            }
        });

        // Get  ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 10 seconds; this value sets the timer length here and also scales the progress in
        // every tick handler.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite side from its default fill
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and several listeners queue speech
        // through it.
        ttsManager.init(this);
        // 10 * 1000 = 10000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000 ;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: at 7350 ms left the label shows 7 by integer division and progress is
                // 7350 / (10 * 10) = 73, so the full 10000 ms maps to 100.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing or leaving stops this timer on its next tick, about 100 ms later at
                    // most; timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a flag set after the last tick, so a paused or abandoned screen never
                // advances on its own.
                if (isPaused || isCanceled) return;
                // Both preferences default to true: "pito" gates the whistle and "voz" gates
                // speaking the next exercise's name.
                if(sharedPref.getBoolean("pito", true))
                {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true))
                {
                    String mensaje = ejercicioName.toString();
                    ttsManager.initQueue(mensaje);}

                // Forces the bar empty, since the last tick may leave a small value (a tick at 150
                // ms gives 1).
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the arrows' finish, finishAffinity also closes the activities below this
                // one in the task that share its affinity.
                finishAffinity();

            }


        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses, so the timer cancels itself instead of
                // advancing while the dialog is open.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then hands a plain-text link to the app's store listing to the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so repeated taps cannot start a second timer alongside
                // the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);}
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last unpaused tick: paused at 7350 ms, the new timer runs 7350
                // ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled explicitly in case it has not yet reached the tick
                // where it would cancel itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scaling still divides by the full duration rather than
                            // timeRemaining, so the bar continues from where it stopped instead of
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after the last tick keeps
                        // this screen from advancing.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName.toString();
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses and optionally announces it; the continue control is what restarts
                // the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);}

            }
        });

        ImageView menos = findViewById(R.id.left);
        menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels on its next tick and its
                // onFinish cannot also launch MainActivity4.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {ttsManager.initQueue(ejercicio0Name);}

                // Returns to MainActivity3 using finish rather than finishAffinity, so only this
                // screen closes.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView mas = findViewById(R.id.right);
        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens MainActivity4, the same screen the
                // countdown leads to when it ends.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {ttsManager.initQueue(ejercicioName);}

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; onStop stops it while the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the exit confirmation and pauses, the same as the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused= true;

    }

    /**
     * Builds and shows the exit confirmation from its constructor, so callers only create an
     * instance. The close and continue buttons just dismiss it, leaving the countdown paused until
     * the continue control is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button Salir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so a pending timer cannot also open the
                    // next exercise; this screen closes and Clase5Nivel2Entreno10 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));

                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device; both listener callbacks are empty, so load and
        // close events change nothing on this screen.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks skip banner calls if no AdView was found in the layout.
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
        // Cancels whichever timer is current, the first one or one made by the continue control,
        // so no callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
