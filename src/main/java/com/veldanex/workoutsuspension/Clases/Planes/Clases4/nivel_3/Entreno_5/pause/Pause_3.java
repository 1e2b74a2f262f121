/*
 * Runs the rest break before the next exercise in a timed workout: it shows that exercise's name,
 * a looping GIF loaded from assets, and links to its details, while a 50-second countdown drives a
 * seconds label and a progress bar. Pausing works through the shared flags isPaused and isCanceled
 * rather than through direct timer control: pause sets a flag, the running timer cancels itself on
 * its next tick, and continue builds a fresh timer from timeRemaining. If the countdown ends
 * without being paused or cancelled, it optionally whistles and speaks the exercise name, then
 * opens MainActivity3 and closes the task with finishAffinity. The left and right buttons jump
 * straight to MainActivity2 or MainActivity3, and close or back open a confirm dialog, while a
 * bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * When true, the running timer cancels itself on its next tick, and the continue button only
     * acts while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any tick or finish still pending does nothing.
     */
    private boolean isCanceled = false;
    /**
     * This is the last millisecond value seen in an unpaused tick, and continue resumes from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    /**
     * The countdown length is in seconds. It also scales the progress bar in both timers.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the constructor is called, and the reference is not kept. The flag stops
                // the countdown at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 dialogo = new DialogInfoClases4Nivel3Entreno5(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(this.ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the view stays
        // empty. Later start and stop calls on it still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejercicioIcon = findViewById(R.id.ejer3);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagePause = findViewById(R.id.image);
        imagePause.setImageResource(R.drawable.clases_04);

        // These are final local copies captured by the anonymous listener below, so their values
        // are fixed when the listener is created.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // The banner must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = this.findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value parses to 50 seconds. The shared preferences read later are "pito" for the
        // whistle and "voz" for speech, and both default to true.
        String tempoInicial = "50";
        duration = Integer.parseInt(tempoInicial);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, so onFinish and the buttons can queue text.
        ttsManager.init(Pause_3.this);

        // Total run is duration * 1000 ms, so 50 s is 50000 ms, with a tick every 100 ms; pausing
        // works through the flags checked in onTick.
        countDownTimer = new CountDownTimer((duration * 1000),100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled)
                {
                    // Whole seconds are truncated, so 49,900 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50,000 ms gives 100 and 25,000 ms
                    // gives 50. This maps the full run onto a 0 to 100 scale.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself from inside the tick, so pausing takes effect within
                    // about 100 ms.
                    cancel();
                }
            }
            @Override
            public void onFinish()
            {
                // This guard covers a finish arriving after pause, skip or exit.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Closing the affinity stack means going back from MainActivity3 doesn't return to
                // this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                // The dialog's close and Continuar buttons only dismiss it, so the countdown stays
                // paused until the continue button is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the share chooser opens, so no time runs out
                // while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;

                String APP_PNAME= "com.veldanex.workoutsuspension";
                String sAux = "https://play.google.com/store/apps/details?id=" + APP_PNAME;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before anything is cancelled. If the pause came at
                // 31,400 ms, a 31,400 ms timer starts and the bar resumes at 62.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were just reset to false, so an old timer that hasn't ticked since
                    // the pause would carry on. Cancelling it here keeps only one timer running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining,100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This still divides by the full duration, not by the remaining time,
                            // so the bar continues from where it stopped instead of refilling to
                            // 100.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish()
                    {
                        // Same guard as the first timer. A finish after a later pause or exit is
                        // ignored.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here, because its next tick sees the flag and cancels
                // itself. Continue then rebuilds it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that no pending tick or finish from this screen starts
                // another activity. Unlike onFinish, this path calls finish instead of
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView saltar = findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping sets both flags as well, so the countdown can't also fire onFinish and
                // open MainActivity3 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * This is an inner class so its listeners can set isCanceled and call finish and startActivity
     * on the activity. The constructor builds and shows the dialog at once, and the object holds
     * no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside touch. Like close and
            // Continuar, that leaves the countdown paused.
            customDialog.setCancelable(true);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = customDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = customDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = customDialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the exit button sets isCanceled. A timer already paused stays inert
                    // while this activity finishes and Clase4Nivel3Entreno5 starts.
                    isCanceled = true;
                    customDialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });

            customDialog.show();
        }
    }

    /**
     * This value is passed to addTestDevice in each ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, including after returning from
        // the details screen or the share chooser, but isPaused stays true. The countdown
        // therefore still waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while the screen is hidden avoids decoding frames nobody sees.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced rather than passed to super, so it never leaves directly. It pauses and
        // asks for confirmation first.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // A new request is built each time this method runs. The listener's callbacks are empty,
        // so loading and closing have no side effects here.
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
        // The null checks cover lifecycle calls that could arrive before onCreate assigned the
        // banner.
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
        // The current timer is stopped here so it no longer ticks or finishes against views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
