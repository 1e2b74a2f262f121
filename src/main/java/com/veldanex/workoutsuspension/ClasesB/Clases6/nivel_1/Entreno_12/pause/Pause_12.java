/*
 * Runs a 65-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * a draining progress bar, and announcing events by whistle and speech according to the "pito" and
 * "voz" preferences. onCreate wires every control and starts the first CountDownTimer. Its ticks
 * store the milliseconds left in timeRemaining and cancel the timer once isPaused or isCanceled is
 * set. The info, detail, share, pause, close and back actions all set isPaused, and only the
 * continue button clears it, building a fresh timer from timeRemaining. The arrows and the exit
 * dialog set isCanceled so that no later timer callback can navigate.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down a fixed time, then opens
 * MainActivity12. The left arrow goes back to MainActivity11 and the right arrow skips ahead to
 * MainActivity12.
 */
public class Pause_12 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; every spoken announcement on this screen goes through
     * its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the rest is halted. Both timers' onTick cancel themselves while it holds, and
     * both onFinish return early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by either arrow or by the exit dialog's leave button; the
     * continue button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick, which the continue button uses as the new timer's
     * length. It stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. Multiplied by 10 it also becomes the divisor that scales the
     * remaining milliseconds to 0–100 on the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * ejercicio0Name is spoken by the left arrow. ejercicioName is the title, the detail title and
     * the text spoken on finish or by the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog halts the GIF and pauses the countdown, which resumes
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The GIF asset is read whole into a byte array and handed to the view. If the asset
            // cannot be opened, nothing is set on the view and the rest proceeds without it.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video
                // value as string extras under the keys titulo, desc, gif and video. The countdown
                // stays paused on return until continue is pressed.
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The banner must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read by both finish handlers and by every button that speaks. A missing "pito" or "voz"
        // key counts as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 65, so the first timer covers 65 000 ms.
        duration = Integer.parseInt("65");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side from which it empties as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect here, on the next tick, not when the button is
                // pressed. The timer then stops itself, and timeRemaining keeps the last stored
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 32 500 ms displays 32.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Worked example: 32 500 ms left gives 32 500 / 650 = 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that ends while paused or canceled does nothing, so it cannot open
                // MainActivity12 after the user paused or left.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The next exercise opens with no transition animation. finishAffinity then closes
                // this screen and the activities below it in the task.
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown is paused while the exit dialog is up. Dismissing the dialog
                // without leaving keeps it paused.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //share app
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing while the countdown is running; it acts only after one of the
                // pausing actions.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the field is replaced, so only one countdown
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder while the scale stays tied to the full duration.
                // For example, 40 000 ms left gives progress 40 000 / 650 = 61, not a full bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2b = ejercicioName;
                            ttsManager.initQueue(text2b);
                        }
                        progressBar.setProgress(0);
                        Intent i2b = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i2b);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and "voz" decides whether the pause word is spoken.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageL = (ImageView) findViewById(R.id.left);
        imageL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // cannot open MainActivity12 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //voz anterior
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish, not finishAffinity, so only this rest screen closes before
                // MainActivity11 opens.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView imageR = (ImageView) findViewById(R.id.right);
        imageR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the same flag pair as the left arrow, so the countdown cannot open
                // MainActivity12 a second time when it would have ended.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //voz siguiente
                    String text2b = ejercicioName;
                    ttsManager.initQueue(text2b);
                }
                Intent i2b = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i2b);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates while the screen is visible and stops in onStop. isPaused is not
        // touched by either method.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly because super is not called. It shows the exit dialog and
        // pauses the countdown instead.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //si queremos que se cierre con la pulsación de volver
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the routine: isCanceled blocks any late timer callback, then this
                    // screen finishes and Clase6Nivel1Entreno12 is started from the application
                    // context.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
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
        // Banner pause and resume follow the activity lifecycle, and the null checks skip them
        // when no banner was assigned.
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
        // Cancelling here stops a countdown that is still running from acting after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
