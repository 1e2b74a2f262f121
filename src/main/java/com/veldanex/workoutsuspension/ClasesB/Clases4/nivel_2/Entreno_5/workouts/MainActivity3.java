/*
 * Runs one exercise of a sequence as a timed screen. It shows the title and an asset GIF and runs
 * a 45-second countdown shown as seconds and as a progress bar, with TTSManager cues when "voz" is
 * on. The buttons and the timers share the isPaused, isCanceled and timeRemaining fields: pause
 * and the overlays set isPaused, the running timer cancels itself on its next tick, and continue
 * starts a new timer from timeRemaining. The left arrow goes to Pause_3, while the right arrow and
 * a timer that runs out go to Pause_4, each followed by finish(). The exit dialog returns to
 * Clase4Nivel2Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken on the way to Pause_4.
     */
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds per exercise, set to 45 in onCreate. It also gives the progress divisor, duration *
     * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;

    /**
     * Read by both timer callbacks. It is set by pause, the overlays, back and both arrows, and
     * only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    /**
     * Wires every button before the first timer is created. progressBar, textView and ttsManager
     * are assigned just before it starts, because its ticks and its finish path use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown. Only the continue button restarts
                // it.
                isPaused = true;
                DialogInfoClases4Nivel2Entreno5 dialog = new DialogInfoClases4Nivel2Entreno5(MainActivity3.this);
            }
        });

         ejercicioName = getResources().getString(R.string.trx_02);
         ejercicioDesc = getResources().getString(R.string.trx_02);
         ejercicioGif  = "trx_02.gif";
         ejercicioVideo = "S8EtXsz4uhk";
         ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el GIF desde la carpeta "assets"
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for GifImageView. On an IOException no
            // bytes are set and onCreate carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the info listener and passed to DetailActivityClases as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays stopped while the detail screen is shown. Coming back runs
                // onStart, which restarts the GIF but not the timer.
                isPaused = true;
                Intent detailActivityIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                detailActivityIntent.putExtra("titulo", titu);
                detailActivityIntent.putExtra("desc", des);
                detailActivityIntent.putExtra("gif", g);
                detailActivityIntent.putExtra("video", v);
                startActivity(detailActivityIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerLength = "45";

        // Parses to 45, giving a first timer of 45000 ms.
        duration = Integer.parseInt(timerLength);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the timer is running does nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Get the remaining time from the previous countdown timer
                long remainingTime = timeRemaining;
                // Cancelling first keeps only one timer alive at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // While the screen is active, each tick updates the display and saves the
                        // time. Once either flag is set, the timer cancels itself and
                        // timeRemaining keeps its last value.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms reads 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450: 45000 ms gives 100 and 22500 ms
                            // gives 50.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Only a timer that ran out while the screen was active moves on to
                        // Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Add the text-to-speech code
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause sets only isPaused. isCanceled stays false, so continue can resume from
                // timeRemaining.
                gifImageView.stopAnimation();
                // Add the text-to-speech code
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);

        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer at its next tick, so it
                // cannot reach onFinish and open Pause_4 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name.
                    ttsManager.initQueue(text + ejercicio);
                }

                // Going left opens Pause_3 and announces the current exercise; going right opens
                // Pause_4 and announces the next one.
                Intent pauseIntent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0); // This line disables the animation
                // finish() takes this screen off the back stack after Pause_3 is started.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);

        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are set before leaving so the running timer cannot fire onFinish and start
                // a second Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent pauseIntent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0); // This line disables the animation
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Setting isPaused afterwards still
                // stops the timer on its next tick.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity3.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long timerLengthInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timerLengthInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Same display and save rules as the resumed timer's onTick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts only the GIF when the screen becomes visible. isPaused is unchanged, so the
     * countdown waits for continue.
     */
    @Override
    protected void onStart () {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being paused or cancelled, and leads on to
     * Pause_4, the same screen the right arrow opens.
     */
    private void onCountdownFinish() {
        // The whistle plays when "pito" is on, which is also the case when the key was never
        // saved.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            // Announces the next exercise, since Pause_4 is the rest before it.
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        Intent p = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(p);
        overridePendingTransition(0, 0); // This line disables the animation
        // finish() takes this screen off the back stack once Pause_4 is started.
        finish();

    }

    /**
     * Loads the banner with the test device added. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder request = new AdRequest.Builder();
        request = request.addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(request.build());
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
     * Forwards the activity's resume and pause to the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Cancels the current timer so it stops updating views, then destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation from the constructor. The close icon, the
         * continue button, back and a tap outside the cancelable dialog all just dismiss it, and
         * the timer stays paused until continue is used.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishAffinity closes this screen and those below
                    // it in the task, and the level screen is then started afresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
