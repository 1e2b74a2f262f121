/*
 * Runs one timed exercise screen: it shows the exercise's GIF from assets and counts down 20
 * seconds, with a digital readout and a draining progress bar. When the countdown ends, it
 * whistles, speaks the next exercise's name and moves on to Pause_15. Every button shares two
 * flags, isPaused and isCanceled, which each tick checks, so a paused timer stops itself and keeps
 * its remaining time in timeRemaining for the play button to rebuild from. The left and right
 * buttons leave early for Pause_7 or Pause_15. The close button and the back key open a dialog
 * that can send the user back to Clase5Nivel3Entreno3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Read only for two flags, "voz" to speak announcements and "pito" to play the whistle; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets both the timer length (duration * 1000 ms) and the
     * divisor that turns milliseconds into a progress value (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, detail, share, close, back, left and right; only the play button clears
     * it. A running timer reads it on every tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the ways out of this screen (left, right and the dialog's exit button), so a
     * timer that was paused and then resumed still cannot finish afterwards; play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    //Dispositivo prueba admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data fixed in onCreate; ejercicioNext is only spoken, on the right button and when
     * the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Hacer la actividad Portrait only
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Asignación de valores del ejercicio
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);




        // Opening the info dialog pauses the countdown as well; it stays paused after the dialog
        // closes until play is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(MainActivity7.this);
            }
        });

        ImageView iconoEjercicio = findViewById(R.id.image);
        int icono = R.drawable.clases_b_05;
        iconoEjercicio.setImageResource(icono);

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        // If the asset can't be opened, the IOException is swallowed and the view gets no bytes,
        // but the rest of the screen and the timer are still set up.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Asignación de valores del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramientasEjercicio = findViewById(R.id.ejer7);
        int toolEjercicio = R.drawable.ic_tool_8;
        herramientasEjercicio.setImageResource(toolEjercicio);

        // Tapping the info area opens DetailActivityClases with the title, description, GIF name
        // and video id under the keys "titulo", "desc", "gif" and "video", and pauses the
        // countdown first.
        LinearLayout infoActivity = findViewById(R.id.info);
        infoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Leer preferencias y rescatar tiempo ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from this literal rather than from the preferences, so duration is
        // always 20.
        String tiempoH = "20";
        duration = Integer.parseInt(tiempoH);

        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second tap while running cannot start a second timer
                // next to the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToResume = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a new timer from the saved remaining time, once the old timer
                // is cancelled just above. Both flags are cleared first so the new timer is not
                // cancelled on its first tick.
                countDownTimer = new CountDownTimer(timeToResume, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Worked example: with duration 20 the divisor is 200, so 20000 ms
                            // gives 100, 10000 ms gives 50 and 150 ms gives 0; the bar falls
                            // linearly from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "continue" phrase is spoken only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String t1 = getResources().getString(R.string.sn_weiter);
                    String textoTTS = t1;
                    ttsManager.initQueue(textoTTS);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag; the running timer notices it on its next tick,
                // within about 100 ms, and cancels itself while timeRemaining keeps the last value
                // it stored.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String t1 = getResources().getString(R.string.sn_pause);
                    String textoTTS = t1;
                    ttsManager.initQueue(textoTTS);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next
                // tick. It then cannot reach onFinish and start Pause_15 after this screen has
                // moved on to Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t1 = getResources().getString(R.string.pausa);
                    // The left button announces this exercise's own name, while the right button
                    // and the finished countdown announce the next one.
                    String t2 = ejercicioName;
                    String textoTTS = t1 + t2;
                    ttsManager.initQueue(textoTTS);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // A zero enter and exit animation makes the switch to the pause screen instant;
                // finish() keeps this screen out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop the running timer, so onCountdownFinish cannot start a second
                // Pause_15 after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t1 = getResources().getString(R.string.pausa);
                    String t2 = ejercicioNext;
                    String textoTTS = t1 + t2;
                    ttsManager.initQueue(textoTTS);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the pause flag is set; both happen in the same click,
                // before any tick can run in between.
                new DialogCerrarRutina(MainActivity7.this);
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
                // Sharing pauses the countdown and offers the app's store link as plain text
                // through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mensajeCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, mensajeCompartir);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The bar, readout and speech manager are set up before the timer starts, because onTick
        // uses them at once. Click handlers only run after onCreate returns, so ttsManager is set
        // by then.
        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar, so it empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown of 20000 ms, ticking every 100 ms; its tick and finish logic is the same
        // as the timer the play button builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down: 14999 ms shows "14".
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF on every return to the foreground; it is stopped again in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it pauses and
        // asks through the dialog instead.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; the object itself is not kept, and the
     * dialog's listeners hold the references they need.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons do; all three leave the countdown paused until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so it cannot fire onFinish and open Pause_15
                    // while the routine is being left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the routine screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only when a timer reaches zero without being paused or cancelled. It ends this exercise
     * and moves straight to Pause_15, the same place the right button leads.
     */
    private void onCountdownFinish() {
        // Clears the bar outright rather than leaving whatever value the last tick set.
        progressBar.setProgress(0);
        // The whistle plays before the announcement is queued, each under its own preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String t1 = getResources().getString(R.string.pausa);
            String t2 = ejercicioNext;
            String textoTTS = t1 + t2;
            ttsManager.initQueue(textoTTS);
        }
        startActivity(new Intent(MainActivity7.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Admob Banner Bottom
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so ad loading or closing does not affect the workout flow.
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
        // The banner's pause and resume follow the activity's lifecycle.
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
        // Cancelling here stops any later tick from touching this screen's views or from opening
        // Pause_15 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
