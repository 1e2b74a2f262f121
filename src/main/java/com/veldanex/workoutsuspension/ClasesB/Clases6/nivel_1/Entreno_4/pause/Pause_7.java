/*
 * Runs a 10-second "get ready" countdown before an exercise, showing that exercise's title and
 * looping GIF, a countdown number, a reversed progress bar and a banner ad. A CountDownTimer
 * drives the screen, and the two shared flags isPaused and isCanceled let the buttons stop it:
 * each tick cancels the timer once either flag is set, and onFinish then does nothing.
 * timeRemaining keeps the last ticked value so Continue can start a fresh timer from that point.
 * When the countdown ends on its own, it plays a whistle and speaks the exercise name (following
 * the "pito" and "voz" preferences), then opens MainActivity7 with finishAffinity(). The arrows
 * jump to MainActivity6 or MainActivity7, and Close or Back opens a dialog for leaving the
 * routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the exercise shown
     * here and are passed to the detail screen; ejercicio0Name is only spoken when the left arrow
     * goes back to MainActivity6.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif;
    private AdView mBottomBanner;
    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress scale, since progress is remaining
     * milliseconds divided by duration*10.
     */
    private int duration;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; ticks and onFinish read it, and Continue only
     * acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit dialog, so a timer that is still
     * pending cannot start MainActivity7.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick, so after a pause it holds the remaining time in milliseconds as of
     * the last tick before the timer was cancelled.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation never recreates the activity and the running timer is
        // never duplicated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens means the countdown does not resume when
                // the dialog closes; only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_7.this);
            }
        });

        //set ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo

        ejercicio0Name = getResources().getString(R.string.trx_12);

        // The GIF is loaded by file name from the app assets; the video value is only forwarded to
        // DetailActivityClases.
        final String gif1 = "trx_19.gif";final String video1 = "IOi_UpRf5a4";
        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = gif1;
        ejercicioVideo = video1;

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory for the GifImageView; if the asset cannot be opened,
        // the view stays blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView image = findViewById(R.id.ejer7);
        image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color.
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN );
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        LinearLayout textInfo = findViewById(R.id.info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the exercise under the extras "titulo", "desc", "gif" and
                // "video"; the countdown is left paused for the return.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo",ejercicioName);
                i.putExtra("desc",ejercicioDesc);
                i.putExtra("gif",ejercicioGif);
                i.putExtra("video",ejercicioVideo);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView Entrenar = findViewById(R.id.textPausa);
        Entrenar.setText(R.string.preparate);

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        // 10 is turned into "10" and parsed back, so duration is 10.
        int valor_duracion = 10;
        String valorTiempo = Integer.toString(valor_duracion);
        duration = Integer.parseInt(valorTiempo);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds becomes 10000 ms, counted down with a tick every 100 ms.
        int t = duration*1000;

        countDownTimer = new CountDownTimer(t, 100) {
            public void onTick(final long millisUntilFinished) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (isPaused || isCanceled) {
                    // The timer is cancelled instead of being paused; timeRemaining keeps the
                    // value from the previous tick, and Continue starts a new timer from it.
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 7300 ms gives 73 and 10000 ms gives
                    // 100, so the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // A timer that was paused or abandoned must not play sounds or navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre_ejercicio = ejercicioName;
                    ttsManager.initQueue(nombre_ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the earlier screens of this task, so MainActivity7
                // becomes the only one left.
                finishAffinity();
            }
        }.start();

        ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; closing the dialog without leaving
                // keeps it paused.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown is running, isPaused is false and the tap is ignored; after
                // a pause at, say, 6400 ms, a new 6400 ms timer starts.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer exists, because its ticks overwrite timeRemaining.
                final long t = timeRemaining;

                // The old timer is cancelled first so that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, measured against the full duration,
                            // so a resumed countdown continues from where the bar stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre_ejercicio = ejercicioName;
                            ttsManager.initQueue(nombre_ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer itself stops on its next tick, when onTick sees the flag.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown on its next tick and blocks its onFinish,
                // so it cannot open MainActivity7 after this screen has moved on.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre_ejercicio = ejercicio0Name;
                    ttsManager.initQueue(nombre_ejercicio);
                }

                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the automatic finish, this uses finish(), so screens further back in the
                // task stay open.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre_ejercicio = ejercicioName;
                    ttsManager.initQueue(nombre_ejercicio);
                }

                // Goes straight to the exercise without waiting for the countdown, announcing it
                // like the automatic finish does.
                Intent i = new Intent(Pause_7.this,  MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() { super.onStart(); gifImageView.startAnimation();}

    @Override
    protected void onStop() { super.onStop(); gifImageView.stopAnimation(); }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks through the same dialog as the
        // Close button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds and shows the exit dialog; as an inner class
     * it changes the activity's isCanceled and can finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also just dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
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
                    // isCanceled is set before finishing so that the paused timer can never
                    // trigger onFinish's navigation.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the routine for the Clase6Nivel1Entreno4 screen instead of moving on
                    // to the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class)); }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner ad into the view found in onCreate, so it must run after mBottomBanner is
     * assigned.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events do not change the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() { super.onResume();
        // Pause and resume are passed on to the AdView so the banner follows the activity's
        // lifecycle.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() { super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
