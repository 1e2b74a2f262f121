/*
 * Runs a 25-second get-ready countdown before the next exercise of a routine. It shows that
 * exercise's name and GIF, tints icon slot 7 and hides slots 8 to 15. Two flags, isPaused and
 * isCanceled, are shared by every button and by whichever CountDownTimer is live: a button that
 * pauses or leaves sets them, and the running timer then cancels itself on its next tick and skips
 * its finish work. Continue replaces the timer with a new one that runs for the time recorded in
 * timeRemaining at the last tick. When a timer finishes unpaused, it can whistle and speak the
 * exercise name, then opens MainActivity15 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.Clase6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.DialogInfoClases6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Added to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Icons for exercise slots 8 to 15, which this routine doesn't use; onCreate hides them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName is the upcoming exercise that is shown and announced here. ejercicio0Name is
     * only spoken by the left button.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds. It is also the base of the progress divisor, so it must
     * stay above zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both navigation buttons, and cleared only by
     * Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that no timer, including one resumed later, runs its finish
     * work.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the timer Continue builds. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imagebuttonInfoClases = findViewById(R.id.buttonInfoClases);
        imagebuttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the countdown on its next tick. It
                // resumes only through Continue, not when the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(Pause_15.this);
            }
        });

        // Spoken only when the left button goes back a step.
        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        //IMAGEVIEW DE CADA EJERCICIO
        ejer8 = findViewById(R.id.ejer8);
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

        //TITULO DE CADA EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFIMAGEVIEW
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the view stays blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Slot 7 marks the current position in the routine. SRC_IN recolors the icon in red while
        // keeping only its shape.
        ImageView imageEjercicio = findViewById(R.id.ejer7);
        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEntrenamiento = findViewById(R.id.image);
        imageEntrenamiento.setImageResource(R.drawable.clases_06);

        // Final copies, so the click listener can capture them and send them as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused, not cancelled, so after returning, Continue resumes it from
                // timeRemaining.
                isPaused = true;
                // pasar de activity y enviarlo con (extra)
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 25 seconds. sharedPref is read only for the whistle and voice
        // switches.
        String valDur = "25";
        duration = Integer.parseInt(valDur);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created once here and reused by every announcement below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total length is 25 × 1000 = 25,000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled makes the timer cancel itself on its next tick, so
                // the display can lag by up to one tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the value, so 24,900 ms shows as 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 100 down to 0. With duration 25 the divisor is 250,
                    // so 25,000 ms gives 100 and 12,500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or abandoned screen must not whistle, speak or navigate when the time
                // runs out.
                if (isPaused || isCanceled) return;

                //AJUSTE DE PITO
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //AJUSTE DE VOZ
                boolean helpVoice = sharedPref.getBoolean("voz", true);
                if (helpVoice) {
                    final String text0 = ejercicioName;
                    ttsManager.initQueue(text0);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the navigation buttons' finish(), finishAffinity also finishes the
                // activities beneath this one in the task that share its affinity.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog's Continue button only dismisses it, so the countdown stays
                // paused until this screen's Continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from finishing while the
                // user is away.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the screen is paused, so a running countdown never gets a
                // second timer.
                if (!isPaused) return;
                //AJUSTE DE VOZ
                boolean helpVoice = sharedPref.getBoolean("voz", true);
                if (helpVoice) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled. For example, if paused at 10,000 ms,
                // the new timer runs 10,000 ms and the bar picks up at 40, because progress still
                // divides by duration × 10.
                long remainingTime = timeRemaining;

                // The old timer may not have ticked since the pause, so it is cancelled explicitly
                // before the replacement starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                CountDownTimer continueTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text0 = ejercicioName;
                            ttsManager.initQueue(text0);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                continueTimer.start();
                // Stored back in countDownTimer, so onDestroy and a later Continue cancel the live
                // timer rather than the old one.
                countDownTimer = continueTimer;
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //IMAGEN
                gifImageView.stopAnimation();
                // This does not cancel the timer directly. The flag makes the timer cancel on its
                // next tick, and timeRemaining keeps the value Continue resumes from.
                isPaused = true;

                boolean helpVoice = sharedPref.getBoolean("voz", true);
                if (helpVoice) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the running timer stops and its finish
                // can't also open MainActivity15.
                isPaused = true;
                isCanceled = true;

                boolean sonido = sharedPref.getBoolean("voz", true);
                if (sonido) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen and leaves the activities beneath it in place.
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same screen the timer would,
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                boolean sonido = sharedPref.getBoolean("voz", true);
                if (sonido) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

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
        // Starts the GIF whenever the screen becomes visible, independently of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden, without touching the countdown.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog, and super is not called, so the back key alone never closes
        // the screen.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish the enclosing activity. The
     * constructor shows the dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a paused timer from running its finish work. The activity
                    // then finishes and the routine's Clase6Nivel1Entreno21 screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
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

    //BANNER
    private void setUpBottomBanner() {
        // Each call builds a new request, with DEVICE_ID added as a test device.
        AdRequest bottomAdViewRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomAdViewRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The banner's pause and resume follow the activity's own lifecycle.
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
        // Cancels whichever timer is current, the original or the one Continue made, so no tick or
        // finish runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
