/*
 * Shows a 35-second rest countdown with the exercise title and a GIF read from the app assets,
 * then moves on to MainActivity12. onCreate wires the screen's controls and starts a
 * CountDownTimer. Its ticks update the seconds label, the progress bar and timeRemaining. When it
 * ends, it whistles and speaks the exercise name if the preferences allow, then opens
 * MainActivity12. The controls and every timer share the isPaused and isCanceled flags, and each
 * timer reads them on each tick and in onFinish. The continue button builds a fresh timer from
 * timeRemaining, while the left and right buttons jump straight to MainActivity11 or
 * MainActivity12.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

/**
 * Name spoken when the left button goes back to MainActivity11; it comes from a different string
 * resource than ejercicioName.
 */
String ejercicio0Name;
/**
 * Filled in onCreate. The name becomes the title and is spoken when moving on to MainActivity12,
 * and all four values are passed to DetailActivityClases.
 */
String ejercicioName;
String ejercicioDesc;
String ejercicioGif;
String ejercicioVideo;

private TextView textView;
private ProgressBar progressBar;
private GifImageView gifImageView;

/**
 * Default preferences. The keys "pito" and "voz" switch the whistle and the spoken prompts, and
 * both count as on when never saved.
 */
private SharedPreferences sharedPref;
private TTSManager ttsManager = null;
private AdView mBottomBanner;
/**
 * Passed to the ad request builder as a test device in setUpBottomBanner.
 */
public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

/**
 * Rest length in seconds, fixed at 35. It is also the divisor base in the progress formula, so a
 * resumed timer still shows progress against the full rest.
 */
private int duration;
/**
 * Set by every button that covers or leaves the screen and cleared only by continue. Once it is
 * true, a running timer cancels itself on its next tick and its onFinish does nothing.
 */
private boolean isPaused = false;
private CountDownTimer countDownTimer;
/**
 * Set by the skip buttons and the exit dialog. Continue resets it, so it only stops a timer while
 * the user is leaving.
 */
private boolean isCanceled = false;
/**
 * Milliseconds left at the last tick that ran unpaused, the starting point for the timer built by
 * continue. It stays 0 until such a tick has run.
 */
private long timeRemaining = 0;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fixed orientation keeps rotation from recreating the activity, which would run onCreate
    // again and start a new 35-second timer.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView info = findViewById(R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Pausing here stops the countdown; only the continue button restarts it, since
            // isPaused is private and continue is the only place that clears it.
            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoClases4Nivel3Entreno1(Pause_12.this);
        }
    });

    // The description reuses the name's string resource.
    ejercicio0Name = getResources().getString(R.string.trx_09);
    ejercicioName = getResources().getString(R.string.trx_10);
    ejercicioDesc = getResources().getString(R.string.trx_10);
    ejercicioGif = "trx_10.gif";
    ejercicioVideo = "X4llxIUyG6s";

    TextView textTitulo = findViewById (R.id.titulo);
    textTitulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);

// Local copies that the detail-screen click listener below captures.
String titu = ejercicioName;
String des = ejercicioDesc;
String g = ejercicioGif;
String v = ejercicioVideo;

    //GIF from the assets folder
    try {
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty, but the countdown still starts.
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException e) {

    }

    ImageView ejer12 = findViewById(R.id.ejer12);
    ejer12.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps the icon's shape from its alpha and fills it entirely with colorRojo.
    ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView imagen = findViewById(R.id.image);
    imagen.setImageResource(R.drawable.clases_b_04);

    LinearLayout linearLayoutInfo = findViewById(R.id.info);
    linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view1) {

            gifImageView.stopAnimation();
            isPaused = true;

            // After returning from the detail screen the countdown is still paused; onStart
            // restarts only the GIF.
            Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);

            Pause_12.this.startActivity(intent);

        }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    TextView textPause = findViewById (R.id.textPausa);
    textPause.setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String sDuration = "35";
    // The literal parses to 35, so durationMillis below is 35000.
    duration = Integer.parseInt(sDuration);

    progressBar = findViewById(R.id.progressBar);
    // A 180-degree rotation draws the filled part from the opposite end, so the bar shrinks toward
    // that end as time runs out.
    progressBar.setRotation(180f);

    textView = findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // Set up before any initQueue call from the timers or buttons.
    ttsManager.init(this);

    long durationMillis = duration * 1000;

    countDownTimer = new CountDownTimer(durationMillis, 100) {

        @Override
        public void onTick(long millisUntilFinished) {

            // Each tick checks the flags and cancels itself; a pause takes effect on the next tick,
            // at most 100 ms later.
            if (isPaused || isCanceled) {
                this.cancel();
            } else {
                // Integer division floors the seconds: 34950 ms shows 34, and the last second
                // shows 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // duration * 10 is 350, so this is the percentage of the rest still left: 35000 ms
                // gives 100, 17500 gives 50, and below 350 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            }
        }

        @Override
        public void onFinish() {
            // Covers an end that arrives after a pause or skip but before a tick has cancelled the
            // timer, so the screen does not move on.
            if (isPaused || isCanceled) return;

            if (sharedPref.getBoolean("pito", true) == true) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true) == true) {
                String textoVoz = ejercicioName;
                ttsManager.initQueue(textoVoz);
            }

            progressBar.setProgress(0);
            final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this screen and the activities below it with the same
            // affinity, so going back from MainActivity12 does not reach this rest screen.
            finishAffinity();
        }
    }.start();

    ImageView cerrar = findViewById(R.id.buttonClose);
    cerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only pauses; leaving the routine happens through the dialog's Salir button.
            Pause_12.DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(Pause_12.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

    ImageView compartir = findViewById(R.id.buttonShare);
    compartir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            gifImageView.stopAnimation();
            // The chooser opens over a paused countdown, which resumes only through the continue
            // button.
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
        }
    });

    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPaused) return;
            if (sharedPref.getBoolean("voz", true) == true) {
                String textoVoz = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textoVoz);
            }
            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // Paused at 20000 ms, the new timer's first tick still gives progress 57, as before
            // the pause, because the formula keeps dividing by the full 35 seconds.
            long durationTiming = timeRemaining;

            if (countDownTimer != null) {
                // Needed when pause and continue both happen within one tick interval: the old
                // timer never saw isPaused set and would otherwise keep ticking beside the new
                // one.
                countDownTimer.cancel();
            }
            // Continue does nothing while the countdown runs, so only one timer counts down.
            countDownTimer = new CountDownTimer(durationTiming, 100) {

                @Override
                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled) {
                        this.cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    // Same end-of-rest steps as the first timer: whistle, voice, then
                    // MainActivity12.
                    if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true) == true) {
                        String textoVoz = ejercicioName;
                        ttsManager.initQueue(textoVoz);
                    }

                    progressBar.setProgress(0);
                    final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
    });

    ImageView pausar = findViewById(R.id.pausa);
    pausar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            gifImageView.stopAnimation();
            // The running timer stops itself on its next tick.
            isPaused = true;

            if (sharedPref.getBoolean("voz", true) == true) {
                String textoVoz = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textoVoz);
            }

        }
    });

    ImageView atras = findViewById(R.id.left);
    atras.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both flags make the live timer cancel itself, and they keep its onFinish from also
            // opening MainActivity12.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true) == true) {
                String textoVoz = ejercicio0Name;
                ttsManager.initQueue(textoVoz);
            }

            final Intent intent = new Intent(Pause_12.this, MainActivity11.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            // finish, not finishAffinity, so only this screen closes here.
            finish();
        }
    });

    ImageView adelante = findViewById(R.id.right);
    adelante.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            isPaused = true;
            // Stops the countdown so it cannot open MainActivity12 a second time when it would
            // have ended.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true) == true) {
                String textoVoz = ejercicioName;
                ttsManager.initQueue(textoVoz);
            }

            final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });
}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to view, so the GIF restarts even while the countdown is still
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

    // Back does not leave; like the close button, it pauses and asks through the dialog.
    Pause_12.DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
}

/**
 * Constructing an instance builds the close-routine dialog and shows it at once; the instance
 * itself is not used afterwards.
 */
private class DialogCerrarRutina {

    /** Create the Dialog-Box **/
    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // A transparent window background leaves only what the dialog layout draws visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView close = dialog.findViewById(R.id.buttonCerrar);

        Button salir = dialog.findViewById(R.id.buttonSalir);

        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        // The X and Continuar only dismiss the dialog, leaving the timer paused until the screen's
        // continue button is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Added on top of the isPaused the caller set, so no timer still ticking can reach
                // MainActivity12 after this screen closes.
                isCanceled = true;

                dialog.dismiss();
                finish();
                // startActivity is called on this activity after finish; the application context
                // only supplies the package for the Intent.
                startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
            }
        });

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

/**
 * Loads one banner request with DEVICE_ID as a test device; the listener callbacks are empty.
 */
private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener () {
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
    // Resume the AdView.
    if (mBottomBanner != null) {
        // Keeps the banner's state in step with the activity: resumed here, paused in onPause,
        // destroyed in onDestroy.
        mBottomBanner.resume();
    }
}

@Override
public void onPause() {
    super.onPause();
    // Pause the AdView.
    if (mBottomBanner != null) {
        mBottomBanner.pause();
    }
}

@Override
public void onDestroy() {
    // Destroy the AdView.
    super.onDestroy();
    // Cancels a countdown still running when the activity is destroyed without a skip or exit, so
    // it cannot reach onFinish and start MainActivity12.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
        mBottomBanner.destroy();
    }

}

}
