/*
 * Runs a 10-second get-ready countdown before an exercise and then opens MainActivity2. The screen
 * also shows the exercise's GIF, title and a banner ad. A CountDownTimer updates the digits and
 * progress bar and stores the time left in timeRemaining. Click handlers never cancel it directly:
 * they set isPaused or isCanceled, which the tick and finish callbacks check. Continue replaces
 * the timer with one started from timeRemaining, and left and right jump to MainActivity1 or
 * MainActivity2. Whistle and voice cues follow the "pito" and "voz" preferences, which default to
 * on.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.DialogInfoClases25;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance keeps one live countdown at a time, and the timer callbacks and every click
 * handler share the fields below.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicio0Name is spoken when going left, and ejercicioName when the
     * countdown ends or when going right.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by pause, info, share, close and back; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still running cannot
     * navigate afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished saved by a running tick, and continue restarts from it.
     * It starts at 0.
     */
    private long timeRemaining = 0l;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, a rotation does not recreate the activity, which would start
        // another countdown from 10.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and nothing in this handler
                // resumes it; the screen's continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases25(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // If the asset can't be opened or read, the IOException is ignored and the GIF view stays
        // empty while the rest of the screen still sets up.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the shape of the ejer2 icon but replaces its colours with red.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_11);

        // Final locals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id as
                // string extras under these keys. The countdown was paused just before, so it
                // cannot finish while the detail screen is open.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The get-ready length is fixed at 10 seconds. The progress formula divides by duration *
        // 10, so it stays a percentage if this value changes.
        String segundosPreparate = "10";
        duration = Integer.parseInt(segundosPreparate);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar reversed, so it drains from the opposite end as the
        // countdown runs down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS is initialised before the timer starts because onFinish and several buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing and leaving stop it by setting these flags: the next tick cancels it. A
                // tick may still be delivered up to 100 ms after a pause before the cancel takes
                // effect.
                if(isPaused || isCanceled) {
                    cancel();
                }else {
                    // Integer division truncates, so 7350 ms shows 7 and the final second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // remaining time as a percentage of the full duration
                    int numero = (int) ((millisUntilFinished / (duration * 10)));
                    // For 7350 ms: 7350 / (10 * 10) = 73.
                    progressBar.setProgress(numero);
                    // Only running ticks store a value, so after a pause this keeps the last time
                    // shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or abandoned screen must not navigate, so the finish does nothing
                // unless both flags are clear.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tituloNombre = ejercicioName;
                    // Speaks the name of the exercise the screen is handing over to.
                    ttsManager.initQueue(tituloNombre);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Zero for both animations turns the transition off.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog opens and the countdown pauses, so it cannot finish behind the
                // dialog.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent wrapped in a chooser, and the countdown stays paused when
                // the user comes back.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" +
                        "details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running countdown is left alone; without this check a tap would throw it away
                // and restart from the last saved tick.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String tituloNombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tituloNombre);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here lets the new timer run.
                isCanceled = false;

                // This starts a new timer from the saved remaining time. The old one is cancelled
                // below, so only one timer runs.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, still scaled by the full duration, so a
                // resume from 4200 ms shows 4 and a bar of 42 rather than restarting at 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int numero = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(numero);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels on its next tick and timeRemaining keeps
                // its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tituloNombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tituloNombre);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the old timer so its onFinish cannot open MainActivity2 after
                // the jump to MainActivity1.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tituloNombre0 = ejercicio0Name;
                    ttsManager.initQueue(tituloNombre0);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen closes.
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to MainActivity2, the same target
                // onFinish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tituloNombre0 = ejercicioName;
                    ttsManager.initQueue(tituloNombre0);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every return to the screen, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it opens the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed(){

        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor. Callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume anything; the countdown stays paused until the screen's
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled stops the running timer on its next tick. Otherwise
                    // onFinish would still open MainActivity2 after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Launched by this activity after finish(). The intent only names the target
                    // class, so building it from the application context changes nothing.
                    startActivity(new Intent(getApplicationContext(), Clase25Activity.class));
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

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume to the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the activity's pause to the banner.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from opening MainActivity2 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
