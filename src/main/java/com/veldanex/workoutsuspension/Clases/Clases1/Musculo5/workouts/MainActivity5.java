/*
 * Runs one timed exercise in a routine. onCreate loads the exercise texts and GIF, wires the
 * controls and starts a 40-second countdown. Each countdown ticks every 100 ms and updates the
 * timer text, the progress bar and timeRemaining until the isPaused or isCanceled flag makes it
 * cancel itself. Pausing only sets the flag, and the continue arrow builds a new countdown from
 * timeRemaining. A countdown that reaches zero unpaused calls onCountdownFinish, which opens
 * Pause_6. The arrows and the close dialog set both flags first, so a running countdown cannot
 * also move to the next screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen of a routine. It shows the exercise GIF and runs a 40-second countdown, then
 * moves on to Pause_6. The left and right arrows jump to Pause_5 and Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {


    /**
     * Created near the end of onCreate, after the listeners are registered; those listeners only
     * use it once clicked, by which point onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; each countdown reads it on every tick. The
     * continue arrow acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen. Only the continue arrow clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by an unpaused tick. A resumed countdown starts from this
     * value, not from the full duration.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate. ejercicioNext is spoken before moving to Pause_6; the others go to
     * the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It sets the starting milliseconds and the progress
     * divisor.
     */
    private int duration;


    //Advertisement
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Paused, resumed and destroyed with this activity in onPause, onResume and onDestroy.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear portrait en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_clase_ejercicio);
//////////////////////////EJERCICIO NOMBRE GIF Y VIDEO////////////////////////////
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        // Passed unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z32);

//////////////////////////IMAGEN DEL EJERCICIO/////////////////////////////////////
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

/////////////////////////GIF DEL EJERCICIO/////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView.setBytes. If the read throws, the
            // view gets no bytes and onCreate carries on with the remaining setup.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exc) {
        }
/////////////////PARA LA PAGINA DE INFORMACION DEL EJERCICIO/////////////////////////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ej4 = (ImageView) findViewById(R.id.ejer5);
        ej4.setImageResource(R.drawable.ic_tool_8);

//PARA IR AL EJERCICIO ACTUAL Y MOSTRAR LA INFOMACION COMO VIDEO Y GIF
        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        // Opening the detail screen pauses the countdown at its next tick. Coming back does not
        // restart it; the user must press the continue arrow.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

//////////////////////SHAREDPREFERENCES PARA GUARDAR LAS PREFERENCIAS////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duracion de la cuenta atras
        duration = Integer.parseInt("40");

        //Pagina con informaciones adicionales sobre los ejercicios
        ImageView infoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM5NoEquip(MainActivity5.this);
            }
        });

        ///////////ADVERTISEMENT//////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes a paused countdown by starting a new timer with the time that was left.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without this guard, a tap while running would start a second timer beside the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countdownTime = timeRemaining;
                // The old timer must be cancelled here. If pause and continue fall within one 100
                // ms tick, it never sees isPaused and would keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // This timer stops itself on its next tick, at most 100 ms later, once a
                        // pause or cancel flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10 = 400 for 40 s. So 40000 ms gives 100,
                            // 20000 ms gives 50, and anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that ends after pause or cancel must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //Si esta enable el sonido hacemos hablar el TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercice);
                }
            }
        });
        // Only sets the flag; the running timer cancels itself on its next tick and keeps
        // timeRemaining for the continue arrow.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish(), so this screen's timer cannot also run
                // onCountdownFinish and open Pause_6.
                isPaused = true;
                isCanceled = true;
                //Si esta enable el sonido hacemos hablar el TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(pause + exercise);
                }
                Intent prevExercice = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(prevExercice);
                // Zero animations make the swap to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flag order as the left arrow. It stops the countdown from opening a second
                // Pause_6.
                isPaused = true;
                isCanceled = true;
                //Si esta enable el sonido hacemos hablar el TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    ttsManager.initQueue(pause + exercise);
                }
                Intent nextExercice = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(nextExercice);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pauses like back does. The dialog decides whether the routine ends.
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
//////////////////////////////PROGRESSBAR////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the first countdown starts, so its finish can already speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms.
        long countdownTime = duration * 1000;
        // Same tick and finish logic as the resumed timer in the continue listener.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    /**
     * Restarts the GIF whenever the screen becomes visible, even while isPaused is true; the
     * countdown is not restarted here.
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
     * Replaces the default back action: the activity stays open, paused, behind the close dialog.
     */
    @Override
    public void onBackPressed() {
        new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window, so only the layout's own shapes are visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // set listeners for custom dialog components - image and buttons
            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon only dismisses; the countdown stays paused until the continue arrow
            // is pressed.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled stops the countdown on its next tick. This prevents
                    // onFinish from opening Pause_6 after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent nextExercice = new Intent(getApplicationContext(),Clase1ActivityMusculo1.class);
                    startActivity(nextExercice);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the continue arrow must be
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only when a countdown reaches zero without being paused or cancelled. It plays the
     * whistle and the spoken prompt, each according to its own preference, and then replaces this
     * screen with Pause_6.
     */
    private void onCountdownFinish() {
        //Terminar todo si la cuenta atras es finalizada
        progressBar.setProgress(0);
        //SoundPool para la alarma
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference also counts as on when it was never saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Si esta enable el sonido hacemos hablar el TextToSpeech
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(pause + exercise);
        }
        // finish() after startActivity removes this screen, so back from Pause_6 does not return
        // to it.
        Intent nextExercice = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(nextExercice);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device, then loads the banner. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Checked so the lifecycle calls stay harmless if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks or a finish from updating views or starting Pause_6 after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
