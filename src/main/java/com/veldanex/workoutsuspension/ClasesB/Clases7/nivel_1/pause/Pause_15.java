/*
 * Runs the rest countdown before the next exercise. It shows the exercise title, an animated GIF
 * from assets and a banner ad, then counts down 65 seconds, updating a text and a circular bar.
 * When the time runs out it can whistle and speak the exercise name, then opens MainActivity15.
 * Pause, info, share, close and back set isPaused; the running timer then cancels itself on its
 * next tick. Continue builds a fresh timer from timeRemaining. The left and right buttons set both
 * flags and jump to MainActivity14 or MainActivity15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by the continue
     * button. While true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit in the dialog), so a still-running
     * timer neither updates views nor launches the next activity. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running; continue restarts the countdown from
     * this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is only spoken by the left button; ejercicioName is used for the title, the
     * detail screen and the speech on finish or on the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloqueo de orientación de pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        //Cargar info clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog only needs the activity as context; isPaused makes the countdown stop
                // at its next tick while the dialog is open.
                new DialogInfoClases7Nivel1(Pause_15.this);
            }
        });

        //Nombre ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_01);

        //Nombre, descripcion y gif ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //Cargar título ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView takes raw bytes. If
        // opening or reading fails, the exception is swallowed and the view stays without
        // animation.
        AssetManager am = getAssets();
        try {
            InputStream is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Ejercicio Flecha
        ImageView ejercicio1 = findViewById(R.id.ejer15);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen (Clases de B)
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        //Cargar especificaciones de ejercicios
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise title, description, GIF asset name and
                // video id as string extras under these keys.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Iniciar layout ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner runs, since that method loads
        // the ad into it directly.
        setUpBottomBanner();

        //Set text "Preparate"
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Iniciar las SharedPreferences y obtener la duración del temporizador de pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed at 65 seconds here; sharedPref is read only for the whistle
        // and voice switches.
        duration = Integer.parseInt("65");

        //Iniciar la barra circular y rotarla
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);

        //Iniciar el TextView
        textView = findViewById(R.id.timer);

        //Iniciar TextToSpech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        //Iniciar el temporizador de cuenta atrás
        long millisInFuture = duration * 1000;
        // The timer is given 100 as its tick interval, so the display refreshes several times per
        // second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause does not stop the timer directly; the first tick that sees either flag
                // calls cancel() instead of updating the views.
                if (!isPaused && !isCanceled) {
                    //Actualizar el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Calcular el progreso de la barra circular
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    //Actualizar el progreso de la barra circular
                    progressBar.setProgress(progress);

                    //Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    //Cancelar el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against the timer ending after the user paused or left, which would
                // otherwise start the next exercise anyway.
                if (isPaused || isCanceled) return;
                //Sonar Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Lectura de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textRead = ejercicioName;
                    ttsManager.initQueue(textRead);
                }

                //Reset del progreso de la barra circular a 0
                progressBar.setProgress(0);

                //Lanzar la siguiente actividad
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task with
                // the same affinity, so MainActivity15 starts without this pause screen behind it.
                finishAffinity();
            }
        }.start();

        //Boton cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's own buttons never resume the countdown; after closing it the user
                // has to press continue.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here keeps the countdown from finishing while the share chooser is in
                // front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton continuar
        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textRead);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so only one timer refers
                    // to the shared flags.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remaining time, but progress still divides
                // by the full duration. For example, resuming at 30000 ms shows 30000 / 650 = 46
                // on the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Actualizar el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Calcular el progreso de la barra circular
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            //Actualizar el progreso de la barra circular
                            progressBar.setProgress(progress);

                            //Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Cancelar el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same flow as the first timer's onFinish, so a second pause before this
                        // timer ends again blocks the launch.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textRead = ejercicioName;
                            ttsManager.initQueue(textRead);
                        }

                        //Reset del progreso de la barra circular a 0
                        progressBar.setProgress(0);

                        //Lanzar la siguiente actividad
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the flag, the GIF is stopped and "pause" is spoken when voice is
                // enabled; continue reverses both.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textRead);
                }
            }
        });

        //Boton left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and skip
                // onFinish. This way it cannot also launch MainActivity15 after this jump back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textRead = ejercicio0Name;
                    ttsManager.initQueue(textRead);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish() is used here, unlike finishAffinity() on timeout, so activities
                // below this one stay in the task.
                finish();
            }
        });

        //Boton right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause. The flags stop the timer so the next exercise is
                // not opened a second time when the countdown would have ended.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textRead = ejercicioName;
                    ttsManager.initQueue(textRead);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible; the countdown is not affected by
        // this.
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed is not called, so back never leaves directly. It opens the close-routine
     * dialog and pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------------------------------------Ads---------------------------------------------------------------------------------------//

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    //Call in onCreate
    private void setUpBottomBanner() {
        // Registering the device id as a test device makes requests from that device receive test
        // ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so load and close events have no effect on the
        // screen.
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
        // The null checks cover calls made before onCreate assigned the banner.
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
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //--------------------------------------------------------------Dialog----------------------------------------------------------------------------------//

    @SuppressLint("CutPasteId")
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog immediately; callers keep no reference, and the
         * listeners close over the local dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; the countdown stays
            // paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton cerrar cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a pending tick or finish
                    // cannot open MainActivity15 after the user exits to the class screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    dialog.dismiss();
                    finish();
                    startActivity(intent);
                }
            });

            //Boton seguir
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show(); //Mostrar dialogo
        }
    }
}
