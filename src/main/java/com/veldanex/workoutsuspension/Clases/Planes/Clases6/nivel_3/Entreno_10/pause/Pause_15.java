/*
 * Runs a ten second get-ready countdown before an exercise, showing its name, GIF and a draining
 * progress bar, then whistles, speaks the name and opens MainActivity15. Pausing is cooperative:
 * the pause, info, share and close controls only set isPaused, and the next timer tick cancels
 * itself, leaving the last remaining time in timeRemaining. Continue reads that value and starts a
 * fresh timer, while the arrows also set isCanceled so no later callback navigates again. The
 * inner close dialog either just dismisses, leaving the countdown paused, or cancels it and
 * returns to Clase6Nivel3Entreno10.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow controls; a running timer notices it
     * only on its next tick, up to 100 ms later, and cancels itself there.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, by the arrows and the close dialog's exit button;
     * it keeps onFinish from starting another screen after one has already been opened.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, used as the start value when continue builds a new
     * timer. It is still 0 until the first tick runs, so continuing a countdown paused before any
     * tick starts a timer of length 0.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when the left arrow goes back, ejercicioName when moving on to
     * MainActivity15; the info dialog lists the same two strings seventh and eighth.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows without blocking; after it closes, the countdown stays paused
                // until continue is pressed.
                new DialogInfoClases6Nivel3Entreno10(Pause_15.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z102);
        ejercicioName = this.getResources().getString(R.string.z37);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";


        TextView tTitulo;
        tTitulo = (TextView) findViewById(R.id.titulo);
        tTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing, the exception is caught and ignored and the GIF view stays
        // empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer8;
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final local copies captured by the listener below, so the detail screen gets the values
        // as they are at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // mBottomBanner is declared near the end of the class; it must be assigned before
        // setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        Pause_15.this.setUpBottomBanner();

        TextView tPausa;
        tPausa = (TextView) findViewById(R.id.textPausa);
        tPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a literal makes the countdown always 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees runs the bar in the opposite direction, so it drains toward the
        // other end as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before any timer callback or click can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration * 1000 is computed as an int and then widened to long; with 10 it is 10000 ms.
        long mInterval = duration * 1000;

        // Ticks every 100 ms; the displayed seconds truncate, so 9999 ms shows 9 and the final
        // second shows 0.
        countDownTimer = new CountDownTimer(mInterval, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 4550 ms gives 45
                    // and 99 ms gives 0.
                    int pr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pr);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Pausing never stops the timer directly; the first tick after a flag is set
                    // cancels it here, and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Drops a finish that arrives after a pause or exit, so navigation only follows an
                // uninterrupted countdown.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so whistle and voice are on until turned off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)){
                    String str = ejercicioName;
                    ttsManager.initQueue(str);}
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it with the same
                // affinity, unlike the arrows, which call finish() and close only this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown first, then the countdown is paused; show() does
                // not block, so the order does not affect the timer.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused while the chooser is open and stays paused on return
                // until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Read before the new timer overwrites it on its first tick; resuming from 6320 ms
                // shows 6 and progress 63.
                long remainingTime = timeRemaining;

                // The old timer has usually cancelled itself already on a tick; cancelling again
                // covers one that has not ticked since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement repeats the original callbacks exactly, so any change to tick
                // or finish behaviour must be made in both timers.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); // Iniciar el contador desde el tiempo restante
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike continue, pause has no guard: pressing it twice queues the pause prompt
                // twice and changes nothing else.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // The running timer stops on its next tick after this flag is set.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the abandoned timer cancels on its next
                // tick and its onFinish returns early instead of also opening MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                // This activity is finished, so going back from MainActivity7 does not return
                // here.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen onFinish would, but
                // without the whistle and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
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

        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused; the timer is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the animation stops; the countdown is not paused here.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the close dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * A non-static inner class, so its listeners can set isCanceled and call finish() and
     * startActivity on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // Construir un objeto para Cuadro de di치logo.
            final Dialog dialog;

            // Inicializar los elementos de la clase.
            dialog = new Dialog(context);

            // Remover el t칤tulo del Cuadro de di치logo.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Se puede cerrar el Cuadro de di치logo.
            dialog.setCancelable( true );

            // Establecer un fondo transparente.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );

            // Establecer contenido mediante un layout.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Accionar el cierre del Cuadro de di치logo
            // al pulsar el boton de cierre.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Salir de la rutina y volver a la clase.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so a timer that still ticks cancels itself and
                    // cannot navigate after this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The countdown stays stopped because this activity is finishing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                }
            });

            // Accionar el cierre del Cuadro de di치logo
            // al pulsar el boton de cierre
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss; the countdown stays paused until the
                    // on-screen continue control is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show(); // Mostrar el contenido del Cuadro de di치logo.
        }

        // FIN DE LA CLASE.
    }


    //Advertising
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice for the request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    //Advertising
    private void setUpBottomBanner() {

        // One request per onCreate; afterwards the banner is only paused, resumed and destroyed
        // with the activity.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Cancelling here keeps a timer that is still counting from running its callbacks after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
