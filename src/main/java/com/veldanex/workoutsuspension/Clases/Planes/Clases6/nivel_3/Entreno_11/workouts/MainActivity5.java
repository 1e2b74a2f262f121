/*
 * Runs one timed exercise step. It loads the exercise text and a GIF from assets, counts down 40
 * seconds on a label and a reversed progress bar, and then passes to a pause screen. Pause, info,
 * share and close set isPaused, which makes the running timer cancel itself on its next tick while
 * timeRemaining keeps the last value. Continue builds a new timer from that value. The previous
 * and next buttons and the natural finish set isCanceled, may announce by voice or whistle per
 * preferences, and replace this activity with Pause_5 or Pause_6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Read by every tick: once it is true, the timer cancels itself within 100 ms, and only the
     * continue button starts counting again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the step, so that onFinish does not open a pause screen; the continue
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds from the last live tick. It is 0 before the first tick, and it is
     * what the continue button resumes from.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    /**
     * Filled once in onCreate. The first four values feed the detail screen; ejercicioNext is
     * spoken on forward moves.
     */
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioDesc, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the step; resuming needs the continue button.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49); // SIGUIENTE EJERCICIO

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array. A failure to open it is ignored, and
            // the countdown runs without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stays frozen while the detail screen is open, and is still frozen
                // after returning.
                isPaused = true;
                Intent act2 = new Intent(MainActivity5.this,DetailActivityClases.class);
                act2.putExtra("titulo",titu);
                act2.putExtra("desc",des);
                act2.putExtra("gif",g);
                act2.putExtra("video",v);
                startActivity(act2);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds: 40,000 ms for the first timer, and 40 × 10 = 400 as the progress divisor.
        duration = Integer.parseInt("40");

        // mBottomBanner is declared further down the class but is assigned here before any use.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // CONTINUAR EJERCICIO BOTON
        ImageView starting =  findViewById(R.id.continuar);
        starting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts on a paused step, so tapping continue while the timer runs does
                // nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milliseconds = timeRemaining;
                // The old timer is cancelled before a new one is made, keeping one writer to the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Example: 30,000 ms / 400 = 75, and values under 400 ms give 0, so
                            // the bar falls from 100 to 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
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
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String weiter = getResources().getString(R.string.sn_weiter);      //Empezar con voz
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The spoken notice runs before isPaused is set, but the timer only checks the
                // flag on its next tick, so the order does not change the stop.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_pause);      //Pause con voz
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });
        // DESACTIVAR ANTERIOR EJERCICIO ENTRENO
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The pending tick cancels the timer, and a late onFinish returns early, so
                // Pause_6 is not opened after Pause_5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);      //Entreno pause voz
                    String nextEx  = ejercicioName;
                    // Speaks the pause phrase joined to the current exercise name, matching the
                    // move back to Pause_5.
                    ttsManager.initQueue(pausa+nextEx);
                }


                Intent pausas = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pausas);
                // No transition animation. finish drops this step so Back does not return to it.
                overridePendingTransition(0,0);
                finish();


            }
        });

        // DESACTIVAR SIGUIENTE EJERCICIO ENTRENO
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous button: stopping the timer keeps a late finish from opening
                // Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);      //Entreno pause voz
                    String nextEx  = ejercicioNext;
                    ttsManager.initQueue(pausa+nextEx);
                }

                Intent pausas = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pausas);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // CERRAR EJERCICIO
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog, then pauses the GIF and the countdown.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share =  findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the system chooser opens with a fixed text link.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the shrinking progress drain from the other end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts; click handlers that speak can only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 × 1000 = 40,000 ms, ticking every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the hand-off if the step was paused or left right before the end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, but does not restart the
        // countdown.
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Back shows the exit dialog and pauses instead of closing the step.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIRECCIONAR A PROXIMO EJERCICIO AL ACABAR CONTADOR DEL EJERCICIO
    private void onCountdownFinish() {
        // Clears the bar, plays the whistle if "pito" is set (default on), speaks the pause phrase
        // plus the next exercise if "voz" is set (default on), then opens Pause_6, the same target
        // as the next button.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);      // Descanso voz
            String nextEx  = ejercicioNext;
            ttsManager.initQueue(pausa+nextEx);
        }

        Intent pausas5 = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(pausas5);
        overridePendingTransition(0,0);
        finish();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener callbacks below are empty, so
        // ad events do not affect the step.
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
        // Cancelling the timer here keeps ticks and onFinish from running after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CUADRO DE DIALOGO SALIR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor; the created instance is not kept.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closing the dialog leaves isPaused set, so the user must press continue.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes the activities in this task, then the overview
                    // Clase6Nivel3Entreno11 is started from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the step stays paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



}
