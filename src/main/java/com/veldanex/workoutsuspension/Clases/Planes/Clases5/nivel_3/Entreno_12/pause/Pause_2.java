/*
 * Runs a timed rest screen inside a workout. It shows the next exercise's title, looping gif and
 * info links, and counts down 40 seconds on a text view and a progress bar. At zero it can whistle
 * and queue the exercise name with ttsManager, then opens MainActivity2 and finishes the task's
 * activities. The timers and the click handlers share isPaused, isCanceled and timeRemaining. A
 * raised flag makes the running timer cancel itself on its next onTick, and timeRemaining lets
 * continue start a fresh timer from where it stopped. The arrows jump to MainActivity1 or
 * MainActivity2, and the close dialog can leave for Clase5Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Texts for the exercise this pause leads into, set once in onCreate; the title, description,
     * gif and video values are passed unchanged as extras to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    /*Sonido*/
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pause length in seconds; it sets both the timer length (duration * 1000 ms) and the progress
     * divisor used in every onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by every control that interrupts the pause and cleared only by the continue button; a
     * timer that sees it true cancels itself instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left; it makes onFinish return early so no second navigation
     * happens, and only continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    /*AddMob*/
    private AdView mBottomBanner;
    // Add YOUR_DEVICE_ID in the below format to ensure that you always see Fake Ads during development.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        /*Info*/
        ImageView info_button = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also stops the gif and raises isPaused, so the countdown halts
        // until the continue button is pressed.
        info_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno12 info = new DialogInfoClases5Nivel3Entreno12(com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_2.this);
            }
        });
        /*Nombre de los ejercicios y gif*/
        ejercicio0Name = getResources().getString(R.string.z11);                                //Index 0
        // ejercicioName is the exercise announced when the pause ends or the right arrow is used,
        // both of which open MainActivity2.
        ejercicioName = getResources().getString(R.string.z15);                                 //Index 1
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        /*Cargar gif e imagenes*/
        TextView nombreEjercicio = (TextView)findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);                          /*Cargar gif*/
        // A missing or unreadable asset raises IOException, which is swallowed, so the gif view
        // stays empty and the rest of onCreate still runs.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);                                 /*Cargar icono intruccciones*/
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);                                 /*Cargar pequeña imagen de ejemplo*/
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below read the four values when it builds
        // the intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoLayout = (LinearLayout)findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /*AddMob*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found before setUpBottomBanner runs, since that method loads the
        // ad into it.
        setUpBottomBanner();

        /*Pause*/
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        /*Sonido*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed here rather than read from sharedPref; "40" parses to duration
        // 40.
        String getPausetime = "40";
        duration = Integer.parseInt(getPausetime);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it draws from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40 * 1000 = 40000 ms; the multiplication is done in int before
        // widening to long.
        long millis = duration * 1000;

        // This first timer covers the full pause; continue later replaces countDownTimer with a
        // new one starting from timeRemaining, and onDestroy cancels whichever is current.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // verificar si el temporizador está en pausa o fue cancelado
                    // Integer division truncates, so 39999 ms shows as 39 and the display reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400, mapping the remaining time to 0..100:
                    // 40000 ms gives 100, 20000 ms gives 50, 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                } else {
                    cancel(); // detener el temporizador
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit during the last interval leaves the screen in place; after a
                // pause, continue restarts from timeRemaining and reaches onFinish again.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one as well, so
                // after the pause only MainActivity2 is left on the stack.
                finishAffinity();
            }
        }.start();


        /*Cerrar entrenamiento*/
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Closing pauses the countdown before the dialog choice; only Salir leaves, while the
        // dialog's other buttons just dismiss it and the timer stays stopped until continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Share with*/
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Sharing also pauses, so the countdown does not end and switch screens while the chooser
        // is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*Continuar*/
        ImageView botoncontinuar = (ImageView) findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only after something set isPaused; pressing it while the timer
                // runs does nothing, which keeps a second timer from being started.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }
                gifImageView.startAnimation(); // Reanudar la animación del GIF
                isPaused = false;
                isCanceled = false; // Reiniciar el cancelado
                // The new total is the last unpaused remaining time, e.g. a pause at 23400 ms
                // resumes with 23400 ms and the bar continues from 58, since the divisor still
                // uses the full duration (23400 / 400 = 58).
                long millis = timeRemaining; // Usar el tiempo restante guardado al reanudar

                // Cancelling matters because isPaused is already false again: an old timer that
                // had not ticked since the pause would otherwise keep running beside the new one,
                // both writing timeRemaining and both able to reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick logic, so isPaused and isCanceled stop it
                // the same way.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o fue cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Detener el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit during the last interval
                        // skips the whistle, the cue and the navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Pausa*/
        ImageView boton_pausar = (ImageView) findViewById(R.id.pausa);
        // Pausing only raises the flag and stops the gif; the timer stops itself on its next
        // onTick, and timeRemaining keeps the value from the tick before.
        boton_pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar la animación del GIF
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        /*Left y right*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and cannot fire onFinish. Otherwise it would start MainActivity2 after this
                // screen has been replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going left announces ejercicio0Name, the exercise at index 0, because it
                    // opens MainActivity1.
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown so its onFinish does not open
                // MainActivity2 a second time on top of the one started here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the activity becomes visible again, even while isPaused keeps
        // the countdown stopped, e.g. on return from DetailActivityClases.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here halts the animation while the screen is hidden; onStart resumes it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass method, so the back key never closes the screen
        // directly; it pauses the countdown and asks through the dialog instead.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*AddMob*/
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);       // Load ads into Banner Ad's.
        // Both listener callbacks are empty, so ad load and close events change nothing on this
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
        // The null checks keep these lifecycle forwards from failing if the banner view was not
        // found in the layout.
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
        // countDownTimer holds whichever timer was started last, so this cancel also covers a
        // timer restarted by continue, before its callbacks can touch views or open MainActivity2.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*Cerrar Rutina Dialog*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed, so callers create
         * it and drop the reference; as an inner class it works on this activity's fields
         * directly.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss it, which, like the close icon and the continue
            // button, leaves isPaused set and the countdown stopped.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // isCanceled makes any pending onFinish return, so the countdown cannot open
                    // MainActivity2 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starting Clase5Nivel3Entreno12 after finish() still works, since finish only
                    // schedules this activity's removal.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));

                }
            });

            // Continue here only dismisses; the countdown resumes solely through the screen's own
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
