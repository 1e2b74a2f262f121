/*
 * Runs one timed exercise screen of a suspension-workout class. It shows the exercise's looping
 * GIF, counts down 40 seconds on a text view and a progress bar, and then opens the next rest
 * screen. Pause, resume, info, share and close actions all go through the shared isPaused and
 * isCanceled flags. Each running timer checks these flags on every tick and stops itself when
 * either is set, which freezes timeRemaining. The resume button then builds a new timer from
 * timeRemaining. Voice prompts and the whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable para controlar si el temporizador está en pausa
    /**
     * Replaced with a new instance each time the user resumes. The old one is cancelled first so
     * only one timer updates the views.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para controlar si que el temporizador está en cancelado
    /**
     * Set once in onCreate to 40. It is also the divisor base for the progress percentage, so
     * changing it keeps the bar scaled to the full length.
     */
    private int duration; // Duración en segundos
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    private ProgressBar progressBar;
    private TextView textView;
    private long timeRemaining = 0; // Tiempo restante para comprobar al volver de pausa
    private GifImageView gifImageView;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused is enough to stop the countdown. The running timer sees the
                // flag on its next tick, which comes within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity14.this);
            }
        });

        // Only ejercicioName and ejercicioNext are spoken. The name, description, GIF asset and
        // video id are passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z75); // aqui se pone el nombre del ejercicio NEXT

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset can't be
            // opened, the exception is swallowed and the screen comes up without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the current exercise fields, taken because the anonymous detail listener
        // below captures them and sends them as Intent extras.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        // Opens the exercise detail screen and pauses the countdown. This activity stays
        // underneath, so the user can come back and resume.
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity14.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", descripcion);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Every preference read here defaults to true, so voice and whistle are on until the user
        // turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds becomes 40000 ms for the first timer. The progress formula then divides by
        // 400, giving 100 at the start and 0 at the end.
        duration = Integer.parseInt("40");

        //Ads - publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping resume while the timer runs does not start a
                // second timer from a stale timeRemaining.
                if (!isPaused) return;
                // Reanudar el GIF
                gifImageView.startAnimation();

                isPaused = false; // Cambiar la variable isPaused a false para permitir que se ejecute el temporizador
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would see a flag still set and cancel it straight away.
                isCanceled = false; // Actualiza la variable isCancelled a false para permitir aplicar una pausa
                // Recuperar el tiempo restante almacenado en la variable correspondiente
                long remainingTime = timeRemaining;
                // Cancels the timer that stopped itself, so the field only refers to the live one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Solo ejecutar el temporizador si isPaused es false y que isCancelled es false
                            // Actualizar el texto del textView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a percentage of the full duration. For
                            // example, 20000 ms / (40 * 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante para su uso posterior
                        } else {
                            // Stopping here leaves timeRemaining at the last value recorded while
                            // running, and that is the point the next resume starts from.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not move on to the
                        // rest screen.
                        if (isPaused || isCanceled) return;
                        // Llamar al método después de alcanzar la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();
                // Spoken after the new timer has started, so the prompt does not delay the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {  // agregar preferencia de voz
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag changes here. The timer object is left for its own tick check to
                // cancel.
                isPaused = true; // Cambiar la variable isPaused a true para pausar al pulsar el botón pausa
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any tick or finish still pending from this timer
                // cannot also start Pause_15 while we navigate.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    // Speaks the rest prompt followed by the exercise name.
                    ttsManager.initQueue(pause + exe);
                }
                // Goes back to the rest screen before this exercise. finish() removes this screen
                // so Back cannot return to a stale timer.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag handling as the left button, so skipping ahead cannot race with
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String exe = ejercicioNext;
                    ttsManager.initQueue(pause + exe);
                }
                // Skipping leads to the same rest screen as a finished countdown.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Neither dialog button resumes the
                // countdown; the user must press the resume button.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the system share chooser covers the screen. It sends a fixed
                // plain-text store address.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicia el TTSManager global.
        ttsManager = new TTSManager();
        // Created after the click listeners that use it. This works because clicks are only
        // delivered after onCreate returns.
        ttsManager.init(MainActivity14.this);

        // Convertir la duración a milisegundos
        long millisInFuture = duration * 1000;
        // Crear un objeto CountDownTimer personalizado
        // Intervalo de actualización de 100 ms para una pausa precicion al reaundar el cronómetro
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Solo ejecutar el temporizador si isPaused es false y que isCancelled es false
                    // Actualizar el texto del textView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante para su uso posterior
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Llamar al método después de alcanzar la cuenta regresiva
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops decoding the GIF while the screen is hidden. The countdown itself is not paused
        // here.
        gifImageView.stopAnimation();
    }

    // Evitar que el usuario cierra la activity sin querer
    @Override
    public void onBackPressed() {
        // Back is overridden to ask for confirmation and pause, instead of finishing the activity.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set. It resets the bar, plays the
     * optional whistle and voice prompt, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Establecer el progreso a 0 para restablecer el ProgressBar
        // "pito" controls the whistle separately from the "voz" voice prompts.
        if (sharedPref.getBoolean("pito", true)) { // agregar preferencia de pito
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String exe = ejercicioNext;
            ttsManager.initQueue(pause + exe);
        }
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        // Removes this screen with no transition, so the rest screen appears in its place.
        finish();
    }

    // Declaraciones privadas de clase
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from the constructor, so callers only need to create the
         * object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show, with no
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so no pending tick or finish can open a
                    // rest screen after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then opens the level-2
                    // class screen as the only one left.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until resume is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        // Fin clase DialogCerrarRutina
    }

    /**
     * Loads the bottom banner ad. The listener callbacks are empty, so the ad has no effect on the
     * workout flow.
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
        if (mBottomBanner != null) {
            // Keeps the ad view's lifecycle in step with the activity.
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
        // Stops the live timer so no tick or finish runs against this activity after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
