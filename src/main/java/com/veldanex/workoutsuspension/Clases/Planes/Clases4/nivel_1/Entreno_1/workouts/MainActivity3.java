/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets and
 * a tool icon, then counts down 35 seconds on a text view and a reversed progress bar. The click
 * handlers and the timer callbacks share two flags. Setting isPaused or isCanceled makes the
 * running timer cancel itself on its next tick, and isCanceled also keeps onFinish from moving on.
 * Continue builds a fresh timer from timeRemaining, which holds the value saved on the last
 * running tick. Reaching zero or pressing the right button leads to Pause_4, the left button leads
 * to Pause_3, and the close dialog can leave the routine altogether.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Exercise data is set once in onCreate. ejercicioNext is only spoken, in the announcements
     * made when leaving for Pause_4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * The info, detail, close, share, pause, back and both navigation handlers set this to true,
     * and only Continue sets it back to false. While it is true, each tick cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (both navigation buttons and the exit button of the close
     * dialog) and cleared by Continue. Like isPaused, it stops ticks and blocks onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused, and 0 until the first such
     * tick. Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. Both the timer length (duration * 1000) and the progress divisor
     * (duration * 10) come from it.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

// Botón info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause before the info dialog opens. The timer halts
                // on its next tick and resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageViewPlan = findViewById(R.id.image);
        imageViewPlan.setImageResource(R.drawable.clases_04);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory. On an IOException nothing is set and the
            // countdown runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the detail click handler below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewTool = findViewById(R.id.ejer3);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four exercise values to the detail screen as string extras. This
                // screen is not finished, so back returns here with the timer still paused until
                // Continue is pressed.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity3.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the exercise lasts 35 s.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

// Botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot stack a second running
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The paused timer is cancelled first and cannot be restarted, so Continue builds a
                // new one. It starts from the milliseconds saved on the last running tick, with the
                // same 100 ms step and the same progress formula as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Codigo para manejar la actualización de la interfaz de usuario
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // calculamos el progresostart que estará cambiando en los ticks del timer
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // le pasamos el progreso al progressbar
                            progressBar.setProgress(progress);
                            // Keeps the resume point current, so a later pause and continue cycle
                            // picks up from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how a pause takes effect, within
                            // one 100 ms interval of the button. timeRemaining keeps the value of
                            // the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so announcements play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }

            }
        });

// Botón pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF, speaks and sets the flag. The running timer sees the
                // flag on its next tick and cancels without updating, so the seconds and the bar
                // freeze at their last values.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
                isPaused = true;
            }
        });

// Boton izquierdo
        ImageView buttonback = findViewById(R.id.left);
        buttonback.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Set before leaving so the running timer stops on its next tick instead of
                // finishing and opening Pause_4 as well.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.pausa);
                    // The pause string and the current exercise name are joined with no separator.
                    voiceText += ejercicioName;
                    ttsManager.initQueue(voiceText);
                }
                // Pause_3 replaces this screen: finish removes it from the back stack, and the
                // zero transition skips the animation.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Boton derecho
        ImageView buttonnext = findViewById(R.id.right);
        buttonnext.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button, but it moves forward: it announces the next exercise
                // and opens Pause_4.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.pausa);
                    voiceText += ejercicioNext;
                    ttsManager.initQueue(voiceText);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Botón cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor alone builds and shows the dialog. The reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                // Closing the dialog with any of its dismissing actions leaves isPaused true, so
                // the timer resumes only through Continue.
                isPaused = true;
            }
        });

// Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store address as plain text through the system chooser. The exercise
                // stays paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

/////////////////////////////////////////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's value, which falls from 100 to 0, empties it in the
        // mirrored direction.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts. Every voice call in the handlers and in
        // onCountdownFinish goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms, counted in 100 ms ticks.
        long totalDuration = (duration * 1000);
        // Progress example: at 17500 ms left, 17500 / (35 * 10) = 50, so the bar is half full, and
        // the text shows 17500 / 1000 = 17 whole seconds.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Codigo paralmanejar la actualización de la interfaz de usuario
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculamos el progreso start que estará cambiando en los ticks del timer
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // le pasamos el progreso al progressbar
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
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. isPaused is untouched, so a running countdown keeps going
        // while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // Botón back
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the close dialog and pauses the exercise, the
        // same as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

/**
 * Builds, wires and shows the close-routine dialog entirely from its constructor. It has no other
 * members.
 */
private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving, so no timer still alive can reach onFinish and open
                    // Pause_4.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then
                    // Clase4Nivel1Entreno1 is started.
                    MainActivity3.this.finishAffinity();
                    MainActivity3.this.startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. Counting resumes when the on-screen Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    /**
     * Runs only when a timer reaches zero without being paused or cancelled. It resets the bar,
     * plays the whistle if "pito" is on (default on), announces the next exercise if voice is on,
     * then moves to Pause_4.
     */
    private void onCountdownFinish() {
        // Código a ejecutar al finalizar el temporizador
        progressBar.setProgress(0);
        // if it was load the sharedPrefs and the boolean is true it will play the timer sound
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
// if the voice preference is on it announces the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            // The pause string and ejercicioNext are joined with no separator, so any spacing must
            // come from the string resources.
            String voiceText = getResources().getString(R.string.pausa);
            voiceText += ejercicioNext;
            ttsManager.initQueue(voiceText);
        }
        // The finish that follows means the pause screen fully replaces this exercise on the back
        // stack.
        startActivity(new Intent(this, Pause_4.class));

        overridePendingTransition(0, 0);
        //destroys the activity
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it loads into the bottom banner.
        // Both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's pause and resume, and it is released in onDestroy.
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
        // Cancels whichever timer is current, the first one or the one built by Continue, so no
        // more ticks or onFinish calls reach a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
