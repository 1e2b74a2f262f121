/*
 * Runs one timed exercise step of a workout plan. It shows the exercise name, an animated gif read
 * from the app assets, a background and tool image, and a 35-second countdown with a progress bar.
 * The click handlers and the running timer share only the flags isPaused and isCanceled and the
 * field timeRemaining. Handlers set the flags; the timer's next tick sees them and stops itself,
 * leaving timeRemaining for the continue button to restart from. When the count ends, or the right
 * arrow is tapped, the screen moves to Pause_11; the left arrow moves to Pause_10; in every case
 * this activity then finishes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the banner's ad request through addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, parsed from the "35" set in onCreate; it sets both the first
     * timer's length in milliseconds and the divisor for the progress bar.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise; a running timer cancels itself on its next
     * tick once this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or exit), so a stopped timer's onFinish never
     * starts a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken together with the pause prompt when leaving forward.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only raises the pause flag; the user restarts the count with the
        // continue button.
        ImageView imageInfoClases = findViewById(R.id.buttonInfoClases); //Imagebutton para info, pausa el ejercicio
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity10.this);
            }
        });

        //Variables con los parametros del entrenamiento
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name read at onCreate; the same name is passed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        //poner imagen de fondo
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);

        //poner nombre del ejercicio
        TextView TextTitulo = (TextView) findViewById(R.id.titulo);
        TextTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView); //Para el gif

        // Poner el gif del ejercicio
        try {
            // Reads the whole asset into memory; if it cannot be opened, the catch leaves the view
            // without a gif and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies are what the detail listener captures, so the detail screen gets the values
        // as set at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Poner imagenes de las herramientas
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and stops, keeping
                // timeRemaining for a later resume.
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Variable para usar sonido
        String durationString = ("35"); //Obtengo la duracion del ejercicio
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageContinuar = findViewById(R.id.continuar); //Imagebutton y funcion para continuar
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns unless paused, so tapping continue while the count runs never starts a
                // second timer beside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Drops the old timer object before replacing it, so only one timer at a time
                // writes to the bar and text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored milliseconds with the same 100 ms tick as the first
                // timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { //Se utiliza la variable no cancelado

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps time left to a value out of 100: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Stopping from inside the tick means a pause takes effect within
                            // about one 100 ms interval, and timeRemaining keeps the last unpaused
                            // value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or by leaving must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) { //Voz

                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView imagePausar = findViewById(R.id.pausa); //Imagebutton y funcion para pausar
        imagePausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the info button, this pauses only through the flag; the running timer stops
                // itself on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) { //Voz
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        //Imagebutton y funcion para ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so the current timer stops and can no
                // longer reach onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { //Voz
                    String mensaje = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(mensaje + text);
                }
                // The back arrow goes to Pause_10, and no transition animation is played.
                Intent resultIntent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Imagebutton y funcion para siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { //Voz
                    String mensaje = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(mensaje + text);
                }
                // The forward arrow goes to Pause_11, the same target as a finished countdown.
                Intent resultIntent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageCerrar = findViewById(R.id.buttonClose); //Imagebutton para cerrar
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; leaving happens only from the dialog's exit
                // button.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare); //Imagebutton para compartir
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser, pausing the exercise
                // first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Barra de progreso y cuenta atras
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar around makes it shrink from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180); //Para que comience la barra al contrario
        textView = (TextView) findViewById(R.id.timer);
        // Created here, before any click or tick can run, because the handlers above only call
        // ttsManager once onCreate has returned.
        ttsManager = new TTSManager();

        //Para el text to speech
        ttsManager.init(MainActivity10.this);

        // Crea una instancia de CountDownTimer y la inicia
        CountDownTimer initialCountDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { //Se utiliza la variable no cancelado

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
        };

        // Stored in countDownTimer so that continue and onDestroy can cancel it.
        initialCountDownTimer.start();
        countDownTimer = initialCountDownTimer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animates only while the screen is visible and restarts when it comes back.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving at once, and pauses the count.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // The last tick can leave a small value on the bar, so it is set to 0 explicitly at the
        // end.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) { //Silbato
            // The whistle plays only when the "pito" preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Ir al siguiente activity
        if (sharedPref.getBoolean("voz", true)) { //Voz
            String mensaje = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(mensaje + text);
        }
        // Moves forward to the rest screen and finishes, so returning does not land on this
        // exercise again.
        Intent resultIntent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(resultIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /** Inicializar los adds */
    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener attached after the request has no actions; the ad result does not affect
        // the exercise.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                // Called when an ad is received.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle: paused in onPause, resumed here and
        // destroyed in onDestroy.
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
        // Stops the current timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialogo para cerrar la rutina
    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog as soon as an instance is created; callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, and the exercise stays paused until continue is
            // pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ImageButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ImageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled so a stopped timer cannot navigate, closes the
                    // activities of this task, then opens the plan screen Clase5Nivel1Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the count resumes only when the continue button on
                    // the exercise screen is pressed.
                    dialog.dismiss();
                }
            });

            //Mostrar el cuadro
            dialog.show();
        }
    }

}
