/*
 * Runs one timed exercise step of a workout: it shows the exercise title, images and a looping GIF
 * read from the app assets, and counts down a fixed duration with a text timer and a progress bar.
 * The countdown, the control buttons and the exit dialog share three fields: isPaused, isCanceled
 * and timeRemaining. A button sets the flags to stop the running timer, and the continue button
 * starts a new timer from the saved remaining time. When the time runs out, or the user taps the
 * previous or next arrow, the activity opens the matching pause screen and finishes itself. If the
 * "voz" preference is on, each of these steps is announced through the TTS manager.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate: ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo
     * describe this step, and ejercicioNext is the title announced when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    //Tiempo
    private int duration;
    //Gif
    private GifImageView gifImageView;
    //Dialog
    private boolean isPaused = false;
    /**
     * The timer that is currently running. It is replaced each time the continue button restarts
     * counting, and it is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button. It stops ticks and keeps onFinish from navigating
     * after the activity has already chosen where to go.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, saved on every active tick. The continue button restarts the
     * countdown from this value; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

// INFO DIALOG
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the next timer tick cancels
        // the countdown. Counting resumes only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(MainActivity14.this);

            }
        });
       //ID EJER Y SIGUIENTE EJER...
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        // IMAGEN
        {
            int imagen = R.drawable.clases_05;
            ImageView nimg = (ImageView)findViewById(R.id.image);
            nimg.setImageResource(imagen);}
            {
                //TITULO
                TextView titulo = (TextView) findViewById(R.id.titulo);
                titulo.setText(ejercicioName);

        }
        // INICIA EL GIF MANUALMENTE
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e){}

        // Final local copies that the detail-screen listener captures and sends as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //IMAGEN DEL EJER
        int nimg14 = R.drawable.ic_tool_8;
        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(nimg14);

        // DESC
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35"; //<< TIEMPO DEL EJER IMP!!!!!!!!!!!!
        // Exercise length in seconds. It drives both the first timer (duration*1000 ms) and the
        // progress scale.
        duration = Integer.parseInt(time);

// BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//BOTON CONTINUAR EL EJERCICIO
        ImageView continuar = findViewById(R.id.continuar);
        // Restarts counting after any pause. The early return means a tap while the timer is
        // already running does nothing, so two timers never run at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer before the field is replaced by the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer covering only the saved remaining time, with the same tick logic as
                // the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el temporizador
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String speaking = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speaking);
                }
            }
        });

  // BOTON DE PAUSA DIRECTA
        ImageView pausa = findViewById(R.id.pausa);
        // Sets only isPaused, not isCanceled, so the continue button can resume from
        // timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String speaking = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speaking);
                }

                isPaused = true;
            }
        });

// IR AL PAUSA ANTERIOR
        ImageView left = findViewById(R.id.left);
        // Back arrow: both flags are set so the current timer neither ticks nor finishes. The
        // activity then opens Pause_14 with no transition animation and finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text1+ejer);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// IR AL PAUSA SIGUIENTE
        ImageView right = findViewById(R.id.right);
        // Forward arrow: does the same as onCountdownFinish without the whistle. It announces the
        // next exercise and opens Pause_15.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text1 + ejer);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//DIALOG de CERRAR RUTINA. Boton salir o continuar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog only pauses; closing or continuing from it leaves isPaused true, so
                // the user must press the continue button to restart the timer.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// Boton Compartir App
        ImageView Compartir = (ImageView)findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, so the bar visibly shrinks from the other side as the progress
        // value falls toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // Obtener una referencia al elemento TextView
        textView = findViewById(R.id.timer);

// TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

// Crear un temporizador con la duración del ejer y actualizaciones cada 100 ms
        countDownTimer = new CountDownTimer((duration*1000), 100) {
            public void onTick(long millisUntilFinished) {
                // The first tick that finds either flag set cancels this timer. The remaining time
                // from the last active tick is kept in timeRemaining for a later resume.
                if (!isPaused && !isCanceled) {
                // Actualiza el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0..100 of the full duration. With duration 35
                    // the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                    // The text line above shows whole seconds rounded down, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                // Cancela el temporizador
                    cancel();
                }
            }
// TEMPORIZADOR END
            public void onFinish() {
                // Skips navigation if the timer ran out after a pause or cancel, so only a
                // countdown that is still active advances to the next pause screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Método para iniciar la animación al entrar en la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as after returning
        // from the detail screen. This does not resume the timer.
        gifImageView.startAnimation();
    }

    // Método para parar la animación al salir de la actividad
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to the superclass. It opens the exit dialog and pauses instead of
        // closing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; no reference to the instance
     * is needed afterward.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // Crear el diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener referencias a los botones del diálogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Configurar los listeners de los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ocultar el diálogo
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so a pending finish cannot open a pause screen. It then clears
            // the task's activities with finishAffinity and opens the plan's main screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Context context = MainActivity14.this;
                    Intent intent = new Intent(context.getApplicationContext(), Clase5Nivel2Entreno15.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ocultar el diálogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

// PASAR AL SIGUIENTE PAUSA AL FINALIZAR EJER
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }
        if(sharedPref.getBoolean("voz", true)){
            String text2 = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text2+ejer);
        }
        Intent intent = new Intent(this, Pause_15.class);
         startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


// cargar el banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the bottom banner loads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in the resume, pause and destroy callbacks, which
        // pass these lifecycle events on to the banner.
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
        // Cancels the running timer so no tick or finish touches views or starts the pause screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
