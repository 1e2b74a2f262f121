/*
 * Counts down a 35-second rest before the exercise whose name, GIF asset and video id are set in
 * onCreate. While it counts, the screen shows the seconds left, a progress bar and a banner ad.
 * isPaused and isCanceled are shared between the buttons and the timer. Any timer, at its next
 * tick, cancels itself once either flag is true, and its onFinish then skips the automatic move to
 * MainActivity2. Pressing Continue after a pause replaces the timer with a new one that starts
 * from timeRemaining. Back and the close button open DialogCerrarRutina, whose exit returns to
 * Clase5Nivel3Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercises. A countdown runs, then MainActivity2 opens; left and right
 * skip straight to MainActivity1 or MainActivity2.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Voiced only when the left arrow opens MainActivity1.
     */
    String ejercicio0Name;
    /**
     * ejercicioName is the title and the text voiced on finish or right. ejercicioDesc,
     * ejercicioGif and ejercicioVideo go to the detail screen as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //GIFS
    private GifImageView gifImageView;

    //BANNER
    private AdView mBottomBanner;

    //Voice
    private TTSManager ttsManager = null;

    /**
     * Handed to addTestDevice when setUpBottomBanner builds its request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Default preferences. The booleans "pito" (whistle) and "voz" (voice) both default to true.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It also fixes the progress divisor at duration × 10.
     */
    private int duration;
    private TextView textView;

    /**
     * True from any pause-like action until Continue. A running timer reads it at each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, so a leftover timer finish cannot navigate
     * away from the chosen screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds at the last unpaused tick, and the starting point when Continue builds a new
     * timer. It is 0 before any tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A locked orientation avoids the recreation that would rerun onCreate and restart a full
        // 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and the GIF while the info dialog is shown. Only the
                // Continue icon resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_09);

        ejercicioDesc = getResources().getString(R.string.trx_09);
        // Asset path read by getAssets().open below. The video id is only passed on as an extra.
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Effectively-final locals captured by the info listener.
        String titleName = ejercicioName;
        String descName = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoName = ejercicioVideo;

        //Set up GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory because setBytes needs a byte array. If it fails, no
        // GIF is shown and the rest of onCreate still runs.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Exception is throw if this option doesn't work
        }

        ImageView imageView = findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        // Opens DialogCerrarRutina's sibling screen, DetailActivityClases, with the four extras.
        // The countdown remains paused on return.
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", descName);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }

        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BARRA INFERIOR
        TextView ejercicioInfo = findViewById(R.id.textPausa);
        ejercicioInfo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds.
        duration = Integer.parseInt("35");

        progressBar =  findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains toward the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast makes the multiplication run in long. Here it is 35 × 1000 = 35000 ms.
        long millisInFuture = (long) duration * 1000; // Convertir a milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // When paused or cancelled, this tick cancels the timer and leaves timeRemaining
                // at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor 350: 35000 ms gives 100, 7000 ms gives 20, and under 350 ms gives 0.
                    // The seconds text truncates, so 6999 ms shows "6".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Blocks the whistle, the voice and the move to MainActivity2 when the countdown
                // was paused or left.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToPlay = ejercicioName;
                    ttsManager.initQueue(textToPlay);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity2 does not come back here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's Continuar and close buttons only dismiss it, leaving isPaused true
                // until the Continue icon is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser. The countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView iconoContinuar = findViewById(R.id.continuar);
        iconoContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown is running, Continue does nothing, so it cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToPlay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToPlay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time recorded by the last live tick. The new timer's progress
                // still divides by the full duration, so the bar resumes where it stopped.
                long millisInFuture = timeRemaining;
                // With isPaused now false, a not-yet-cancelled old timer could otherwise keep
                // ticking and reach its own onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: resuming at 14000 ms gives 14000 / 350 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same finish path as the first timer, suppressed in the same way by the
                        // two flags.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToPlay = ejercicioName;
                            ttsManager.initQueue(textToPlay);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imagenPausa = findViewById(R.id.pausa);
        imagenPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause. The timer stops at its next tick, and the GIF stops at
                // once.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToPlay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToPlay);
                }
            }
        });

        ImageView imageIzquierda = findViewById(R.id.left);
        imageIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer and its onFinish before MainActivity1 opens.
                // finish() closes just this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToPlay = ejercicio0Name;
                    ttsManager.initQueue(textToPlay);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imageDerecha = findViewById(R.id.right);
        imageDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the remaining rest and opens MainActivity2 immediately, voicing the same
                // name onFinish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToPlay = ejercicioName;
                    ttsManager.initQueue(textToPlay);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even while the countdown is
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
        // super is not called, so back only opens the exit dialog and pauses.
        new Pause_2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds, wires and shows the dialog. Nothing keeps the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap leaves the countdown paused, as the close
            // button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCancelar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no pending timer callback can navigate once this
                    // screen is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                }
            });

            // buttonCancelar is the view with id buttonContinuar. It only dismisses the dialog and
            // does not resume the countdown.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a single banner request marked with the test device id. Both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the banner. The checks guard against a null banner
        // reference.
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
        // Cancelling here stops further tick and finish callbacks once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
