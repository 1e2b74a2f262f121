/*
 * Runs one timed exercise of a workout routine: it shows the exercise's looping GIF and name with
 * an ad banner, then hands off to a pause screen when time runs out or the user skips. onCreate
 * loads the exercise values and wires the buttons, and only then builds and starts the countdown,
 * because the timer callbacks write to the progress bar and timer text found just before it. The
 * buttons and the timer share three pieces of state: isPaused, isCanceled and timeRemaining.
 * Buttons only set the flags, and the running timer cancels itself on its next tick when it sees
 * one. Resuming builds a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise: it counts down from duration seconds, speaks cues, then moves on
 * to Pause_4.
 */
public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, detail, share, close, back and skip actions. onTick reads it and
     * cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as abandoned by a skip button or the exit dialog. Both onTick and onFinish
     * check it, and only the continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by onTick, and the continue button uses it as the
     * new timer length. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Gives the exercise length in seconds. The first timer runs for duration * 1000 ms, and
     * duration * 10 is the divisor that scales the progress value.
     */
    private int duration;
    /**
     * Assigned near the end of onCreate. The handlers that speak through it only run on user
     * clicks, which come after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Filled once in onCreate: the display name, the description, the asset GIF file name, the
     * video value for the detail screen, and the name of the following exercise, which is spoken
     * when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and raises isPaused, so the countdown halts at its next tick before the
        // routine's info dialog appears. Nothing here resumes the timer; the continue button does
        // that.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar el diálogo
                new DialogInfoClases6Nivel2Entreno22(MainActivity3.this);
            }
        });

        /**Valores de cada Ejercicio*/

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // IOUtils reads the whole asset into memory so GifImageView can decode it from bytes.
            // If the asset cannot be opened, the catch lets setup carry on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Snapshots of the exercise values, handed to DetailActivityClases as the extras "titulo",
        // "desc", "gif" and "video".
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the step like the info icon. On return, onStart
        // restarts the GIF, but the timer stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed text, so duration is 35 seconds for this exercise.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the step is running is ignored, so it cannot start a second timer on
                // top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar el temporizador con el tiempo restante
                long millisInFuture = timeRemaining;

                // A pause only takes effect inside onTick, so the old timer may still be live if
                // no tick has passed since pausing. Cancelling it here keeps two timers from
                // driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same callbacks as the first timer but is sized to the time left. For
                // example, pausing with 12400 ms remaining restarts a 12.4 s countdown.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps the remaining milliseconds onto a 0 to 100 scale. With duration 35
                        // the divisor is 350, so 35000 ms gives 100, 17500 gives 50, and 349 gives
                        // 0 by integer division.
                        int progreso = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progreso);
                        timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                    }

                    @Override
                    public void onFinish() {
                        // A paused or abandoned timer may still reach its end. This guard keeps it
                        // from whistling and opening the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues stay on unless false has been stored.
                if(sharedPref.getBoolean("voz",true)) {
                    String getText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF, speaks the pause cue and sets the flag. The timer itself
                // stops on its next onTick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String getText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getText);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cancels itself and
                // its onFinish does nothing once this screen is gone.
                isPaused = true;
                isCanceled = true; // Marcar como cancelado

                if(sharedPref.getBoolean("voz",true)) {
                    String getText = getResources().getString(R.string.pausa);
                    String gettext = ejercicioName;
                    // Speaks the pausa text followed directly by the current exercise's name.
                    ttsManager.initQueue(getText + "" + gettext);
                }

                // Left goes to Pause_3; right and the natural end both go to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                // A zero transition makes the switch instant, and finish removes this screen so
                // back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tears down the step the same way as the left button, but the spoken cue names
                // the next exercise.
                isPaused = true;
                isCanceled = true; // Marcar como cancelado

                if(sharedPref.getBoolean("voz",true)) {
                    String getText = getResources().getString(R.string.pausa);
                    String gettext = ejercicioNext;
                    ttsManager.initQueue(getText + "" + gettext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears and the step is paused behind it; the timer stops at its next
                // tick.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configurar el temporizador
        long millisInFuture = duration * 1000;
        // The first countdown starts here, after the views it writes to have been found. With
        // duration 35 it lasts 35000 ms, and 100 is passed as the interval argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick that sees a flag cancels the timer without touching the views, so
                // timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Integer division truncates, so 34999 ms shows "34".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progreso = (int) ((millisUntilFinished / (duration * 10)));
                progressBar.setProgress(progreso);
                timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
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
        // Runs each time the screen becomes visible again, for example after returning from the
        // detail or share screens. It restarts only the GIF, not the countdown.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. It opens the exit dialog and pauses the step, like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-time path: it empties the bar, whistles if "pito" is on (default true), speaks
     * the next exercise, and replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String getText = getResources().getString(R.string.pausa);
            String gettext = ejercicioNext;
            ttsManager.initQueue(getText + "" + gettext);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Builds a banner request that lists DEVICE_ID as a test device, then loads it. The
        // listener's callbacks are empty.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current countdown so its callbacks do not keep firing for a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows a confirmation dialog from its constructor, so callers just create an
     * instance and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. Neither restarts the timer, which
            // still needs the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Set before leaving, so the paused timer's onFinish cannot navigate
                    // afterwards.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. The routine's plan screen is then started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
