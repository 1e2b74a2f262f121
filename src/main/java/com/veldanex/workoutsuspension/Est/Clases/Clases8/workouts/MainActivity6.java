/*
 * Runs one timed exercise of a class routine. It shows the exercise title and image, plays its GIF
 * from the assets, and counts 25 seconds down on a label and a progress bar, with spoken cues when
 * the "voz" preference is on. Pausing does not stop the timer object directly: handlers set
 * isPaused or isCanceled, and the timer checks those flags on each 100 ms tick and cancels itself.
 * Resuming builds a new timer from the last recorded timeRemaining. When time runs out, the
 * activity blows the whistle and moves to Pause_15. The arrows go to Pause_6 or Pause_15, and the
 * close dialog returns to Clase8Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; both timers and the progress percentage are derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Set by pause, info, share, close and back; only the resume button clears it, and it also
     * makes that button do anything.
     */
    private boolean isPaused = false; // Variable para indicar si el timer está pausado
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen, so a timer still running neither ticks the UI nor calls
     * onCountdownFinish.
     */
    private boolean isCanceled = false; // Variable para indicar si el timer ha sido cancelado
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The name is shown as the title and sent to the detail screen; the next exercise's name
        // is only spoken before moving on.
        ejercicioName = getResources().getString(R.string.est_53);
        ejercicioDesc = getResources().getString(R.string.Desc_est_53);
        ejercicioGif = "est_53.gif";
        ejercicioVideo = "ln7hxwKSUqw";
        ejercicioNext = getResources().getString(R.string.est_54);

        // Inicializa las imágenes superiores del ejercicio
        ejer8 = findViewById(R.id.ejer8);
        // None of the eight header images ejer8 to ejer15 is shown on this screen.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_08);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory from the assets folder. If the asset can't be
            // opened, the exception is swallowed and the screen continues without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // cargamos el gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() { //info
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; the user resumes with the resume
                // button after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                //enviamos los datos del ejercicio al detalle del mismo
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Establece el valor de duración en segundos
        duration = Integer.parseInt("25");

        // Inicializa la vista para el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Cargamos el anuncio
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns while the timer is running, so repeated taps cannot start a second
                // countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Establecer el estado de pausa en falso
                isCanceled = false; // Establecer el estado de cancelación en falso

                // Iniciar un nuevo CountDownTimer con el tiempo restante
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before isPaused goes false. Otherwise a timer
                    // that has not yet ticked since the pause would see the cleared flags and keep
                    // running alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha cancelado
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps the time left to 0..100: with duration 25 the divisor is 250, so
                        // 25000 ms gives 100 and 12500 ms gives 50.
                        int percentage = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(percentage);

                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Leemos el texto
                    String textoLeido = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener can only run
                    // after onCreate has finished, so it is set by then.
                    ttsManager.initQueue(textoLeido);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reproducir voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Leemos el texto
                    String textoLeido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoLeido);
                }

                // Only the flag changes here; the running timer sees it on its next tick, cancels
                // itself and keeps the last timeRemaining.
                isPaused = true; // Establecer el estado de pausa en verdadero
            }
        });

        // Anterior ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer's onFinish from also calling
                // onCountdownFinish and starting a second screen.
                isCanceled = true;
                // Leemos el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicial = getResources().getString(R.string.pausa);
                    String textoModificado = ejercicioName;
                    // The spoken text is the pause phrase followed by this exercise's own name,
                    // since going back repeats it.
                    String textoLeido = textoInicial + textoModificado;
                    ttsManager.initQueue(textoLeido);
                }
                Intent anterior = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(anterior);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Leemos el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicial = getResources().getString(R.string.pausa);
                    String textoModificado = ejercicioNext;
                    String textoLeido = textoInicial + textoModificado;
                    ttsManager.initQueue(textoLeido);
                }
                // The next button goes to the same pause screen that a finished countdown opens.
                Intent siguiente = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not kept. Either dialog button that stays on this screen leaves the countdown
                // paused.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share sheet; the timer stays paused until the user resumes.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar run in the opposite direction on screen while its
        // value still falls from 100 to 0.
        progressBar.setRotation(180); // Rotar el progress bar

        // The label and bar must be assigned before the first timer starts below, because its
        // onTick writes to both.
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();

        ttsManager.init(this);

        // Iniciar el temporizador
        long durationMillis = duration * 1000; // Convertir la duración a milisegundos

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si se ha cancelado
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Integer division truncates, so 24999 ms shows 24.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int percentage = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(percentage);

                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or cancel does nothing, so only an
                // uninterrupted countdown advances the routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation restarts on every start of the activity, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Open Dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A holder whose constructor builds and shows the close dialog. As an inner class it can set
     * isCanceled and call finish on the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves the countdown paused, the same as
            // the two buttons that only dismiss.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the user must tap resume to
                    // continue the countdown.
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown so it cannot reach onCountdownFinish and open the next
                    // pause screen after the user has left the routine. The dialog is then
                    // dismissed and this activity finishes.
                    isCanceled = true;
                    // Returns to the class overview, leaving the routine.
                    Intent intent = new Intent(getApplicationContext(), Clase8Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Runs only from a timer's onFinish with neither flag set, so it moves to the next screen once
     * per uninterrupted countdown.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick left it above zero.
        progressBar.setProgress(0);

        // Sonar el pito
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference defaults to on when it has never been saved, the same as
            // "voz".
            SoundPool.playWhistle(getApplicationContext());
        }

        // Ir al siguiente ejercicio
        // Leemos el texto
        if (sharedPref.getBoolean("voz", true)) {
            String textoInicial = getResources().getString(R.string.pausa);
            String textoModificado = ejercicioNext;
            // The next exercise's name follows the pause phrase, so the user hears what comes
            // after the rest.
            String textoLeido = textoInicial + textoModificado;
            ttsManager.initQueue(textoLeido);
        }
        Intent siguiente = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        // This activity is finished so the back stack does not return to a completed exercise.
        finish();
    }

    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request marks the device identified by DEVICE_ID as a test device and is loaded into
        // the banner found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd is called, and both of its callbacks are empty.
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
        // The null check covers lifecycle calls that may come before the banner view has been
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused along with the activity; the countdown is not, so it keeps
            // running while the activity is in the background.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops a timer that is still running from ticking into views that are
            // gone or from opening the next screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
