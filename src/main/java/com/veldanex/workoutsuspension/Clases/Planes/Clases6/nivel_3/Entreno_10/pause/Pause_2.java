/*
 * Runs a ten-second "get ready" countdown shown between two exercises of a workout, with an
 * animated GIF, a ring progress bar, a banner ad and optional whistle and spoken cues. A single
 * CountDownTimer drives the screen. The shared flags isPaused and isCanceled are checked on every
 * tick and in onFinish, so any button that sets them stops the countdown and blocks the automatic
 * jump. Resuming builds a fresh timer from timeRemaining. When the countdown ends, or the right
 * arrow is tapped, MainActivity2 opens; the left arrow goes back to MainActivity1, and the close
 * dialog returns to Clase6Nivel3Entreno10.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    // Ejercicio
    String ejercicio0Name;
    /**
     * Title of the exercise that follows this pause; it is spoken on finish and on the right
     * arrow, while ejercicio0Name is spoken when going back with the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed on as the "video" extra to DetailActivityClases and used nowhere else here.
     */
    String ejercicioVideo;

    // Cronometro
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value, so changing
     * it rescales the bar.
     */
    private int duration;
    /**
     * Read for the "pito" (whistle) and "voz" (voice) switches, each defaulting to true when
     * unset.
     */
    private SharedPreferences sharedPref;

    // Gif
    private GifImageView gifImageView;

    // Pausa > Continuar
    private boolean isPaused = false;
    /**
     * Reassigned on every resume, so onDestroy and the continue handler always cancel the latest
     * instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and the dialog's exit button; unlike isPaused it marks the screen as
     * left, and only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; a resumed timer starts from this value, so
     * up to one 100 ms interval can be lost on each pause.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Boton laterales
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets isPaused; the countdown resumes only through the
        // continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(Pause_2.this);
            }
        });

        // Listas de ejercicios
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read from the assets folder below and also handed to the detail screen
        // as "gif".
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory because GifImageView takes raw bytes; if the asset
        // cannot be opened, the view simply shows nothing.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Imagen
        ImageView SettingIcon = findViewById(R.id.ejer2);
        SettingIcon.setImageResource(R.drawable.ic_ejercicios);
        SettingIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ima1 = findViewById(R.id.image);
        ima1.setImageResource(R.drawable.clases_06);

        // Local finals so the anonymous click listener can capture the values as they stand at
        // this point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Leaving for the detail screen pauses the countdown first; otherwise the timer could
        // finish and switch screens while the user is reading.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView frase = findViewById(R.id.textPausa);
        frase.setText(R.string.preparate);

        // Cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 10, so the countdown runs 10 000 ms with a tick every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating half a turn mirrors the bar, so it drains in the opposite direction from its
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish queues speech through this manager.
        ttsManager.init(this);

        // Cuenta atrás
        long millisInFuture = duration * 1000;
        long Intervalo = 100;

        countDownTimer = new CountDownTimer(millisInFuture, Intervalo) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Every button that pauses, leaves or closes sets one of these flags, and the next
                // tick, at most 100 ms later, calls cancel on the timer.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9 999 ms shows "9" and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For duration 10 the divisor is 100, so 7 350 ms left gives 73, running from
                    // 100 down to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    this.cancel(); // Detener la cuenta atrás si isPaused o isCanceled es true

                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that comes after the user paused or left, which would
                // otherwise open the next exercise on top of the new screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the upcoming exercise by name as the screen switches to it.
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);

                }

                progressBar.setProgress(0);

                // Transition animations are switched off so the move from pause to exercise looks
                // like one continuous screen.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // This also removes the screen that opened this pause, so Back from MainActivity2
                // cannot return here.
                finishAffinity();
            }
        }.start();

        // Botones
        ImageView cerrar = findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused after "continue" in the dialog until the on-screen
                // continue button is tapped.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing opens a system chooser over this screen, so the countdown is paused to
                // keep it from finishing in the background.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar después de un pausa
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while already running, so repeated taps cannot start several timers
                // at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);

                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a flag and cancel it at once.
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;

                // Cancels the old timer in case it has not yet reached a tick that stops it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the remaining
                // time; for example, a pause at 4 200 ms resumes at 4 200 ms with progress 42.
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            this.cancel(); // Detener la cuenta atrás si isPaused o isCanceled es true

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            final String message = ejercicioName;
                            ttsManager.initQueue(message);

                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause Rutina
        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing stops the GIF and sets the flag; the running timer cancels itself on its
                // next tick and keeps the last remaining time for resume.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);

                }
            }
        });

        // Flecha izquierda
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick and makes
                // onFinish return early, so it cannot also open MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);

                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is closed, unlike finishAffinity on normal completion, so
                // screens below it in the task stay in place.
                finish();
            }
        });

        // Flecha derecha
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the next exercise, with the
                // same flags set as for the left arrow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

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

        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen, even if the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen directly; it pauses and asks
        // through the close dialog instead.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The configured test device ID is registered on the request before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loads and closes do not affect the countdown or layout.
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

        // Null check keeps the forwarding calls from failing if the banner view was not found in
        // the layout.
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
        // Stops the current timer so its callbacks cannot touch views or start activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {

            mBottomBanner.destroy();

        }
    }

    // ---------------------------------- Dialogs ------------------------------------- //

    private class DialogCerrarRutina {

        /**
         * Builds the close-routine dialog and shows it immediately, so constructing it is the
         * whole use; it holds no state beyond its listeners.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and leaves the countdown
            // paused.
            dialogCerrarRutina.setCancelable(true);

            Window window = dialogCerrarRutina.getWindow();
            // A transparent window background lets the custom layout supply its own shape instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            // Closing with the icon or with the continue button only dismisses the dialog; the
            // routine stays paused until the on-screen continue button is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as left so a pending finish cannot open the next exercise
                    // after the user has exited the routine.
                    isCanceled = true;

                    dialogCerrarRutina.dismiss();
                    finish();
                    // Started with the application context after finish() so the user lands on the
                    // routine's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }
}
