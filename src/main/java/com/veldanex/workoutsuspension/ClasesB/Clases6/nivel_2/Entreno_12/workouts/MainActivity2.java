/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 40 seconds with a reversed progress bar and a
 * seconds label. The pause, info, share, close and back controls set the shared isPaused flag, and
 * the skip controls also set isCanceled; a running timer cancels itself on its next tick when
 * either is set, and onFinish then does nothing. timeRemaining keeps the last accepted tick so the
 * resume button can start a fresh timer from there. An uninterrupted finish or the forward control
 * optionally whistles and speaks, opens Pause_3 and finishes; the back control opens Pause_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; every listener that speaks through it can only fire after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; only the resume button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving for another activity; both timers check it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; it stays 0 until the first tick, so resume
     * pressed before then starts a timer of 0 ms.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    // Declaración de variables de eejericicios
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    // Duración del ejercicio en segundos
    private int duration;


    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Stops the GIF and sets isPaused so the countdown halts while the info dialog is up;
        // nothing here resumes it, the user must press resume.
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Definicion de variables
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        byte[] bytes = null;
        try {
            // The whole asset is read into memory; on IOException the view stays empty and the
            // countdown still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // VALORES DE EJERCICIO PARA PLAN
        String titulo = ejercicioName;
        // Copied into locals that are never reassigned so the anonymous click listener below can
        // capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        ((ImageView)findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }




        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The timer runs for duration * 1000 ms and the progress divisor is duration * 10, so both
        // follow this single value.
        String delaySeconds = "40";
        duration = Integer.parseInt(delaySeconds);


        // Must be assigned before setUpBottomBanner, which dereferences it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // SETTING UP THE BOTTOM BANNER
        setUpBottomBanner();

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(v -> {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            long milisegundos = timeRemaining;
            // Cancels the previous timer so repeated resume presses never leave two timers ticking
            // and updating timeRemaining at once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Starts a new timer from the saved remainder, asking for ticks every 100 ms, with the
            // same tick and finish rules as the first timer in onCreate.
            countDownTimer = new CountDownTimer(milisegundos, 100) {

                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer division with duration 40 gives a divisor of 400: 40000 ms left
                        // gives 100, 20000 gives 50, and anything under 400 gives 0.
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // The first tick after a pause cancels the timer without storing its
                        // value, so resume continues from the previous tick and repeats up to one
                        // interval.
                        cancel();
                    }
                }

                public void onFinish() {
                    // Keeps a timer that ends while paused or while leaving from opening the next
                    // screen a second time.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            // The "voz" preference defaults to true, so speech is on unless it was turned off.
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        });


        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(v -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
            }
            isPaused = true;
        });
        ((ImageView)findViewById(R.id.left)).setOnClickListener(v -> {
            // Both flags are set so the running timer stops and cannot call onCountdownFinish
            // after this screen has moved on.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String name = ejercicioName;
                ttsManager.initQueue(pausa+name);
            }
            // The back control leads to Pause_2, while the forward control and a normal finish
            // lead to Pause_3.
            Intent i = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            // Finishing after starting the next activity, with transitions disabled, removes this
            // exercise from the back stack.
            finish();
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(pausa +next);
            }
            Intent i = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();

        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(v -> {
            // Building the dialog object shows it; the countdown stays halted after it closes
            // until resume is pressed.
            DialogCerrarRutina eDialog = new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        });

        // The progress bar and label are assigned after the listeners are registered but before
        // the first timer starts, so every tick finds them set.
        progressBar = findViewById(R.id.progressBar);
        // Flip progressBar 180 degrees
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 is computed in int before widening, which is far below overflow.
        long milisegundos = duration * 1000;

        countDownTimer = new CountDownTimer(milisegundos, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
     * Restarts only the animation when the screen becomes visible; isPaused is not cleared, so a
     * paused countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks for confirmation
        // through the close dialog.
        DialogCerrarRutina eDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Forces the bar to 0 because the last tick can leave a small nonzero value, then whistles if
     * "pito" is on (default true) and moves on to Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }
        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    // Creacion de banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    // Setting up the bottom banners
    private void setUpBottomBanner() {
        // Creating adrequest with Device-Id for getting test ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Null-checked because the banner is looked up in onCreate, and lifecycle calls only use
        // it once it exists.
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
        // Cancels the timer so a pending finish cannot start Pause_3 from a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Clase DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * The X and continue buttons only dismiss; isPaused stays true, so the countdown waits for
         * the resume button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Get button
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Add button listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled makes any later tick or finish of the timer do nothing;
                    // finishAffinity then closes this activity and the ones below it with the same
                    // affinity before the routine screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class);
                    startActivity(intent);



                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // show dialog
            dialog.show();
        }
    }
}
