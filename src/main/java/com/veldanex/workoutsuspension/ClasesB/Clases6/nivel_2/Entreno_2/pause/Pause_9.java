/*
 * Runs a 50-second countdown that leads into the next exercise screen, MainActivity9. The screen
 * shows that exercise's title and animated GIF, and offers controls to pause, resume, skip ahead,
 * step back to MainActivity8, open details, share, or quit through a confirmation dialog. The
 * click handlers and the timers share four fields: isPaused, isCanceled, timeRemaining and timerT.
 * Setting a flag makes the running timer cancel itself on its next tick, and resuming builds a
 * fresh timer from timeRemaining. Only an uninterrupted finish plays the whistle and voice cues
 * (per the "pito" and "voz" preferences) and opens the next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Passed to every banner ad request in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView  gifImageView;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Pause and cancel are kept apart: a paused countdown can be resumed by the continue button,
     * while a cancelled one belongs to a screen that is being left.
     */
    private boolean isPaused = false;
    private CountDownTimer timerT;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, as of the last tick that ran while not paused; the continue
     * button starts its replacement timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView button_info_clases = findViewById(R.id.buttonInfoClases);
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; it only restarts when the continue
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(Pause_9.this);
            }
        });

        // Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_06);

        // Ejercicio siguiente
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed over as bytes; if the asset cannot be
        // read, the exception is dropped and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Tinting this step's icon red marks the current position in the row of exercise icons.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies captured here are what the detail-screen click listener passes as intent
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout body = findViewById(R.id.info);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                // Pass the exercise data to the next Activity
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        // Ocultar items posteriores
        ImageView ocultar11 = findViewById(R.id.ejer11);
        ocultar11.setVisibility(View.GONE);
        ImageView ocultar12 = findViewById(R.id.ejer12);
        ocultar12.setVisibility(View.GONE);
        ImageView ocultar13 = findViewById(R.id.ejer13);
        ocultar13.setVisibility(View.GONE);
        ImageView ocultar14 = findViewById(R.id.ejer14);
        ocultar14.setVisibility(View.GONE);
        ImageView ocultar15 = findViewById(R.id.ejer15);
        ocultar15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewDescanso = findViewById(R.id.textPausa);
        textViewDescanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion del tiempo
        duration = Integer.parseInt("50");

        // Enlace de barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);

        // Enlace para el temporizador de texto
        textView = findViewById(R.id.timer);

        // The speech helper is set up before the timer starts, because onFinish may queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds become 50000 ms, and the timer ticks every 100 ms.
        long countDownTime = duration * 1000;
        timerT = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long ms) {
                // Pause or cancel is detected on the next tick; the timer then cancels itself and
                // leaves timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    // Actualización cada 100ms
                    textView.setText(String.valueOf(ms/1000));
                    // Scales remaining time to 0–100: with duration 50 the divisor is 500, so
                    // 50000 ms gives 100 and 25000 ms gives 50.
                    int progress = (int) (ms / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = ms;
                } else {
                    // Cancelar el timer si está en pausa o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a timer that was paused or cancelled still navigating if it
                // reaches its end.
                if (isPaused || isCanceled) return;
                // Alarma al finalizar el tiempo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so the newly started exercise screen does not sit on top of
                // earlier ones.
                finishAffinity();

            }
        };
        timerT.start();

        final ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and cancel buttons only dismiss it and leave isPaused set, so
                // the countdown stays frozen until continue is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused, so repeated taps cannot
                // start overlapping timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the remaining milliseconds rather than from the full duration; the
                // progress calculation still divides by the full duration, so the bar picks up
                // where it stopped.
                long countDownTime = timeRemaining;
                // The old timer is cancelled explicitly in case it has not yet hit a tick that
                // would cancel it.
                if (timerT != null) {
                    timerT.cancel();
                }
                final CountDownTimer timerTC = new CountDownTimer(countDownTime, 100) {
                    @Override
                    public void onTick(long ms) {
                        if (!isPaused && !isCanceled) {
                            // Actualización cada 100ms
                            textView.setText(String.valueOf(ms/1000));
                            int progress = (int) (ms / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms;
                        } else {
                            // Cancelar el timer si está en pausa o cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Anunciar el siguiente ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                };
                timerTC.start();
                // Storing the new timer in timerT lets a later resume and onDestroy cancel the one
                // actually running.
                timerT = timerTC;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops at its next tick, at most about 100
                // ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView atras_ejercicio = findViewById(R.id.left);
        atras_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps a late onFinish from also opening
                // the next exercise while this screen navigates away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Unlike the timed path, going back uses finish() alone, so only this activity is
                // closed.
                finish();

            }
        });

        ImageView saltar_ejercicio = findViewById(R.id.right);
        saltar_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping opens the same MainActivity9 screen the countdown would have reached,
                // without waiting and without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the quit-confirmation dialog, which pauses the countdown instead
        // of leaving the screen.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each construction builds and shows a new dialog; none is stored, so each press of close or
     * back creates another one.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView button_cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button button_salir = dialog.findViewById(R.id.buttonSalir);
            final Button button_cancel = dialog.findViewById(R.id.buttonContinuar);

            button_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so a pending timer cannot
                    // open the next exercise after the user chose to quit, then returns to
                    // Clase6Nivel2Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // AdMob
    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so the listener has no effect on this screen.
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
        // The null checks guard lifecycle callbacks that could run before onCreate has assigned
        // the banner.
        if(mBottomBanner !=null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the current timer, whether the first one or a resumed
        // replacement, from ticking into a destroyed activity.
        if (timerT != null) {
            timerT.cancel();
        }
        if(mBottomBanner !=null) {mBottomBanner.destroy();}
    }

}
