/*
 * Runs one timed exercise of a workout: it shows the exercise name, an animated GIF read from
 * assets and an equipment icon, then counts down 35 seconds with a text readout and a progress
 * bar, with optional spoken cues through TTSManager. Three fields carry the shared state:
 * isPaused, isCanceled and timeRemaining. Pause-type actions only set the flags, and the running
 * timer cancels itself on its next tick. Continuing builds a new timer from the last recorded
 * remaining time. A natural finish or the right button moves to Pause_7, the left button moves to
 * Pause_6, and the close dialog can leave for Clase6Nivel1Entreno20.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {


    /**
     * Rotated 180 degrees in onCreate and fed a 0–100 value on each tick, so it drains as time
     * runs out.
     */
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the total milliseconds for the first timer and also the
     * divisor that scales remaining milliseconds to a progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * Created at the end of onCreate; the click handlers that queue speech can only fire after
     * that, so they see a non-null manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a running timer checks it on each tick
     * and stops itself, and the continuar button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (left, right, or Salir in the close dialog) so
     * that late ticks and onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; continuar starts its new timer from this
     * value. It stays 0 until the first tick records one.
     */
    private long timeRemaining = 0;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    //Banner Ad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and marks the exercise paused, so the timer stops on its next
        // tick; resuming needs the continuar button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Finalizar gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(MainActivity6.this);
            }
        });


        // The name, description, GIF asset, video id and next-exercise name fixed here are reused
        // by the title, the detail screen and the spoken cues.
        ejercicioName = this.getResources().getString(R.string.z49);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = this.getResources().getString(R.string.z53);

//iconos
        ejer11= findViewById(R.id.ejer11);
        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Mostrar Nombre
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostrar Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the GIF view; if the asset cannot be opened
        // the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //Mostrar Equipamiento
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);


        //click
        LinearLayout info = findViewById(R.id.info);
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        // Pauses the exercise and opens DetailActivityClases, passing the captured title,
        // description, GIF and video id as extras under the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Finalizar gif
                gifImageView.stopAnimation();
                isPaused = true;


                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });


        // Two boolean settings are read from here, both defaulting to true when unset: voz enables
        // speech and pito enables the whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);

        //Tiempo ejercicio
        duration = Integer.parseInt("35");

        //Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the timer runs cannot start a second
                // timer.
                if (!isPaused) return;

                //Gif en movimiento
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long cont = timeRemaining; // continuar tiempo
                // The old timer has usually cancelled itself already, but it is cancelled again so
                // that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the span is the saved
                // remaining time, so a pause at 20 400 ms resumes at 20 400 ms rather than
                // restarting at 35 000.
                countDownTimer = new CountDownTimer(cont, 100) {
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
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }

        });


        //Boton Pause
        ImageView pause = findViewById(R.id.pausa);
        // Does not cancel the timer directly; it stops the GIF, speaks the pause cue if voz is on,
        // and sets isPaused so the next tick (within about 100 ms) calls cancel(). timeRemaining
        // keeps the value from that last active tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Finalizar gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = MainActivity6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


//Boton Salir Ejercicio
        ImageView left = findViewById(R.id.left);
        // Steps back to Pause_6. Setting both flags first keeps any pending tick or onFinish from
        // also starting Pause_7, and finish() removes this screen with no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


// Boton siguiente
        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_7 by the same path a natural finish takes, announcing the next
        // exercise name if voz is on.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); 


        //Close entrenamiento.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Only its Salir button leaves; the other two buttons
        // just dismiss it, so the exercise stays paused until continuar is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the exercise is
                // paused first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


//        Codigo reloj.

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        //Timer
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35 000 ms, ticking every 100 ms.
        final long mDurationTime = (long) (duration) * 1000;
        countDownTimer = new CountDownTimer(mDurationTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 350, so 35 000 ms gives 100, 17 500 ms gives 50
                    // and anything under 350 ms gives 0, matching a 0–100 bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override

            public void onFinish() {
                // A timer that reaches its end while paused or cancelled must not advance to the
                // next screen; only an uninterrupted run calls onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();

    }


    //Continuar gif en movimiento
    @Override
    protected void onStart() {
        // Restarts the GIF whenever the activity returns to the foreground, for example after the
        // detail screen; the timer is untouched, so the countdown stays paused until continuar.
        super.onStart();
        gifImageView.startAnimation();
    }

    //Detener gif en movimiento
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of calling super, so the system back action never
        // closes this screen directly.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Salir del entrenamiento.
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog entirely inside the constructor; callers create an instance
         * and keep no reference to it.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            //cuadro de diálogo personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from ever finishing this screen.
                    // finishAffinity closes this activity and those below it in the task before
                    // the workout's overview activity is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);

                }
            });

            //continuar rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    //Countdown finished
    private void onCountdownFinish() {

        //acabar Progress
        progressBar.setProgress(0);

        //Blow whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }



        if (sharedPref.getBoolean("voz", true)) {
            String pausa = MainActivity6.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();


    }



    //Publicidad AdMob
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device. The listener is attached after loading
        // starts, and both of its callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                // Check the LogCat to get your test device ID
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

    // You must call AdView.resume() and AdView.pause() in your activities onResume() and onPause() methods:
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so it is normally set by now; the check still guards
        // the resume call.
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
        // Cancels the timer so no tick or finish touches views or starts a new activity after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
