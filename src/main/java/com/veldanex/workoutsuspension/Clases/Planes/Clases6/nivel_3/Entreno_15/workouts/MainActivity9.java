/*
 * Runs one timed exercise of a workout: it shows the exercise title, a looping GIF read from
 * assets and a progress bar, counts down 35 seconds and then opens Pause_10. The listeners, the
 * timer callbacks and onCountdownFinish share isPaused, isCanceled and timeRemaining. Each tick
 * cancels its own timer once either flag is set, and otherwise records the time left, from which
 * the continue button builds a new timer. Pause, info, share, close and back set isPaused alone;
 * the arrows set both flags and the exit dialog's leave button sets isCanceled before leaving.
 * Spoken cues and the whistle follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class MainActivity9 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 35 in onCreate; it gives both the start time (35 * 1000
     * = 35000 ms) and the progress divisor (35 * 10 = 350).
     */
    private int duration;
    /**
     * Data for this exercise; ejercicioNext is the name announced when moving forward, whether by
     * the right arrow or by the countdown ending.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close, back and arrow handlers; a running timer cancels
     * itself on its next tick while it is true, and the continue button does nothing unless it is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set before leaving the screen; onTick and onFinish check it alongside isPaused, and only the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; starts at 0 and is what the continue button
     * resumes from after a pause.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait; the matching lint warning is suppressed on this method.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused before creating
                // DialogInfoClases6Nivel3Entreno15, so the countdown stops on its next tick; only
                // the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 cdd = new DialogInfoClases6Nivel3Entreno15(MainActivity9.this);
            }
        });

        //Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        //Imagen del ejercicio
        ImageView myImage = (ImageView) findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_06);

        //Nombre del ejercicio
        TextView myTitle = (TextView) findViewById(R.id.titulo);
        myTitle.setText(ejercicioName);

        //Gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; if it cannot be opened the
        // exception is ignored and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Pasamos las variables del ejercicio (nombre, descripcion, gif, video)
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen del ejercicio
        ImageView myImage9 = (ImageView) findViewById(R.id.ejer9);
        myImage9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, so the countdown is stopped while DetailActivityClases is in
                // front; after returning, the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent s = new Intent(MainActivity9.this, DetailActivityClases.class);
                s.putExtra("titulo", titulo);
                s.putExtra("desc", desc);
                s.putExtra("gif", gif);
                s.putExtra("video", video);
                startActivity(s);
            }
        });

        // Both keys read from these preferences, "voz" for spoken cues and "pito" for the whistle,
        // default to true when unset and are read at each use rather than cached.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner); //Banner anuncios
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while counting is ignored, so it cannot start a second timer from a
                // stale timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded point: paused with 12,300 ms left, the new timer
                // is created with 12,300 ms.
                long startTime = timeRemaining;
                // The old timer is cancelled so only one timer writes to the views and to
                // timeRemaining.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto 0..100: 35000 / 350 = 100 at the start,
                            // 17500 / 350 = 50 halfway, 349 / 350 = 0 in the last moments.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or an exit must not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar a un método separado para realizar las acciones necesarias cuando el countdown finalice
                    }
                };
                timer.start(); //Iniciamos el timer
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView bt_pause = (ImageView) findViewById(R.id.pausa);
        bt_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF and the flag change here; the timer cancels itself on its next tick
                // rather than at once.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer neither updates views nor
                // calls onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String s = ejercicioName;
                    // The announced text is the pausa string followed directly by this exercise's
                    // name, with no separator added.
                    ttsManager.initQueue(p + s);
                }
                // The left arrow goes back to Pause_9. The right arrow and a finished countdown
                // both go forward to Pause_10.
                Intent a = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(a);
                // Zero transition animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but the announced name is ejercicioNext and
                // the target is Pause_10, as when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String s = ejercicioNext;
                    ttsManager.initQueue(p + s);
                }
                Intent a = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Opción de cerrar el entrenamiento
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the GIF and countdown are paused after it is
                // on screen.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //OPCION DE COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout, and it resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, before the first timer starts; the listeners above that use it only run on
        // a click, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        long millisecondStartTime = duration * 1000L;
        if (timer != null) {
            timer.cancel();
        }
        // Same tick and finish logic as the continue button's timer, but starting from the full
        // duration.
        timer = new CountDownTimer(millisecondStartTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar a un método separado para realizar las acciones necesarias cuando el countdown finalice
            }
        };

        timer.start(); //Iniciamos el timer
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; the countdown flags are
        // left as they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set: resets the bar, plays the
     * whistle and announces the next exercise if enabled, then replaces this step with Pause_10.
     */
    private void onCountdownFinish() { //Cuando termina el timer pasos siguientes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String p = getResources().getString(R.string.pausa);
            String s = ejercicioNext;
            ttsManager.initQueue(p + s);
        }
        startActivity(new Intent(MainActivity9.this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() { //Banner anuncios
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do something when the banner ad is loaded
            }

            @Override
            public void onAdClosed() {
                // Do something when the banner ad is closed
            }
        });
    }

    /**
     * Exit confirmation used by the close button and by back; the constructor builds and shows the
     * dialog, and callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing it with the close icon, the continue button, back or an outside touch leaves
            // isPaused set, so the countdown stays stopped until the continue button on the screen
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a late onFinish from opening Pause_10; finishAffinity
                    // closes this activity and those below it in the task that share its affinity,
                    // and then Clase6Nivel3Entreno15 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Only the banner follows the lifecycle here and in onPause; the countdown flags are
            // not changed.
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
        // Stops any timer still set so it makes no further callbacks after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
