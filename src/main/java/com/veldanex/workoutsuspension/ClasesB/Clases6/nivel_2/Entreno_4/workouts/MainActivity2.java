/*
 * Runs one timed exercise screen in a workout: it shows an exercise GIF read from the assets,
 * counts down `duration` seconds on a text timer and progress bar, then moves on to a pause
 * screen. The `CountDownTimer` ticks every 100 ms and shares `isPaused`, `isCanceled` and
 * `timeRemaining` with the button handlers. The pause flags make the timer cancel itself on its
 * next tick, and the continue button builds a fresh timer from the last recorded remaining time.
 * The previous and next buttons and the timer's end each start a pause activity and finish this
 * one, with optional speech and a whistle chosen by preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; the running timer cancels itself on its
     * next tick while this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving, so any timer callback still queued does nothing. Unlike
     * `isPaused`, the continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    //Banner_________
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info button pauses the exercise before the dialog opens; the exercise only resumes
        // when the continue button is pressed.
        ImageView btn = findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(MainActivity2.this);
            }
        });
	
    ejercicioName = getResources().getString(R.string.trx_09);
    ejercicioDesc = getResources().getString(R.string.trx_09);
    ejercicioGif = "trx_09.gif";
    ejercicioVideo = "YzOvnvRDBLQ";
    ejercicioNext = getResources().getString(R.string.trx_03);
        
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e)
        {
            // The GIF simply stays empty if the asset can't be read
        }
		
	// Final copies so the click listener below can capture these values.
	final String title = ejercicioName;
	final String description = ejercicioDesc;
	final String gif = ejercicioGif;
	final String video = ejercicioVideo;
	
        ImageView imagen = findViewById(R.id.ejer2);
        imagen.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras are read by `DetailActivityClases` under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
		intent.putExtra("desc", description);
		intent.putExtra("gif", gif);
		intent.putExtra("video", video);
                startActivity(intent);
            }
        });
	
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
        // Exercise length in seconds. The timers below multiply it by 1000 for milliseconds and
        // use `duration * 10` as the progress divisor.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Acts only while paused, so a tap during a running countdown cannot start a
                    // second timer.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long millisInFuture  = timeRemaining;
                    // Cancels the old timer before replacing it, so two timers never both write
                    // `timeRemaining` and the progress bar.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Gives the percentage of the full duration still left. For
                                // example, with `duration` 20 the divisor is 200, so 10000 ms left
                                // gives 50 and 20000 ms gives 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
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
                    }.start();
                    // The "voz" preference defaults to true, so speech is on unless it has been
                    // turned off.
                    if (sharedPref.getBoolean("voz", true)) {
                        String textoVoz = getResources().getString(R.string.sn_weiter);
                        // `ttsManager` is assigned later in `onCreate`, but click handlers only
                        // run after `onCreate` returns, so it is set by then.
                        ttsManager.initQueue("" + textoVoz);
                    }
                }
        });

        ImageView boton2 = findViewById(R.id.pausa);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it on its next tick (within about
                // 100 ms) and cancels itself, keeping the last `timeRemaining`.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue("" + textoVoz);
                }
                isPaused = true;
            }
        });

        ImageView boton3 = findViewById(R.id.left);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags first stops the timer before this activity finishes. The
                // spoken text is the "pausa" string followed by the current exercise name, and
                // navigation goes to `Pause_2`.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz1 = getResources().getString(R.string.pausa);
                    String textoVoz2 = ejercicioName;
                    ttsManager.initQueue(textoVoz1+textoVoz2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0,0 turns off the transition animation, and `finish` removes this screen
                // from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView boton4 = findViewById(R.id.right);
        boton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, except it announces the next exercise and opens
                // `Pause_3`, the same screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz1 = getResources().getString(R.string.pausa);
                    String textoVoz2 = ejercicioNext;
                    ttsManager.initQueue(textoVoz1+textoVoz2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btn5 = findViewById(R.id.buttonClose);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object shows itself from its constructor and is not kept. Pausing
                // here means that closing the dialog without leaving still needs the continue
                // button to resume.
                new MainActivity2.DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn6 = findViewById(R.id.buttonShare);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity2.this);

        // With `duration` 20 this is 20000 ms. The tick and finish logic matches the continue
        // button's timer.
        long millisInFuture  = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ignores a finish that arrives after a pause or cancel, so the workout does not
                // advance while stopped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; `onStop` halts it while the
        // activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation through the close dialog and
        // pauses the exercise meanwhile.
        new MainActivity2.DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an uninterrupted timer finish. It clears the bar, plays the whistle if the
     * "pito" preference allows (default true), announces "pausa" plus the next exercise, then
     * replaces this screen with `Pause_3`.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz1 = getResources().getString(R.string.pausa);
            String textoVoz2 = ejercicioNext;
            ttsManager.initQueue(textoVoz1+textoVoz2);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private class DialogCerrarRutina {
        /**
         * Builds a cancelable, untitled dialog with a transparent window background and shows it
         * at once. Its close and continue buttons only dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `isCanceled` stops any pending timer callback. `finishAffinity` then closes
                    // this activity and the ones below it in the task, and the workout's start
                    // screen is opened fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(intent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that registers `DEVICE_ID` as a test device. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Banner init & show
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the lifecycle to the banner; the null check covers a call before the banner has
        // been assigned.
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
        // Cancels the timer so no tick or finish callback touches views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
