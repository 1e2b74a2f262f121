/*
 * Runs a 45-second rest countdown before MainActivity15, showing that exercise's name and GIF with
 * a draining progress bar, then whistles, speaks the name and opens MainActivity15. Everything is
 * wired in onCreate: each control that interrupts the rest sets isPaused, and the running timer
 * cancels itself on its next tick while timeRemaining keeps the milliseconds it last saw. Only the
 * continue button restarts counting, by building a fresh timer from timeRemaining. isCanceled
 * marks the screen as left so no timer's onFinish navigates afterward, and the lifecycle methods
 * drive the GIF, the banner ad and a final timer cancel.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State shared by onCreate's listeners and both timers: isPaused and isCanceled are read on every
 * tick, and timeRemaining is written by each unpaused tick and read when continue restarts
 * counting.
 */
public class Pause_15 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, fixed at 45 in onCreate; both timers divide by duration × 10 to turn
     * milliseconds left into a 100-to-0 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    /**
     * The app's own helper timer class; continue replaces it with a new instance, so onDestroy
     * cancels whichever one was made last.
     */
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; still 0 if the screen is paused before
     * any such tick, in which case continue starts a 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken by the left arrow on the way back to MainActivity14; ejercicioName
     * is spoken whenever the screen moves on to MainActivity15.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ivInfo = findViewById(R.id.buttonInfoClases);
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press continue after closing the dialog.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(Pause_15.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);

        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The asset is read whole into a byte array for the view; if it can't be opened or
            // read, the GIF stays empty and the countdown still starts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif stays empty if the asset can't be read
        }

        // mark the current exercise
        ImageView ejer = findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final locals captured by the info listener, holding the values set above.
        final String titulo1, desc, gif, video;

        titulo1 = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen opens with the countdown paused; on return onStart restarts
                // only the GIF, so counting waits for continue.
                isPaused = true;
                Intent infoEjer = new Intent(Pause_15.this, DetailActivityClases.class);
                infoEjer.putExtra("titulo", titulo1);
                infoEjer.putExtra("desc", desc);
                infoEjer.putExtra("gif", gif);
                infoEjer.putExtra("video", video);
                startActivity(infoEjer);
            }
        });


        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up on the line above, since setUpBottomBanner
        // calls loadAd on it.
        setUpBottomBanner();

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //tiempo ej. pausa
        String pausen = "45";
        // Rest of 45 seconds; the timer below therefore runs for 45 × 1000 = 45000 ms.
        duration = Integer.parseInt(pausen);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //tiempo ej. pausa

        long totalTimeCountInMilliseconds = (duration * 1000);
        // Fires onTick every 100 ms across the 45000 ms, then onFinish.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(totalTimeCountInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 44950 ms left displays 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms gives 50
                    // and 449 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Paused or canceled: the timer stops itself on this tick, leaving
                    // timeRemaining at the last running value for continue to pick up.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or exit returns here without whistle,
                // speech or navigation.
                if (isPaused || isCanceled) return;

                //logica pito
                boolean pito = sharedPref.getBoolean("pito", true);
                // Both the whistle and the voice preferences default to true, so with nothing
                // saved the whistle plays and the name is spoken.
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //logica pito

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto0 = ejercicioName;
                    ttsManager.initQueue(texto0);
                }

                // Clears the bar before MainActivity15 opens with no transition animation.
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one, so back from
                // MainActivity15 does not return to the pause or to earlier screens.
                finishAffinity();
            }
        }.start();

        //dialog close
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself as it is built; the countdown is paused alongside it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //dialog close

        //share
        ImageView sh = findViewById(R.id.buttonShare);
        sh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too; the chooser sends the store link as plain text
                // to the app the user picks.
                isPaused = true;

                String compartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, compartir);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //continuar
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown never gets a second timer from
                // this button.
                if (!isPaused) return;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // With voice on, the resume phrase is queued before counting restarts.
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // restart the countdown from the remaining time
                long totalTimeCountInMilliseconds = timeRemaining;

                // The stopped timer is canceled before its replacement starts. Example: paused at
                // 30200 ms, the new timer counts down 30200 ms while duration stays 45, so the bar
                // resumes at 30200 / 450 = 67 rather than 100.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, kept as a separate copy; a change
                // to one must be mirrored in the other.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto0 = ejercicioName;
                            ttsManager.initQueue(texto0);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //continuar

        //pausa
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick; the value then in
                // timeRemaining is what continue resumes from.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });
        //pausa

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // cannot open MainActivity15 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto0 = ejercicio0Name;
                    ttsManager.initQueue(texto0);

                }
                // Goes back with finish() only, unlike onFinish, which calls finishAffinity.
                Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //left

        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest: the flags stop the timer, then MainActivity15 opens at once with
                // this screen finished.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto0 = ejercicioName;
                    ttsManager.initQueue(texto0);
                }
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //right

    }


    /**
     * Creating an instance builds and shows the dialog; the object is not kept. Only the exit
     * button leaves the screen; the close and continue buttons just dismiss it, so the countdown
     * stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown on its next tick. Otherwise it would finish
                    // later and open MainActivity15 over the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() does not end this method, so the routine screen
                    // Clase6Nivel1Entreno1 still starts after it.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF, not the countdown, so returning from the detail screen or the
        // share chooser leaves the timer paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses, just like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Banner view found in onCreate; onResume, onPause and onDestroy forward the activity
     * lifecycle to it.
     */
    private AdView mBottomBanner;

    /**
     * Builds one banner request with DEVICE_ID as a test device and loads it; the listener's
     * callbacks are empty, so ad events change nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null checks here and below skip the banner calls if the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current before the banner is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //banner

}
