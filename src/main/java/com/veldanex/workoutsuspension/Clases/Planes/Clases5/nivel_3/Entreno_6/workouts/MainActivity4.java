/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF read from the
 * app's assets, then counts down 45 seconds on a seconds label and a progress bar; when the
 * countdown ends it plays an optional whistle and spoken cue and hands over to Pause_5. The flags
 * isPaused and isCanceled are shared by every button handler and by the timer callbacks: handlers
 * only set them, and a running timer cancels itself on its next tick when it sees either one.
 * Continue builds a new timer from the last remaining time saved by onTick, and a bottom banner ad
 * follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise data, set once in onCreate; the name and the next exercise's name are also spoken
     * by the back, next and finish paths.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * changes both the start time and the 0–100 scale.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the exercise and cleared only by Continue; the timer
     * callbacks read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (back, next, exit); like isPaused it makes onTick cancel
     * and onFinish return, so no finish navigation fires after a manual one.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; Continue restarts from this value, so time spent
     * paused is not counted.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and the countdown before calling the info dialog's constructor; the
        // countdown stays stopped afterwards until Continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Mostrar el cuadro de diálogo de información
                DialogInfoClases5Nivel3Entreno6 infoDialog = new DialogInfoClases5Nivel3Entreno6(MainActivity4.this);
            }
        });

        // Fixed to this exercise: the name and description come from string resources, the GIF
        // from assets, and the video key is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        // Used only in the spoken cue when moving forward.
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory, because the GIF view takes a byte array; if opening
        // or reading throws, the exception is dropped and setup goes on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies that the anonymous listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Sets the icon shown in this screen's ejer4 slot.
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ii = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the extras "titulo", "desc", "gif" and "video"; the
        // countdown is paused first so it does not run out while that screen is open.
        ii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, giving 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón continuar
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                gifImageView.startAnimation();

                // Reiniciar el temporizador y restaurar el progreso
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first onTick would
                // see them and cancel it straight away.
                isCanceled = false;

                // Example: paused with 12900 ms left, the new timer runs 12900 ms and the label
                // resumes at 12.
                long remainingTime = timeRemaining; // Tomar el tiempo restante guardado

                if (timer != null) {
                    // Stops the old timer now, in case it has not yet reached the tick on which it
                    // would cancel itself.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags; the timer notices here on its next tick and
                        // stops without saving, so timeRemaining keeps the last value shown.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Actualizar texto y progreso en cada tick
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining milliseconds to 0–100: the divisor is duration*10 = 450,
                        // so 45000 ms gives 100, 33750 gives 75 and 449 gives 0.
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Voice cues play unless the "voz" preference is false; the same key gates every
                // spoken line here.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón pausar
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause leaves the timer object alone; it stops itself on its next tick through isPaused.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Detener el temporizador
                isPaused = true;
            }
        });

        // Botón volver
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        // Sets both flags so the running timer cannot reach onCountdownFinish after this screen
        // has handed over to Pause_4.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Speaks the pausa text followed by the current exercise's name.
                    ttsManager.initQueue(text + ejercicioName);
                }

                // Pasar a la siguiente actividad
                Intent next;
                next = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(next);
                // No transition animation, and finish closes this screen so it is not returned to.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón siguiente
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Sets both flags first so the timer, which is still running, cannot reach
                // onCountdownFinish and launch Pause_5 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }

                Intent next;
                next = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton cerrar
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Shares a plain-text store link through the system chooser, pausing the countdown first.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before timer.start below, because onTick writes to them;
        // the listeners above only run on later clicks, so registering them earlier is fine.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end to its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Every spoken cue in this activity queues text on this one instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s becomes 45000 ms; the cast to long comes before the multiply.
        long timerDuration = (long) duration * 1000;

        // First countdown, started from the full duration with 100 as its interval; its callbacks
        // match those of the timer that Continue builds.
        timer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Actualizar texto y progreso en cada tick
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) ((millisUntilFinished) / (duration * 10));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // A paused or canceled timer can still get here, and this guard keeps it from
                // navigating.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the GIF restarts; isPaused is not touched, so the
        // countdown stays stopped until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Desactivé el comportamiento predeterminado
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);

        // The back key shows the exit dialog instead of leaving, and pauses like the close button.
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. It always leads to Pause_5, the same screen as the
     * next button, but it also plays the whistle when "pito" is on.
     */
    private void onCountdownFinish() {
        // Configura el progressBar para que indique que el temporizador ha terminado
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks the pausa text followed by the next exercise's name.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        Intent next;
        next = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Not a Dialog subclass: its constructor builds, wires and shows a Dialog, and as an inner
     * class it sets the activity's flags and calls its methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes it the same way as cerrar and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button quedarse = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Closing or choosing to stay only dismisses; isPaused stays true, so the user must
            // press Continue to resume the countdown.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Keeps the stopped timer from ever finishing into onCountdownFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity; then the plan screen Clase5Nivel3Entreno6 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                }
            });

            quedarse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds an ad request that names DEVICE_ID as a test device and loads it into the banner;
        // the listener's callbacks are empty.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the banner.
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
        // Cancels the current timer so no tick writes to views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
