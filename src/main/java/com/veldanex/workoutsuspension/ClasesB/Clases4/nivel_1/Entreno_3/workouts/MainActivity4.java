/*
 * Runs one timed exercise screen of a suspension-training workout: it shows the exercise title, an
 * animated GIF loaded from assets, and a 20-second countdown drawn as a rotated progress bar with
 * a seconds label. The shared flags isPaused and isCanceled link the click handlers to the running
 * timer: handlers set them, and each tick checks them and cancels its own timer. timeRemaining
 * keeps the last ticked value so the continue button can start a fresh timer from it. When the
 * countdown ends unpaused, or a previous or next arrow is tapped, the screen can whistle and
 * speak, opens Pause_5 or Pause_4 without animation, and finishes itself, while the exit dialog
 * instead clears the task and opens Clase4Nivel1Entreno3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner so ad requests from that device are marked as
     * test requests.
     */
    public  static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both the initial millisInFuture and the progress scaling in
     * onTick depend on it.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, and onFinish then skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so a timer still ticking
     * stops and never reaches onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; starts at 0 and is read only by the continue
     * button to resume from where the countdown stopped.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stays paused after this, because only the continue button sets
                // isPaused back to false.
                new DialogInfoClases4Nivel1Entreno3(MainActivity4.this);
            }
        });


        // datos del ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // Name announced by voice when moving forward, either by the next arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView imageVie = (ImageView) findViewById(R.id.image);
        imageVie.setImageResource(R.drawable.clases_b_04);

        TextView myTextView = findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array, which setBytes hands to the view before
        // animation starts.
        try {
            String assetName = ejercicioGif;
            InputStream is = getAssets().open(assetName);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous info listener below can capture them as extras for the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the extras under the keys titulo, desc, gif and
                // video, and the GIF is passed as its asset name, not as bytes.
                Intent intent= new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, so millisInFuture below becomes 20000.
        duration = Integer.parseInt("20");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Botón continuar con el temporizador en función
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar contador
                long timeResume = timeRemaining;
                // para mostrar las cuentas regresivas en segundos

                if (countDownTimer != null) {
                    // Any previous timer is cancelled before the field is replaced, so only one
                    // countdown drives the views.
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with 100 ms ticks. For example, if the exercise was
                // paused with 12400 ms left, the new timer counts 12400 down to 0 and the label
                // first reads 12. The tick and finish bodies repeat those of the initial timer.
                countDownTimer = new CountDownTimer(timeResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        // cancelar el temporizador si se pausa o se cancela
                        if (isPaused ||isCanceled) {
                            cancel();
                        } else {
                            // Actualizar el texto
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millis / (duration * 10). With duration 20 that gives
                            // 20000 / 200 = 100 at the start, 12400 / 200 = 62 mid-way, and 0 at
                            // the end.
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante en la variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // START voz
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the "voz" preference is on, and it counts as on when it was
                    // never set.
                    ttsManager.initQueue(continuar);
                }

            }
        });

        // pausar
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // START voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The running timer cancels on its next tick and timeRemaining keeps the last
                // value, so a later resume loses at most one tick.
                isPaused = true;
            }
        });

        // anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set first so the running timer cancels and its onFinish cannot
                // also open a pause screen after this one.
                isPaused = true;
                isCanceled = true;

                // START
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pause string followed directly by this exercise's
                    // name.
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pause + next);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // No transition animation, so the switch to the pause screen looks instant, and
                // finish drops this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // START
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }

                // Same flow as the previous arrow, but it opens Pause_5, the same screen a
                // normally finished countdown leads to.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar ejercicio
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the exercise is paused while
                // it is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Compartir ejercicio
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store listing, offered through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Creamos la temporizador circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // START Service Voz
        ttsManager = new TTSManager();
        // Click listeners above call ttsManager only when tapped, and taps are handled only after
        // onCreate returns, by which time it is set.
        ttsManager.init(this);

        // duracion del contador
        long millisInFuture = duration * 1000;

        // Counts 20000 ms in 100 ms steps. The label shows whole seconds by integer division, so
        // 19950 ms reads 19.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // cancelar el temporizador si se pausa o se cancela
                if (isPaused ||isCanceled) {
                    cancel();
                } else {


                    // Actualizar el texto
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante en la variable
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again so that reaching the end never moves on while the
                // exercise is paused or being left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example on return
        // from the detail or share screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the exercise.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows, from its constructor, a title-less exit dialog on a transparent
     * background; its three buttons dismiss it, leave the workout, or keep going.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context c) {
            Dialog dialogSalir = new Dialog(c);
            dialogSalir.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it like the close
            // icon, and the timer stays paused until continue is pressed.
            dialogSalir.setCancelable(true);
            dialogSalir.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dialogo personalizado
            dialogSalir.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Botones
            ImageView buttonCerrar = (ImageView) dialogSalir.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogSalir.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogSalir.findViewById(R.id.buttonContinuar);

            // Boton Cerrar
            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSalir.dismiss();
                }
            });

            // Boton salir de rutina
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so a timer tick cannot open Pause_5 after
                    // the exit. finishAffinity closes this activity and the ones below it in the
                    // task, then the workout's class screen is started fresh.
                    isCanceled = true;
                    dialogSalir.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });
            // Boton continuar
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSalir.dismiss();
                }
            });
            //Mostramos el dialogo
            dialogSalir.show();

        }
    }

    /**
     * Reached only from an onFinish that ran while neither paused nor cancelled. It zeroes the
     * bar, plays the whistle if "pito" is on, and announces the next exercise if "voz" is on. It
     * then replaces this screen with Pause_5, and both preferences count as on when never set.
     */
    private void onCountdownFinish() {
        // Terminar actividad actual
        progressBar.setProgress(0);
        // START Sonido finish
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // START voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        // ir a Siguiente actividad Pause_5 activity
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        // Builds one request per screen; registering DEVICE_ID marks that device as a test device.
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

        if (mBottomBanner != null) {
            // Banner resume and pause follow the activity lifecycle, so the ad view is paused
            // while the screen is in the background.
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
        // Cancels the timer on destroy so it does not keep ticking against the views of a finished
        // screen, then destroys the banner to release it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
