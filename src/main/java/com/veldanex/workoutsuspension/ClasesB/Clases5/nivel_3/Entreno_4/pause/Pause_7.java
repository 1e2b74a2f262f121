/*
 * Runs a ten-second "get ready" countdown before the next exercise, with a looping exercise GIF
 * loaded from assets, a draining progress bar and a bottom ad banner. A CountDownTimer ticks every
 * 100 ms: each tick updates the seconds text and the bar and records timeRemaining, and an
 * uninterrupted finish can whistle and speak the next exercise name, then opens MainActivity7. The
 * shared flags isPaused and isCanceled stop a running timer, because the next tick cancels it and
 * onFinish returns early. The continue button builds a fresh timer from timeRemaining, and the
 * left and right arrows jump straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It is set to 10 in onCreate and is also the divisor that scales
     * the remaining milliseconds to the bar's 0–100 range.
     */
    private int duration;

    private TextView textView;

    private ProgressBar progressBar;

    private AdView mBottomBanner;

    /**
     * Both flags are read by every timer's onTick and onFinish. If either is true, the next tick
     * cancels the timer and onFinish does nothing, so navigation happens only when the countdown
     * runs out untouched. Only the continue button clears them.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick. Continue restarts from this value, so a
     * pause before the first tick restarts with 0 ms.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when stepping back with the left arrow. ejercicioName is the title
     * and is spoken on finish and on the right arrow.
     */
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and raising isPaused halts the countdown on its next tick. It
                // stays halted after the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;

                DialogInfoClases5Nivel3Entreno4 dialog = new DialogInfoClases5Nivel3Entreno4 (Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";

        final TextView textEjercicioName = findViewById(R.id.titulo);
        textEjercicioName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets. On IOException the view simply stays
        // empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);

        // These final locals are captured by the listener below. DetailActivityClases receives
        // them as the "titulo", "desc", "gif" and "video" extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the countdown before leaving for the detail screen. On return, the timer
                // stays cancelled until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener referencia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        // get a reference to the progress bar
        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so it empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        // get a reference to the text view
        textView = findViewById(R.id.timer);

        // The speech engine is started here so it can be ready by the time onFinish or a button
        // queues text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcula la duración del temporizador en milisegundos
        long durationInMillis = duration * 1000L;

        // Create a new CountDownTimer instance
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel set between ticks is acted on here: the timer cancels itself
                // instead of updating the views.
                if (!isPaused && !isCanceled) {
                    // Update the text view with the time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress and update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a timer that reaches its end after a pause or cancel from
                // navigating.
                if (isPaused || isCanceled) return;

                // Verifica si el sonido está habilitado en las preferencias
                boolean sonidoHabilitado = sharedPref.getBoolean("pito", true); // Por defecto, habilitado

                if (sonidoHabilitado) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                // Verifica si el texto a voz está habilitado en las preferencias
                boolean ttsHabilitado2 = sharedPref.getBoolean("voz", true); // Por defecto, habilitado

                if (ttsHabilitado2) {
                    String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }

                // Reset the progress bar to 0
                progressBar.setProgress(0);

                // Opens the exercise screen with no animation. finishAffinity then finishes this
                // activity and the ones beneath it in the task that share its affinity.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close dialog shows itself from its constructor. Pausing here means the
                // countdown does not run out behind it.
                Pause_7.DialogCerrarRutina dialog = new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // The chooser lets the user pick the app that receives the plain-text store link.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue works only from a paused state. Otherwise a second timer would start
                // alongside the running one.
                if (!isPaused) return;

                // Verifica si el texto a voz está habilitado en las preferencias
                boolean ttsEnabled = sharedPref.getBoolean("voz", true); // Por defecto, habilitado

                if (ttsEnabled) {
                    String textoAVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The countdown resumes from the last recorded tick, not from the full duration.
                long durationInMillis = timeRemaining;
                // Create a new CountDownTimer instance

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text view with the time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress and update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish behaviour as the first timer. It is skipped after a pause or
                        // cancel, otherwise it whistles, speaks and moves to MainActivity7.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVoz = ejercicioName;
                            ttsManager.initQueue(textoAVoz);
                        }

                        // Reset the progress bar to 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only raises the flag. The running timer cancels itself on its next tick
                // and keeps timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                // Verifica si el texto a voz está habilitado en las preferencias
                boolean ttsEnabled = sharedPref.getBoolean("voz", true); // Por defecto, habilitado

                if (ttsEnabled) {
                    String textoAVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAVoz);
                }
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself. Its onFinish also cannot
                // open MainActivity7 after the user has gone back.
                isPaused = true;
                isCanceled = true;

                boolean ttsEnabled = sharedPref.getBoolean("voz", true);

                if (ttsEnabled) {
                    String textoAVoz = ejercicio0Name;
                    ttsManager.initQueue(textoAVoz);
                }

                // Steps back to the previous exercise screen. finish() removes only this activity.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin transición
                // Termina la actividad actual
                finish();

                }

        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean ttsEnabled = sharedPref.getBoolean("voz", true);

                if (ttsEnabled) {
                    String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }

                // Skips the remaining countdown to the same screen the timer would open. Unlike
                // onFinish, it uses finish() rather than finishAffinity, so earlier activities
                // stay on the stack.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin transición
                // Termina la actividad actual
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * The constructor builds and shows the dialog. The created instance is not kept by its
     * callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Elementos UI
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancelar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Comportamiento Botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is raised before leaving so a timer cannot still open
                    // MainActivity7 afterwards.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish() only schedules the close, so the following startActivity still runs
                    // and opens the class screen.
                    finish();

                    startActivity(new Intent(getApplicationContext(),
                            Clase5Nivel3Entreno4.class));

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


    private void setUpBottomBanner() {
        // The request is registered for the test device before it is built and loaded into the
        // banner.
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
        // The banner is paused and resumed with the activity, and the null check guards against
        // these callbacks running before it is assigned.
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
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
