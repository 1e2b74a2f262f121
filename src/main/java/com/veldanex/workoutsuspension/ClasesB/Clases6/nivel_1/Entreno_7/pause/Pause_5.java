/*
 * Runs a 40-second rest countdown before the next exercise of a suspension-training session. The
 * screen shows that exercise's title, a GIF read from assets and a banner ad, and gives whistle
 * and voice cues when the "pito" and "voz" preferences allow. onCreate wires the views and starts
 * a timer: its onTick updates the seconds label and progress bar and records timeRemaining, and
 * its onFinish opens MainActivity5. The flags isPaused and isCanceled are shared by the click
 * handlers and both timers. Setting either flag makes a running timer cancel itself, and Continuar
 * rebuilds a timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress bar: with duration * 10 as the
     * divisor, a full countdown maps to 0–100.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back; only Continuar clears it. While it is
     * true, a timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the dialog's exit button so a timer that is still counting
     * cannot fire onFinish and start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick,
     * and Continuar sizes its new timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejer0Name is spoken when stepping back to MainActivity4; ejer1Name is the coming exercise,
     * used for the title, the detail screen and the finishing announcement.
     */
    String ejer0Name, ejer1Name, ejer1Desc, ejer1Gif, ejer1Video;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info Button
        ImageView buttonInfoClases0 = (ImageView) findViewById(R.id.buttonInfoClases);
        // The GIF stops and isPaused is set before the dialog opens, so the countdown halts while
        // the dialog is shown.
        buttonInfoClases0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(Pause_5.this);
            }
        });

        // Datos Ejercicios / Check Boton!
        ejer0Name = getResources().getString(R.string.trx_03);
        ejer1Name = getResources().getString(R.string.trx_18);
        ejer1Desc = getResources().getString(R.string.trx_18);
        // Asset path read into the GifImageView below and also passed to DetailActivityClases.
        ejer1Gif = "trx_18.gif";
        ejer1Video = "wh105gSfmVI";

        // Hides ejer11 through ejer15 on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Titulo Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejer1Name);

        // GIF Animado
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is loaded as a byte array because GifImageView takes bytes. If the asset cannot
        // be opened, the IOException is caught with nothing done, and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejer1Gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Check Boton!
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer5);
        // Marks the ejer5 view with the exercise icon tinted red.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen Fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // DetailActivityClases
        final String titulo0 = ejer1Name;
        final String desc0 = ejer1Desc;
        final String gif0 = ejer1Gif;
        final String video0 = ejer1Video;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF path and video id as
                // extras. Pausing first keeps the countdown from reaching zero while that screen
                // is open.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*PREFERENCES*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40, so mSeconds below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long mSeconds = duration * 1000;
        // The timer uses a 100 ms step.
        countDownTimer = new CountDownTimer(mSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Worked example: with 23400 ms left, the label shows 23400 / 1000 = 23 and
                    // progress is 23400 / (40 * 10) = 58.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer does not stop at the instant of the pause. It cancels on the first
                    // tick after a flag is set, and timeRemaining keeps the value from the last
                    // active tick.
                    cancel(); // cancel the timer when the activity is paused or canceled
                }
            }

            public void onFinish() {
                // This guard stops a timer that reaches zero while paused or skipped from
                // whistling, speaking or navigating.
                if (isPaused || isCanceled) return;
                /*PREFERENCES*/
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*PREFERENCES*/
                if (sharedPref.getBoolean("voz", true)) {
                    String speakstring = ejer1Name;
                    ttsManager.initQueue(speakstring);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Back from MainActivity5 does not return here.
                Pause_5.this.finishAffinity();
            }
        }.start();

        // Buttons Funcion
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Boton Cerrar Entreno
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The closing dialog only stops the countdown. Dismissing it leaves isPaused true,
                // so the timer resumes only through Continuar.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser. The countdown stays paused
                // afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Captured by the onFinish of the rebuilt timer; it holds the same string as ejer1Name.
        String ejer8Name = ejer1Name;

        // Continuar (reanuda el temporizador)
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar acts only after a pause. This early return is what keeps a second
                // timer from running alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakstring = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakstring);
                }

                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's onTick and onFinish run normally.
                isPaused = false; // reset the paused state
                isCanceled = false;

                // The old timer is cancelled before its reference is replaced, so it can no longer
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // start a new timer
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancel the timer when the activity is paused or canceled
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakstring = ejer8Name;
                            ttsManager.initQueue(speakstring);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_5.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer stops itself on its next tick, and
                // Continuar later resumes from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true; // set isPaused to true when paused
                if (sharedPref.getBoolean("voz", true)) {
                    String speakstring = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakstring);
                }
            }
        });

        // Anterior Skip (Ejercicios)
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer cancels itself instead
                // of also opening MainActivity5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakstring = ejer0Name;
                    ttsManager.initQueue(speakstring);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Here finish() closes only this activity, unlike the timer's finishAffinity.
                Pause_5.this.finish();
            }
        });

        // Siguiente Skip (Ejercicios)
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakstring = ejer1Name;
                    ttsManager.initQueue(speakstring);
                }
                // Skips straight to MainActivity5, the same screen the countdown opens when it
                // reaches zero.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts only the GIF. The flags keep their values, so a paused countdown stays
        // stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop halts the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the closing dialog and pauses the screen instead of leaving it.
        new Pause_5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Non-static inner class: its constructor builds and shows the dialog, and no reference to it
     * is kept. Because it is an inner class, it can set the activity's isCanceled and call finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so a touch outside it or the Back key also dismisses it
            // without resuming the countdown.
            dialog.setCancelable(true);

            // The window background is made transparent so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until Continuar is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the countdown, and Continuar clears it again; the
                    // dialog is dismissed on this path and the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() closes this activity, and the intent then opens
                    // Clase6Nivel1Entreno7.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class);
                    startActivity(intent);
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

    private void setUpBottomBanner() {
        // The request is built with the test device id before the ad is loaded.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the lifecycle methods running while mBottomBanner is unset.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops any further tick or finish callback from touching this
        // activity's views or starting activities.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The banner is destroyed last, after the timer is cancelled.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
