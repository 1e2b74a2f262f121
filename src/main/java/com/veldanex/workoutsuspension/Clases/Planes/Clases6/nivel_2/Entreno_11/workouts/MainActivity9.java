/*
 * Presents a single 40-second exercise and hands off to Pause_10 when its countdown completes, or
 * to Pause_9 or Pause_10 when the user taps the back or forward arrow. A CountDownTimer, created
 * in onCreate and recreated by the continue button, writes whole seconds to the timer label and a
 * progress value that falls from about 100 toward 0. It also stores the remaining milliseconds in
 * timeRemaining. The pause, info, share, arrow and exit handlers do not cancel the timer
 * themselves: they set isPaused or isCanceled and let the next tick stop it, and onFinish checks
 * the same flags before navigating. Voice cues go through TTSManager when "voz" is on, and an ad
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown, both navigation arrows and the exit dialog share isPaused, isCanceled and
 * timeRemaining. That shared state decides whether a finishing timer may navigate.
 */
public class MainActivity9 extends AppCompatActivity {

    /**
     * Marks this device as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Filled in onCreate from string resources and fixed values. ejercicioNext names the exercise
     * that is announced before Pause_10.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused is set by every interrupting control, and isCanceled by the arrows and the exit
     * button. Only the continuar button clears both.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time seen by a tick. It is 0 until the first tick, so resuming before any
     * tick builds a zero-length timer.
     */
    private long timeRemaining = 0;
    /**
     * Seconds, set to 40 in onCreate. It is also the divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info =  findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and flags a pause before the info dialog is constructed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity9.this);
            }
        });

        // Nombre ejercicio
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);
        // Cargar imagen ejercicio
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Cargar nombre ejercicio
        TextView nombreEjercicio =  findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);
        // Cargar gif ejercicio
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // Reads the GIF asset fully into memory for the view. On IOException the view is left
            // empty, and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies captured by the detail-screen listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The image variable is reused for the ejer9 icon after the header image was set.
        image =  findViewById(R.id.ejer9);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout verEjercicio =  findViewById(R.id.info);
        verEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before opening the detail screen. The exercise data goes under the keys
                // "titulo", "desc", "gif" and "video".
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intento = new Intent(MainActivity9.this, DetailActivityClases.class);
                intento.putExtra("titulo", titu);
                intento.putExtra("desc", des);
                intento.putExtra("gif", g);
                intento.putExtra("video",v);
                startActivity(intento);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Recuperar duración
        String SduracionAtras = "40";
        // Fixed at 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(SduracionAtras);

        // Cargar anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(); // Inicializar los Banners

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless the exercise is paused, so taps during a run do not create a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer so only the new one can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored value. For example, 12800 ms shows "12" and progress
                // 12800 / 400 = 32.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing and leaving stop it only through this check. The flags are read
                        // on the next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for 40 seconds, mapping 40000 ms to 100 and
                            // 10000 ms to 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A pause or exit between ticks is caught here, so a stopped run does not
                        // open Pause_10.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // "voz" defaults to true, so the resume cue is spoken unless the preference was
                // stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag after the cue. The timer cancels itself on its next tick and
                // keeps the last timeRemaining for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView verdialogleft =  findViewById(R.id.left);
        verdialogleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets both flags before navigating, so the countdown stops on its next tick and
                // its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    // Speaks the pause prompt followed by the current exercise's name, with no
                    // separator added here.
                    ttsManager.initQueue(texto + ejercicioName);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animation ids make the change instant. finish drops this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView verdialogright =  findViewById(R.id.right);
        verdialogright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left button but moves forward, announcing the next exercise and
                // opening Pause_10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Salir rutina
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it. The exercise is flagged paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, and nothing resumes it when the chooser closes.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Temporizador
        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the bar so it fills from the opposite side.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        // The speech helper gets this activity as its context before any cue can be queued.
        ttsManager.init(this);

        // Iniciar cuenta regresiva
        long millisInFuture = duration * 1000;
        // Starts at creation with the same tick and finish rules as the resumed timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 30000 ms gives 30000 / 400 = 75, and anything below 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation each time the screen becomes visible. The countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is hidden. The timer is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving. super.onBackPressed is not called.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown reaches zero without being paused or cancelled. It plays the
     * whistle and speech according to preferences, then moves to Pause_10 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Establecer el progreso a 0 cuando se completa el temporizador
        // "pito" defaults to true, so the whistle plays unless the preference was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor. No reference is kept afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the dialog layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog does not clear isPaused. The user resumes with the
                    // continuar button.
                    dialog.dismiss();
                }
            });

            // Cerrar rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown before finishAffinity clears the task, so
                    // onCountdownFinish cannot open Pause_10 after the user has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    // Opened from the application context once finishAffinity has closed this
                    // task's activities.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only. The exercise stays paused until the continuar button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Requests an ad built with the test-device setting above.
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
        // Forwards the activity's resume to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no tick or finish runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
