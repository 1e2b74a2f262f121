/*
 * Runs a timed rest that ends by opening MainActivity2, with an optional whistle, spoken cues and
 * a bottom banner ad. The click handlers and the live CountDownTimer communicate mainly through
 * the isPaused and isCanceled flags. Handlers set the flags, and each tick or finish reads them to
 * stop itself. A stopped timer is never restarted. Instead, continuar builds a replacement from
 * timeRemaining, which every running tick keeps up to date. The preference keys "pito" and "voz",
 * both defaulting to true, gate the whistle and every spoken cue.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity2. It counts down 35 seconds with text, a
 * progress bar and an animated GIF, then opens MainActivity2. The pause, info, share, close and
 * back actions all stop the countdown through isPaused, and continuar starts a fresh timer from
 * timeRemaining.
 */
public class Pause_2 extends AppCompatActivity {
    /**
     * ejercicio0Name is only spoken when going to MainActivity1; the other names describe this
     * screen's exercise and are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, and also the divisor that scales the remaining milliseconds to the
     * progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest. A running timer cancels itself on its next
     * tick once this is true, and continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, so that any timer that still ticks or finishes does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. It stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // test
    /**
     * Builds the whole screen and starts the first countdown right away. All button handlers are
     * wired here and share the fields above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown halts on its next tick and waits until continuar is pressed,
                // whatever the dialog does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno6(Pause_2.this);
            }});

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name, read into the GIF view below and also sent to the detail screen as the
        // "gif" extra.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView exerciseIvTitle = findViewById(R.id.titulo);
        exerciseIvTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for the GIF view. An IOException is swallowed
            // and setup continues without bytes, so the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (alpha) but paints it entirely in the red color.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Local copies captured by the detail-screen listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonMoreInfo = findViewById(R.id.info);
        buttonMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen, so the rest does not run out and jump
                // to MainActivity2 while that screen is in front.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",  desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView2 = findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant string, giving 35.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains in the opposite direction from its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir duración a milisegundos
        long timeInMilliseconds = duration * 1000;

        // Crear una instancia de CountDownTimer
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Ticks every 100 ms. While running, it shows whole seconds by integer division,
                // so 12,345 ms left shows 12.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la barra de progreso
                    int progress = (int) ((millisUntilFinished / 10) / duration);
                    // With duration 35, 35,000 ms gives 3500 / 35 = 100 and 17,500 ms gives 1750 /
                    // 35 = 50, so the value falls from 100 toward 0.
                    progressBar.setProgress(progress);

                    // Written only here and in the resumed timer's tick, so it holds the last time
                    // shown before a pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador si se ha pausado o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                // Guards a finish that arrives after a pause or cancel, so a stopped rest never
                // opens MainActivity2.
                if (isPaused || isCanceled) return;

                // Whistle plays unless the "pito" preference was turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicioName;
                    // The next exercise's name is handed to the speech manager as it starts.
                    ttsManager.initQueue(TEXT);
                }
                // Restablecer la barra de progreso
                progressBar.setProgress(0);

                // No transition animation is used, so the rest screen and the exercise screen
                // switch instantly.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so going back from
                // MainActivity2 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing continue or the close icon in the dialog only dismisses it. The
                // countdown then stays stopped until continuar is pressed.
                new DialogCerrarRutina(Pause_2.this);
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
                // Pauses first, then lets the user pick any app that accepts plain text through
                // the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer runs, so a second timer is never started alongside the
                // live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TEXT);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, a pause at 20,400 ms restarts
                // a 20,400 ms timer that shows 20 and progress 2040 / 35 = 58.
                long restartTimeInMilliseconds = timeRemaining;

                // Cancels the old timer in case no tick has run since the pause. Otherwise two
                // timers would write the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress is still divided by the
                // full duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(restartTimeInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / 10) / duration);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String TEXT = ejercicioName;
                            ttsManager.initQueue(TEXT);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView btn2 = findViewById(R.id.pausa);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag. The live timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The pause cue is spoken only when the "voz" preference is on.
                    String TEXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TEXT);
                }
            }
        });

        ImageView btn3 = findViewById(R.id.left);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and never reaches
                // onFinish. Otherwise it would open MainActivity2 after this screen has moved on.
                isPaused = true; // Establecer isPaused en verdadero
                isCanceled = true; // Establecer isCanceled en verdadero

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicio0Name;
                    ttsManager.initQueue(TEXT);
                }

                // Goes to MainActivity1 and announces ejercicio0Name. finish() removes this rest
                // screen, so back from there does not return here.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn4 = findViewById(R.id.right);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags stop the timer the same way as the left button, so skipping ahead does
                // not open MainActivity2 a second time.
                isPaused = true; // Establecer isPaused en verdadero
                isCanceled = true; // Establecer isCanceled en verdadero

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicioName;
                    ttsManager.initQueue(TEXT);
                }

                // Skips the rest of the countdown and opens the same screen the timer's finish
                // would, but with finish() instead of finishAffinity().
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
        // Runs on every return to the foreground, whether or not the countdown is paused. Only
        // continuar restarts the timer.
        gifImageView.startAnimation(); // Iniciar la animación del GIF
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF. The countdown keeps its own state.
        gifImageView.stopAnimation(); // Pausar la animación del GIF
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. Callers create it and keep
     * no reference. Its buttons reach the activity's isCanceled field directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, which leaves the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonDialogClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonDialogSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonDialogContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonDialogClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonDialogSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled stops the timer on its next tick, before this activity is
                    // gone, so onFinish cannot open MainActivity2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase5Nivel3Entreno6 after this screen has been finished, leaving the
                    // routine entirely.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                }
            });

            // Only dismisses. Resuming the countdown still needs continuar.
            buttonDialogContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * super is not called, so back never closes the screen directly. It always goes through the
     * close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as an ad test device before loading the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading and closing do not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // banner
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the AdView, as the ads library expects.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever timer is current, so it does not keep ticking into views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
