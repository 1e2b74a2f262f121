/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a looping GIF read from
 * assets and a bottom banner ad, then counts down 35 seconds on a circular progress bar and a text
 * label. The isPaused and isCanceled fields are shared between the buttons and the countdown
 * callbacks. Buttons only set these flags, and the running timer cancels itself on its next tick,
 * leaving the last remaining time in timeRemaining so the start button can build a new timer from
 * there. When the countdown ends, or the left or right button is pressed, it can whistle and
 * speak, then replaces itself with a pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance holds one fixed exercise; the exercise data, the duration and both neighbouring
 * pause screens are set in code rather than read from the launching intent.
 */
public class MainActivity6 extends AppCompatActivity {

    // estado del temporizador
    private boolean isPaused = false;
    /**
     * Replaced, not reused: every press of start cancels the current timer and assigns a new one
     * built from timeRemaining.
     */
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, by skipping to a pause screen or by the exit dialog, so
     * that later timer callbacks neither update views nor advance to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused, so after a pause it holds the milliseconds left at
     * the last accepted tick, at most 100 ms stale.
     */
    private long timeRemaining = 0;

    // tiempo que marca el circulo
    private int duration; // in seconds

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private TextView textView;

    // variables de GifImageView
    private GifImageView gifImageView;
    /**
     * Name, description, GIF asset and video id of this exercise, plus the name of the next one,
     * which is announced when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the content view to your activity's layout file
        setContentView(R.layout.activity_clase_ejercicio);

        // implementar el botón informativo
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before the info dialog opens; the timer stops itself on
        // its next tick once isPaused is true.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(MainActivity6.this);
            }

        });

        // datos del ejercicio
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Initialize the GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset can't
        // be opened, the screen continues without animation.
        try {
            InputStream assetFileDescriptor = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(assetFileDescriptor);
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture them; they hold the
        // values as of this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView picture = findViewById(R.id.ejer6);
        picture.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detener la animacion
                gifImageView.stopAnimation();
                // activamos isPause para parar el timer
                isPaused = true;
                // Detail screen gets the exercise under the keys titulo, desc, gif and video; the
                // countdown stays paused until start is pressed on return.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // preferencias de voz y pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion fija del ejercicio
        duration = Integer.parseInt("35");

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner ad as soon as the view is found, before any timer starts.
        setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        // Resumes both the animation and the countdown; clearing both flags here is what lets the
        // new timer tick and finish.
        start.setOnClickListener(view -> {

            // iniciar la animacion
            gifImageView.startAnimation();
            // desactivar isPaused
            isPaused = false;
            isCanceled = false;

            // Starts from the time saved at the last accepted tick; at that point the old timer
            // may not have cancelled itself yet, so it is cancelled explicitly to avoid two timers
            // writing the same views.
            long c = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(c, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Pausing works by this check: the flags are read on each 100 ms tick and the
                    // timer cancels itself, leaving timeRemaining at its last value.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Converts the remaining time to a percentage of the full duration: with
                        // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives
                        // 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    // Keeps a paused or abandoned countdown from opening the next pause screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            // The voz preference defaults to true, so speech is on until the user turns it off.
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String pausar = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pausar);
            }
            isPaused = true;
        });

        // boton izquierdo: volver a la pausa anterior
        ImageView buttonOne = findViewById(R.id.left);
        // Goes back to the previous pause screen. Setting both flags first keeps a pending tick or
        // finish from acting while this activity is finishing.
        buttonOne.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            // leer texto con voz si esta activado
            if (sharedPref.getBoolean("voz", true)) {
                String pausaTexto = getResources().getString(R.string.pausa);
                // Going back announces the current exercise name, while the right button and a
                // finished countdown announce the next one.
                String exercisePause = ejercicioName;
                ttsManager.initQueue(pausaTexto + exercisePause);
            }
            // Activity switch
            Intent intent1 = new Intent(MainActivity6.this, Pause_6.class);
            startActivity(intent1);
            overridePendingTransition(0, 0);
            finish();

        });

        // boton derecho skip next
        ImageView buttonTwo = findViewById(R.id.right);
        // Skips ahead to the same pause screen that a finished countdown opens, but without the
        // whistle.
        buttonTwo.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            // leer texto con voz si esta activado
            if (sharedPref.getBoolean("voz", true)) {
                String pausaTexto = getResources().getString(R.string.pausa);
                String exercisePause = ejercicioNext;
                ttsManager.initQueue(pausaTexto + exercisePause);
            }
            // Activity switch
            Intent intent2 = new Intent(MainActivity6.this, Pause_7.class);
            startActivity(intent2);
            overridePendingTransition(0, 0);
            finish();
        });

        // Pauses before the exit dialog so the countdown does not run out behind it.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // definicion funcionalidad del tiempo
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a circle, so the filled part shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, after all listeners are set, but before any of them can run, because
        // clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 the first timer runs 35000 ms at 100 ms ticks; it starts only after
        // progressBar and textView are assigned, since onTick writes to both.
        long c = 1000 * duration;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(c, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the start button's timer: only a countdown that was never
                // paused or cancelled advances the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        // Restarts the GIF every time the activity becomes visible, even if the countdown is
        // paused.
        super.onStart();
        // Start the animation when the activity starts
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the animation when the activity stops
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it pauses and asks through the exit
        // dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncancelled onFinish; it empties the bar, whistles and speaks
     * according to the pito and voz preferences, which both default to true, then replaces this
     * screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle uses the application context, so its playback does not depend on this activity,
        // which finishes a few lines below.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioProximo = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioProximo);
        }

        // Activity switch
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Load AdMob bottom Banner
    private void setUpBottomBanner() {
        // Requests the banner with DEVICE_ID registered as a test device; both listener callbacks
        // are left empty, so load results change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onResume() {
        super.onResume();
        // Banner is forwarded the activity's resume and pause; the null check covers a banner view
        // that was never found.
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
        // Stops a timer that is still ticking, so its callbacks do not touch the views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Diálogo salir
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so creating an instance is all a
         * caller does. Callers set isPaused before or after, and closing or continuing does not
         * clear it, so the countdown stays stopped until start is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses it, with the same result as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close the dialog when the close button is clicked
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned before the activities go, so no pending
                    // finish can open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then opens the
                    // workout's entry screen as a fresh start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                }
            });
            // Only dismisses; the countdown resumes only when the user presses start.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Display the dialog
            dialog.show();
        }
    }

}
