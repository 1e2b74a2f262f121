/*
 * Runs the rest period before the next exercise. It shows the upcoming exercise's title and GIF
 * and counts down 40 seconds. When the count ends it whistles and speaks that exercise name,
 * according to the "pito" and "voz" preferences, then opens MainActivity12 and calls
 * finishAffinity. The isPaused and isCanceled flags, shared by every button and both timers, stop
 * the running timer at its next tick and keep onFinish from navigating; startTimer resumes from
 * timeRemaining, which each tick writes. The left arrow returns to MainActivity11 while speaking
 * ejercicio0Name, the right arrow skips straight to MainActivity12, and the close dialog can leave
 * for Clase6Nivel3Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Spoken only by the left arrow; ejercicioName is what gets spoken when moving forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, 40, and the progress divisor base: millisUntilFinished / 400 gives
     * 100 at 40000 ms and 50 at 20000 ms.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Raised by pause, info, share, close and back; only the continue button lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and by the dialog's exit button, so no timer callback navigates after
     * the screen is left.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last active tick; startTimer uses it as the new
     * timer's length, and it is 0 before any tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so turning the device does not change the configuration and recreate the
        // screen with a fresh 40 s count.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Popup info clases
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused= true;
                        // The dialog object is created only so its constructor shows it; the
                        // countdown stays paused until continue is pressed.
                        DialogInfoClases6Nivel3Entreno11 dialogInfo = new DialogInfoClases6Nivel3Entreno11(Pause_12.this);
                    }
                });

        /*
        *
        * SETEO EL TITULO, GIF, VIDEO Y DESCRIPCION DEL EJERCICIO
        * */

        ejercicio0Name = getResources().getString(R.string.trx_21);
        // The title, GIF, description and video all describe the exercise that follows this rest.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored; the view stays empty and the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Set img ejercicio
        ImageView img = findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon in solid colorRojo, keeping only the icon's shape.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Set img clase
        ImageView img1 = findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_b_06);

        /*
         *
         * PAUSA AL PRESIONAR VER VIDEO Y VISUALIZAR DATOS DEL EJERCICIO
         * */

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The extras hand this exercise's data to the detail screen; the countdown stays
                // paused during and after the visit.
                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*
         *
         * PAUSA
         * */

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //VARIABLES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length comes from a fixed string: 40 seconds.
        duration = Integer.parseInt(
                "40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees, so the bar empties from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Set up after most views but before any listener can fire, since clicks are handled only
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        // 40 s becomes 40000 ms, with ticks every 100 ms.
        long totalTime = duration * 1000;

        // The started timer is kept in countDownTimer so startTimer and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Ticks update the display only while neither flag is set; otherwise the timer
                // cancels itself, leaving timeRemaining at the last shown value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, 30000 ms left gives 30000 / 400 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // If paused or already left, the end of the count is ignored.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity12 cannot reach this rest.
                finishAffinity();
            }
        }.start();

        /*
        *
        * SETEO Y FUNCION DE LOS BOTONES
        *
        */

        // Boton cerrar rutina
        findViewById(R.id.buttonClose)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the exit dialog and pauses; the dialog buttons decide what happens
                        // next.
                        Pause_12.DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(Pause_12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        // Compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        findViewById(R.id.continuar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no isPaused check here, so pressing continue while running also
                        // goes through startTimer, which cancels the live timer and starts again
                        // from timeRemaining.
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;

                        startTimer();
                    }
                });

        // Pausa
        findViewById(R.id.pausa)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the GIF and raises isPaused; the timer halts on its next tick and
                        // timeRemaining keeps its value.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });

        // Ejercicio anterior
        findViewById(R.id.left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting isCanceled makes the running timer cancel on its next tick, at
                        // most 100 ms later, so its onFinish cannot also open MainActivity12.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        // Goes back to the previous exercise, replacing this screen without
                        // animation.
                        Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // Ejercicio siguiente
        findViewById(R.id.right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the rest: the flags stop the timer, the upcoming exercise is
                        // announced and MainActivity12 opens at once, here with finish rather than
                        // finishAffinity.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    /**
     * Resume path. It cancels the previous timer first, because once the flags are cleared that
     * timer would keep ticking next to the new one. It then counts down timeRemaining ms; for
     * example, 17300 ms shows 17 and progress 43.
     */
    private void startTimer() {
        long remainingTime = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(remainingTime, 100) {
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

            // Same end sequence as the first timer: flag check, whistle, announcement, empty bar,
            // then MainActivity12.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if isPaused is set; the
        // countdown does not resume.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving.
        Pause_12.DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; it holds no state after that.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Creando el Dialog
            final Dialog dialog = new Dialog(context);
            //Sin titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Hacer que el fondo se salga y se vea transparente
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Contenido
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Settear botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from finishing later; finish closes only
                    // this screen before the routine screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown stays paused until the
                    // continue button.
                    dialog.dismiss();
                }
            });

            //Mostrar dialog
            dialog.show();

        }
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered with the ads SDK as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty and change nothing on this screen.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        if (countDownTimer != null) {
            // Stops a still-active countdown so it cannot open MainActivity12 after this screen is
            // destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
