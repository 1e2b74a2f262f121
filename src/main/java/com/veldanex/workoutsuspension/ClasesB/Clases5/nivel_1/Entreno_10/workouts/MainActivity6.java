/*
 * Runs one timed exercise screen of a suspension workout: it shows the exercise title, an animated
 * GIF from the assets and a 20-second countdown with a progress bar, optionally spoken through TTS
 * and a whistle. The flags isPaused and isCanceled are shared by every button handler and by the
 * timer callbacks. A handler only sets a flag, and the next 100 ms tick sees it and cancels the
 * timer, keeping the last unpaused value in timeRemaining. Continue rebuilds a timer from that
 * value. Finishing the countdown or pressing right moves to Pause_7; left moves to Pause_6;
 * closing can leave to Clase5Nivel1Entreno10.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

// Entreno 10 - TRX - Tiempo - Rutina Clases B

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder's addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Exercise data set in onCreate; the name and next-exercise strings are also spoken by the TTS
     * prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the initial timer length and the divisor in the
     * progress formula.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that leaves or interrupts the exercise; the next timer tick reads it
     * and cancels the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left (left, right or Salir), so that a later tick or onFinish cannot
     * navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue starts its new timer from this
     * value. It stays 0 until an unpaused tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bloquear orientacion portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView dialogInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is open; only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                // llamar a la clase del cuadro de info Rutinas Clases
                // getActivity --> Fragment  ,  this --> Activity
                new DialogInfoClases5Nivel1Entreno10(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;

        // If the asset cannot be read, the IOException is ignored and the GIF view is left empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies that the click listener below captures for the intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image6 = findViewById(R.id.ejer6);
        image6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout onclick = (LinearLayout) findViewById(R.id.info);
        onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // paso del Extra a DetailActivityClases
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds, so the first timer runs 20000 ms.
        duration = Integer.parseInt("20") ;

        // Anuncio Inferior Horizontal
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();  // cargarlo

        {
            ImageView imageView = (ImageView) findViewById(R.id.continuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts after a pause; isPaused is cleared before the new timer starts so
                    // that its first tick is not cancelled.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    long millisInFuture = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) { // Check if the countdown is paused and not canceled
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // With duration 20 the divisor is 200, so 20000 ms gives 100,
                                // 10000 ms gives 50 and 199 ms gives 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished; // update the time remaining
                            } else {
                                cancel(); // cancel the countdown if it's paused or canceled
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A timer that ran out while paused or after leaving the screen must
                            // not open the next pause screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    }.start();

                    // Voice prompts default to on when the "voz" preference has never been saved.
                    if (sharedPref.getBoolean("voz", true)) {
                        String voz7 = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(voz7);
                    }
                }
            });
        }

        {
            ImageView imageView = (ImageView) findViewById(R.id.pausa);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pause does not cancel the timer itself; the timer stops at its next tick
                    // once isPaused is set.
                    gifImageView.stopAnimation();

                    if (sharedPref.getBoolean("voz", true)) {
                        String voz7 = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(voz7);
                    }

                    isPaused = true;

                }
            });
        }

        {
            ImageView imageView = (ImageView) findViewById(R.id.left);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the running timer cancel on its next tick and keeps
                    // onFinish from opening Pause_7 as well.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String voz = getResources().getString(R.string.pausa);
                        String ejercicioName = MainActivity6.this.ejercicioName;
                        // The prompt is the "pausa" string joined directly to the current exercise
                        // name, with no separator.
                        ttsManager.initQueue(voz + ejercicioName);
                    }

                    Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                    startActivity(intent);
                    // Passing 0 and 0 turns off the transition animation, and finish() removes
                    // this screen from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        {
            ImageView imageView = (ImageView) findViewById(R.id.right);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String voz = getResources().getString(R.string.pausa);
                        String ejercicioNext = MainActivity6.this.ejercicioNext;
                        // The same prompt as when the countdown ends, naming the next exercise.
                        ttsManager.initQueue(voz + ejercicioNext);
                    }

                    Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        {
            ImageView imageView = (ImageView) findViewById(R.id.buttonClose);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // llamar a la clase del cuadro de dialogo cerrar
                    // getActivity --> Fragment  ,  this --> Activity
                    new DialogCerrarRutina(MainActivity6.this);
                    // The dialog is only shown here; if it is then dismissed the exercise stays
                    // paused until Continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
        }

        {
            ImageView imageView = (ImageView) findViewById(R.id.buttonShare);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing before the share chooser keeps the countdown from running out while
                    // the user is in another app.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts; the handlers above that call ttsManager only run after
        // onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs last in onCreate, because the tick callback writes to textView and progressBar,
        // which have to be found before then.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if the countdown is paused and not canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update the time remaining
                } else {
                    cancel(); // cancel the countdown if it's paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // llamar a la clase del cuadro de dialogo cerrar
        // getActivity --> Fragment  ,  this --> Activity
        new DialogCerrarRutina(MainActivity6.this);
        // Back opens the same close dialog as the close button instead of leaving, and pauses the
        // exercise.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation dialog from its constructor; callers only create an
     * instance and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; like Cerrar
            // and Continuar, that leaves the exercise paused.
            d.setCancelable(true); // Cuadro de dialogo visible o invisible
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // quitar las esquinas blancas del cuadro de dialogo
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marked canceled first so the stopped timer cannot navigate; finishAffinity
                    // closes this task's activities before the level screen opens.
                    isCanceled = true;
                    d.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the user still has to press
                    // Continue.
                    d.dismiss();
                }
            });

            d.show();
        }
    }

    /**
     * Called only from an onFinish that found neither flag set. It resets the bar, plays the
     * whistle and the voice prompt depending on preferences, then does what the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity6.this.ejercicioNext;
            ttsManager.initQueue(voz + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() keeps this screen off the back stack, so back on the pause screen does not
        // return to a finished countdown.
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request, passes DEVICE_ID as a test device and starts loading; the
        // listener callbacks are empty.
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
        // Bottom Anuncio Horizontal
        if (mBottomBanner != null) {
            // Resumes and pauses the banner along with the activity lifecycle; the null check
            // covers a banner view that was not found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bottom Anuncio Horizontal
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that may still be running when the activity is destroyed, for example
        // after finish() on a navigation path.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Bottom Anuncio Horizontal
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
