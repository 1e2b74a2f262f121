/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF read from
 * assets, then counts down 40 seconds on a text view and a progress bar. When the countdown ends
 * it can play a whistle and speak the next exercise, then opens Pause_15. Every button handler and
 * both timer callbacks share the isPaused and isCanceled flags: handlers only set them, and the
 * running timer stops itself on its next tick when it sees either one. timeRemaining carries the
 * count from a stopped timer to the one the continue button creates.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Set by pause, info, share, close and back, and cleared only by continue. While it is true,
     * onTick cancels the timer and onFinish does not move on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or exit in the dialog) so that a pending tick or
     * finish cannot open another screen; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until such a tick runs, and
     * continue restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also sets the divisor used to turn milliseconds into a
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;

    /**
     * Passed to the ad request builder so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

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
                // Pausing before the dialog opens stops the countdown at its next tick, and only
                // the continue button restarts it.
                isPaused = true;
                // Mostrar el diálogo de información
                new DialogInfoClases4Nivel1Entreno5(MainActivity14.this);

            }

        });

        ejercicioName = MainActivity14.this.getResources().getString(R.string.trx_13);

        ejercicioDesc = getString(R.string.trx_13);

        ejercicioGif = "trx_13.gif";

        ejercicioVideo = "q9oUsnOHtME";

        // ejercicioNext is the name spoken when the screen moves on to Pause_15, either from the
        // right arrow or when the countdown ends.
        ejercicioNext = MainActivity14.this.getResources().getString(R.string.trx_14);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the exception is ignored and the screen runs without the animation.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below pass these values to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick and stays stopped after returning from the
                // detail screen until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 40 seconds, which becomes the 40000 ms countdown below.
        String time = "40";
        duration = Integer.parseInt(time);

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
                // The remaining time is read before the old timer is cancelled, and the new timer
                // ticks every 100 ms starting from that value.
                long timeRemainingFinal = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemainingFinal,100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                        // gives 50 and anything under 400 ms gives 0. The value therefore drops by
                        // one every 0.4 seconds.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // A tick that sees a pause or cancel stops this timer, so timeRemaining
                        // keeps the value from the tick before.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // A finish reached while paused or cancelled is dropped, so pausing or leaving
                    // never also triggers the move to Pause_15.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();
            // ttsManager is assigned later in onCreate, but a click can only run after onCreate
            // has returned, so it is set by then.
            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(texto);
            }
        }
    });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();

            // This handler does not check isPaused, so pressing pause again repeats the spoken
            // cue. The timer itself stops on its next tick.
            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(texto);
            }
            isPaused = true;
        }
    });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both flags are set before leaving so that the current timer cancels itself and its
            // finish cannot also open a screen.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.pausa);
                String ejerN = ejercicioName;
                ttsManager.initQueue(texto+ejerN);
            }

            // Left opens Pause_14 and right opens Pause_15, both without a transition animation.
            // finish removes this screen so that back does not return here.
            Intent intent = new Intent(MainActivity14.this, Pause_14.class);
            startActivity(intent);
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

            // Right announces the next exercise's name, while left announces the current one.
            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.pausa);
                String ejerN = ejercicioNext;
                ttsManager.initQueue(texto+ejerN);
            }

            Intent intent = new Intent(MainActivity14.this, Pause_15.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

        ImageView buttonCloseTimer = findViewById(R.id.buttonClose);
        buttonCloseTimer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DialogCerrarRutina(MainActivity14.this);

            gifImageView.stopAnimation();
            isPaused = true;

        }
    });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }
    });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so the falling progress value empties it from the
        // opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int before it is widened to long; 40 gives 40000.
        long durationFinal = duration*1000;

        // This first timer covers the full length. Each resume from a pause replaces it with a new
        // timer built from timeRemaining.
        countDownTimer = new CountDownTimer(durationFinal,100) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, including after the detail screen or
        // the share chooser closes, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is not passed to super, so the screen stays open; only the dialog's exit button
        // leaves from here.
        new DialogCerrarRutina(MainActivity14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a value above zero.
        progressBar.setProgress(0);

        // The whistle and the voice cue are both started before the next screen opens, each only
        // if its preference is on (the default).
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejerN = ejercicioNext;
            ttsManager.initQueue(texto+ejerN);
        }
        // The countdown ending leads to the same screen as the right arrow.
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener's callbacks are empty, so loading the ad does not change the exercise
        // state.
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

    /**
     * Building an instance creates and shows the dialog as a side effect. Callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means touching outside or pressing back dismisses the dialog, which
            // leaves the exercise paused just as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick or finish of the paused timer do nothing.
                    // finishAffinity closes this task's activities before Clase4Nivel1Entreno5 is
                    // started.
                    isCanceled = true;
                    MainActivity14 mainActivity14 = MainActivity14.this;
                    dialog.dismiss();
                    mainActivity14.finishAffinity();
                    mainActivity14.startActivity(new Intent(mainActivity14.getApplicationContext(), Clase4Nivel1Entreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog. The countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused in step with the activity lifecycle; the null checks
        // cover a banner that was never found.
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
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops a running timer from calling back into the views and starting
        // screens after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
