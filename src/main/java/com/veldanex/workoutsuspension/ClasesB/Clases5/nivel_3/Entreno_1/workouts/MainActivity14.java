/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title and looping GIF,
 * counts down 45 seconds on a text timer and a progress bar, and then whistles, speaks the next
 * exercise and moves to the following pause screen. Every control (info, detail, pause, continue,
 * previous, next, close, share, back) works through two shared flags, isPaused and isCanceled. The
 * running CountDownTimer checks both flags on every tick and cancels itself when either is set. On
 * continue, a fresh timer starts from the last stored timeRemaining. Voice prompts go through a
 * TTSManager and are gated by the "voz" preference; the whistle is gated by "pito".
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * ejercicioNext is only spoken, prefixed by the pausa string, when leaving toward the next
     * pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * A pause does not stop the timer directly: the next tick that sees this flag cancels the
     * timer, so timeRemaining keeps the value from the last tick that ran.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set whenever the screen is being left, so a pending tick cancels the timer and onFinish does
     * not start a second navigation.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    /**
     * In seconds; it sets the timer length (duration * 1000 ms) and the progress divisor (duration
     * * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only, so a rotation cannot recreate the activity and
        // start a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exercise as paused before the info dialog is built, so the countdown
                // stops while the info is read.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno1 info = new DialogInfoClases5Nivel3Entreno1(MainActivity14.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.trx_13);
        this.ejercicioDesc = getResources().getString(R.string.trx_13);
        this.ejercicioGif = "trx_13.gif";
        this.ejercicioVideo = "q9oUsnOHtME";
        this.ejercicioNext = getResources().getString(R.string.trx_14);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        TextView texto = findViewById(R.id.titulo);
        texto.setText(this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for the GIF view; on an IOException the
            // view gets no bytes and the rest of the screen still loads.
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        // Final copies, so the anonymous click listener below can read these values.
        final String titu = this.ejercicioName;

        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer14);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras by the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity14.this);

        // Gives 45 seconds, so the first timer runs for 45000 ms and the progress divisor is 450.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts on a paused screen, so a tap while the timer runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the last stored timeRemaining, once the
                // previous one is cancelled just above. If it is pressed before any tick has
                // run, timeRemaining is still 0 and the timer starts with nothing left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            // Scales the remaining time to 100..0 for duration 45: 45000 / 450 =
                            // 100, 22500 / 450 = 50, 899 / 450 = 1.
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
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

                // The voice preference defaults to on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoSpeak);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoSpeak);
                }
                // The timer keeps running until its next tick, which is at most 100 ms later, then
                // cancels itself because of this flag.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick or onFinish that is still queued
                // cannot navigate again after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces this exercise's own name, because Pause_14 is the rest screen that
                    // leads back into it.
                    String textoSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoSpeak);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does the same as a natural finish (Pause_15 and the next exercise's name) but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoSpeak);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses the exercise; the timer stays cancelled until continue is pressed,
                // whichever dialog button is used.
                new DialogCerrarRutina(MainActivity14.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app for the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar shrinks from the other side as the progress value falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before any click can run, because Android dispatches clicks only after onCreate
        // returns, so the listeners above never see a null ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; the text shows whole seconds, so 44999 ms displays 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or a leave must not open the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop halts it to match.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirm dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor; creating an instance is the
     * only thing callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show as the dialog's
            // outline.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // Closing or continuing only dismisses; isPaused stays true, so the user resumes
                // with the continue button.
                @Override public void onClick(View v) { dialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a still-running timer from reaching onCountdownFinish, and
                    // finishAffinity clears this task's stack before the routine's overview screen
                    // is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss(); }
            });

            dialog.show();
        }
    }


    /**
     * Runs only from a timer's onFinish while neither flag is set, so it navigates at most once
     * per timer.
     */
    private void onCountdownFinish() {
        // The last tick before zero can leave the bar at a small value such as 1, so it is cleared
        // explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoSpeak);
        }
        // Without an animation, and with finish, so back from the pause screen does not return to
        // this finished exercise.
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device is served test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner may still be unassigned if a lifecycle call comes before onCreate has set it,
        // so each banner call is guarded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer, whether it was started in onCreate or by continue, so its
        // callbacks no longer touch this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
