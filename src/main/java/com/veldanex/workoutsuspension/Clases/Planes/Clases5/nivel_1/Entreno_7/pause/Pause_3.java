/*
 * Runs a fixed 40-second rest countdown before the next exercise, showing that exercise's name,
 * looping GIF, timer and progress bar, and then opens MainActivity3. onCreate builds the screen
 * and starts the first timer. Every control affects the timer only through the shared isPaused and
 * isCanceled flags, which each tick checks before it updates the views, and through timeRemaining,
 * from which the resume button builds a replacement timer. When a countdown finishes unpaused, it
 * plays the whistle and speaks the exercise name according to the "pito" and "voz" preferences,
 * then moves on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Added to every banner ad request built in setUpBottomBanner, so this device is served test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    //Ejercicio
    String ejercicioName;
    /**
     * Spoken when the previous button leads back to MainActivity2.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also sets the progress scale, so the bar always starts at 100
     * whatever value this holds.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that pauses the screen; the next tick sees it and cancels the running
     * timer, and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through previous, next or the dialog's exit, so a late tick or finish does
     * nothing after navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick; the resume button starts its new timer
     * from this value. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BUTTON INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the countdown on its next tick; only the continuar button
        // starts a timer again.
        buttonInfo.setOnClickListener(view -> {
            //Pausar GIF
            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoClases5Nivel1Entreno7(this);
        });


        //NOMBRE RUTINA
        ejercicio0Name = getResources().getString(R.string.z15);

        //EJERCICIO
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //Ocultar
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Escribir nombre ejercicio en el título
        TextView myTextView = findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //Intentar cargar el GIF
        try {
            // Loads the whole asset into memory; on IOException the view is left without an
            // animation and the rest of onCreate still runs.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Resaltar los 3
        ImageView ejercicios= findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints ejer3 red with SRC_IN, which keeps the icon's shape but replaces all its colours.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_05);





////---------- DETAIL ACTIVITY -----------------

        final String titu = ejercicioName;
        // These values are sent to DetailActivityClases under the keys titulo, desc, gif and
        // video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Pausar GIF
                gifImageView.stopAnimation();
                // Pauses the countdown the same way as the info button; coming back does not
                // resume it, because onStart restarts only the GIF.
                isPaused = true;

                Intent intent = new Intent(Pause_3 .this, DetailActivityClases.class);
                //Envío los datos
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

/////----------AdBottomBanner FIJO----------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


////----------TEXTVIEW---------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Declaración SharedPreferences atributos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        //Declarar TextView
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised here, before any click or timer callback can call initQueue.
        ttsManager.init(this);

        // Crear un nuevo temporizador
        long duration1 = duration * 1000; // Convertir la duración de segundos a milisegundos
        // Counts down 40 × 1000 = 40000 ms and ticks every 100 ms, so a pause takes effect within
        // about a tenth of a second.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la duración restante
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer from its own tick. timeRemaining keeps the last live
                    // value, so continuar can resume from it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or after navigation plays no sound, speaks
                // nothing and starts no second screen.
                if (isPaused || isCanceled) return;

                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Enviamos la frase al TTSManager
                    String frase = ejercicioName;
                    // Queued before MainActivity3 starts, so the name is announced as that screen
                    // opens.
                    ttsManager.initQueue(frase);
                }

                //Resetear ProgressBar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin transición
                // Closes this activity and those below it in the task that share its affinity, so
                // going back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


////----------BOTONES----------------------------
        //BUTTON CLOSE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> {

            // The dialog's continuar and close buttons only dismiss it and leave isPaused true, so
            // the countdown stays stopped until the on-screen continuar button is pressed.
            new DialogCerrarRutina(this);
            //Pausar GIF
            gifImageView.stopAnimation();
            isPaused = true;
        });

        //BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {

            //Pausar GIF
            gifImageView.stopAnimation();
            isPaused = true;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        //BUTTON CONTINUAR EJERCICIO
        ImageView continuar = findViewById(R.id.continuar);
        // Resume: restarts the GIF, clears both flags and replaces whatever timer exists with one
        // that runs for the time that was left.
        continuar.setOnClickListener(view -> {
            //Voz
            if (sharedPref.getBoolean("voz", true)) {
                //Enviamos la frase al TTSManager
                String frase = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(frase);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;  // Indicar que la cuenta regresiva no está cancelada
            if (countDownTimer != null) {
                // Cancelling first stops the old timer from also ticking and reaching onFinish,
                // which would open MainActivity3 twice.
                countDownTimer.cancel();
            }
            // Crear un nuevo temporizador
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Actualizar la duración restante
                        int seconds = (int) (millisUntilFinished / 1000);
                        textView.setText(String.valueOf(seconds));

                        // Actualizar la barra de progreso
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (isPaused || isCanceled) return;

                    //Voz
                    //Enviamos la frase al TTSManager
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String frase = ejercicioName;
                        ttsManager.initQueue(frase);
                    }

                    //Resetear ProgressBar
                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0); // Sin transición
                    finishAffinity();
                }
            }.start();
        });

        //BUTTON PAUSE/PLAY
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(view -> {

            //Pausar GIF
            gifImageView.stopAnimation();
            // Only sets the flag; the running timer cancels itself on its next tick, and
            // timeRemaining holds the point where it stopped.
            isPaused = true;

            //Voz
            if (sharedPref.getBoolean("voz", true)) {
                //Enviamos la frase al TTSManager
                String frase = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(frase);
            }
        });

        //BUTTON PREVIOUS
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(view -> {
            // Setting both flags makes any pending tick cancel the timer and any late finish
            // return, so the automatic move to MainActivity3 cannot follow this navigation.
            isPaused = true;
            isCanceled = true;  // Indicar que la cuenta regresiva ha sido cancelada

            //Voz
            if (sharedPref.getBoolean("voz", true)) {
                //Enviamos la frase al TTSManager
                String frase = ejercicio0Name;
                ttsManager.initQueue(frase);
            }

            //Ir a MainActivity2
            Intent intent = new Intent(Pause_3.this, MainActivity2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Closes only this activity, unlike the automatic finish, which uses finishAffinity.
            finish();
        });


        //BUTTON NEXT
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;  // Indicar que la cuenta regresiva ha sido cancelada

            //Voz
            if (sharedPref.getBoolean("voz", true)) {
                //Enviamos la frase al TTSManager
                String frase = ejercicioName;
                ttsManager.initQueue(frase);
            }

            // Skips the rest of the countdown and opens the same screen the timer would open when
            // it ends.
            Intent intent = new Intent(Pause_3.this, MainActivity3.class);
            startActivity(intent);
            overridePendingTransition(0, 0); // Sin transición
            finish();
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; isPaused and the timer are unchanged, so a paused countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Pausar GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves the screen directly; only the dialog's exit
        // button does.
        new DialogCerrarRutina(this);
        //Pausar GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Both listener callbacks are empty, so the result of loading does not affect the screen.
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
        // Forwards the activity lifecycle to the AdView in onResume, onPause and onDestroy.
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
        // Stops a running countdown so its onFinish cannot start MainActivity3 after this screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance builds and shows the exit confirmation; no instance is kept, and
     * each back press or close tap builds a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //INFLAR DIALOGO
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // With a transparent window background, only the drawn shape of the layout's own
            // background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Buttons
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar   = dialog.findViewById(R.id.buttonContinuar);
            //Close
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Desaparecer dialog
                    dialog.dismiss();
                }
            });
            //Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before finish so that a tick or finish still pending stays
                    // inert; then Clase5Nivel1Entreno7 is opened.
                    isCanceled = true;  // Indicar que la cuenta regresiva ha sido cancelada
                    //Cierre completamente la Activity
                    dialog.dismiss();
                    finish();
                    //Abrir rutina
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });
            //Continuar ejercicio
            continuar.setOnClickListener(new View.OnClickListener() {
                // Only dismisses the dialog; isPaused stays true, so the countdown remains stopped
                // until the screen's continuar button is pressed.
                @Override
                public void onClick(View v) {
                    //Desaparecer dialog
                    dialog.dismiss();
                }
            });
            //Nos encargamos de mostrar el Dialog
            dialog.show();
        }
    }
}
