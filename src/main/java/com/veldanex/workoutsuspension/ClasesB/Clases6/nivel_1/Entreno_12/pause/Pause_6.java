/*
 * Counts down a 65-second rest before the next exercise and opens MainActivity6 when it ends.
 * During the rest it shows that exercise's title and GIF, a seconds counter and a shrinking
 * progress bar. Every button handler and both timer callbacks share the isPaused and isCanceled
 * flags. The info, share, close, pause and back actions raise isPaused so the running timer
 * cancels itself on its next tick, and continue builds a fresh timer from timeRemaining. The
 * arrows leave early for MainActivity5 or MainActivity6, the close dialog can exit to
 * Clase6Nivel1Entreno12, and a bottom banner ad follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds and the base of the progress formula: with 65 the bar reads 100
     * at 65 000 ms and 0 at the end.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by every action that covers or leaves the screen, and cleared only by the continue
     * button. The timer stops when its next tick reads it, and onFinish checks it before
     * navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the two arrows and by the dialog's exit button. It cancels the timer just as
     * isPaused does, and continue resets both flags.
     */
    private boolean isCanceled = false;
    /**
     * Time left at the last unpaused tick, which is the starting length of the timer built by
     * continue. It is 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Given to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is used only for the left arrow's announcement. The rest describe the
     * exercise after this pause and feed the title, the GIF, the detail screen and the spoken
     * name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotating the device does not recreate the activity, which would
        // restart the countdown at 65 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown, and only the continue button in this
                // activity clears isPaused again.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(Pause_6.this);
            }
        });

        // Obtener los nombres de los ejercicios.
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Asset name that is read into the GIF view below and also sent to the detail screen as
        // the "gif" extra.
        ejercicioGif = "trx_04.gif";
        // Sent unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "YydaGr2-88o";

        // Definir el nombre del ejercicio actual.
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the view. On an IOException nothing is shown
        // and the countdown still starts.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Definir el indicador.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Tints the sixth indicator with colorRojo. SRC_IN keeps the icon's shape and takes only
        // the colour.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Definir la imagen del entrenamiento.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Variables a ser pasadas a la clase DetailActivityClases
        final String titulo = ejercicioName; // El título del ejercicio.
        final String desc = ejercicioDesc; // La descripción del ejercicio.
        final String gif = ejercicioGif; // El gif que muestra el ejercicio.
        final String video = ejercicioVideo; // El video que muestra el ejercicio.

        // Abre información adicional.
        LinearLayout onClick = findViewById(R.id.info);
        onClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused while the detail screen is open, and timeRemaining keeps
                // the time left for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Cuenta atrás.
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 65 seconds. The progress formula divides by duration * 10, so its scale follows this
        // value.
        duration = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains toward the opposite side from its default drawing.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Set up here so the finish callbacks and the buttons can queue speech later.
        ttsManager.init(this);

        // 65 × 1000 = 65 000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling only set flags, and the next tick sees them and cancels
                // this timer. timeRemaining therefore holds the value from the last tick that ran
                // before the pause.
                if (!isPaused && !isCanceled) {
                    // Whole seconds only: 12 800 ms is shown as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by 650: 65 000 ms gives 100, 6 500 ms gives 10, and under 650 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or exit that arrives between the final tick and the end of the
                // countdown.
                if (isPaused || isCanceled) return;
                // Both preferences count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next_exercise = ejercicioName;
                    ttsManager.initQueue(next_exercise);
                }
                progressBar.setProgress(0);
                Intent a = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // Clears this activity and the same-affinity activities under it, so MainActivity6
                // starts without this pause behind it.
                finishAffinity();
            }
        }.start();

        // Puedes cerrar la rutina haciendo clic en el botón.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown. Dismissing the dialog
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Puedes compartir una rutina haciendo clic en el botón.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused while the share chooser is open.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused, so a running countdown is
                // never restarted.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the replacement timer starts, or its first tick
                // would cancel it.
                isCanceled = false;
                // Picks up from the last unpaused tick. A pause at 21 300 ms shows 21, then a 21
                // 300 ms timer starts and the bar reads 32, because 21 300 / 650 truncates to 32.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    // Stops the previous timer if its next tick has not run yet, so two timers
                    // never run at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so the screen can be paused and
                // resumed again.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next_exercise = ejercicioName;
                            ttsManager.initQueue(next_exercise);
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The timer cancels itself within one 100 ms tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next_exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next_exercise);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the running timer cancel itself on its next tick. Without it,
                // onFinish would still fire after this screen closes and open MainActivity6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow speaks ejercicio0Name instead of the upcoming exercise.
                    String next_exercise = ejercicio0Name;
                    ttsManager.initQueue(next_exercise);
                }
                Intent a = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // Only this screen is finished, unlike the finishAffinity call on timeout.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The flag is set before leaving so the running timer cannot also open
                // MainActivity6 when its time runs out.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next_exercise = ejercicioName;
                    ttsManager.initQueue(next_exercise);
                }
                // Jumps straight to MainActivity6 without waiting, and without the whistle the
                // timer would play.
                Intent a = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Iniciar la GIF.
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    // Detener la GIF.
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // Un cuadro de diálogo subirá cuando se trata de regresar.
    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses the countdown instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Realmente un cuadro de diálogo.
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in its constructor, and callers do not keep the instance.
         * The close icon and continue button only dismiss the dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back key dismisses the dialog the same way its close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button dialogCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuarRutina = dialog.findViewById(R.id.buttonContinuar);

            dialogCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps a pending tick or finish from opening
                    // MainActivity6 afterward.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Clase6Nivel1Entreno12 is opened after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            dialogContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do nothing here.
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
        // The banner is paused and resumed along with the activity.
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
        // Cancels a timer that is still running so its callbacks do not run after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
