/*
 * Runs a 60-second rest countdown inside a workout sequence and then moves on to the next exercise
 * screen, MainActivity7, while showing that exercise's name, looping GIF and detail link. One
 * CountDownTimer drives the timer text and progress bar, and each tick stores the remaining
 * milliseconds in timeRemaining. The pause, info, share, close and back actions set isPaused, so
 * the next tick cancels the timer. The continue button then builds a fresh timer from
 * timeRemaining. The previous, next and exit actions set isCanceled, so a late onFinish cannot
 * start a second navigation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns all countdown state, and every listener reads and writes the same isPaused,
 * isCanceled and timeRemaining fields from the main thread.
 */
public class Pause_7 extends AppCompatActivity {

    //Declaración de Objetos
    private TextView textView;
    /**
     * Created in onCreate and reused for every spoken cue: the exercise name at the end, plus the
     * pause, resume and previous-exercise announcements.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Holds the same seconds value as the local duration in onCreate, which shadows it there and
     * is the one the timers actually capture.
     */
    private int duration;
    //banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * When true, the next timer tick cancels the running timer instead of updating the screen.
     * Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, onFinish returns early, so a screen that is already leaving never starts
     * MainActivity7 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used as the starting length of the resumed timer.
     * It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
        // Datos para linkear con la rutina.
        String ejercicioName;
        /**
         * Spoken when the user steps back to the previous exercise screen; ejercicioName is spoken
         * when moving forward or when the countdown ends.
         */
        String ejercicio0Name;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloquear la orientación.
        setContentView(R.layout.activity_clase_ejercicio);

        // ------------------------ Botón Info --------------
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before opening the info dialog, so time does not
        // run out while the user reads it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mostrar ventana de informacion
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_7.this);}
        });

        // ----------------- Obtener el nombre del ejercicio previo e informacion-----------
        ejercicio0Name = getResources().getString(R.string.z38);    // Nombre ejercicio previo.
        // These values feed the title, the GIF loaded from assets and the extras passed to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z78);     // Nombre - ejercicio actual.
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w"; // solo el código del video

        // --------------------- Mostrar nombre ejercicio ------------
        String titulo = ejercicioName;
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(titulo);

        // ---------------------- Animacion gif ----------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // animation; onStart still calls startAnimation on the view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ----------------- Deplegable menú  -------------
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // ----------------- Imagen de la Clase -----------
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_07);

        // --------------- linkea ventana detalle ejercicio ---------
        LinearLayout info = findViewById(R.id.info);
        // Final copies are needed because the anonymous click listener below captures them.
        final String finalTitulo = titulo;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown, so the user comes back to a stopped
        // timer and must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ------------- Ejecutar rutina ---------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds here; sharedPref is read only for the "pito" and
        // "voz" sound toggles.
        String durationStr = "60";
        int duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();  // Para que suene la voz.
        ttsManager.init(this); // Para que suene la vos.
        // Kept in the field as well, although the timers below use the captured local copy.
        this.duration = duration;

        // The timer counts in milliseconds and ticks every 100 ms, so for 60 seconds it runs from
        // 60000 down to 0.
        long durationLong = duration * 1000;
        countDownTimer = new CountDownTimer(durationLong, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works lazily: the click only sets a flag, and the first tick after that
                // cancels this timer without changing the displayed value or timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0–100 scale. With duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or after the user has already
                // left through previous, next or exit.
                if (isPaused || isCanceled) return;
                // Both cues default to on when the preference key has never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Navigates straight to the next exercise screen with no transition animation.
                Intent MAINInt = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(MAINInt);
                overridePendingTransition(0,0);
                // finishAffinity clears this task's stacked activities, so back from MainActivity7
                // does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // --------------- Botón cerrar -----------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown first, then the animation and countdown are paused. Dismissing the
        // dialog leaves the timer paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---------------- boton compartir -----------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing also pauses the countdown, so it does not expire while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //intent para compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting it, because the paused timer has
        // already cancelled itself.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so repeated taps cannot start parallel
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before the flags are cleared, so the new timer starts exactly
                // where the last tick left off. For example, pausing at 42300 ms resumes with 42
                // shown.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks repeat the original timer's logic. The progress divisor still uses
                // the full duration, so the bar continues from its current level instead of
                // refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, which matters because this timer can also
                        // be overtaken by the previous, next or exit actions.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent MAINInt = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(MAINInt);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only stops the animation and sets the flag; the running timer cancels itself on its next
        // tick. Continue is required to resume.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //boton previo
        ImageView buttonprevio = findViewById(R.id.left);
        // isCanceled is set as well as isPaused, so the countdown can neither update the screen
        // nor navigate once this screen is leaving.
        buttonprevio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise and finishes only this activity, unlike the
                // end-of-countdown path, which calls finishAffinity.
                Intent previoInt = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(previoInt);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //boton siguiente
        ImageView buttonsiguiente = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the next exercise right away, announcing its
        // name when voice is enabled.
        buttonsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent signienInt = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(signienInt);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; the countdown stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden; the countdown is not touched here and keeps running unless
        // something paused it.
        gifImageView.stopAnimation();
    }

    // ---------- Método para ejecutar el botón back del celular -----------
    @Override
    public void onBackPressed(){
        // The back key is routed through the same confirmation dialog as the close button, instead
        // of leaving the screen at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // ---------- Ventana dialogo cuando oprimo el boton cerrar -----------
    private class DialogCerrarRutina {

        /**
         * Built and shown entirely from the constructor, so creating an instance is all callers
         * do. It reads and sets the outer activity's isCanceled field.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap only closes the dialog; the countdown stays
            // paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a pending finish cannot
                    // also open MainActivity7.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exits the workout to Clase7ActivityNivel_2 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(),Clase7ActivityNivel_2.class));}
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}
            });

            dialog.show();
        }
    }

    //método banner
    private void setUpBottomBanner(){
        // Requests one banner ad. The listener callbacks are empty, so load and close events cause
        // no extra behavior.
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
    //ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks do not fire against a destroyed activity, for
        // instance by launching MainActivity7 after the user has left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
