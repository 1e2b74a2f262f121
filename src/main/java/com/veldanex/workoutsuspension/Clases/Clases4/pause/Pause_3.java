/*
 * Runs a 40-second rest screen before an exercise. The screen shows that exercise's title, a
 * looping GIF from assets and a banner ad, and counts down with a number and a progress bar. A
 * CountDownTimer ticks every 100 ms. When it finishes, it can whistle and speak the exercise name,
 * then it opens MainActivity3 and closes this activity and those below it with the same affinity.
 * Pausing only sets isPaused: the next tick sees the flag and cancels the timer, and resuming
 * starts a fresh timer from timeRemaining. The buttons, the close dialog and both timers share the
 * isPaused and isCanceled flags.
 */
package com.veldanex.workoutsuspension.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /////GIF//////
    private GifImageView gifImageView;
    ///ADS//////
    private AdView mBottomBanner;
    ///---///TTS///---///
    private TTSManager ttsManager = null;
    /////TEXT_-_PROGRESSBAR/////
    private TextView textView;
    /**
     * Progress runs from 100 down to 0 as the countdown advances.
     */
    private ProgressBar progressBar;
    ///PAUSAR ACTIVIDAD///
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current. The resume button replaces it, and onDestroy cancels
     * whatever it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set together with isPaused when leaving this screen, so a pending tick cancels the timer and
     * onFinish returns without launching anything.
     */
    private boolean isCanceled = false;

    // Preferencias y opciones
    private SharedPreferences sharedPref;

    // Variable para almacenar el tiempo restante
    private long timeRemaining = 0;

    //tiempo
    private int duration;

    /////NOMBRES_EJERCICIOS/////
    String ejercicio0Name;
    /**
     * The upcoming exercise's name, spoken when the countdown ends or on the right button. The
     * previous exercise's name in ejercicio0Name is spoken on the left button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ///-----///

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the whole screen in one pass: fixed exercise content, the info and dialog buttons,
     * TTS, the countdown (started at once) and the navigation buttons. Every listener here shares
     * the flags above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ///TITULO///
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // The GIF file name is read from the app's assets below and, together with the video id,
        // passed unchanged to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ///---///GIF///---///
        gifImageView = this.findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the screen still
        // opens, only without the GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        ///INFO EJERCICIO///
        final String titulo_info = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejercicio2_info_btn = findViewById(R.id.info);
        ejercicio2_info_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isPaused before opening the detail screen stops the countdown at its
                // next tick. It stays stopped after returning until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_info);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ///---///ADS///---///
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();
        ///---///TEXTO_PAUSA///---///
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        ///-----///
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // contador
        duration = Integer.parseInt("40"); // 40s

        /////PROGRESSBAR/////
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //para que vaya al contrario de las agujas del reloj
        ///---///TEXTO///---///
        textView = findViewById(R.id.timer);
        ///---///TTS///---///
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);
        // Inicializar el contador
        long millisInFuture = duration * 1000; // duración en milisegundos
        // duration * 1000 is int arithmetic (40 * 1000 = 40000 ms), widened to long only on
        // assignment.
        long countDownInterval = 100; // 100 milisegundos
        //---
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog shows it at once, while the countdown halts on its next tick
                // until resume is pressed.
                new DialogInfoClases4NoEquip(Pause_3.this);
            }
        });
        //---///TIMER///---///
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick arriving after a pause or cancel stops the timer from inside. The timer
                // therefore keeps running up to 100 ms after the flag is set, and timeRemaining
                // keeps the last value seen before that.
                if (!isPaused && !isCanceled) {
                    // Actualizar el tiempo restante
                    String milisegundos = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(milisegundos);
                    /////PROGRESSBAR/////
                    int progress = (int) (millisUntilFinished / (duration * 10));//para que el progressbar vaya de 0 a 100
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar o cancelar el contador
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that lands after a pause or navigation, which would
                // otherwise launch MainActivity3 a second time.
                if (isPaused || isCanceled) return;
                //PITO//
                boolean PITO = sharedPref.getBoolean("pito", true);
                if (PITO) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //TTS SONIDO//
                boolean ttsSonido = sharedPref.getBoolean("voz", true);
                if (ttsSonido) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                /////PROGRESSBAR/////
                progressBar.setProgress(0);
                // The next screen opens with no transition animation.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity3 cannot return to them.
                finishAffinity();
            }
        };
        // Iniciar el contador
        countDownTimer.start();
        ///---///PAUSA///---///
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag: the timer is cancelled on its next tick, not here, and
                // timeRemaining is what resume later starts from.
                isPaused = true;
                //soy pausa//
                boolean ttsVoice = sharedPref.getBoolean("voz", true);
                if (ttsVoice) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ///---///RETOMAR///---///
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Presses while the countdown is running are ignored, so a second timer cannot be
                // started beside the first.
                if (!isPaused) return;
                //weiter//
                boolean ttsVoice = sharedPref.getBoolean("voz", true);
                if (ttsVoice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //---
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case its next tick has not yet arrived to cancel it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el contador desde el tiempo restante
                CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el tiempo restante
                            String milisegundos = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(milisegundos);
                            /////PROGRESSBAR/////
                            int progress = (int) (millisUntilFinished / (duration * 10));//para que el progressbar vaya de 0 a 100
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar o cancelar el contador
                            cancel();
                        }


                    }

                    // Repeats the first timer's onFinish step by step; both must change together.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        ///TTS SONIDO///
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        /////
                        /////PROGRESSBAR/////
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
                // Stored so onDestroy and the next resume can cancel this timer.
                countDownTimer = timer;
            }
        });
        ///---///CERRAR///---///
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the close dialog leaves the countdown paused. Only its exit button
                // leaves the screen; its other buttons just dismiss it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///---///COMPARTIR///---///
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then hands a plain-text link to the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets both flags so the running timer cancels on its next tick and its onFinish
                // cannot also open a screen. finish() closes only this activity, unlike the
                // timer's finishAffinity.
                isPaused = true;
                isCanceled = true;

                //TTS SONIDO//
                boolean ttsSonido = sharedPref.getBoolean("voz", true);
                if (ttsSonido) {
                    // Speaks the previous exercise's name before going back to MainActivity2.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                /////
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity3, the same
                // target as when the timer ends.
                isPaused = true;
                isCanceled = true;

                //TTS SONIDO//
                boolean ttsSonido = sharedPref.getBoolean("voz", true);
                if (ttsSonido) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                /////
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the detail screen, even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back shows the close dialog and pauses instead of
        // closing the activity.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()

                // Dispositivo de prueba
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Reanuda el banner al reanudarse la actividad
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner field is set only in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausa el banner al pausarse la actividad
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destruye el banner al destruirse la actividad
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish after destruction and
        // opening MainActivity3.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    ///*****///DIALOGS///*****///
    private class DialogCerrarRutina {

        /**
         * Constructing this object builds and shows the dialog immediately; no reference to it is
         * kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, which also leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //ELEMENTOS
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //LISTENER
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown resumes only through
                    // the resume button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer. startActivity after
                    // finish() still launches Clase4Activity, because finish() only marks this
                    // activity as finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismisses and leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
