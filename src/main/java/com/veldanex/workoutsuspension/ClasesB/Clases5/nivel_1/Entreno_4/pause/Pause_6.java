/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's title
 * and looping GIF, then whistles, speaks its name and opens MainActivity6. A CountDownTimer
 * ticking every 100 ms updates the seconds label and the progress bar, and stores the milliseconds
 * left in timeRemaining. Pausing is cooperative: buttons only set isPaused or isCanceled, and the
 * next tick that sees either flag cancels the timer. The continue button then builds a fresh timer
 * from timeRemaining. The arrows jump at once to MainActivity5 or MainActivity6, and the close
 * button and Back open an exit dialog that can leave for Clase5Nivel1Entreno4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate's listeners, both timers and the exit dialog all share these fields, so a flag set in
 * one listener changes what every later tick and finish callback does.
 */
public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Test-device identifier added to the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Exercise name spoken when the left arrow goes back to MainActivity5.
     */
    String ejercicio0Name;
    /**
     * Upcoming exercise name: shown as the title, sent to the detail screen, and spoken when the
     * countdown ends or the right arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in whole seconds. It also scales the progress value, so the bar starts at
     * 100 whatever the duration is.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, share and close actions and by Back, and cleared only by the
     * continue button. A tick that sees it true cancels the timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that is still running
     * cannot also open MainActivity6. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until that first
     * tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Dialogo de informacion
        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and holds the countdown before the routine's info dialog is created.
        // Time resumes only through the continue button.
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno4 dialogInfoClases5Nivel1Entreno4 = new DialogInfoClases5Nivel1Entreno4(Pause_6.this);
            }
        });

        // Fixed data for this screen: the string for the exercise spoken on going back, and the
        // next exercise's string, which also serves as its description. Then the GIF asset name
        // and the video identifier passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the IOException is dropped and the view stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // No. Ejercicio
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        // Highlights the sixth exercise marker in red. SRC_IN tints only the icon's opaque pixels.
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Image button
        ImageView imageButtonFoto = (ImageView) findViewById(R.id.image);
        imageButtonFoto.setImageResource(R.drawable.clases_b_05);

        //Clases Detail Class
        final String titulo0 = ejercicioName;
        final String titulo5 = ejercicioDesc;
        final String titulo6 = ejercicioGif;
        final String titulo7 = ejercicioVideo;

        LinearLayout imageInfoClase = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses like the pause button, so the countdown cannot run out
        // and move on while the detail screen is in front.
        imageInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //create intent
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", titulo5);
                intent.putExtra("gif", titulo6);
                intent.putExtra("video", titulo7);
                //Start Detail Activity
                startActivity(intent);

            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Titulo texto pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, which makes totalTime below 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite edge as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager, bar and label must exist before the timer starts, because its callbacks
        // use all three.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 10 s becomes 10,000 ms, counted down in 100 ms steps.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el progreso del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is ms left divided by duration*10. With 10 s, 7,500 ms gives 7,500
                    // / 100 = 75, so the value runs from 100 toward 0. The label uses integer
                    // division, so 9,950 ms shows 9.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el temporizador si la actividad está en pausa
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause can come in the last interval, before any tick has cancelled the timer.
                // In that case the finish is ignored and the screen does not move on.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never saved. The whistle comes first, then
                // the spoken name of the exercise about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Acción en caso de que el temporizador llegue a 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        // Boton salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the exit dialog and holds the countdown. If the dialog is dismissed, the
                // countdown stays paused until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton compartir
        ImageView imageVies = (ImageView) findViewById(R.id.buttonShare);
        imageVies.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the app's store link as plain text through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });
        // Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so a tap while running cannot start a second timer
                // alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly, because a pause made just before this may
                // not have reached a tick that cancels it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but starting from timeRemaining. Progress
                // still divides by duration*10, so the bar resumes where it stopped: with 4,300 ms
                // left it continues from 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el progreso del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el temporizador si la actividad está en pausa
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        // Acción en caso de que el temporizador llegue a 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        Pause_6.this.startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //  Boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });
        // Boton izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the current timer so its finish cannot also open MainActivity6
                // after going back. Unlike the timer's end, this closes only this screen with
                // finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        // Boton derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // The timer is cancelled the same way as for the left button. Otherwise a
                // still-running timer could open MainActivity6 a second time when it finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown is not touched
        // here and stays as the flags leave it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses, the same as the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ---------------------------- Código para anuncios -------------------------------------

    private void setUpBottomBanner() {
        // Builds the banner request with the test device registered and loads it. The listener's
        // overrides only defer to AdListener.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override 
    public void onResume() {
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Stops the countdown when the activity is destroyed so its callbacks no longer run
        // against this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // --------------------- Código para el cuadro de diálogo -----------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so callers only write new
         * DialogCerrarRutina(...). It is cancelable, so Back dismisses it. Its X and continue
         * buttons also only dismiss it, which leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button SalirCanal = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            // Exit sets isCanceled so the timer's end cannot still open MainActivity6, closes this
            // screen and opens Clase5Nivel1Entreno4.
            SalirCanal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled = true;
                    d.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            d.show();
        }
    }

}
