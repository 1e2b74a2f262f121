/*
 * Runs one timed step of a suspension workout: a 40-second countdown for the exercise, with an
 * animated GIF, a title, voice cues and a bottom ad banner. onCreate loads the exercise texts and
 * GIF, wires every button, then starts the countdown. The countdown and the buttons share the
 * isPaused, isCanceled and timeRemaining fields. Pausing lets the next tick cancel the timer, and
 * Continue builds a fresh timer from the saved remaining time. When the countdown ends, or the
 * right button is pressed, the screen opens Pause_13 and finishes. The left button opens Pause_12
 * instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. onCreate sets it once to 40, and the timer callbacks use it to
     * scale milliseconds into progress-bar units.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Filled in onCreate. The name is the title and is spoken by the left button, and
     * ejercicioNext is spoken by the right button and at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer at its next tick and can be undone by Continue. isCanceled is set
     * when the screen is being left, so that neither tick nor finish acts any more.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick. Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;


    //PUBLICIDAD BANNER
    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so the activity is not recreated on rotation, which would start a new
        // 40-second countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //BOTON INFO

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // No timer call here: the running timer sees isPaused on its next tick and cancels
                // itself, leaving timeRemaining for Continue.
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 dialogInfoClases5Nivel2Entreno1 = new DialogInfoClases5Nivel2Entreno1(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        //PORTADA

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //nombre del ejercicio que se va a hacer

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //gifs de la clases

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array for GifImageView. If the open or read
        // throws IOException, the catch leaves the view without a GIF and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){}

        //DATOS DEL EJERCICIO PARA LA ACTIVITY DE DETALLE

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //imagen ejer
        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //IR A LA ACTIVITY DE DETALLE DEL EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video. The countdown is only flagged as paused, not cancelled.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //CONFIGURACION DEL CRONOMETRO/VOZ/PITI

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed value is 40. This local shadows the field with the same value, and it is the
        // one the timer callbacks below capture.
        int duration = Integer.parseInt("40");
        this.duration = duration;

        //PUBLICIDAD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //BOTON CONTINUAR

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer never runs alongside
                // the first one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                        // Cleared so the new timer's ticks are not cancelled straight away by a
                        // flag left set earlier.
                        isCanceled = false;

                        // Any earlier instance is cancelled before it is replaced, so only the new
                        // timer updates the views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Resumes from the saved time. For example, after a pause at 23400 ms, the
                        // text shows 23 and the bar shows 23400 / 400 = 58.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                                return;
                            }
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                        @Override
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                    };
                    countDownTimer.start();

                        // Voice cues are on unless the "voz" preference has been set to false.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textToSpeak);
                        }
                    }
                });

        //BOTON PAUSA

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF, speaks the cue and sets the flag. The timer cancels
                // itself on its next tick, and Continue can resume it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        //BOTON LEFT

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so no later tick or finish of the timer starts another
                // transition while this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    textToSpeak = textToSpeak + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0, 0 makes the switch to the pause screen happen without an animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left button, but this one announces the next exercise and goes
                // to Pause_13, the same screen the countdown reaches when it ends.
                isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = getResources().getString(R.string.pausa);
                            textToSpeak = textToSpeak + ejercicioNext;
                            ttsManager.initQueue(textToSpeak);
                        }
                        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //BOTON CERRAR

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the leave-or-stay dialog and pauses the countdown behind it. Choosing to
                // stay keeps it paused until Continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store address through the system chooser. The countdown is
                // flagged as paused while the chooser is open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //PRECARGAR/COMENZAR CUENTA ATRAS

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, before the first countdown starts. The click listeners above only use it
        // when a button is pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms. The text shows whole seconds rounded
        // down, so 39999 ms shows 39.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling are handled inside the tick: the first tick after a flag
                // is set stops this timer.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;

            }

            @Override
            public void onFinish() {
                // A finish that comes after a pause or a cancel does not move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    //PAUSAR Y DETENER PARA REEANUDAR EN EJERCICIO

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop only start and stop the GIF. The countdown and its flags are left
        // unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //PREGUNTA SI QUIERES ABANDONAR EL EJERCICIO

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and asks through the dialog
        // instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO DE PREGUNTA DE ABANDONAR EL EJERCICIO

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog right away, so creating the object is all a caller needs to
         * do. The countdown stays paused whichever button closes it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the dialog layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled stops any further timer work. finishAffinity then closes this
                    // task's activities before the training overview, Clase5Nivel2Entreno1, is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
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

    /**
     * Reached only from a timer finish while neither flag is set. It empties the bar, plays the
     * whistle if "pito" is on (default true) and speaks the next exercise if "voz" is on. It then
     * replaces this screen with Pause_13 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            textToSpeak = textToSpeak + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0,0);
        finish();
    }

    //PUBLICIDAD BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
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
    /**
     * The banner's resume, pause and destroy follow the activity lifecycle. The null checks cover
     * lifecycle calls that happen before onCreate has set the banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so it stops ticking after the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
