/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF loaded from assets, a
 * 35-second countdown with a progress bar, and a bottom banner ad. Pausing is cooperative:
 * controls set isPaused or isCanceled, and the running timer cancels itself on its next tick,
 * while the continue button builds a new timer from timeRemaining. When the countdown ends, or the
 * left or right button is pressed, the screen may whistle and speak a text, then opens Pause_3 or
 * Pause_2 and finishes itself. The close button and the device back button share a dialog that can
 * leave the routine.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Countdown length in seconds; also sets the divisor that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and read on each tick; the continue button
     * only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a late tick or onFinish does nothing; continue clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick; continue restarts the countdown from this value
     * rather than from the full duration.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Filled in onCreate; the first four go to the detail screen, and ejercicioNext is spoken when
     * moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Load the layout
        setContentView(R.layout.activity_clase_ejercicio);

        //información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags the pause before the info dialog opens; nothing here resumes, so
        // the user has to press continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno6(MainActivity2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z63);

        //imagen de fondo
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        //Titulo de ejercicio
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif de ejercicio
        // El objeto es un GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Para cargar un gif desde Assets
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; if opening
            // or reading fails the IOException is swallowed and the animation is not started.
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] gifaByte = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifaByte);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //imagen de ejercicio
        ImageView imagen2 = findViewById(R.id.ejer2);
        imagen2.setImageResource(R.drawable.ic_tool_8);

        //abrir información desde el gif del ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the four exercise values under the keys "titulo", "desc", "gif" and
                // "video" that DetailActivityClases reads.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //cargar preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //valor de tiempo de temporizador
        duration = Integer.parseInt("35");

        //Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is looked up, since setUpBottomBanner uses it directly.
        setUpBottomBanner();

        //botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // This resumes from timeRemaining instead of the full duration. The old timer is cancelled
        // before the new one starts.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the press while running keeps a second timer from being started on top
                // of the first.
                if (!isPaused) return;
                // Start the gif animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If the pause came before any tick ran, timeRemaining is still 0 and the new
                // timer is built with zero milliseconds.
                long timeToCount = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from updating the views and
                    // timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // Timer
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeToCount, 100) {

                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every tick, so a pause set elsewhere stops this
                        // timer within one 100 ms interval instead of being cancelled directly.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Texto de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        //botón para pausar el ejercicio
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //botón para volver a ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and cannot call
                // onCountdownFinish after this screen hands over to Pause_2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the current exercise name, while the right button and the normal
                    // finish speak ejercicioNext.
                    ttsManager.initQueue(t + ejercicio);
                }
                Intent pantalla2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(pantalla2);
                // Passing 0 for both animations swaps screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //botón para saltar al siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(t + ejercicio);
                }
                Intent pantalla3 = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(pantalla3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //abrir dialogo cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clase cerrar rutina
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);


                gifImageView.stopAnimation();
                // Pauses only after the dialog is shown; leaving it with its continue button does
                // not resume the timer.
                isPaused = true;
            }
        });

        //botón compartir aplicación
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Referencia la barra de progreso desde el ID definido en la capa XML
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        // Referencia el elemento de texto desde el ID definido en la capa XML
        textView = (TextView) findViewById(R.id.timer);

        // Initialise text to speech engine
        ttsManager = new TTSManager();
        // The listeners above use ttsManager, textView and progressBar, which are assigned here;
        // clicks are only dispatched after onCreate returns, so these assignments happen first.
        ttsManager.init(this);


        // 35 seconds becomes 35000 ms, with ticks requested every 100 ms.
        long timeToCount = duration * 1000;
        // Timer
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeToCount, 100) {

            // Same tick logic as the continue button's timer: stop on either flag, otherwise show
            // whole seconds left, update progress and record timeRemaining.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Texto de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible, without checking isPaused; the
        // countdown is not touched here.
        super.onStart();
        // Start the gif animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops only the GIF while hidden; the countdown keeps its own state.
        super.onStop();
        // Stop the gif animation
        gifImageView.stopAnimation();
    }

    //Función atrás para dispositivo
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown by the constructor, so creating the object is all callers
         * do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without a frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //boton cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //boton salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    //detener temporizador
                    isCanceled = true;
                    //iniciar actividad
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task, then opens the
                    // workout's overview screen on its own.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                }
            });
            //boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses; the exercise stays paused until the screen's continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only from onFinish when neither flag is set, so it is reached once per uninterrupted
     * countdown.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, since the last tick may leave it just above 0.
        progressBar.setProgress(0);
        // The whistle follows the "pito" preference, which defaults to true like the voice one.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String t = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(t + ejercicio);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Codigo para anuncios en la zona inferior
    private void setUpBottomBanner() {

        // Requests from the device matching DEVICE_ID are built as test ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check only matters if onCreate did not get as far as assigning the banner.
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
        // Cancelling here stops a timer that is still running from calling onCountdownFinish after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
