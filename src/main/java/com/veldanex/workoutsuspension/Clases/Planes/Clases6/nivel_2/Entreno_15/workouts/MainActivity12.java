/*
 * Runs one timed exercise of a suspension workout: it loads the exercise's name, description and
 * GIF from resources and assets, counts down 40 seconds with a text readout and a progress bar,
 * and then moves to a rest screen. The flags isPaused and isCanceled and the field timeRemaining
 * are shared between the click handlers and the timer callbacks. Pausing paths only set isPaused,
 * and the running timer cancels itself on its next tick. The continue button then builds a new
 * timer from timeRemaining. Voice prompts and the end whistle each depend on a default-true
 * preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //tu dispositivo de pruebas
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts the exercise; the timer checks it on each tick and stops
     * itself, so the countdown halts within one 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left for good, so a tick or finish that is still pending does
     * nothing and cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a live tick; the continue button restarts from it, so a
     * resume loses at most one tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the base for the
     * progress scaling.
     */
    private int duration;
    String ejercicioName; // Nombre del ejercicio
    String ejercicioGif; // Nombre del gif del ejercicio
    String ejercicioDesc; // Descripción del ejercicio
    String ejercicioVideo; // Video del ejercicio
    String ejercicioNext; // Nombre del siguiente ejercicio

    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Parar el gif cuando se muestra el diálogo de información.
                gifImageView.stopAnimation();
                // Marks the exercise as paused so the timer stops itself; the user resumes it with
                // the continue button.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 dialogInfo = new DialogInfoClases6Nivel2Entreno15(MainActivity12.this);
            }
        });

        // The current exercise's name, description and GIF asset, plus the name of the next
        // exercise, which the voice prompt announces on the way to the rest screen.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be opened,
            // the exception is dropped, the view stays without an animation, and the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ejercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView_ejer = (ImageView) findViewById(R.id.ejer12);
        imageView_ejer.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info row pauses the exercise and opens the detail screen, passing the four
        // values under the keys it reads.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info); // ID del elemento en el layout
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // cuando se pulsa el enlace se para el gif
                isPaused = true; // se pasa al estado pausa

                // Crear el Intent a la otra actividad con los detalles del elemento
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_ejercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

    // tiempo del ejercicio en segundos
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Parsed from a fixed string, so the value is always 40.
    duration = Integer.parseInt("40");

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    ImageView buttonContinuar = findViewById(R.id.continuar);
    buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense from a paused state; without this check, a tap while
                // running would start a second countdown over the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer exists, so it is the value left by the last tick
                // of the stopped timer.
                long milisLeft = timeRemaining;

                // The old timer may not have ticked yet since the pause. Cancelling it here keeps
                // two timers from writing to the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Same callbacks as the first timer, but it runs only for the remaining time, so a
                // resume at 12300 ms counts down from 12 seconds.
                timer = new CountDownTimer(milisLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer checks the pause flags on each tick instead of being cancelled
                        // directly by the pause handlers.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 39900 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //circulo de progreso recuperando el valor del tiempo
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The value is ms / (duration × 10); with 40 s that is ms / 400, so
                            // 40000 ms gives 100 and 20000 ms gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer cancelled by a pause may still reach its end. This guard keeps a
                        // paused or abandoned exercise from jumping to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };

            timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks are only handled after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(continuar);
        }
    }
});

    ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer is not cancelled here; it sees this flag on its next tick and cancels
                // itself, leaving timeRemaining for the continue button.
                isPaused = true;
            }
        });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Turned half a turn, so the bar empties from the opposite end as the progress value falls.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    ttsManager = new TTSManager();
    ttsManager.init(this);

       // 40 × 1000 = 40000 ms. Ticks come every 100 ms, which sets how fresh timeRemaining is when
       // the user pauses.
       long milisFinished = duration * 1000;
       //cronometro en milisegundos
        timer = new CountDownTimer(milisFinished,
            100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else  {
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                //circulo de progreso recuperando el valor del tiempo
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Only updated while running, so after a pause it holds the last shown time.
                timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs when the full 40 s elapse without a pause; onCountdownFinish then moves to
                // the next rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    ImageView imageButtonLeft = findViewById(R.id.left);
    imageButtonLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPaused = true;
            // Setting both flags stops the timer, and any finish still pending is ignored while
            // the activity goes away.
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String paused = getResources().getString(R.string.pausa);
                // The backward arrow announces the current exercise's name, since Pause_12 leads
                // back into this exercise.
                String siguiente = ejercicioName;
                ttsManager.initQueue(paused + siguiente);
            }
            // The zero transition swaps screens without animation, and finish() keeps this
            // exercise off the back stack.
            Intent intent = new Intent(MainActivity12.this, Pause_12.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });

    ImageView imageButtonRight = findViewById(R.id.right);
    imageButtonRight.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String siguiente = ejercicioNext;
                ttsManager.initQueue(pause + siguiente);
            }
            // The forward arrow skips the rest of the countdown but takes the same route as a
            // normal finish.
            Intent intent = new Intent(MainActivity12.this, Pause_13.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });

    ImageView buttonClose = findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog only pauses. If the user dismisses it, the exercise stays paused until
            // the continue button is pressed.
            new DialogCerrarRutina(MainActivity12.this);
            // Parar el gif cuando se muestra el diálogo de cierre.
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

    ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing pauses the exercise first, so the countdown does not run out while the
            // chooser is open.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the countdown is not touched
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it asks for confirmation through the same dialog as the
        // close button.
        new DialogCerrarRutina(this);
        // Parar el gif cuando se muestra el diálogo de cierre.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough. The exit
     * button leaves the workout; the other two buttons only dismiss it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can be dismissed with Back or an outside tap, which leaves
            // isPaused set, just as the two dismiss buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled first, so a tick or finish that is still pending cannot open
            // a rest screen after the task is closed.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //////// el intent de donde se regresa /////////////////
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the workout overview is
                    // opened again.
                    MainActivity12.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(intent);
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

    /**
     * Reached only from a timer's onFinish when neither flag is set. It plays the whistle and
     * speaks the pause prompt with the next exercise's name, each if its preference allows, then
     * replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Missing preferences count as true, so a new install hears both the whistle and the
        // voice.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pause + siguiente);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner marked for the test device; the listener's callbacks are left empty, so
     * load and close events change nothing.
     */
    private void setUpBottomBanner() {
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
        // The banner follows the activity lifecycle: resume here, pause in onPause, and destroy in
        // onDestroy.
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
        // Stops any timer still running, so no callback reaches views or starts a screen after
        // this activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
