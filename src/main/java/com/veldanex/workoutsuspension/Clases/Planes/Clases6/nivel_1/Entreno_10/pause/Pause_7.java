/*
 * Runs a ten-second rest screen that shows the upcoming exercise's name and animated GIF, counts
 * down on a text label and a progress bar, and then opens the MainActivity7 screen. When time runs
 * out it plays a whistle and speaks the exercise name, depending on saved preferences. Every
 * button handler and each countdown timer share the isPaused and isCanceled flags: handlers only
 * set them, and the running timer cancels itself on its next tick when either is true. Continue
 * builds a new timer from timeRemaining, the last tick value saved. The left and right buttons
 * jump to the neighbouring exercise screens, and a dialog lets the user leave for
 * Clase6Nivel1Entreno10.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Its state lives in the fields below and is changed from click listeners and from the timer
 * callbacks.
 */
public class Pause_7 extends AppCompatActivity{

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name spoken when the left button returns to the MainActivity6 screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Rest length in seconds, also used in the progress formula: at the start, millis equals
     * duration times 1000, so progress always starts at 100 whatever the length.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    //Text To Speech
    private TTSManager ttsManager = null;

    /**
     * Set by each button that interrupts the rest. Continue acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the user leaves by the left, right or exit buttons, so a late onFinish does not
     * also open MainActivity7.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick, which continue uses as the length of its new
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pones este metodo y le indicas que la orientacion que quieras que la pantalla se quede fijada si no quieres que se vaya de lado.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Botón INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the info dialog is open; it stops on its next tick.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(Pause_7.this);
            }
        });



        //Ejercicio siguiente
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name; it is loaded below as raw bytes and also passed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is caught and ignored, so no animation shows
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView foto = (ImageView) findViewById(R.id.ejer7);
        foto.setImageResource(R.drawable.ic_ejercicios);
        Context context = this.getApplicationContext();
        foto.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so the rest does not expire behind it;
                // the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //Banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //PreparaTE
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length of 10 seconds.
        duration = Integer.parseInt("10");

        //ProgressBar aqui
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //Se inicializa Text to Speech Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms, counted down in 100 ms steps.
        long mTotalTime = (duration * 1000);
        countDownTimer = new CountDownTimer(mTotalTime, 100) {
            public void onTick(long millisTotalTime) {
                //logica de timer

                if(isPaused || isCanceled) {
                    // The timer stops itself here because the handlers only set flags;
                    // timeRemaining keeps the previous tick's value for resuming.
                    cancel() ;
                } else {
                    // Integer division truncates, so 9950 ms shows 9 and the final second shows 0.
                    String text = String.valueOf(millisTotalTime / 1000);
                    textView.setText(text);
                    //Calcula el progreso de la barra de progreso aqui

                    int progress = (int) (millisTotalTime / (duration * 10));
                    //progreso de la barra de progreso
                    progressBar.setProgress(progress);

                    // The progress above is millis divided by duration times 10: with 10 seconds,
                    // a tick at 7350 ms gives 7350 / 100 = 73, falling from 100 toward 0 with the
                    // seconds.
                    timeRemaining = millisTotalTime;
                }

            }

            public void onFinish() {
                // Ignores a finish that arrives after a pause, cancel or navigation away.
                if (isPaused || isCanceled) return;
                // termino el timer
                boolean useWhistle = sharedPref.getBoolean("pito", true);
                // The whistle and the voice are both on when the preference keys pito and voz were
                // never saved.
                if (useWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean useTTS = sharedPref.getBoolean("voz", true);
                if(useTTS){
                    String text = ejercicioName;
                    // Announces the upcoming exercise before its screen opens.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity, so MainActivity7 starts without these screens behind
                // it.
                finishAffinity();
            }

        }.start();






        //Botón cerrar Pause_7
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's own continue button only dismisses it. The countdown stays stopped
                // until the on-screen continue button is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The rest is paused while the share chooser is shown.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });






        //Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second tap cannot start a second timer beside the
                // running one.
                if (!isPaused) return;
                boolean useTTS = sharedPref.getBoolean("voz", true);
                if(useTTS){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // Resumes from the last saved tick: paused at 6300 ms, it starts a 6300 ms timer.
                // Progress stays on the same scale because duration is unchanged.
                long mTotalTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet reached a tick that would stop
                    // it by itself.
                    countDownTimer.cancel();
                }
                // This timer mirrors the first one, ticking every 100 ms and checking the same
                // flags.
                countDownTimer = new CountDownTimer(mTotalTime, 100) {
                    public void onTick(long millisTotalTime) {
                        //logica de timer

                        if(isPaused || isCanceled) {
                            cancel() ;
                        } else {
                            String text = String.valueOf(millisTotalTime / 1000);
                            textView.setText(text);
                            //Calcula el progreso de la barra de progreso aqui

                            int progress = (int) (millisTotalTime / (duration * 10));
                            //progreso de la barra de progreso
                            progressBar.setProgress(progress);

                            timeRemaining = millisTotalTime;
                        }

                    }

                    public void onFinish() {
                        // Same finish path as the first timer, so either timer ends in
                        // MainActivity7.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // termino el timer
                        boolean useTTS = sharedPref.getBoolean("voz", true);
                        if(useTTS){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops at its next tick, up to 100 ms
                // later.
                isPaused = true;

                boolean useTTS = sharedPref.getBoolean("voz", true);
                if(useTTS){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });



        //Botón left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the running timer and keeps its onFinish from also
                // opening MainActivity7 after this navigation.
                isCanceled = true;

                boolean useTTS = sharedPref.getBoolean("voz", true);
                if(useTTS){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                            Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // Unlike finishAffinity in onFinish, finish closes only this screen.
                            finish();


            }
        });

        //Botón right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                boolean useTTS = sharedPref.getBoolean("voz", true);
                if(useTTS){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                            // Skips the rest of the pause and opens the next exercise at once.
                            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();


            }
        });



    }//oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Configuración del bottom banner
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // Both callbacks are empty, so load and close events do nothing here.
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
        // The null checks keep the lifecycle calls from failing if no banner view was found.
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
        // Keeps a pending countdown from firing onFinish and opening MainActivity7 after this
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it and the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btVolver = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so the timer cannot open the next exercise after
                    // the user leaves.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this pause screen, then opens Clase6Nivel1Entreno10.
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class);
                    startActivity(intent);
                }
            });
            btVolver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
