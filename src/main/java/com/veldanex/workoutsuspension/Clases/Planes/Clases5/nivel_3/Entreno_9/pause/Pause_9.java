/*
 * Runs the 45-second rest screen shown before exercise 9: it shows the upcoming exercise's name,
 * GIF and class image, highlights its slot in the exercise row, and counts down with a text timer
 * and a progress bar. Two flags, isPaused and isCanceled, are shared by every handler and both
 * timer instances: setting either makes the next tick cancel the running timer and keeps onFinish
 * from acting. Continuing rebuilds a timer from timeRemaining, the last ticked value. A timer that
 * finishes undisturbed plays a whistle and speaks the exercise name as the saved settings allow,
 * then opens MainActivity9. The arrows jump straight to MainActivity8 or MainActivity9, and the
 * close button or system back opens a dialog that can leave for Clase5Nivel3Entreno9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener below is an anonymous or inner class that reads and writes these fields directly,
 * so the fields are the state shared between buttons, the dialog and the timers.
 */
public class Pause_9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, and also the base of the progress formula, so changing it
     * rescales both the total time and the bar.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Texts for the upcoming exercise and the one before it. They are filled once in onCreate and
     * read later by the voice cues and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and the arrows. While it is true, the next tick cancels the
     * timer and onFinish returns early, and it is the only state in which the continue button
     * acts.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left, by the arrows or the dialog's exit. Like isPaused it stops
     * ticks and onFinish, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value, so it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The animation and the countdown are halted before the info dialog is built, so
                // time does not run out while the user reads. Only the continue button restarts
                // the timer.
                isPaused = true;

                DialogInfoClases5Nivel3Entreno9 dialogInfo8 = new DialogInfoClases5Nivel3Entreno9(Pause_9.this);
            }
        });

        // nombre ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z37);

        // datos ejercicios
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, loaded below as raw GIF bytes and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        // Sent unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "PCZJbQdYpsI";

        // ocultar los ejercicios opcionales
        ejer11 = findViewById(R.id.ejer11);
        // The shared layout has exercise slots up to ejer15, and this workout hides 11 to 15.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // mostrar titulo ejercicio
        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        // mostrar gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory with IOUtils because GifImageView takes a byte
        // array. If opening or reading fails, the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Ejercicio 9
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon in slot 9 red with SRC_IN, marking the exercise that comes next.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        // Imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // ir a pagina del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF name and video as string
                // extras keyed "titulo", "desc", "gif" and "video".
                Intent infoIntent = new Intent(Pause_9.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", titu);
                infoIntent.putExtra("desc", des);
                infoIntent.putExtra("gif", g);
                infoIntent.putExtra("video", v);
                startActivity(infoIntent);
            }
        });

        // mostrar el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses fixed text into the 45-second rest length.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls as time runs down, empties from the
        // opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is initialised here, before any timer callback or button can queue
        // speech.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, and the int product is widened to long.
        long milliseconds = duration * 1000;

        // Ticks every 100 ms. This first timer is replaced by a new one if the user pauses and
        // then continues.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer itself. The flag makes the next tick cancel it,
                // which leaves timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // mostrar el tiempo (segundos) en el elemento TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // actualizar el progreso de la progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is the remaining time divided by duration*10, i.e. hundredths of
                    // the total. With 12345 ms left the text shows 12 and the bar is set to 27
                    // (12345 / 450); at 45000 ms it would be 100, falling to 0 at the end.
                    progressBar.setProgress(progress);
                    // guardar tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guard so a timer that was paused or left cannot launch the next exercise.
                if (isPaused || isCanceled) return;
                // Sonido pito
                if (sharedPref.getBoolean("pito", true)) {
                    // The preference keys "pito" and "voz" default to true, so sound and voice are
                    // on until turned off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Lanzar una pista de voz al finalizar el CountDownTimer
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciosName = ejercicioName;
                    // Queues the upcoming exercise's name as a spoken cue.
                    ttsManager.initQueue(ejerciciosName);
                }
                // reset progressBar
                progressBar.setProgress(0);
                // empezar siguiente actividad
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // clean transition
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so going back from MainActivity9 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // Cerrar Pausa
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lanzar dialogo para cerrar rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Shares a fixed plain-text message through the system chooser. The timer stays
                // paused afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps do not start extra timers.
                if (!isPaused) return;
                // Lanzar una pista de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                // reiniciar el GIF y establecer la variable de pausa en falso
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them.
                isCanceled = false;

                // Resumes from the last saved remaining time. For example, 30200 ms left gives a
                // fresh 30200 ms timer, and because progress still divides by duration the bar
                // continues where it stopped (30200 / 450 = 67).
                long milliseconds = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled here in case it has not yet seen the pause flag
                    // on a tick.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, so later pauses and resumes chain the same
                // way.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // mostrar el tiempo (segundos) en el elemento TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // actualizar el progreso de la progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // guardar tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer, so a paused or abandoned resume cannot
                        // open MainActivity9.
                        if (isPaused || isCanceled) return;
                        // Lanzar una pista de voz al finalizar el CountDownTimer
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciciosName = ejercicioName;
                            ttsManager.initQueue(ejerciciosName);
                        }
                        // reset progressBar
                        progressBar.setProgress(0);
                        // empezar siguiente actividad
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        // clean transition
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses. The continue button later resumes from timeRemaining.
                isPaused = true;

                // Lanzar una pista de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        //boton atras
        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick and cannot fire onFinish into MainActivity9 afterwards.
                isCanceled = true;

                // Lanzar una pista de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios0Name = ejercicio0Name;
                    // Speaks the previous exercise's name, read from R.string.z37.
                    ttsManager.initQueue(ejercicios0Name);
                }
                // empezar actividad anterior
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                // clean transition and destroy
                overridePendingTransition(0, 0);
                // A plain finish here, unlike onFinish's finishAffinity, so only this screen is
                // removed.
                finish();
            }
        });

        //boton adelante
        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Lanzar una pista de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciosNorName = ejercicioName;
                    // Speaks the upcoming exercise's name, the same cue a finished countdown
                    // gives.
                    ttsManager.initQueue(ejerciciosNorName);
                }
                // empezar siguiente actividad
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // clean transition and destroy
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // gif al cambio de activity
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen. isPaused is left as it is, so the countdown still
        // waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // lanzar dialogo para cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // muestra el banner de anuncio en la parte inferior de la pantalla
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID as a test device, loads it into the bottom banner and
        // attaches a listener whose callbacks do nothing.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
            // Forwards the activity's resume to the ad view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the ad view.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops a pending timer from starting MainActivity9 after this
            // activity is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its buttons can set isCanceled and finish this activity. All its work happens
     * in the constructor, which shows the dialog, so callers create it only for that effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss only. isPaused stays true, so the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any still-running timer from opening MainActivity9 after
                    // the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finishing this screen, opens the workout's class screen
                    // Clase5Nivel3Entreno9.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
