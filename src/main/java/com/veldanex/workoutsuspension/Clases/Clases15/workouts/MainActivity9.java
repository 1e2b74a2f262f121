/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 40 seconds on a label and a progress bar, and at zero it whistles, speaks the
 * next exercise and replaces itself with Pause_10. The click handlers and the CountDownTimer share
 * isPaused and isCanceled: handlers set them, and the timer's onTick cancels itself when either is
 * true, so stopping lags by at most one 100 ms tick. Continuar builds a new timer from
 * timeRemaining, and the "voz" preference gates the spoken cues.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Started and stopped by the lifecycle callbacks and by the pause and resume handlers.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Set once in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Length in seconds. It also scales the bar: each point equals duration * 10 ms, so the full
     * time equals 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Null until near the end of onCreate; the handlers that use it run only after onCreate
     * returns.
     */
    private TTSManager ttsManager = null;
    /**
     * When true, the next tick cancels the timer and onFinish is ignored. Only Continuar resets
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen and also stops the timer; Continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the timer Continuar creates; it is
     * 0 before any tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);
        ImageView imageRutina = findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_15);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory. The empty catch means an unreadable asset leaves
        // the view blank while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Captured for the info handler, which passes them to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej1 = findViewById(R.id.ejer9);
        ej1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = findViewById(R.id.info);
        // Pauses the countdown and GIF and opens the detail screen with the extras "titulo",
        // "desc", "gif" and "video". onStart restarts the GIF on return, but the countdown waits
        // for Continuar.
        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 40 seconds; no preference affects it.
        String valorDuracion = "40";
        duration = Integer.parseInt(valorDuracion);
        ImageView imgInfoClases = findViewById(R.id.buttonInfoClases);
        imgInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Nothing here resumes the countdown after the info dialog, so Continuar is
                // needed.
                isPaused = true;
                new DialogInfoClases15NoEquip(MainActivity9.this);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imgContinuar = findViewById(R.id.continuar);
        imgContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused, so a second tap cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume from where the previous timer stopped
                long countdownTime = timeRemaining;
                // The old timer must be cancelled here because the flags were just cleared and its
                // guard would let it keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: resuming with timeRemaining 12800 gives a 12800 ms timer whose first
                // tick shows 12 with progress 32 (12800 / 400).
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400: 40000 ms gives 100, 10000 gives 25,
                        // and under 400 gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Kept up to date so the next pause resumes from the value last shown.
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that ended while stopped from moving to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The cue is spoken unless "voz" was set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
            }
        });

        ImageView imgPausa = findViewById(R.id.pausa);
        imgPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets the flag only. The timer stops itself at the next tick, and timeRemaining
                // keeps the last tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String c = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(c);
                }
                isPaused = true;

            }
        });

        ImageView imgLeft = findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the timer through both flags, speaks the pause cue with the current
                // exercise name, opens Pause_9 without animation and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(a + name);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imgRight = findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Like the left arrow, but it speaks the next exercise and opens Pause_10, the
                // same target as the countdown's end.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(a + name);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeImage = findViewById(R.id.buttonClose);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses and asks for confirmation rather than closing at once.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImage = findViewById(R.id.buttonShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then shares the text as a plain-text ACTION_SEND through the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                MainActivity9.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int.
        long countdownTime = duration * 1000;

        // The first timer, with the same tick and finish logic as the Continuar timer, ticking
        // every 100 ms.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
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
        // Restarts the GIF whenever the screen is visible again, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a super call, Back shows the close dialog and pauses instead of leaving.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation from its constructor; only Salir leaves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogo1 = new Dialog(context);
            dialogo1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo1.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialogo1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialogo1.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialogo1.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialogo1.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The close icon and Continuar only dismiss the dialog; the countdown stays
                    // paused until Continuar on the screen is tapped.
                    dialogo1.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer for good, then the screen finishes and
                    // Clase15Activity opens.
                    isCanceled = true;
                    dialogo1.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo1.dismiss();
                }
            });

            dialogo1.show();
        }
    }

    /**
     * Reached only from onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // Clears what the last tick left on the bar.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" was set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String a = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(a + name);
        }

        // Moves on without animation and finishes, so Back does not return here.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that registers the test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The null check guards the case where the banner view was not found.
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
        // Cancelling keeps a running timer from calling onCountdownFinish after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
