/*
 * Runs one timed step of a workout. It shows the exercise's animated GIF and name, counts down 20
 * seconds on a numeric label and a progress bar, and can speak cues through TTSManager. Pausing
 * works through the shared flags isPaused and isCanceled: the running timer cancels itself on its
 * next tick, timeRemaining keeps the last value seen, and Continue builds a fresh timer from it.
 * Every exit replaces this screen: the back arrow goes to Pause_7, the forward arrow or a finished
 * countdown goes to Pause_15, and the close dialog's exit goes to Clase4Nivel2Entreno4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every button that stops the step. It is only cleared by Continue, so after any dialog
     * or detail screen the countdown stays stopped until Continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as abandoned (arrows, dialog exit). Both timer bodies treat it like isPaused,
     * and onFinish checks it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It is written
     * only in onTick and read only by Continue.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in whole seconds. It sets the timer length and also scales the progress
     * value in both onTick bodies.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(MainActivity7.this);
            }
        });

        // The displayed name and description and the next exercise's name come from string
        // resources. ejercicioNext is only used in the spoken cue before moving on.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView viewImage = findViewById(R.id.image);
        viewImage.setImageResource(R.drawable.clases_04);
        TextView viewTitulo = findViewById(R.id.titulo);
        viewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF asset is read into memory before being handed to the view. On
            // IOException the error is swallowed and the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        // Final copies captured by the info listener below, so the detail screen gets the values
        // read here in onCreate.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView7 = findViewById(R.id.ejer7);
        imageView7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout viewInfo = findViewById(R.id.info);
        viewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the step, then opens the detail screen with the extras "titulo", "desc",
                // "gif" and "video". This screen stays open underneath, still paused.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "20";
        // Parsed from a fixed string, so duration is always 20 here.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón Continuar
        ImageView imageButtonCont = findViewById(R.id.continuar);
        imageButtonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Reanudar el countdown timer desde donde se detuvo
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemainingCopy = timeRemaining;
                // Drops any earlier timer object before replacing the field, so the old one cannot
                // tick again. Its state is otherwise already cancelled by its own onTick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19950 ms shows "19" and anything
                            // below 1000 ms shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is milliseconds per progress point. With duration 20
                            // the divisor is 200, so 20000 ms left gives 100, 5000 ms gives 25 and
                            // 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how a pause takes effect: the timer stops itself from
                            // inside. timeRemaining is not written on this tick, so it keeps the
                            // value from the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops a countdown that ran out just as the step was paused or left from
                        // also calling onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to on, so the cue is spoken unless it was switched
                // off. ttsManager is set in onCreate before any click can arrive.
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Botón Pausa
        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly. The timer's next onTick sees isPaused
                // and cancels itself, leaving timeRemaining at that moment's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // Pausar el countdown timer
                isPaused = true;
            }
        });

        // Botón Retroceder
        ImageView imageButtonLeft = findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el countdown timer y cambiar a otro layout
                isPaused = true;
                // isCanceled stops the running timer on its next tick. Without it, the timer could
                // reach onFinish after this screen has closed and open Pause_15 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioName;
                    // The two strings are joined with no separator added, so any spacing must come
                    // from the resource text.
                    ttsManager.initQueue(mensaje + mensaje2);

                }
                // Going back leads to Pause_7 and going forward leads to Pause_15. The finished
                // countdown also leads to Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition, and
                // finish() keeps this step off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Avanzar
        ImageView imageButtonRight = findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el countdown timer y cambiar a otro layout
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioNext;
                    // Same cue as the one spoken when the countdown finishes: the pause text
                    // followed by the next exercise's name.
                    ttsManager.initQueue(mensaje + mensaje2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Cerrar
        ImageView imageButtonCerrar = findViewById(R.id.buttonClose);
        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar el diálogo de cierre y pausar el countdown timer
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // Closing the dialog with either dismiss button leaves the step paused, so
                // Continue must be pressed to resume.
                isPaused = true;
            }
        });

        // Botón Compartir
        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sends a plain-text share through the system chooser. The step is paused first
                // and stays paused on return.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so its filled part drains from the opposite
        // side as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer arithmetic: 20 * 1000 = 20000 ms for the first countdown.
        long durationInMillis = duration * 1000; //milliseconds

        // Same tick and finish logic as the timer Continue builds. The two must be kept in step
        // when either is changed.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly. It pauses and shows the
        // close dialog like the close button does.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when a countdown runs out. The whistle and the announcement of the next exercise are
     * each gated by their own preference, and both preferences default to on. The screen then
     * always moves to Pause_15 and closes itself.
     */
    private void onCountdownFinish() {
        // Establecer el progreso a 0
        progressBar.setProgress(0);
        // The "pito" preference gates the whistle and defaults to on. The whistle is played
        // through the application context because this activity finishes right after.
        if (sharedPref.getBoolean("pito", true)){
            // Reproducir el sonido del pitido
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String mensaje = getResources().getString(R.string.pausa);
            String mensaje2 = ejercicioNext;
            ttsManager.initQueue(mensaje + mensaje2);
        }
        // Cargar el siguiente layout
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called once from onCreate: it builds a request naming a test device, loads it into the
     * banner, then attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Crear una solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Asegúrate de reemplazar esto con el ID de tu dispositivo
                .build();
        // Cargar el anuncio en el banner
        mBottomBanner.loadAd(adRequest);
        // Configurar el listener del anuncio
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
        // The banner is null-checked here and in onPause and onDestroy, but onCreate always
        // assigns it before these run.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no tick touches views or starts an activity after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }
    /**
     * Inner class, so its listeners can set isCanceled and call the activity's finishAffinity and
     * startActivity. Building one shows the dialog immediately, so no reference is kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap can also dismiss it, and the step stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step abandoned so the paused timer can never reach
                    // onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, then the plan's overview screen is started fresh from
                    // the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
