/*
 * Runs one timed suspension-training exercise screen: it shows the exercise's GIF, header image
 * and title, counts down 50 seconds on a progress bar and a seconds label, and then moves on to a
 * pause screen. The button handlers and the countdown share two flags, isPaused and isCanceled. A
 * running timer checks them on each 100 ms tick and cancels itself when either is set, while
 * timeRemaining keeps the last tick's value so that continuar can start a new timer from that
 * point. Spoken cues go through a TTSManager and a whistle through SoundPool, gated by the "voz"
 * and "pito" preferences, which both default to on. The arrows and the exit dialog set isCanceled
 * before leaving, so a stopped timer cannot later reach onCountdownFinish.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Added to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by every handler that interrupts the exercise (info, detail, pause, arrows, close,
     * share, back) and cleared only by continuar; timers read it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left; like isPaused it stops a ticking timer, and it also keeps
     * onFinish from advancing. continuar resets it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick while running; stays zero until a timer has ticked
     * once.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Filled in onCreate; ejercicioName and ejercicioNext are spoken when leaving backward or
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //INICIALIZANDO
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /*INICIO ACCION EN EL BOTON INFORMACION*/
        ImageView ver_advertencia_Clases = findViewById(R.id.buttonInfoClases);
        ver_advertencia_Clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only pauses; the countdown resumes when the user presses
                // continuar.
                new DialogInfoClases5Nivel3Entreno5(MainActivity6.this);
            }
        });
        /*FIN ACCION EN EL BOTON INFORMACION*/
        /*INICIO ACCION DATOS*/
        String titulo = ejercicioName = getResources().getString(R.string.trx_04);
        String desc = ejercicioDesc = getResources().getString(R.string.trx_04);
        String gif = ejercicioGif = "trx_04.gif";
        String video = ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);
        /*FIN ACCION DATOS*/
        /*INICIO ACCION INICIA ACTUALIZACION EN CUADRO SUPERIOR EJERCICIO*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView textoCabecera = findViewById(R.id.titulo);
        textoCabecera.setText(ejercicioName);
        /*FIN ACCION INICIA ACTUALIZACION EN CUADRO SUPERIOR EJERCICIO*/
        /*INICIO ACCION GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset can't be
            // opened, the IOException is swallowed and the screen goes on without setting the GIF.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /*FIN ACCION GIF*/
        /*INICIO ACCION AL PASAR A LISTA DESCRIPCION*/
        final String titu = titulo;
        final String des = desc;
        final String g = gif;
        final String v = video;

        ImageView toolbase = findViewById(R.id.ejer6);
        toolbase.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        /*FIN ACCION AL PASAR A LISTA DESCRIPCION*/
        /*INICIO ACCION PREFERENCIAS USUARIO*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        /*FIN ACCION PREFERENCIAS USUARIO*/
        /*INICIO CONFIGURACION TEMPORAL*/
        String time = "50";
        // The exercise lasts 50 seconds; both timers scale their progress from this value.
        duration = Integer.parseInt(time);
        /*FIN CONFIGURACION TEMPORAL*/
        /*INICIO ACCION BANNER*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*FIN ACCION BANNER*/
        /*INICIO ACCION CONTINUAR EJECICIO*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pressing continuar while the timer runs does nothing, so a second timer is never
                // started on top of a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick rather than from the full duration; for
                // example, when paused at 23 400 ms, the new timer runs for 23 400 ms.
                long changeRat = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press creates a new timer; any older timer still counting is cancelled
                // above, so only one ticks and reaches onFinish.
                countDownTimer = new CountDownTimer(changeRat, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        // A running timer notices isPaused or isCanceled on its next tick, at most
                        // 100 ms later, and cancels itself, so timeRemaining keeps the last value
                        // seen while running.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 500 for 50 s, so 50 000 ms gives 100 and 25 000 ms
                            // gives 50; the bar falls from 100 to 0. The label shows whole
                            // seconds, so 49 999 ms reads 49.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardamos el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override public void onFinish() {
                        // A timer that stopped because of a pause or an exit must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but always before any click can
                    // reach this handler.
                    ttsManager.initQueue(textoContinuar);
                }
            }
        });
        /*FIN ACCION EN EL BOTON CONTINUAR EJERCICIO*/
        /*INICIO ACCION PAUSAR EJERCICIO*/
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }
                // The running timer sees the flag on its next tick and cancels itself, leaving
                // timeRemaining at its last value for continuar.
                isPaused = true;
            }
        });
        /*FIN ACCION EN EL BOTON PAUSAR EJERCICIO*/
        /*INICIO ACCION RETROCEDER EJERCICIO*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are raised so that the current timer cancels itself and cannot call
                // onCountdownFinish after the screen hands over to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textopausa = getResources().getString(R.string.pausa);
                    String nombre_actualPause = ejercicioName;
                    ttsManager.initQueue(textopausa + nombre_actualPause);
                }
                // Switching without a transition animation and finishing keeps this exercise off
                // the back stack.
                Intent left = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*FIN ACCION RETROCEDER EJERCICIO*/
        /*INICIO ACCION AVANZAR EJERCICIO*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textopausa = getResources().getString(R.string.pausa);
                    String nombre_siguiente = ejercicioNext;
                    ttsManager.initQueue(textopausa + nombre_siguiente);
                }
                // Forward leads to Pause_7, the same screen the end of the countdown opens.
                Intent right = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*FIN ACCION AVANZAR EJERCICIO*/
        /*INICIO ACCION SALIR EJERCICIO*/
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog pauses the countdown; its close and continue buttons only dismiss it,
                // so the exercise stays paused until continuar is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*FIN ACCION SALIR EJERCICIO*/
        /*INICIO ACCION SHARE EJERCICIO*/
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(
                    Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        /*FIN ACCION SHARE PAGE*/
        /*INICIO ACCION PROGRESO*/
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        /*FIN ACCION PROGRESO*/
        /*INICIO ACCION TEXTO A VOZ*/
        //IMP VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /*FIN ACCION TEXTO A VOZ*/
        /*INICIO ACCION TIEMPO EJERCICIO */
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardamos el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        /*FIN ACCION TIEMPO EJERCICIO*/
    }
    /*INICIO ACCION AL CERRAR EL EJERCICIO*/
    @Override protected void onStart() {
        super.onStart();
        // Restarts only the GIF and leaves isPaused unchanged, so after returning from the detail
        // screen the countdown still waits for continuar.
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override public void onBackPressed() {
        // Back does not call the superclass, so it never closes the screen directly; it opens the
        // exit dialog and pauses, like the close button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or by tapping outside,
            // which leaves the exercise paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // isCanceled is raised first so that no running timer advances. finishAffinity
                    // then finishes this activity and those below it with the same affinity before
                    // the workout screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent salirRutina = new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class);
                    startActivity(salirRutina);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /*FIN ACCION AL SALIR DEL EJERCICIO*/
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish while neither flag is set; it empties the bar,
        // plays the enabled cues and hands over to Pause_7.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoSiguiente_v = getResources().getString(R.string.pausa);
            String nombre_siguiente_v = ejercicioNext;
            ttsManager.initQueue(textoSiguiente_v + nombre_siguiente_v);
        }
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }
    /*INICIO ACCION MOSTRAR BANNER*/
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device in the request; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Guards against the banner field being unset, as onResume and onPause also run around
        // lifecycle changes.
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
        // Cancels the last timer so it stops calling back into a destroyed activity; continuar
        // already cancelled any earlier timer when it replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /*FIN ACCION MOSTRAR BANNER*/
}
