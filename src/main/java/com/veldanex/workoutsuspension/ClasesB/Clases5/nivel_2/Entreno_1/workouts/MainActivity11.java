/*
 * Runs one timed exercise of a workout. onCreate loads the exercise texts, the GIF asset and the
 * banner ad, wires the buttons, and starts a 40-second countdown that drives a seconds label and a
 * progress bar. The fields isPaused and isCanceled are the state that the listeners and the timer
 * share. Every interrupting control sets isPaused instead of canceling the timer, and the timer
 * cancels itself on its next tick, leaving timeRemaining at the last shown value. Play builds a
 * new timer from that value. The screen is left by the arrows (Pause_11 or Pause_12), by the timer
 * finishing into Pause_12, or through the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * All five are set once in onCreate. Name and description both read R.string.trx_09,
     * ejercicioGif is an asset file name, ejercicioVideo travels only as the "video" extra, and
     * ejercicioNext is what gets announced when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    /**
     * Length of the exercise in seconds. The timers run from duration * 1000 ms, and progress
     * divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Handed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Checked by every timer tick and finish. When it is true the timer cancels itself, and the
     * play button does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit dialog's leave button, so that no timer still alive can
     * reach onCountdownFinish. Play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. Play restarts from here, and
     * the value is 0 until the first tick has stored one.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick while the info dialog is up. The user resumes with play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity11.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_09); //titulo
        ejercicioDesc = getResources().getString(R.string.trx_09); // descripcion
        // Asset name read into bytes below; the same name is forwarded to DetailActivityClases.
        ejercicioGif = "trx_09.gif"; //imagen
        ejercicioVideo = "YzOvnvRDBLQ"; // id video
        ejercicioNext = getResources().getString(R.string.trx_10); //siguiente ejercicio

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05); // imagen del plan

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // Reads the whole asset into memory for setBytes. If opening or reading throws
            // IOException, the catch ignores it and onCreate carries on without starting the
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Datos para DetailActivityClases
        final String name = ejercicioName, descripcion_Interfaz = ejercicioDesc, gif_Interfaz = ejercicioGif, video_Interfaz = ejercicioVideo;
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        // Pauses like the other controls, then opens DetailActivityClases with the extras titulo,
        // desc, gif and video. The final copies made just above let the anonymous listener capture
        // them.
        LinearLayout clickRutinaInfo = findViewById(R.id.info);
        clickRutinaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", descripcion_Interfaz);
                intent.putExtra("gif", gif_Interfaz);
                intent.putExtra("video", video_Interfaz);
                startActivity(intent);
            }
        });

        // voz gates every ttsManager call in this class and pito gates the end whistle. Both read
        // as true when the key is unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal "40" and multiplies by one, giving 40 seconds.
        duration = Integer.parseInt("40") * 1;

        // Instancia el AdView en XML.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is looked up, because setUpBottomBanner loads the ad
        // straight into it.
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                // Reproduce la animación GIF al hacer clic en el botón play
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any held timer is canceled before the field is replaced, so the old instance
                // cannot keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el temporizador desde donde se detuvo
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Example: after a pause at 23,400 ms, the new timer counts from 23,400. A
                    // tick at 20,000 shows "20" and sets progress to 20000 / 400 = 50.
                    public void onTick(long millisUntilFinished) {
                        // Verifica si el temporizador está pausado o cancelado
                        // Si es así, cancela el temporizador actual
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Checked again so that a timer finishing after a pause or an arrow tap does
                    // not also whistle and open Pause_12.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar cuando el temporizador termina
                        onCountdownFinish();
                    }
                }.start();

                // Passes R.string.sn_weiter to ttsManager only when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        // Pause never calls cancel itself. Setting isPaused lets the next onTick cancel the timer,
        // and timeRemaining keeps the last shown value for play.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene el GIF al hacer clic en el botón stop
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        // Left goes back to Pause_11, the rest screen before this exercise. Both flags are set so
        // the running timer cancels itself and never reaches onCountdownFinish.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa el temporizador
                isPaused = true;
                isCanceled = true;

                // The phrase is R.string.pausa joined directly to the exercise name with no
                // separator, so any spacing has to come from the resource.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Opens Pause_11 with no transition animation, and finish removes this screen so
                // back from there does not return here.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right skips ahead to Pause_12, the same screen the timer reaches when it runs
                // out. The next exercise's name is what gets announced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);

                }
                // Same destination and announcement as onCountdownFinish, but without the whistle
                // or the progress reset.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The exit dialog pauses the countdown too. If the user closes it or picks continue, the
        // timer stays stopped until play is tapped.
        ImageView dialog = findViewById(R.id.buttonClose);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text link to the app through the system share
                // chooser. The countdown is still paused when the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // progressBar and textView must be assigned before the timer at the end of onCreate
        // starts, because its onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite end as progress falls from
        // about 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners that use it are registered. Those listeners can only fire
        // once onCreate has returned, so they always find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration * 1000 = 40,000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Verifica si el temporizador está pausado o cancelado
                // Si es así, cancela el temporizador actual
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Integer division: 39,950 / 400 gives 99 and the label shows "39"; 399 ms
                    // left gives progress 0 and label "0".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones a realizar cuando el temporizador termina
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarting the GIF here does not resume the countdown. After a pause, only play does
        // that.
        super.onStart();
        // Reproduce la animación GIF al iniciar la actividad
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stopping the GIF leaves isPaused unchanged, so a running countdown keeps going while the
        // activity is not visible.
        super.onStop();
        // Detiene la animación GIF al detener la actividad
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens the exit dialog and pauses. It
        // never closes the screen directly.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs only when a timer reaches zero without being paused or canceled. It whistles
     * unless "pito" is false, announces the next exercise, and moves on to Pause_12.
     */
    private void onCountdownFinish() {
        // The last tick leaves the bar at whatever it last computed, so it is zeroed explicitly
        // here.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        startActivity(new Intent(this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Request a banner ad. Retrieve an AdRequest object with an ad request
        // built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The dialog is built and shown entirely inside the constructor, so callers just create the
     * object and drop it. Because it is cancelable, back dismisses it like the close icon and
     * continue, and the exercise stays paused either way.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog_B = new Dialog(context);
            dialog_B.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_B.setCancelable(true);
            dialog_B.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_B.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView clickbuttonCerrar = dialog_B.findViewById(R.id.buttonCerrar);
            Button clickbuttonSalir, clickbuttonContinuar;
            clickbuttonSalir = dialog_B.findViewById(R.id.buttonSalir);
            clickbuttonContinuar = dialog_B.findViewById(R.id.buttonContinuar);

            clickbuttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_B.dismiss();

                }
            });

            clickbuttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishAffinity so that no timer callback left over
                    // can whistle or open Pause_12. finishAffinity ends this screen and those
                    // below it with the same affinity, and Clase5Nivel2Entreno1 is then started
                    // fresh.
                    isCanceled = true;
                    dialog_B.dismiss();
                    finishAffinity();
                    Intent lanzar = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(lanzar);
                }
            });

            clickbuttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_B.dismiss();

                }
            });

            dialog_B.show();
        }
    }

    @Override
    public void onResume() {
        // Llama al resume del bottomBanner.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Llama al pause del bottomBanner.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Limpia las referencias que tiene el bottomBanner al destruir la actividad.
        super.onDestroy();
        // The timer is canceled first so its callbacks stop writing to this activity's views once
        // it is gone; the banner is then destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
