/*
 * Runs a 45-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and a link to its details, and opens MainActivity9 when the time runs out. One
 * CountDownTimer updates the seconds text and the progress bar. Every button handler shares the
 * isPaused and isCanceled flags, and a running timer that sees either flag cancels itself on its
 * next tick. Continuar replaces the timer with a new one built from timeRemaining, the last value
 * an unpaused tick stored. The "pito" and "voz" preferences control the whistle and the spoken
 * cues, and each way of leaving sets a flag so a pending timer end does nothing.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, and also the base of the progress divisor (duration * 10) used by
     * both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; a running timer sees it on its next tick and
     * cancels itself, and only Continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left; it blocks onFinish the same way isPaused does, and
     * Continuar resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the replacement timer starts from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when stepping back, ejercicioName is shown and spoken when moving
     * forward, and the rest are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Btn Info-----------------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses before opening the info dialog, so the countdown halts on its
        // next tick; only Continuar restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(Pause_9.this);
            }
        });
        //Ejercicios---------------------------------------------------------------------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        //Titulo del ejercicio-----------------------------------------------------------------------------------------------------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif de ejercicio---------------------------------------------------------------------------------------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the exception is
            // swallowed, the view stays blank and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //Ejercicio (margen superior)----------------------------------------------------------------------------------------------------------------------------------------
        final ImageView img = findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_ejercicios);
        // Tints the header's exercise icon red with SRC_IN, so only the icon's own shape takes the
        // color.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen central del ejercicio---------------------------------------------------------------------------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        //LinearLayout para abrir el detalle del ejercicio-------------------------------------------------------------------------------------------------------------------
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses first, then opens the detail screen with title, description, GIF asset name and
        // video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //Banner Admob-------------------------------------------------------------------------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //String---------------------------------------------------------------------------------------------------------------------------------------------------
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        // The preferences are read again at each cue, so a changed sound or voice setting takes
        // effect on the next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        //Progress-----------------------------------------------------------------------------------------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its progress falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up here, before any timer or button can queue speech.
        ttsManager.init(Pause_9.this);
        // 45 * 1000 = 45000 ms in total, with a tick every 100 ms.
        long timerStringLong = duration * 1000;
        countDownTimer = new CountDownTimer(timerStringLong, 100) {
            public void onTick(long millisUntilFinished) {
                // Once any flag is set, this tick cancels the timer instead of updating the
                // display, so timeRemaining keeps the last shown value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: the divisor is 45 * 10 = 450, so
                    // 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                // An end that arrives after a pause or cancel is ignored, so it starts no next
                // screen.
                if (isPaused || isCanceled) return;
                // Whistle and spoken next-exercise name; each is on when its preference has never
                // been set.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the exercise screen opens without them behind it.
                finishAffinity();
            }
        }.start();
        //Boton Cerrar Rutina------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses behind the close dialog; dismissing the dialog leaves the timer stopped
                // until Continuar is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton De Compartir-------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Boton Continuar----------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so repeated presses cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not ticked since the pause and has not yet
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining while the divisor still uses the full 45 seconds:
                // paused at 30000 ms, the new timer runs 30000 ms and the bar resumes at 30000 /
                // 450 = 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }
                    // Same end handling as the first timer: whistle, spoken name, empty bar, then
                    // MainActivity9 with the back stack cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Boton Pausa--------------------------------------------------------------------------------------------------------------------------------------------------------
        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops itself on its next tick, and the voice says
        // the pause cue when enabled.
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Boton Izquierdo----------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Sets both flags so any running timer stops, announces the previous exercise and returns
        // to MainActivity8; finish() closes only this screen.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Boton Derecho------------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown: sets both flags, announces the next exercise and opens
        // MainActivity9, closing only this screen.
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Restarts the GIF each time the activity becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows its dialog in the constructor: the close icon and Continuar only dismiss
     * it, leaving the rest paused, while Salir ends the rest and returns to the
     * Clase6Nivel1Entreno6 screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it and likewise
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a pending tick or end of the timer
                    // cannot open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(Pause_9.this.getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(intent);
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
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device and loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The banner is resumed and paused along with the activity; the null check covers the case
        // where onCreate did not reach the banner lookup.
        if (mBottomBanner != null)  mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)  mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it cannot tick or open another screen after this activity is
        // destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)  mBottomBanner.destroy();
    }
}
