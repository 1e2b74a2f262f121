/*
 * Runs one 20-second timed exercise in a workout sequence, showing the exercise name, a looping
 * GIF from assets, a countdown number, a progress bar and a banner ad. The click listeners and
 * both timer instances share the isPaused, isCanceled and timeRemaining fields. Pausing only
 * raises a flag, and the timer's own tick callback then cancels it. Resuming starts a new timer
 * from the last stored timeRemaining. When the countdown ends or the right arrow is pressed, the
 * screen moves on to Pause_5; the left arrow goes to Pause_4, and the close dialog returns to
 * Clase6Nivel3Entreno3, with spoken and whistle cues switched by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Set by every control that interrupts the exercise; the tick callbacks read it to stop the
     * running timer, and the resume button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving, so that neither a late tick nor onFinish updates the views
     * or starts another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it gives the total time (duration * 1000 ms) and the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so that this device ID is registered as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created near the end of onCreate, before any click can reach the handlers that speak through
     * it.
     */
    private TTSManager ttsManager = null;

    /**
     * Text and asset names for the current exercise; ejercicioNext is announced when the screen
     * moves forward to the next step.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops here and the flag is raised; the countdown itself is
                // cancelled on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno3 dialogInfo = new DialogInfoClases6Nivel3Entreno3(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        //Fondo de imagen
        ImageView myImage = (ImageView) findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_b_06);
        //Texto del nombre del ejercicio
        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        // Load the GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF file from assets into memory; if it fails, the screen keeps
            // running without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }
        // Copied into local variables so the anonymous listener below captures the values as they
        // are at this point.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //Imagen de material
        ImageView myImage2 = (ImageView) findViewById(R.id.ejer4);
        myImage2.setImageResource(R.drawable.ic_tool_8);
        //Clic
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent2 = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent2.putExtra("titulo", title);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);
        // Parses to 20 seconds, so the timer below runs 20000 ms with 100 ms ticks.
        duration = Integer.parseInt("20"); // Duración en segundos

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is already running, so a second timer cannot be
                // started on top of it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // to keep two timers from running at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el temporizador se reanuda, actualiza la interfaz de usuario
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a percentage: with duration 20 the divisor
                            // is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only while running, so after a pause this holds the position
                            // from which the next resume restarts.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador se detiene, entonces cancelarlo
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after a pause or exit, which would
                        // otherwise jump to the next screen.
                        if (isPaused || isCanceled) return;
                        // Llamada a una función para realizar una acción cuando el temporizador ha terminado
                        onCountdownFinish();
                    }

                }.start();
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    // Announces that the exercise is continuing when voice prompts are on; the
                    // preference defaults to on when it has never been set.
                    ttsManager.initQueue(speak);
                }
            }
        });

        //Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                // The timer stops on its next tick because onTick sees this flag and cancels
                // itself.
                isPaused = true;
            }
        });

        //Boton izquierda
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before finish() so that no pending timer callback can also
                // call onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String speak1 = getResources().getString(R.string.pausa);
                    String speak2 = ejercicioName;
                    ttsManager.initQueue(speak1+speak2);
                }
                // The left arrow goes back to Pause_4 and announces the current exercise name; the
                // right arrow goes to Pause_5 and announces the next one.
                Intent res = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(res);
                // Passing 0 for both animations makes the switch between workout screens instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Boton derecha
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String speak1 = getResources().getString(R.string.pausa);
                    String speak2 = ejercicioNext;
                    ttsManager.initQueue(speak1+speak2);
                }
                Intent res = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(res);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Alerta para cerrar actividad
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog pauses the timer, and its dismiss buttons do not clear
                // isPaused, so the user must press resume afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text share of the app's store page.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed in int arithmetic before it is
        // widened to long; 20 gives 20000.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Si el temporizador se reanuda, actualiza la interfaz de usuario
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador se detiene, entonces cancelarlo
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Llamada a una función para realizar una acción cuando el temporizador ha terminado
                onCountdownFinish();
            }

        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for example after
        // returning from the details screen.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Botón cerrar rutina
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the exercise and asks for
        // confirmation through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set the activity's isCanceled flag and start activities; the
     * constructor builds, wires and shows the dialog in one step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // the same way as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked as cancelled before the activity stack is cleared, so no timer
                    // callback can start another screen during teardown.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears the whole task before starting the routine screen, so back navigation
                    // cannot return to this or earlier workout screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from onFinish when neither flag is set; it resets the bar, plays the optional
     * whistle and voice cue, then moves to Pause_5 and closes this screen.
     */
    private void onCountdownFinish() {
        // Restablecer el progreso de la barra de progreso a su valor inicial
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String speak1 = getResources().getString(R.string.pausa);
            String speak2 = ejercicioNext;
            ttsManager.initQueue(speak1+speak2);
        }
        Intent res = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(res);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built once per onCreate, and loading starts as soon as the banner view is
        // found.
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
        // The null checks keep these lifecycle calls from failing if the banner view was not found
        // in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view's activity along with the activity.
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer left running, so no callback touches views or navigates
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
