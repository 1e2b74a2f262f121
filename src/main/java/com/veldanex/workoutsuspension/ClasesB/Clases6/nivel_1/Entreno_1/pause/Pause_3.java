/*
 * Runs a 45-second countdown before an exercise, showing the exercise title, a looping GIF and a
 * draining progress bar, with a banner ad below. The isPaused and isCanceled flags are shared by
 * the timers and the buttons. Pause, info, share and close only set flags, and the running timer
 * then cancels itself on its next tick. That timer keeps the last remaining milliseconds in
 * timeRemaining, which Continue uses to start a fresh timer. When a countdown ends unpaused, it
 * whistles and speaks the exercise name as the preferences allow, then opens MainActivity3; the
 * arrow buttons jump to MainActivity2 or MainActivity3 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage in
     * every onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that halts the countdown; both timers' onTick and onFinish check it, so a
     * set flag stops the run without advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or closing the routine), so a late timer callback cannot
     * also launch MainActivity3.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; Continue restarts from here, so progress lost
     * between ticks is at most one 100 ms interval.
     */
    private long timeRemaining = 0;

    /**
     * Name spoken when the left arrow goes back to the previous screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String des, video, gif, titu;

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses the countdown; it stays paused after the dialog
                // closes until Continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(Pause_3.this);
            }
        });

        //DATOS
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //TITULO
        TextView t=findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //CARGO GIF
        try {
            // The whole GIF asset is read into memory for the view; if it can't be read, the
            // exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ICONO DEL EJERCICIO + COLOR
        ImageView eImagen = findViewById(R.id.ejer3);
        eImagen.setImageResource(R.drawable.ic_ejercicios);
        eImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Locals that the detail listener below captures and sends as the four extras.
        des=ejercicioName;
        gif=ejercicioDesc;
        video=ejercicioGif;
        titu=ejercicioVideo;

        //DETALLE
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", des);
                intent.putExtra("desc", gif);
                intent.putExtra("gif", video);
                intent.putExtra("video", titu);
                startActivity(intent);
            }
        });


        // f) SHOW AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO SUPERIOR
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds, so the first timer runs for 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar appears to drain toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int M = (duration*1000);
        countDownTimer = new CountDownTimer(M, 100) {

            public void onTick(long millisUntilFinished) {

                // Once paused or canceled, the next tick stops this timer and leaves timeRemaining
                // at its last value for Continue.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms gives 50,
                    // so the bar falls from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer paused or canceled just before its end must not move on to the next
                // exercise.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen together with the activities below it in the task that share
                // its affinity, so the workout continues only from MainActivity3.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself in its constructor; the countdown is paused so it does
                // not run out behind it.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown; the user resumes it with Continue after returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String text="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"  ));
            }
        });

        //BOTON CONTINUAR
        ImageView con = findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the instance field, since a local with the same name below shadows it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining = Pause_3.this.timeRemaining; // obtenemos el tiempo restante

                // If Continue follows Pause within one tick, the old timer has not yet canceled
                // itself and would resume ticking once isPaused is false again, so it is stopped
                // here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // continuar la cuenta atrás añadiendo el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the full duration as the base, so a resumed timer continues the
                            // bar from where it stopped rather than from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            Pause_3.this.timeRemaining = millisUntilFinished; // actualizamos el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same end-of-countdown path as the first timer, guarded the same way.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag; the timer stops on its next tick, which keeps timeRemaining
                // current.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
            }
        });

        //ANTERIOR
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so neither timer can fire onFinish and open a
                // second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, matching the MainActivity2 screen opened
                    // below.
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguien = ejercicioName;
                    ttsManager.initQueue(siguien);
                }
                // Skips the rest of the countdown; unlike onFinish this uses finish(), closing
                // only this screen.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the animation only; the countdown state and flags are left as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar_rutina= dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //SALIR DIALOGO CERRAR RUTINA
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays halted until
                    // Continue is tapped.
                    dialog.dismiss();
                }
            });

            cerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run canceled so no pending timer callback advances the workout
                    // after this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel1Entreno1 screen after closing this one.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            //CONTINUAR RUTINA
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // a.1) DEVICE IDS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // a.2) BANNER ATTRIBUTES
    private AdView mBottomBanner;

    // d) BANNER MANAGEMENT METHODS
    private void setUpBottomBanner() {
        // One request built per screen creation; the empty listener callbacks add no behavior.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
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
        // Null check guards lifecycle calls made before the banner is looked up in onCreate.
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
        // Stops the current timer so no tick or onFinish touches views or starts activities after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
