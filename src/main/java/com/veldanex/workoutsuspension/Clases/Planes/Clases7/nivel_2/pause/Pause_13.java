/*
 * Runs a timed rest screen before an exercise of a training plan. It shows the upcoming exercise's
 * title and looping GIF, then counts down sixty seconds on a text view and a reversed progress
 * bar. At zero it whistles, speaks the exercise name and opens MainActivity13. Two flags, isPaused
 * and isCanceled, are shared by every button handler and both countdown callbacks: a tick stops
 * the timer as soon as either is set, and continuing builds a fresh timer from the last stored
 * remaining time. The arrow buttons jump straight to MainActivity12 or MainActivity13, while
 * closing or going back asks through a dialog whether to quit to Clase7ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the name spoken when the left arrow leads back to MainActivity12; the
     * other four describe the upcoming exercise and are sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    public static final String DEVICE_ID= "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that covers or interrupts the countdown (info, pause, share, close,
     * back) and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so a timer that is still running neither updates the
     * views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; a resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising isPaused makes the next timer tick cancel the countdown while the info
                // dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_13.this);
            }
        });

            ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory. If it cannot be opened, the exception is
        // ignored and the view shows no animation, while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 =(ImageView)findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only its shape keeps the colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen =(ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        // Final copies of the exercise texts for the info listener to capture.
        final String finalTitu = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout boton_info = (LinearLayout) findViewById(R.id.info);
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while the detail screen is shown and resumes only
                // through the continue button here.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Fin Banners

        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds, which gives tiempo = 60 * 1000 = 60000 ms below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn makes the bar drain in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer starts, so voice prompts from ticks, finishes and buttons
        // can be queued.
        ttsManager.init(this);

        //Contador e inicio de descanso
        long tiempo=duration*1000;
        // Ticks every 100 ms, so the pause flag is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Actualizo el textview y el progressbar
                if (isPaused == false && isCanceled == false) {
                    // Integer division truncates to whole seconds: 59950 ms shows 59, and 999 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50; the bar
                    // falls from 100 towards 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Pausing only sets a flag; the timer stops itself here on its next tick,
                    // leaving timeRemaining at the previous value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Keeps a paused or abandoned countdown from whistling or opening the next screen
                // if it still reaches the end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String orden =  ejercicioName;
                    ttsManager.initQueue(orden);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task, so going back from
                // MainActivity13 does not return to this rest screen.
                finishAffinity();
            }
        }.start(); //Ejecutamos el tiempo

        ImageView buttonCerrar=(ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays paused even if the dialog is dismissed with its close or
                // continue button; the timer restarts only through the continue button on this
                // screen.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer runs, so a second timer is never started beside the
                // first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String orden0 =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(orden0);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before any cancel, so the new timer resumes from the last shown time.
                long mTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer at once instead of waiting for it to notice the cleared
                    // flags.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
                            //Actualizo el textview y el progressbar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same formula as the first timer, so the bar carries on from
                            // where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String orden =  ejercicioName;
                            ttsManager.initQueue(orden);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start(); //Ejecutamos el tiempo
            }
        });

        ImageView buttonPause=(ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String orden0 =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(orden0);
                }
            }
        });

        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the running timer cancels on its next tick and its
                // onFinish cannot open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String orden =  ejercicio0Name;
                    ttsManager.initQueue(orden);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timer's end, only this activity is finished.
                finish();
            }
        });

        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String orden =  ejercicioName;
                    ttsManager.initQueue(orden);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Cuadro de dialogo para cerrar entreno
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, and the instance is not kept; the
         * listeners close over dialog1.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by back or by touching outside only dismisses the dialog, like its close
            // and continue buttons.
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog1.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir entreno
                    isCanceled = true;
                    // The dialog is dismissed before this activity finishes.
                    dialog1.dismiss();
                    // isCanceled, set above, keeps the timer from navigating after the activity is
                    // gone.
                    Pause_13.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Anuncios inferior
    private void setUpBottomBanner() {
        // Builds the banner request and registers DEVICE_ID as a test device.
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
        //VISUALIZACION DEL ADVIEW
        if (mBottomBanner !=null) {
            // Resumes and pauses the banner together with the activity.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelled here so no tick or finish callback touches views or starts activities
            // after destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }
}
