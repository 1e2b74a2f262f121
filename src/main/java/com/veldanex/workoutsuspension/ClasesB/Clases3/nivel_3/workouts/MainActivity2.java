/*
 * Runs one timed exercise screen: onCreate shows the current exercise, plays its gif from assets
 * and starts a 40-second countdown that updates a seconds label and a progress bar every 100 ms.
 * The pause, info, detail, share and close controls all set isPaused, and the running timer then
 * cancels itself on its next tick. The continue button builds a new timer from timeRemaining. When
 * a countdown ends unpaused, or the user steps back or forward, the activity may speak a cue,
 * opens Pause_2 or Pause_3 and finishes itself, while isCanceled stops a late-finishing timer from
 * navigating again.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.DialogInfoClases3Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The click handlers and the two anonymous timers share state only through the isPaused,
 * isCanceled and timeRemaining fields, so any new control that stops or resumes the workout must
 * set these the same way.
 */
public class MainActivity2 extends AppCompatActivity {
    // variables de ajustes
    private SharedPreferences sharedPref;

    // variable de la barra de progreso
    private ProgressBar progressBar;
    /**
     * Countdown label showing whole seconds left, so 12,900 ms is displayed as 12.
     */
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; it sizes the first timer (duration * 1000
     * ms) and scales the progress value in both timers.
     */
    private int duration;
    /**
     * Created and initialised near the end of onCreate; the voice cues in the click handlers rely
     * on that having happened before any click.
     */
    private TTSManager ttsManager = null;

    // variable del gif
    private GifImageView gifImageView;

    //bool usados para pausar el timer
    private boolean isPaused = false;
    /**
     * Always the most recently started timer: continue cancels it before replacing it, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the arrows or the exit dialog; continue clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it is the starting length of the timer built
     * by the continue button.
     */
    private long timeRemaining = 0;

    //variables usadas para mostrar los datos de los ejercicios
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /*e_________anuncios publicitarios__________*/
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * progressBar, textView and ttsManager are assigned before the first timer starts, because its
     * ticks write to the first two and the button handlers speak through the third.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloqueamos el modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //inflamos el layout
        setContentView(R.layout.activity_clase_ejercicio);

        //si de pulsa el icono se muestra un cuadro de dialogo
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the workout; the running timer notices isPaused
                // on its next tick and cancels itself, and only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel3(MainActivity2.this);
            }
        });

        //datos del ejercicio actual y del siguiente
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        //trasladar datos de la instancia al ImageView
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //trasladar datos de la instancia al TextView
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Cargar la imagen para mostrar el gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and hands the bytes to the view; an IOException is
        // ignored, so the screen still opens, just without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        image = findViewById(R.id.ejer2);
        image.setImageResource(R.drawable.ic_tool_8);

        //boton flotante para ir a la vista detallada del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise under the extra keys titulo, desc, gif and video; the
                // workout stays paused while the detail screen is open.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Hides the image slots ejer9 to ejer15, which this exercise does not use.
        image = findViewById(R.id.ejer9);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer10);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer11);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer12);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer13);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer14);
        image.setVisibility(View.GONE);

        image = findViewById(R.id.ejer15);
        image.setVisibility(View.GONE);

        //obtener variables configuradas del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Se captura el tiempo del ejercicio como String
        String time = "40";

        //Se convierte a variable de tipo int;
        int i = Integer.parseInt(time);
        // The length is kept as text and parsed, so a non-numeric value would make
        // Integer.parseInt throw and onCreate fail.
        duration = i;

        /*s_________anuncio publicitario__________*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*e_________anuncio publicitario__________*/

        //comprobar si se ha pulsado el boton de continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing while a timer is running, so repeated taps cannot start
                // parallel countdowns.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause and so may not yet have
                // cancelled itself; cancelling it here keeps two timers from ticking together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the value recorded by the last tick that ran before
                // the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress is a percentage of the full exercise: with duration 40 the
                            // divisor is 400, so 40,000 ms left gives 100 and 10,000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer can still reach its end after a pause or after the user has
                        // left; the flags stop it from opening the next screen in that case.
                        if (isPaused || isCanceled) return;
                        // Función ejecutada al finalizar la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the voz preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {

                    String voice1 = getResources().getString(R.string.sn_weiter);
                    String voice2 = voice1;
                    ttsManager.initQueue(voice2);
                }
            }
        });
        //comprobar si se ha pulsado el boton de pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the gif at once, but the countdown stops only on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice1 = getResources().getString(R.string.sn_pause);
                    String voice2 = voice1;
                    ttsManager.initQueue(voice2);
                }
                isPaused = true;
            }
        });
        //comprobar si se ha pulsado el boton de ir atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so a timer that has not yet noticed the
                // pause cannot call onCountdownFinish after this screen has been left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice1 = getResources().getString(R.string.pausa);
                    String voice2 = ejercicioName;
                    ttsManager.initQueue(voice1 + voice2);
                }
                // Going back leads to Pause_2; the zero transition animations make the swap
                // immediate, and finish removes this activity from the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //comprobar si se ha pulsado el boton de ir adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice1 = getResources().getString(R.string.pausa);
                    String voice2 = ejercicioNext;
                    ttsManager.initQueue(voice1 + voice2);
                }
                // Forward goes to Pause_3, the same screen the natural end of the countdown opens.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //dialogo cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; closing it with the cross or its continue
                // button leaves the workout paused.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir info del workout
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // Inicializar el ProgressBar y el TextView
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn reversed as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init takes this activity as context; every initQueue call in the handlers and in
        // onCountdownFinish depends on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un objeto CountDownTimer con la duración y el intervalo deseado
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing stops a timer by letting its next tick see a flag and cancel itself. A
                // pause therefore takes effect within one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la barra de progreso en función del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                //cuando finaliza el contador.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the activity becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método llamado cuando la cuenta regresiva finaliza
    private void onCountdownFinish() {
        // Restablecer la barra de progreso a 0
        progressBar.setProgress(0);

        //reproducir pitido
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        // The whistle above plays unless the pito preference is false; the spoken cue announces
        // the next exercise.
        if (sharedPref.getBoolean("voz", true)) {
            String voice1 = getResources().getString(R.string.pausa);
            String voice2 = ejercicioNext;
            ttsManager.initQueue(voice1 + voice2);
        }

        // Iniciar una nueva actividad
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance does all the work;
     * callers do not keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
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
                    // Marks the routine as abandoned so no pending timer can navigate afterwards.
                    isCanceled = true;
                    //cerrar las actividades antes de salir al menu
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task
                    // with the same affinity, then the routine menu Clase3ActivityNivel_3 is
                    // opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps isPaused true; the workout resumes only through the
                    // continue button on the exercise screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /*Anuncios publicitarios*/
    //carga el anuncio del banner de abajo
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device; the listener
        // callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels only the latest timer held in the field.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
