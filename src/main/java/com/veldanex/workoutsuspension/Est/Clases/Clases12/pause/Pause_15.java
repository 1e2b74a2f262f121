/*
 * Shows a 30-second rest screen before the exercise in MainActivity15, with that exercise's title,
 * looping GIF, info link and a banner ad. A countdown drives a seconds label and a rotated
 * progress bar; when it ends it plays a whistle and speaks the name, each per a preference, then
 * replaces the task with MainActivity15. The flags isPaused and isCanceled and the field
 * timeRemaining are shared by the timer callbacks and every control. Pausing makes the running
 * timer cancel itself at its next tick, and continuing starts a new timer from the last recorded
 * remaining time.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every pause, info, share, close and back action stops the GIF and sets isPaused; only the
 * continue button clears it again.
 */
public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Loaded once in onCreate; ejercicio0Name is the spoken name for the previous-exercise button,
     * the others describe the upcoming exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Read by every timer tick; true makes the current timer cancel itself on its next tick and
     * turns onFinish into a no-op.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (previous, next or exit), so a late tick or finish of the old
     * timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Resource strings and asset names for this exercise are fixed here; the info button and
        // the spoken texts reuse them.
        ejercicio0Name=getResources().getString(R.string.est_54);
        ejercicioName=getResources().getString(R.string.est_60);
        ejercicioDesc=getResources().getString(R.string.Desc_est_60);
        ejercicioGif="est_60.gif";
        ejercicioVideo="DpvzSmVCPJ4";

        // Ocultar ejercicios
        ejer8=findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        // Only ejer7 stays visible of ejer7 to ejer15, and it is tinted below, marking the current
        // position in the sequence.
        ejer9=findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10=findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11=findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12=findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13=findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14=findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15=findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        // Elegir ejercicio
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Mostrar el GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed and the countdown still runs without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Pintar icono
        ImageView ejer7=findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // Informacion sobre el ejercicio
        final String title=ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String description=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the details pauses the countdown; it only resumes through the continue
                // button after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Inicializar AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is looked up before setUpBottomBanner, which needs it non-null.
        setUpBottomBanner();

        // Mensaje preparate + cronometro
        TextView textPausa=findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 30, so millisInFuture below is 30000 ms.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Cronometro
        long millisInFuture = 1000 * duration;
        // Ticks every 100 ms so the label and bar update smoothly; the label still changes only
        // once per second.
        long countInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countInterval) {
            public void onTick(long msUntilFinished) {
                // Integer division floors the seconds, e.g. 29999 ms shows 29.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    // Scales to a percentage of the full rest: with duration 30 the divisor is
                    // 300, so 30000 ms gives 100 and 15000 ms gives 50.
                    int progress = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished;
                } else {
                    // A pause stops the timer here, one tick after the flag is set, leaving
                    // timeRemaining at the last unpaused tick.
                    this.cancel();
                }
            }
            public void onFinish() {
                // Guards against advancing after a pause or exit that happened between the last
                // tick and the end.
                if (isPaused || isCanceled) return;
                // Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicioName;
                    ttsManager.initQueue(textoHablado);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // Cerrar rutina
        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused whether the user exits or dismisses it.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir app
        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses, so the rest does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView buttonContinuar=findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String textoHablado = weiter;
                    ttsManager.initQueue(textoHablado);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, e.g. pausing at 12345 ms restarts a 12345
                // ms timer; progress still divides by the full 30-second base.
                long millisInFuture = timeRemaining;
                long countInterval = 100;
                // The old timer is cancelled first so only one timer drives the label, bar and
                // navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed rest ends the same
                // way.
                countDownTimer = new CountDownTimer(millisInFuture, countInterval) {
                    public void onTick(long msUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            int progress = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoHablado = ejercicioName;
                            ttsManager.initQueue(textoHablado);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausa
        ImageView pausa=findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer notices it on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    String textoHablado = pause;
                    ttsManager.initQueue(textoHablado);
                }
            }
        });

        // Ejercicio anterior
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the current timer's callbacks before leaving, so it
                // cannot also launch MainActivity15.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicio0Name;
                    ttsManager.initQueue(textoHablado);
                }
                // The previous exercise is MainActivity6, announced with ejercicio0Name; finish
                // leaves earlier activities in the task.
                Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ejercicio siguiente
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping the rest goes straight to MainActivity15, the same target the countdown
                // reaches on its own.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicioName;
                    ttsManager.initQueue(textoHablado);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops GIF decoding while hidden; onStart restarts it.
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it opens the same exit dialog as the close button and pauses the
     * countdown.
     */
    @SuppressWarnings("MissingSuperCall")
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish the enclosing activity; instances
     * are not kept after construction.
     */
    private class DialogCerrarRutina {

        /**
         * setCancelable(true) lets a tap outside or back dismiss the dialog without exiting, like
         * the close and continue buttons.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing so pending timer callbacks do
                    // nothing, then opens Clase12Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase12Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that lists DEVICE_ID as a test device; the listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        //create ad request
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

    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep these lifecycle hooks from failing if the banner was not found.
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
        // Cancelling here keeps a live timer from calling onFinish and starting MainActivity15
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
