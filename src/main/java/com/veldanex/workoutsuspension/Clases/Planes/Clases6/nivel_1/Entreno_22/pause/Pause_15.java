/*
 * A pre-exercise rest screen: it shows the next exercise's title, its gif and a link to its
 * details, while a 40-second countdown runs with a circular progress bar. When the countdown ends,
 * it can whistle and speak the exercise name (depending on the "pito" and "voz" preferences), then
 * opens MainActivity15 and closes the task's stacked activities. The button handlers and the timer
 * callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and
 * the next tick then cancels the timer itself. Continue builds a fresh timer from timeRemaining,
 * and the left and right arrows jump straight to MainActivity14 or MainActivity15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. The progress formula divides by duration * 10, so it must agree with
     * the 40-second timer length set further down.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, back and arrow handlers. Every tick reads it
     * and cancels the running timer while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen. It makes onFinish return early, so a late finish
     * cannot open MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as seen by the last tick that ran unpaused. Continue restarts the
     * countdown from this value. It stays 0 until the first tick stores it.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is announced when going back with the left arrow. ejercicioName is the
     * exercise that follows this rest and is shown, spoken and passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info button (en la imagen del plan)
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the running timer cancel itself on its next tick, so
                // after the info dialog the countdown only resumes through the continuar icon.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(Pause_15.this);

            }
        });

        // Detalles del ejercicio
        ejercicio0Name = getResources().getString(R.string.z76);
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        // Asset file name, used both to load the gif below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        // Titulo
        TextView textViewNombreEjercicio = (TextView) findViewById(R.id.titulo);
        textViewNombreEjercicio.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the gif view. If an IOException occurs, the screen
        // simply shows no animation and everything else still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicios
        ImageView numerosEjercicios = (ImageView) findViewById(R.id.ejer15);
        numerosEjercicios.setImageResource(R.drawable.ic_ejercicios);
        numerosEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen del plan
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Descripcion del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout l = (LinearLayout) findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The detail activity receives the four extras under the keys titulo, desc, gif
                // and video. Opening it pauses the countdown first.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // AD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // PAUSA
        TextView textViewEstado = (TextView) findViewById(R.id.textPausa);
        textViewEstado.setText(R.string.preparate);

        // Default preferences hold the booleans "pito" (whistle) and "voz" (speech). Both are read
        // with true as default, so sound and speech are on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        // Circular ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        // TextView Contador
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TextToSpeech
        ttsManager = new TTSManager();
        // The text-to-speech manager is created once here and shared by onFinish and the button
        // handlers.
        ttsManager.init(this);

        // CountDownTimer para el tiempo de pausa
        int duracion = Integer.parseInt("40") * 1000;

        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {
                // Verificar si el temporizador está en pausa
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, e.g. 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante cada vez que se actualiza el temporizador
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si está pausado o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                // Guard so a finish that still arrives after pausing or leaving neither makes
                // sound nor navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity15 does not return to this rest screen.
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's own Continuar button only dismisses it. isPaused stays true, so the
                // countdown needs the continuar icon to resume.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from finishing and navigating away while the share
                // chooser is open.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running countdown is not restarted. Only a paused state can resume.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well means a timer restarted here can reach onFinish
                // normally.
                isCanceled = false;
                long interval = 100;
                // Stops the previous timer object before replacing the only reference to it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador está en pausa
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante cada vez que se actualiza el temporizador
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si está pausado o cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same behaviour as the first timer's finish: optional whistle and speech,
                        // then MainActivity15 with the stacked activities closed.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops on its next tick, and the optional
                // spoken sn_pause string confirms it.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Izquierda
        ImageView izquierda = (ImageView) findViewById(R.id.left);

        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so the running timer cancels on its next tick and its
                // onFinish returns early if it fires first.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since this jumps back to MainActivity14.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so the activities below this
                // one stay in the task.
                finish();
            }
        });

        // Derecha
        ImageView derecha = (ImageView) findViewById(R.id.right);

        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the pause and announces the exercise just as a natural
                    // finish would.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, even while isPaused keeps the
        // countdown stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * DIALOGO CUANDO PULSAS EL BOTON DE ATRAS
     */
    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour with the close dialog, and pauses the countdown
        // while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * DIALOGO CERRAR RUTINA
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. Dismissing leaves
            // isPaused true.
            dialog.setCancelable(true);
            // ColorDrawable(0) gives the window a fully transparent background, so only the custom
            // layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing so that a timer firing afterwards cannot start
                    // MainActivity15.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Leaves the workout and opens the Clase6Nivel1Entreno22 screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * AD BANNER
     */
    private void setUpBottomBanner() {

        // Builds the ad request with DEVICE_ID registered through addTestDevice, loads it into the
        // bottom banner, and attaches a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);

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
    public void onResume(){
        super.onResume();

        // Forwards the activity's resume to the banner. The null check covers a banner that was
        // never assigned.
        if (mBottomBanner != null) mBottomBanner.resume();
    }


    @Override
    public void onPause(){
        super.onPause();

        // Pauses the banner along with the activity. The countdown is not touched here and keeps
        // running while the activity is paused.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, whether the original or one from Continue, so its
        // callbacks stop when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
