/*
 * Runs one timed exercise screen: it shows an animated exercise GIF, counts down forty seconds
 * with a text readout and a progress bar, and then opens the next rest screen. Two flags, isPaused
 * and isCanceled, are shared by every button, the close dialog and the timer callbacks. The timer
 * never stops itself directly; setting a flag makes its next tick cancel it. Resuming reads
 * timeRemaining, which only the ticks write, and starts a new timer from it. Voice prompts, a
 * whistle and banner and interstitial ads are driven by the same flow.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it also scales the progress bar in each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; while true, the next tick cancels the
     * running timer and onFinish skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late tick or finish does nothing; only the continue
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick, used as the start value when the continue
     * button builds a new timer.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the info dialog and pauses both the GIF and the countdown, which stays paused
        // until the continue button is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);
        // Final local copies of the exercise data, captured by the info-panel listener below and
        // sent as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView titulo_ejer = (TextView) findViewById(R.id.titulo);
        titulo_ejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened, the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejercicio7 = (ImageView) findViewById(R.id.ejer9);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        // The "voz" and "pito" preferences read from here default to true, so voice and whistle
        // are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duracion fija del ejercicio en segundos
        duration = Integer.parseInt("40");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause; pressing it while the timer runs would otherwise start
                // a second timer on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared so that a screen left earlier by the close dialog or the arrows does not
                // make the new timer cancel itself on its first tick.
                isCanceled = false;
                //Asignamos el valor restante para continuar directamente con el cronometro
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the stored remaining time; the earlier one is cancelled
                // first. The period is 1000 / 10 = 100 ms, so the text and bar update ten times a
                // second.
                countDownTimer = new CountDownTimer(millisInFuture, 1000 / 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado el conteo regresivo o se ha cancelado
                        if (isPaused || isCanceled) {
                            cancel(); // Detener el conteo regresivo
                        } else {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left onto a 0–100 scale: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 400 ms
                            // gives 1.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Saved on every tick, so a resume starts from the last value shown,
                            // which is at most one 100 ms period behind.
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante para reanudar el conteo más tarde
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause that lands after the last tick but before the finish must not
                        // jump to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer itself; within 100 ms the next tick sees isPaused and
                // cancels, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer's next tick cancels it and
                // its onFinish cannot start a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // The spoken prompt joins the pause phrase with this exercise's name, while
                    // the right arrow and the normal finish use the next exercise's name.
                    textToSpeak += ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Goes back to the rest screen before this exercise; finish() takes this screen
                // off the back stack, and the zero transition removes the animation.
                Intent myIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak += ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                // Skips ahead to the same rest screen that a completed countdown opens.
                Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before quitting; the countdown stays paused even if the dialog is
                // dismissed, until the continue button is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise so the countdown does not run out while the system share
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Referencias del Hud.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink toward the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTS.
        ttsManager = new TTSManager();
        // Initialised before the first timer starts; every voice prompt below goes through this
        // instance.
        ttsManager.init(this);

        // Iniciar temporizador.
        long millisInFuture = duration * 1000;
        // First run: duration 40 gives 40000 ms, ticking every 100 ms; the callbacks match the
        // ones built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 1000 / 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si se ha pausado el conteo regresivo o se ha cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Detener el conteo regresivo
                } else {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same mapping as in the resumed timer: milliseconds left divided by duration
                    // × 10 yields a 0–100 value.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante para reanudar el conteo más tarde
                }
            }
            @Override
            public void onFinish() {
                // Reached only when the full time has run out with neither flag set.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is shown only when the user quits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so a later show has content ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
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
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ============================ Main Logic. ============================

    private void onCountdownFinish() {

        // Clears the bar, since the last tick can leave a value of 1 or more.
        progressBar.setProgress(0);

        // Checkear si whistle es activado, luego reproducir el whistle sonido
        if (sharedPref.getBoolean("pito", true)){
            // The whistle plays when the "pito" preference is on and marks the end of the
            // exercise.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Reproducir sonido
        if (sharedPref.getBoolean("voz", true)){
            // Announces the pause together with the name of the next exercise.
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak += ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Iniciar intent
        Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
        // Opens the next rest screen and removes this screen without animation, the same way the
        // right arrow does.
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the bottom banner once from onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    // Metodo Resume
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that run when the banner field has not been
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Metodo Pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Metodo Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running timer so its ticks do not keep touching views after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request for each load, and is called both at start-up and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the quit confirmation dialog as soon as it is constructed; the instance
     * itself is never kept.
     */
    private class DialogCerrarRutina {



        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close icon and
            // the continue button do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes every activity in this task, then opens the workout overview as a new
                    // start point.
                    MainActivity9.this.finishAffinity();
                    MainActivity9.this.startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
                    // Shows the interstitial after the navigation starts; if no ad has loaded yet,
                    // nothing is shown.
                    mInterstitialAd.show();
                    // Marks the screen as cancelled, so a paused timer stays stopped and onFinish
                    // cannot open the rest screen.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown resumes only through the continue button on
            // the main screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
