/*
 * Runs one timed exercise of a workout as a countdown screen. onCreate loads the exercise texts
 * and its asset GIF, wires the controls, and starts a 35-second CountDownTimer that drives the
 * number label and the progress bar. Two flags, isPaused and isCanceled, are shared by every
 * handler and timer callback. Either flag makes the running timer cancel itself on its next tick,
 * while timeRemaining keeps the last value reached so the continue button can build a fresh timer
 * from it. When the countdown ends, or the user moves forward or back, the screen speaks a message
 * if voice is enabled, opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Set by the pause, info, detail, close, share, back and navigation handlers. Once true, the
     * next onTick cancels the running timer and onFinish does nothing, so the countdown freezes
     * until the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the screen is being left, by navigation or by the exit dialog. Like isPaused it
     * silences the timer callbacks, and only the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Para abrir y cerrar el cuadro informativo del entrenamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir el cuadro de diálogo
                new DialogInfoClases6Nivel1Entreno12(MainActivity4.this);
            }
        });


        //Para modificar la imagen, el nombre y el gif
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // imagen principal
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from the app assets into memory before animating. If the asset
        // can't be opened, the image stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // se ignora: la pantalla sigue sin gif
        }
        // modifica la imagen del botón del ejercicio
        ImageView img = findViewById(R.id.ejer4);
        img.setImageResource(R.drawable.ic_tool_8);
        // Effectively final copies, so the anonymous listener below can capture them and pass them
        // as extras to the detail screen.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Para configurar el anuncio
        int duracion = Integer.parseInt("35");
        duration = duracion;
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Para configuar el reanudar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running timer is never doubled, because only a paused screen can resume.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer may still have a tick scheduled, so it is cancelled before
                // being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same tick rules as the first timer. For
                // example, paused at 20400 ms, the label shows 20 and the progress restarts at
                // 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech stays on unless the user turned
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    //Textos hablados
                    String initMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initMsg);
                }
            }
        });

        //Para configurar el evento pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Textos hablados
                    String initMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initMsg);
                }
                isPaused = true;
            }
        });

        //Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick or finish still queued on the old
                // timer hits the guard in onFinish and can't open a second screen through
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Textos hablados
                    String initMsg = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    // Going back announces the current exercise's name, while going forward and
                    // the natural finish announce the next one.
                    ttsManager.initQueue(initMsg + exe);
                }
                Intent sig = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(sig);
                // A zero transition swaps screens without animation. finish removes this screen,
                // so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Textos hablados
                    String initMsg = getResources().getString(R.string.pausa);
                    String exe = ejercicioNext;
                    ttsManager.initQueue(initMsg + exe);
                }
                Intent sig = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(sig);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first and the countdown pauses right after; dismissing it does
                // not clear isPaused.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The link is sent as plain text through the system chooser, so the user picks the
                // receiving app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn while its value falls from 100 toward 0 as the
        // countdown runs.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // instanciando nuestro objeto textToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer covers the whole exercise and ticks every 100 ms, so the label and bar
        // update ten times a second. Its callbacks follow the same flag rules as the timer built
        // by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Restarts the GIF whenever the screen becomes visible, whatever isPaused holds. After
     * returning from the detail screen the animation runs while the countdown stays frozen until
     * continue is pressed.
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


    /**
     * Back never leaves directly; it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that found neither flag set, so it runs once per timer that
     * completes unpaused.
     */
    private void onCountdownFinish() {

        // Asignar un valor a la barra de progreso
        progressBar.setProgress(0);

        // Reproducir el sonido del silbato
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String initMsg = getResources().getString(R.string.pausa);
            String exe = ejercicioNext;
            ttsManager.initQueue(initMsg + exe);
        }
        // Iniciar la siguiente Activity
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        this.finish();

    }


    /**
     * Loads one banner request per screen creation; both listener callbacks are empty, so load and
     * close events change nothing here.
     */
    private void setUpBottomBanner() {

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
        // The banner view is paused and resumed with the activity's lifecycle so it follows the
        // screen's visibility.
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
        // Cancelling here stops any tick from reaching views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The exit dialog builds and shows itself inside its constructor, so callers only create an
     * instance. The close icon and the continue button just dismiss it, leaving the countdown
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any remaining timer callback. finishAffinity then closes
                    // this activity and those below it in the task with the same affinity, and the
                    // training overview screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
}
