/*
 * Runs a 45-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's title and animated GIF from assets, with a banner ad below. onCreate wires every
 * control and starts the first CountDownTimer. The timers, the buttons and the exit dialog
 * coordinate only through the shared isPaused and isCanceled flags and the timeRemaining field.
 * Pausing just raises a flag, and the running timer cancels itself on its next tick, so continuing
 * builds a fresh timer from the last recorded remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Added as a test device to the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest: info, detail, close, share, pause, back and
     * both arrows. Only the continue button clears it, and a running timer cancels itself on the
     * first tick that sees it set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow or the dialog's exit button, so a timer still
     * running stops on its next tick and its onFinish skips the whistle, speech and navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue restarts from this value, so the
     * resumed time can differ from the moment of pausing by up to one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds. Besides setting the timer length, it scales the progress value in
     * every onTick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and freezes the countdown before the info dialog opens. Nothing in
                // the dialog resumes it; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //animar gif
        try {
            // GifImageView is fed raw bytes, so the whole asset is read into memory first.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView btnSet = findViewById(R.id.ejer13);
        btnSet.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with colorRojo.
        btnSet.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise through the extras keys titulo, desc,
                // gif and video.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed here; the shared preferences are read only for the pito and voz
        // switches.
        String secondsPauseString = "45";
        duration = Integer.parseInt(secondsPauseString);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the fill shrinks from the opposite
        // end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is initialised before the timer starts so speech can be queued in any later
        // callback.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 seconds becomes 45000 ms, counted down with a tick every 100 ms.
        long millisInFuture = duration * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 100L) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration times 10, which is 450 for 45 s. So 45000 ms gives
                    // 100, 22500 ms gives 50 and values under 450 ms give 0: a percentage of the
                    // full rest.
                    long progressN = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progressN);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops further ticks. timeRemaining keeps the
                    // value from the previous tick for a later resume.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end while paused or cancelled must not whistle, speak
                // or navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent inicio = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(inicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from MainActivity13 cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring clicks while already running prevents a second timer from counting down
                // alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, not the resumed length,
                            // so the bar continues from where it stopped rather than refilling.
                            long progressN = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progressN);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent inicio = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(inicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the timer stops on its next 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer cancels on its next tick and can
                // never open MainActivity13 after this screen has moved to MainActivity12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent inicio = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(inicio);
                overridePendingTransition(0, 0);
                // Unlike the timer's own finish, this closes only this activity, not the ones
                // below it.
                Pause_13.this.finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead uses the same flags as the left arrow, so the abandoned timer
                // cannot start MainActivity13 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent inicio = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(inicio);
                overridePendingTransition(0, 0);
                Pause_13.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and it freezes the countdown
        // like the pause button does.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //banner
    private void setUpBottomBanner() {
        // Builds and loads a single banner request when onCreate runs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    //banner
    @Override
    public void onResume() {
        super.onResume();
        // Banner calls are guarded in case the view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending onFinish from starting MainActivity13 after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog shown by the close button and by back. The countdown is already paused
     * when it appears, and only its exit button leaves the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mAlert = new Dialog(context);
            mAlert.requestWindowFeature(1);
            mAlert.setCancelable(true);
            mAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAlert.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = mAlert.findViewById(R.id.buttonCerrar);
            Button buttonSalir = mAlert.findViewById(R.id.buttonSalir);
            Button buttonContinuar = mAlert.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the countdown paused until the screen's continue button is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlert.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before finishing so that no leftover timer callback opens
                    // MainActivity13 over the destination screen.
                    isCanceled = true;
                    mAlert.dismiss();
                    finish();
                    // Leaves the sequence for the Clase5Nivel1Entreno6 screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });
            // Despite its name, this button only closes the dialog and does not resume the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlert.dismiss();
                }
            });
            mAlert.show();
        }
    }

}
