/*
 * Runs a later timed exercise screen of the same Clases21 routine, which here has no interstitial
 * ad. It loads exercise z26's text, GIF and video id, plays the GIF, and counts down 50 seconds in
 * 100 ms ticks on a rotated progress bar and a seconds label. The isPaused and isCanceled flags
 * are shared by all buttons and both timers: any tick that sees either flag cancels its timer, and
 * timeRemaining lets Continue start a new timer from the stopped point. The left arrow opens the
 * previous pause screen, Pause_11, while the right arrow and the natural end of the countdown open
 * Pause_12. Closing or pressing back asks for confirmation before returning to Clase21Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the dialog's exit button, and cleared by Continue. A set flag
     * stops the timer on its next tick and blocks navigation in onFinish.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last running tick. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so it must not be zero once
     * a timer ticks.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Test-device id added to the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The current exercise is z26 and the one announced as next is z27.
        ejercicioName= getResources().getString(R.string.z26);
        ejercicioDesc= getResources().getString(R.string.Desc_z26);
        ejercicioGif="z26.gif";
        ejercicioVideo="G0eYxz1su6s";
        ejercicioNext= getResources().getString(R.string.z27);
        //cargar imagen de fondo
        ImageView imageFondo = findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_21);
        //Titulo del ejercicio
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);
        gifImageView= findViewById(R.id.gifImageView);

        //Gif del ejercicio
        byte[] bytes;
        try {
            // Loads the whole GIF asset into memory. If the file cannot be read, the view is left
            // without animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }



        // Snapshots the exercise data into final locals, which the info listener sends to the
        // detail screen.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        //Herramientas
        ImageView imageClaser= findViewById(R.id.ejer11);
        imageClaser.setImageResource(R.drawable.ic_tool_8);
        //Boton de Info ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the detail screen pauses the countdown, so the user resumes it with
                // Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent nuevaVentana = new Intent(MainActivity11.this, DetailActivityClases.class);
                nuevaVentana.putExtra("titulo", titulo);
                nuevaVentana.putExtra("desc", desc);
                nuevaVentana.putExtra("gif", gif);
                nuevaVentana.putExtra("video", video);
                startActivity(nuevaVentana);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del temporizador en segundos
        String duracion= "50";
        // Fixed 50-second length. parseInt would throw on a non-numeric string.
        duration = Integer.parseInt(duracion);
        // Configurar el botón y el diálogo con la información del ejercicio
        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is constructed without keeping a reference.
                new DialogInfoClases21NoEquip(MainActivity11.this);
            }
        });
        // Configurar la barra de anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Boton de Continuar
        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see a flag and cancel it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of time left. With duration 50 the divisor is
                            // 500: 20000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel at the very end keeps the finished timer from opening
                        // Pause_12.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Anunciar por voz que se continúa si la voz está habilitada
                if (sharedPref.getBoolean("voz", true)) {
                    String next3= getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, which has finished before a click
                    // can reach here.
                    ttsManager.initQueue(next3);
                }
            }
        });
        //Boton de Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only raises the flag, so the countdown halts at its next tick, up to 100
                // ms later, and timeRemaining keeps that value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next2= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next2);
                }
                isPaused = true;
            }
        });

        //Boton Atras
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so the running timer stops and cannot run
                // onCountdownFinish as well.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    // When going back, the spoken text names the current exercise rather than the
                    // next one.
                    String next2= ejercicioName;
                    String language = next ;
                    ttsManager.initQueue(language + next2);
                }
                // The back button goes to the previous pause screen, Pause_11, while next and
                // timer end go to Pause_12.
                Intent nuevaVentana = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(nuevaVentana);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Boton siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels instead of also
                // finishing.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String next2= ejercicioNext;
                    String language = next ;
                    // Announces the pause string joined directly to the next exercise name, then
                    // switches screens with no transition.
                    ttsManager.initQueue(language + next2);
                }
                Intent nuevaVentana = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(nuevaVentana);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Boton para salir de la rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only pauses, so the timer can be resumed after the dialog is dismissed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton para compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store listing link as plain text through the system chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                emailIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(emailIntent, "Share with"));
            }
        });

        // Obtener referencias a los componentes de la UI
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the side from which the bar empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Prepara voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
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

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, leaving the timer flags
        // unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back pauses and shows the exit confirmation instead of leaving directly.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer finishes with both flags clear. It zeroes the bar, whistles if "pito"
     * allows (default true), and speaks the next exercise if "voz" allows (default true).
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next2= getResources().getString(R.string.pausa);
            String next= ejercicioNext;
            String language = next2;
            ttsManager.initQueue(language + next);
        }
        // Leads to the same Pause_12 screen as the right arrow, and finishing removes this screen
        // from the back stack.
        Intent nuevaVentana = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(nuevaVentana);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner's listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner. The null checks cover calls made
        // before the banner is assigned.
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
        // Cancels the timer so that no tick updates views or navigates after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the quit-confirmation dialog inside its constructor, working on the outer
     * activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Quitar la barra
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused until the screen's Continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting marks the countdown cancelled, closes the dialog, finishes this
                    // screen and opens the class overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
