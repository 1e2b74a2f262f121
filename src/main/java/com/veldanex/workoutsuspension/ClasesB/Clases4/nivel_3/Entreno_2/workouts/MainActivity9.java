/*
 * Runs one timed exercise in a workout sequence. It shows the exercise's animated GIF and name,
 * counts down 50 seconds on a text view and a rotated progress bar, and at zero plays a whistle,
 * speaks the next exercise and replaces itself with Pause_15. Pausing works by flags: buttons and
 * dialogs set isPaused or isCanceled, and the running timer checks them on each 100 ms tick and
 * cancels itself. timeRemaining keeps the last ticked value so Continue can build a fresh timer
 * from it, and restartTimer points at the newest timer so Continue and onDestroy can cancel it.
 * The arrow buttons jump early to Pause_9 or Pause_15, while the close button and Back open an
 * exit confirmation.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;

    /**
     * Created in onCreate only after every click listener is attached; the listeners use it only
     * when tapped, by which time it is set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds. The countdown runs duration * 1000 ms and the progress
     * divisor is duration * 10, so both scale together if this value changes.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that freezes or leaves the screen, and cleared only by Continue; while
     * true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer restartTimer;
    /**
     * Set when the screen is being left (the arrow buttons or the dialog's exit) and cleared by
     * Continue; it has the same effect on ticks and onFinish as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, written by whichever timer is running; it stays 0 until
     * the first tick arrives.
     */
    private long timeRemaining = 0;

    /**
     * The name and next-exercise strings are also spoken by the arrow buttons and by
     * onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Declaramos el botón de información
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Adjuntar el detector de cambios a la instancia del componente
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the countdown by itself, so the GIF and timer are
                // frozen here; the timer restarts only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(MainActivity9.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the empty catch leaves the view without frames and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Obtenemos variables
        final String nameEjercicio = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String descEjercicio = ejercicioDesc;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;

        // Declaramos los botones de selección rápida
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicios = (LinearLayout) findViewById(R.id.info);
        // Adjuntar el detector de cambios a la instancia del componente
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise under the keys titulo, desc, gif and video, the same keys
                // Clase4Nivel3Entreno3 uses when opening DetailActivityClases.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", nameEjercicio);
                intent.putExtra("desc", descEjercicio);
                intent.putExtra("gif", gifEjercicio);
                intent.putExtra("video", videoEjercicio);
                startActivity(intent);
            }
        });

        // Ocultar ejercicios
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "50";
        // Parsed from a constant, so duration is always 50 here; sharedPref is read only for the
        // voz and pito switches.
        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner calls methods on
        // it.
        setUpBottomBanner();

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar la bandera de cancelación
                // Reanuda la cuenta regresiva desde el tiempo restante
                long timeRemaining = MainActivity9.this.timeRemaining;
                // Cancelling the previous timer makes sure only the new one ticks, even if the old
                // one has not yet reached a tick that would cancel it.
                if (restartTimer != null) {
                    restartTimer.cancel();
                }
                restartTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 49950 ms shows 49. With duration 50 the
                            // progress divisor is 500: 50000 ms gives 100, 25000 ms gives 50, and
                            // anything under 500 ms gives 0.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick so a later pause resumes from this point.
                            MainActivity9.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Si isPaused o isCanceled es true, detiene el temporizador
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer stopped by either flag must not advance the workout, so
                        // finishing counts only when neither flag is set.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                restartTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Declaramos el botón de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last ticked value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops and its onFinish
                // cannot also open Pause_15 after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String nameEj = ejercicioName;
                    // Announces the current exercise's name, whereas the right arrow and
                    // onCountdownFinish announce ejercicioNext.
                    ttsManager.initQueue(textoPausa + nameEj);
                }
                // Ir a la pantalla de pausa
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Suppresses the transition animation; finish then removes this screen, so Back
                // from the pause screen does not return here.
                overridePendingTransition(0,0);
                finish(); // Cierre la actividad actual
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left arrow, but it goes to Pause_15, the screen the countdown
                // itself opens at zero, and announces the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String nameEj = ejercicioNext;
                    ttsManager.initQueue(textoPausa + nameEj);
                }
                // Ir a la pantalla de pausa
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish(); // Cierre la actividad actual
            }
        });

        // Declaramos el botón cerrar
        ImageView closeRutina = (ImageView) findViewById(R.id.buttonClose);
        // Adjuntar el detector de cambios a la instancia del componente
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once. The timer is frozen
                // with it and stays frozen if the dialog is dismissed, until Continue is tapped.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text store link through the system chooser, pausing the
                // workout first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String suggest = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, suggest);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, computed as an int and then widened to long.
        final long countdownTime = duration * 1000;
        CountDownTimer timer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Si isPaused o isCanceled es true, detiene el temporizador
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
        // Stored so Continue and onDestroy can cancel this first timer as well.
        restartTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF follows visibility here (started in onStart, stopped in onStop); the
        // countdown is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog that shows itself from its constructor, so creating one is enough. Only
     * the exit button leaves the screen; the other two just dismiss it, and the workout stays
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ImageCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ImageCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Stops the timer and blocks its onFinish before the task is cleared.
                    isCanceled = true; // Establecer la bandera de cancelación
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then
                    // Clase4Nivel3Entreno2 is opened.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and freezes the timer.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being paused or canceled. It plays the whistle and
     * speaks the next exercise if those options are on, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anuncia el siguiente ejercicio si la voz está activada
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nameEj = ejercicioNext;
            ttsManager.initQueue(pausa + nameEj);
        }

        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after starting Pause_15 keeps this exercise off the back stack.
        finish();
    }

    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device and loads the banner; both listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle to the banner so it resumes and pauses with the screen.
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
        // restartTimer always holds the newest timer, and every older one was cancelled when
        // Continue replaced it, so this stops any countdown still running.
        if (restartTimer != null) {
            restartTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
