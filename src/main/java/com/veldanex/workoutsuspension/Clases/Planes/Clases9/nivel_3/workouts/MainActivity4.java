/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise GIF and title,
 * counts down a fixed 40 seconds on a text timer and a progress bar, and then hands off to the
 * rest screen for the next exercise. The isPaused and isCanceled flags are shared between the
 * button handlers and the timer callbacks; buttons only set the flags, and the next tick reacts by
 * cancelling the timer while timeRemaining keeps the last value seen. Resume builds a new timer
 * from timeRemaining. Spoken cues and the whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate; ejercicioNext is spoken when moving on, and the others are
     * passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; the timer total and the progress divisor are both derived
     * from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer callback: a tick with either flag set cancels its timer, and onFinish
     * returns early, so setting a flag is how handlers stop the countdown.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /* Anuncios */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The header info button pauses the countdown before opening the info dialog for this
        // class level.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(MainActivity4.this);
            }
        });


        /* INICIO ACTIVIDAD PERSONALIZADA */

        /* Datos del ejercicio */
        ejercicioName = this.getResources().getString(R.string.z44);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z44);
        // Asset file name; it is opened below and also sent to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = this.getResources().getString(R.string.z23);

        /* Imagen estatica*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        /* Titulo y GIF animado */
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because the GIF view is fed raw bytes
            // rather than a resource id.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        /* Historial del ejercicio */
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);


        /* BOTONERAS del ejercicio */

        /* Botton informacion del ejercicio */
        LinearLayout info = this.findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so it stops while the user reads;
        // it resumes only through the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        /* Cargar preferencias compartidas */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed value gives 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        /* Banner Anuncios */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        /* BOTONES desplazamiento entre los Ejercicios */

        /* Boton remanudar */
        ImageView remanudar = findViewById(R.id.continuar);
        remanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume does nothing unless a pause happened, which prevents a second timer from
                // running alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before it is replaced, so only one countdown
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer restarts from the saved remaining time but keeps the full-length
                // divisor, so the bar continues from where it stopped. For example, pausing at
                // 25000 ms resumes with the bar at 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // set 100 ms intervals

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Handle pause, resume and cancel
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

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String parcial = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(parcial);
                }

            }
        });


        /* BOTON pausar */
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the running timer notices it on its next tick (within
                // about 100 ms) and cancels itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String parcial = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(parcial);
                }

                isPaused = true;
            }
        });


        /* BOTON ejercicio anterior */
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer's next tick cancels it and its onFinish
                // cannot also start a rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the pause string followed by the current exercise's
                    // name, then opens Pause_4.
                    String parcial = getResources().getString(R.string.pausa);
                    String parcial2 = ejercicioName;
                    String ttx = parcial + parcial2;
                    ttsManager.initQueue(ttx);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the rest screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* BOTON ejercicio siguiente */
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                // Going forward announces the next exercise, as the natural finish does, and opens
                // the same Pause_5 screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String parcial = getResources().getString(R.string.pausa);
                    String parcial2 = ejercicioNext;
                    String ttx = parcial + parcial2;
                    ttsManager.initQueue(ttx);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* Boton salir */
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                // The flag stays set after the dialog closes with Continuar or the close icon, so
                // the countdown stays stopped until the resume button is pressed.
                isPaused = true;
            }
        });


        /* Boton compartir */
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text send intent wrapped in a chooser so the user picks the sharing app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /* Barra de progreso */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty toward the opposite side as progress
        // drops from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /* Inicializar el TTSManager */
        ttsManager = new TTSManager();
        // The TTS manager is created only here, after the click listeners are registered; the
        // listeners can use it because clicks are handled only after onCreate returns.
        ttsManager.init(this);


        // Barra de la cuenta atras
        final long totalTimeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) { // set 100 ms intervals

            @Override
            public void onTick(long millisUntilFinished) {

                // Handle pause, resume and cancel
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 turns milliseconds into a 0–100 figure: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Blocks a finish that arrives after a pause or a navigation, so the rest screen
                // is not opened twice or while paused.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }


    /* El GIF realizara la animacion mientras este activa la app */
    @Override
    protected void onStart() {
        super.onStart();
        // Animation restarts whenever the activity becomes visible, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    /* El GIF se detendra la animacion cuando la app se ponga en segundo plano */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /* El GIF se detendra la animacion cuando se le de boton atras */
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an unpaused, uncancelled timer finish: it empties the bar, plays the whistle
     * if "pito" is on, announces the next exercise, then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {

        // Set explicitly because the last tick can leave the bar above zero when the finish
        // arrives.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String parcial = this.getResources().getString(R.string.pausa);
            String parcial2 = ejercicioNext;
            String ttx = parcial + parcial2;
            ttsManager.initQueue(ttx);

        }

        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from the rest screen does
        // not return here.
        finish();

    }


    private void setUpBottomBanner() {
        // The request is built with the test device id and loaded into the bottom banner; the
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Se añade el ID del celular con el que se realiza la prueba de Testing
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

    /* Cuadro de dialogo para cerrar la rutina */
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent background around the confirmation layout
         * and shows it immediately.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable true, back or an outside tap dismisses the dialog the same way
            // Continuar does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the countdown on its next tick and stops any finish
                    // handling before the app leaves this screen.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes every activity in this task below this one, then opens the level's
                    // class screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));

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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so ad refresh follows the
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
        // Cancels the timer held in the field, which after a resume is the latest one, so no
        // callbacks reach views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
