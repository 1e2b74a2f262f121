/*
 * Runs one timed exercise screen: it shows an animated GIF read from the assets and counts down 35
 * seconds with a number and a progress bar. When the count reaches zero it can play a whistle and
 * speak the next exercise's name, then replaces itself with the Pause_10 screen. Pausing works
 * through flags: buttons set isPaused or isCanceled, the running timer cancels itself at its next
 * tick, and Continue builds a new timer from timeRemaining. The arrows jump straight to Pause_9 or
 * Pause_10. Voice and whistle follow the "voz" and "pito" preferences, which count as on when
 * unset, and a bottom banner ad is paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The flags and timer fields below are shared by every click listener and by both anonymous
 * timers, so each listener steers the countdown only through them.
 */
public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is also the base of the progress math: 35 * 10 = 350 ms for
     * each progress point.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back. The timer checks it on every tick and cancels
     * itself, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late tick or finish cannot update views or open
     * another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts from this
     * value, so the time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise. The timer stops at its next tick
                // and starts again only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView ejername = findViewById(R.id.titulo);
        ejername.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset can't be opened or read, the screen
        // stays without animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies let the anonymous listener below capture these values for the detail
        // screen.
        final String titulo =   ejercicioName;
        final String desc =     ejercicioDesc;
        final String gif =      ejercicioGif;
        final String video =    ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown, so the user resumes it with
                // Continue on return.
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        // The banner view must be found before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the time saved at the last tick. Continue
                // cancels the old timer first, so only one runs.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same math as the first timer: with duration 35, 17500 ms left gives
                            // 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // onFinish returns at once if either flag is set, so a timer that
                        // reaches zero moves on to the next pause screen only when neither is set.
                        onCountdownFinish();
                    }
                }.start();
                // The prompt is spoken only when "voz" is on, and a missing preference counts as
                // on.
                if (sharedPref.getBoolean("voz", true)){
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops only the animation and sets the flag. The running timer cancels
                // itself at its next tick, within about 100 ms, and timeRemaining keeps the last
                // value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer neither updates views
                // nor calls onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String title =    ejercicioName;
                    ttsManager.initQueue(text+title);
                }
                // There is no transition animation, and finish() removes this screen, so Back from
                // the pause screen does not return here.
                Intent next = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String title =    ejercicioNext;
                    ttsManager.initQueue(text+title);
                }
                // This is the same screen a finished countdown opens.
                Intent next = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the exit dialog leaves isPaused set, so the countdown resumes only
                // when the user presses Continue.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise like the info buttons, and the chooser lets the user
                // pick the app that receives the text.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String URL = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, URL);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, before any listener can run, because clicks arrive only
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, with a tick every 100 ms.
        long duration = this.duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First timer: each tick shows whole seconds left (34999 ms shows 34) and sets the
        // progress, while a paused or canceled tick cancels the timer instead.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that reached zero after being paused or canceled does nothing, so only
                // an uninterrupted count moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the exercise the same way the
        // close button does.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Shared end of the exercise: it clears the bar, plays the whistle if "pito" is on, and
        // speaks the pause text followed by the next exercise's name. Then it opens Pause_10
        // without animation and finishes this screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            final String pausa = getResources().getString(R.string.pausa);
            final String title =    ejercicioNext;
            ttsManager.initQueue(pausa+title);}
        Intent next = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    // Propaganda
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        // Builds the request with the test device and loads the banner. The listener's callbacks
        // are empty, so load and close events cause no action.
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
        // The null checks keep the banner calls from running on a view that was never found.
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
        // Cancelling here stops timer callbacks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the dialog itself, so creating an instance is the
            // whole use.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue only dismiss. The dialog is cancelable, so tapping outside it or
            // pressing Back also dismisses it, and the exercise stays paused either way.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a pending tick cancels the timer. finishAffinity
                    // then ends this task's activities before the routine screen
                    // Clase6Nivel1Entreno1 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
