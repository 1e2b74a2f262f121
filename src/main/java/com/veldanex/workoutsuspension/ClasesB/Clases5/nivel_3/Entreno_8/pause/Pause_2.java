/*
 * Shows the 25-second countdown before the routine's second exercise (trx_15). When it ends it can
 * whistle and speak the exercise name, then opens MainActivity2. The flow is the same as the other
 * pause screens: buttons set isPaused or isCanceled, and each tick checks them and cancels itself.
 * Continue builds a new timer from timeRemaining. The left arrow goes back to MainActivity1
 * (trx_11) and the right arrow skips ahead to MainActivity2. Close and back open an exit dialog,
 * and an ad banner is paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is the previous exercise, spoken by the left arrow. ejercicioName is the next
     * one, spoken by the right arrow and at the end of the countdown.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * isPaused and isCanceled are written by the button handlers and read by every tick and
     * onFinish of whichever timer is current.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * timeRemaining starts at 0 and changes only on ticks that run while neither flag is set.
     */
    private long timeRemaining = 0;


    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Btn Info
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // GIF
                gifImageView.stopAnimation();
                // The info dialog has no resume action. The countdown stays stopped until continue
                // is tapped.
                isPaused = true;

                //Dialog Class
                DialogInfoClases5Nivel3Entreno8 dialogInfo = new DialogInfoClases5Nivel3Entreno8(Pause_2.this);
            }
        });

        // Nombre "Siguiente"
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        // The description extra reuses the title's string resource.
        ejercicioDesc = getResources().getString(R.string.trx_15);

        ejercicioGif = "trx_15.gif";
        // The video value is only forwarded as the "video" extra to DetailActivityClases.
        ejercicioVideo = "1vX7DHlMyOo";

        // Nombre Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the exception is ignored. The GIF view stays
        // empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // Aquí carga el gif desde la carpeta assets
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Img ejercicios - primera imagen color rojo
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Indicator 2 is tinted red, matching row 2 of the info dialog, which also shows trx_15.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Img zweite Ejercicio
        ImageView image = findViewById(R.id.image);
        // The header image uses the same drawable as Pause_15 for this routine.
        image.setImageResource(R.drawable.clases_b_05);

        // Btn Ejercicio
        final String titulo_ = ejercicioName;
        // These final copies are captured by the listener below and sent as extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // para la animación GIF
                isPaused = true;

                // The detail screen opens on top of this one. When the user returns, onStart
                // restarts the GIF, but the countdown stays paused.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Oculta ejercicios adicionales
        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field is assigned before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // The preferences must be loaded before the timer starts, because onFinish and the buttons
        // read "pito" and "voz" from them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // time pause
        String pauseTime = "25";

        // duration is both the countdown length and the divisor in the progress formula, so it
        // must be non-zero.
        duration = Integer.parseInt(pauseTime);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 × 1000 is computed as an int and then widened to long, giving 25,000 ms.
        long totalTimeCountInMilliseconds = duration * 1000;

        // With a 100 ms interval there are about ten ticks per second. The text only changes when
        // the whole-second value drops.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, info, share and close only set the flags, and the timer cancels itself on
                // its next tick, up to 100 ms later. timeRemaining keeps the value from the last
                // tick that ran, and Continuar restarts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // For example, 20,000 / (25 × 10) = 80, and at 25,000 ms the progress is 100.
                    // The bar falls from 100 to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Aktualisiere die verbleibende Zeit
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // This guard keeps a paused or cancelled timer that reaches its end from whistling
                // or navigating.
                if (isPaused || isCanceled) return;
                // Both settings count as on when the user has never saved them.
                if (sharedPref.getBoolean("pito", true)) {
                    // PitoPlay
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // initQueue
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Restablece el progreso del ProgressBar a 0
                progressBar.setProgress(0);

                // MainActivity2 is the next exercise's screen, the same target as the right arrow.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Sin animación entre pantallas
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task. Back
                // from MainActivity2 then does not return to this pause.
                finishAffinity();
            }
        }.start();

        // Btn Cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //Dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                // The exit dialog does not block, so the countdown is paused right after it opens.
                gifImageView.stopAnimation(); // stop GIF
                isPaused = true;
            }
        });

        // Btn Share
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown because the chooser covers the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Btn Continuar - a partir del tiempo detenido
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // While the countdown is running, this button does nothing.
                if (!isPaused) return;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Continuaremos
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // The GIF restarts before the flags are cleared. Both happen before the new timer
                // is started below.
                gifImageView.startAnimation();
                isPaused = false; // Establecer en false para continuar el temporizador
                isCanceled = false; // Establecer en false para evitar la cancelación

                // Text CountDown - Countdown desde el tiempo restante
                long remainingTime = timeRemaining;
                // The explicit cancel stops any older timer that has not yet seen the pause flag
                // from continuing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The first timer is cancelled and a new one is started from the saved remaining
                // time. The flags must be cleared before this start, or the new timer would
                // cancel on its first tick.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still the full duration, so the bar continues from
                            // where it stopped. For example, resuming at 12,400 ms gives 12,400 /
                            // 250 = 49.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Aktualisiere die verbleibende Zeit
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // This follows the same steps as the first timer's onFinish and ends on
                        // the same screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS - initQueue
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Restablece el progreso del ProgressBar a 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Btn Pausa
        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag alone stops the countdown, at the running timer's next tick.
                gifImageView.stopAnimation();
                isPaused = true; // Establecer en true para pausar el temporizador

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Pausa
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Btn Atrás
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Establecer en true para pausar el temporizador
                // isCanceled stops the running timer before leaving. Without it, onFinish could
                // still fire later and open MainActivity2 after the user has already moved on.
                isCanceled = true; // Cancela el temporizador

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // This is the name of the previous exercise (trx_11), whose screen is opened
                    // below.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Atrás Pantalla anterior
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });

        // Btn Adelante
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Establecer en true para pausar el temporizador
                // The timer is cancelled here for the same reason as in the back button, so its
                // onFinish does not open MainActivity2 a second time.
                isCanceled = true; // Cancela el temporizador

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Adelante Siguiente Pantalla
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after onCreate and again on every return to the screen, so the GIF can animate
        // while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the GIF while the screen is hidden does not touch the timer flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the back key only opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner class so its buttons can set isCanceled and call finish() on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As cancelable, the dialog can be dismissed with the back key, which has the same
            // effect as the close or continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag first makes any pending onFinish return without opening
                    // MainActivity2.
                    isCanceled = true; // estado en true para salir

                    dialog.dismiss();
                    finish();
                    // finish() only schedules the activity to close, so this startActivity still
                    // runs and opens Clase5Nivel3Entreno8.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed and isPaused stays true, so the user has to tap the
                    // screen's continue button to resume.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The request registers the constant as a test device before it is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent timer, from onCreate or the last continue, is stored in this field
        // and cancelled here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
