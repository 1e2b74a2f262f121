/*
 * Runs one timed exercise in a fixed sequence. It loads the exercise GIF from the app assets,
 * shows the exercise name and starts a 50-second countdown that drives both the seconds label and
 * the progress bar. The screen's controls set two shared flags, isPaused and isCanceled. The
 * active timer reads them on each tick and stops itself, and the continue button builds a fresh
 * timer from timeRemaining, the last value a tick stored. The screen can be left three ways: the
 * countdown ending or the right arrow opens Pause_15, the left arrow opens Pause_14, and the exit
 * dialog closes the task and reopens Clase5Nivel3Entreno5. Spoken cues and the whistle are each
 * gated by a shared preference that defaults to on, and the bottom ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise screen of the workout: shows the exercise GIF and counts down `duration`
 * seconds, then moves on to Pause_15. The left and right arrows jump to Pause_14 or Pause_15 at
 * once. Pausing works through the `isPaused` and `isCanceled` flags, which the running timer
 * checks on every tick.
 */
public class MainActivity14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise: info, detail, pause, share, close, back
     * and both arrows. Only the continue button clears it. Both timers check it on each tick and
     * again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, by either arrow or by exit in the close dialog. It
     * marks the countdown as abandoned rather than held. The continue button clears it too.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran while the screen was not paused. Continue
     * restarts from this value, so after a pause the time is kept to the nearest 100 ms tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Exercise length in seconds. It sets the first timer's length and is also the divisor in the
     * progress formula, so both stay in step.
     */
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity. A recreated
        // activity would rebuild the timer at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF now, and through isPaused it stops the
                // countdown on its next tick. The user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(MainActivity14.this);
            }
        });

        // The exercise data for this step is fixed here. The name, description and GIF are shown
        // or passed on, and ejercicioNext is the name announced when moving forward.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array, which GifImageView then decodes and
            // animates.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // These final local copies hold the values as they are at this point, and the anonymous
        // listener below passes them to the detail screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is opened only after pausing, so the countdown stays stopped
                // on return until continue is pressed.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                // Pasar los datos a la actividad de detalle
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Obtener las SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, giving 50 seconds, so the first timer runs 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The AdView must be looked up before this call, because setUpBottomBanner loads straight
        // into the field.
        setUpBottomBanner();

        // Configurar el botón "Continuar"
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something paused the screen, so a second tap cannot
                // start another timer next to the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run even if a cancel flag was
                // left set.
                isCanceled = false;

                // Reanudar el temporizador con el tiempo restante
                long millisInFuture = timeRemaining;
                // Ticks every 100 ms, the same interval as the first timer, so the label and the
                // bar update at the same rate after a resume.
                long countDownInterval = 100;

                // Cancels the old timer explicitly. If continue is tapped within 100 ms of a
                // pause, the old timer may not have ticked yet, would then see both flags cleared,
                // and would keep counting alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the timer in onCreate but is sized to
                // timeRemaining, so a change to one copy must also be made to the other.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar el estado de pausa y cancelación
                        if (isPaused || isCanceled) {
                            // A paused or canceled timer stops itself here rather than being
                            // stopped by the button. That is why a pause takes effect up to one
                            // 100 ms interval later.
                            cancel();
                            return;
                        }

                        // Actualizar el temporizador con el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualizar la barra de progreso
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // The bar value falls in step with the remaining time. With duration 50
                        // the divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 400 ms
                        // gives 0.
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or an exit must not advance to the
                        // next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays only while the voz preference is on, which is its default
                // when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause announces itself by voice under the same voz setting, then stops the timer
                // through the flag.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here. The running timer sees it on its next tick, cancels
                // itself and leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the current timer stop on its next tick. It also keeps
                // the timer's onFinish from opening Pause_15 after this screen has already moved
                // to Pause_14.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Announces the pause together with the current exercise name, because
                    // Pause_14 leads back to this exercise.
                    ttsManager.initQueue(text + nombre);
                }
                // Steps back to the rest screen that comes before this exercise.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // No transition animation is played, so exercise and pause screens swap without a
                // visible change. finish() then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // As with the left arrow, both flags stop the timer, so this navigation is the
                // only one that happens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    // Going forward names the following exercise, the same announcement the
                    // countdown end makes.
                    ttsManager.initQueue(text + nombre);
                }
                // Skips the rest of the countdown and goes straight to the pause that the timer's
                // end would reach.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Configurar el botón de cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the close dialog also pauses. Its close and continue buttons only
                // dismiss the dialog, so the countdown stays stopped until the main screen's
                // continue button is pressed.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, because the chooser covers this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configurar la barra de progreso y el temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite side as its value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is created after the listeners that call it are attached. This works because
        // click handlers can only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear el temporizador
        long millisInFuture = duration * 1000;
        // duration * 1000 is computed as an int and widened to long, giving 50000 ms for 50.
        long countDownInterval = 100;

        // The countdown starts as soon as the screen is created. This is the only timer until
        // continue replaces it.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar el estado de pausa y cancelación
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Actualizar el temporizador con el tiempo restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Actualizar la barra de progreso
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // onCountdownFinish runs only when the full time ran out with no pause or exit in
                // between.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Ciclo de vida del GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again after onStop stopped it.
        // Neither of these two methods touches the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen directly. Instead it shows the
        // close dialog and pauses, just like the close button.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método llamado cuando el temporizador llega a cero
    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // Avisar y pasar a la pausa siguiente
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only while the pito preference is on, which is its default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            // Announces the pause followed by the next exercise's name.
            ttsManager.initQueue(text + nombre);
        }
        // Same target as the right arrow.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Closing this screen means back from the pause screen cannot return to an already
        // finished countdown.
        finish();
    }

    // Banner de anuncios inferior
    private AdView mBottomBanner;
    /**
     * Added to the ad request, so the device with this identifier receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the ad before the listener is set. Both listener callbacks are empty, so ad events
        // change nothing on this screen.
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

        // Forwards the activity's resume to the AdView. The matching pause and destroy calls
        // follow in the next two methods.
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
        // countDownTimer always holds the latest timer, because continue replaces it each time.
        // Canceling it here therefore reaches the one still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Clase interna para mostrar el diálogo de salida
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation inside the constructor. As an inner class it can
         * set the activity's isCanceled directly.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it or pressing back dismisses it, and
            // the exercise stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            buttonCerrar.setOnClickListener(close);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            View.OnClickListener exit = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as canceled before closing, so a pending onFinish cannot
                    // open a pause screen.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The workout overview is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            };
            buttonSalir.setOnClickListener(exit);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            View.OnClickListener cont = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            buttonContinuar.setOnClickListener(cont);

            // Shown last, after every button has its listener.
            dialog.show();
        }
    }
}
