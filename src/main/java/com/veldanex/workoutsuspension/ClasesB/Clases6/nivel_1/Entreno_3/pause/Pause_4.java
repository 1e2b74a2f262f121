/*
 * Shows a ten-second get-ready countdown for the exercise titled from R.string.trx_01, with its
 * gif. When the time runs out it whistles, speaks that name and opens MainActivity4 while
 * finishing this task's activities. The timers, the button handlers and the close dialog
 * coordinate through the fields isPaused, isCanceled and timeRemaining. A handler sets a flag, the
 * running timer sees it on its next tick and cancels itself, and Continuar builds a new timer from
 * timeRemaining. The arrows skip the wait to MainActivity3 or MainActivity4, the close dialog can
 * exit to Clase6Nivel1Entreno3, and a bottom ad banner follows the activity's resume, pause and
 * destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Ad view for the bottom banner. It is loaded in setUpBottomBanner, and the lifecycle methods
     * below forward resume, pause and destroy to it, each behind a null check.
     */
    private AdView mBottomBanner;

    /**
     * Registered with addTestDevice when the ad request is built, so that device is served test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Variables
    private GifImageView gifImageView;

    /**
     * Default preferences. The keys "pito" and "voz", both read with a default of true, switch the
     * whistle and the spoken prompts, so both are on when a key has never been saved.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It is also the base of the progress divisor duration * 10, so a
     * zero here would divide by zero in every tick.
     */
    private int duration;
    private TextView textView;
    /**
     * Receives each string to speak through initQueue, after init(this) in onCreate.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags stop the countdown on its next tick, and each onFinish returns early while either
     * is set. Only Continuar clears isPaused; isCanceled is set by the paths that leave the
     * screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * The timer currently in use. Continuar replaces it, and onDestroy cancels whichever one is
     * held here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last unpaused tick. Continuar starts its new timer from this value,
     * so a pause at 6400 ms resumes with a 6400 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is what the left arrow speaks. The other four describe the upcoming exercise
     * and feed the title, the gif asset and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setup
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Button Info
        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);

        // Pauses by flag before opening the info dialog. When the dialog closes, the countdown
        // stays stopped until Continuar is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(Pause_4.this);
            }
        });

        // Definimos datos de ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name. It is opened below and also passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Cambiamos texto de Título Ejercicio
        TextView tittle_workout = findViewById(R.id.titulo);
        tittle_workout.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);

        // Leer bytes del gif para crear la rutina
        InputStream inputStream;

        try {

            inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory, because GifImageView.setBytes takes a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Sin gif se continúa sin animación
        }

        // Topbar
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in colorRojo, which marks ejer4 in the
        // top bar.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Header image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Button detalle del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonStatistics = findViewById(R.id.info);

        // Pauses the countdown, then opens DetailActivityClases with the exercise's title,
        // description, gif name and video id as extras. Returning from that screen does not
        // restart the timer.
        buttonStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        // Cambiamos texto de Exercise
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Cargamos datos sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo Pause
        duration = Integer.parseInt("10");

        // Init Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill recede toward the opposite end as time
        // runs out.
        progressBar.setRotation(180);

        // Textview
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown
        long duracion1 = duration * 1000;
        int intervalo = 100;

        // First countdown: 10 × 1000 = 10000 ms, with a tick every 100 ms, started at once.
        countDownTimer = new CountDownTimer(duracion1, intervalo) {
            public void onTick(long millisUntilFinished) {
                // Handlers only set a flag; the timer cancels itself here on its next tick, and
                // that is how a pause or a leave takes effect.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int progreso;
                    // Integer division shows whole seconds left, so 7350 ms is shown as "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100: 7350 / (10 × 10) = 73, and 10000 gives
                    // 100.
                    progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Stored only on running ticks, so after a pause it still holds the last
                    // unpaused value for Continuar.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a timer that was paused, or whose screen was left, from whistling or
                // navigating when its time runs out.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Silbido
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS Nombre del Ejercicio
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity4 does not return to them.
                finishAffinity();
            }
        }.start();

        // Button Close
        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog. The flag set just after it
                // keeps the countdown stopped behind the dialog.
                DialogCerrarRutina dialogBox = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Share
        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Button Continuar
        final ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second press cannot start another
                // timer over the live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS Weiter
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Countdown restant
                long duracion1 = timeRemaining;
                int intervalo = 100;

                if (countDownTimer != null) {
                    // The old timer is cancelled before the new one starts, so it cannot also
                    // reach onFinish and open MainActivity4 a second time.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but over timeRemaining instead of
                // the full 10000 ms. Progress still divides by the full duration, so 4200 ms left
                // shows 42 and the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(duracion1, intervalo) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            int progreso;
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // TTS Nombre del Ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto1 = ejercicioName;
                            ttsManager.initQueue(texto1);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Button Pausa
        final ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick and leaves
                // timeRemaining for Continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS Pause
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        // Button left
        final ImageView leftButton = findViewById(R.id.left);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the running timer stops on its next
                // tick and cannot open MainActivity4 after we have moved to MainActivity3.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS info
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than the timer's finishAffinity, so earlier activities stay
                // in the back stack.
                finish();
            }
        });

        // Button right
        final ImageView rightButton = findViewById(R.id.right);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown so it does not start a second MainActivity4 when it ends.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS info
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // As with the left arrow, only this activity is finished.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the gif when the screen becomes visible. The countdown stays paused until
        // Continuar is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is not visible.
        gifImageView.stopAnimation();
    }

    // Dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the close-routine dialog as soon as it is constructed. Callers set
         * isPaused so the countdown waits while the dialog is open.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it with the same effect as Cerrar.
            dialog.setCancelable(true);

            // Transparent Dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set Dialog View
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Button Cerrar
            ImageView buttonCerrar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar and Continuar only dismiss the dialog. isPaused stays true, so the
                    // timer resumes only through the screen's own Continuar button.
                    dialog.dismiss();
                }
            });

            // Button Salir
            Button buttonSalir;
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing, so a pending timer cannot open MainActivity4 after the
                    // routine has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                }
            });

            // Button Continuar
            Button buttonContinuar;
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Dialog show
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving the screen, and pauses the countdown.
        DialogCerrarRutina dialogBox = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Bottom banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
        if (mBottomBanner != null) {
            // Lets the banner resume while the screen is in the foreground; onPause below pauses
            // it again.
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
        // Cancels the timer held in countDownTimer so its callbacks stop once the screen is
        // destroyed. Any earlier timer was already cancelled when Continuar replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
