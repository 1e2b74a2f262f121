/*
 * Runs one timed exercise step of a suspension-training workout. It shows the exercise title and
 * an animated GIF loaded from assets, counts down a fixed 35 seconds on a text view and a reversed
 * progress bar, then moves on to a rest screen. The countdown comes from startCountdownTimer,
 * whose ticks cancel themselves once the shared isPaused or isCanceled flags are set, and which
 * saves timeRemaining so the continue button can restart from that point. Buttons pause, resume,
 * skip back or forward to a pause screen, open details, share, or raise an exit confirmation.
 * Voice prompts and a whistle follow the "voz" and "pito" preferences, and a bottom ad banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is set once in onCreate and is also the divisor that scales
     * the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. Speaking click handlers can only run after onCreate
     * returns, so they always see it initialized.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by any control that interrupts the exercise. The next tick then cancels the timer, and
     * onFinish will not advance.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused, it stops ticks and
     * blocks onCountdownFinish. The start button clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on to Pause_9.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation   (  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation and sets isPaused, so the countdown stops at its next tick
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialog = new DialogInfoClases6Nivel1Entreno11(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(  R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Video identifier forwarded unchanged to the detail screen under the "video" key.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(  R.string.z64);

        // ////////////////////////////// Primera Parte //////////////////////////////////
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Obtiene el TextView por su id
        TextView textView = findViewById(R.id.titulo);
        // This local shadows the textView field, which is assigned later to the timer view.
        textView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Loads the GIF from assets. If opening or reading fails, the exception is ignored and
            // the view stays without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Local final copies captured by the detail-screen listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // ////////////////////////////// Segunda Parte //////////////////////////////////
        ImageView imageE1 = findViewById(R.id.ejer8);
        imageE1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout2 = findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so the countdown does not run out while
                // the user reads.
                isPaused = true;
                Intent intent1 = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });
        // ////////////////////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second length. For example, the first run receives 35 * 1000 = 35000 ms.
        String text = "35";
        int d = Integer.parseInt(text);
        duration = d;


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Encuentra la referencia a los controles del layout
        ImageView startButton = findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the restart, or the first tick of the new
                // timer would cancel it. startCountdownTimer cancels any running timer first, so
                // repeated taps do not stack timers.
                isPaused = false;
                isCanceled = false;
                startCountdownTimer(timeRemaining);

                // Proceso al presionar el botón de continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Encuentra la referencia a los controles del layout
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the animation and sets isPaused. The timer cancels itself on
                // its next 100 ms tick and leaves timeRemaining for the start button.
                gifImageView.stopAnimation();

                //Proceso al presioanra el boton de pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Marks cancellation before finishing, so the live timer cannot call
                // onCountdownFinish and open a second screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                // Goes back to Pause_8 and announces the current exercise name. The zero
                // transition arguments make the switch instant.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                // Skips ahead to the same Pause_9 screen the countdown reaches on its own,
                // announcing the next exercise.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the reference is not used
                // further. The animation and timer are stopped while it is open.
                DialogCerrarRutina dialog = new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear el texto que deseas compartir
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                // Crear la intención para compartir el texto
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Hands a plain-text message to the system chooser so the user picks the target
                // app.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Encuentra la referencia a la ProgressBar y al TextView del layout
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the draining bar is drawn mirrored.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el countdown timer
        startCountdownTimer(duration * 1000);
    }

    /**
     * Replaces any running timer with a new one of millisInFuture ms that ticks every 100 ms.
     * Pausing works by letting ticks cancel the timer, and resuming creates a fresh timer from
     * timeRemaining.
     */
    private void startCountdownTimer(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Checked on every tick, so a pause or cancel takes effect within about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Actualiza el texto del TextView con el tiempo restante
                long secondsUntilFinished = (millisUntilFinished) / 1000;
                textView.setText(String.valueOf(secondsUntilFinished));
                // Actualiza la ProgressBar con el tiempo transcurrido y restante
                int progress = (int) (millisUntilFinished / ((duration) * 10));
                progressBar.setProgress(progress);

                // Guarda el tiempo restante para poder reanudar el temporizador más adelante
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Keeps a paused or cancelled run from ever advancing to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again. onStop halts it when
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back shows the exit confirmation and pauses instead of leaving.
        DialogCerrarRutina dialog = new MainActivity8.DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forces the bar to zero, since the last tick can leave it slightly above.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        // Intent para iniciar la activity de siguiente ejercicios
        Intent intent = new Intent(this, Pause_9.class);
        // Same destination and announcement as the right arrow. finish removes this activity from
        // the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish(); // Opcional, elimina la activity actual del stack
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, starts loading the banner, then
     * attaches a listener.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Define ad listener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events change nothing.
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
        // Null checks guard the banner calls. The banner is assigned in onCreate before these run.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the helper timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Wraps a Dialog that is built and shown entirely in its constructor. Creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // Crear el cuadro de diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it. Any dismissal leaves isPaused
            // set, and the start button resumes the countdown.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Se crea la vista
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Obtener los botones
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a pending timer cannot advance. finishAffinity
                    // then clears this task's activities, and the workout overview
                    // Clase6Nivel1Entreno11 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno11.class));
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog. The exercise stays paused until the
                    // start button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
