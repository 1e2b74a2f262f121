/*
 * Runs a 40-second "get ready" countdown before the next suspension exercise, showing that
 * exercise's title, looping GIF, background image and a bottom banner ad. When the countdown ends,
 * it can whistle and speak the exercise name, depending on the "pito" and "voz" preferences, then
 * opens MainActivity5 and finishes the task's stacked activities. Pause, info, detail, share,
 * close and back set isPaused; the running timer checks that flag on each tick and cancels itself.
 * The play button then starts a fresh timer from the saved timeRemaining. The skip arrows set both
 * isPaused and isCanceled before jumping straight to MainActivity4 or MainActivity5. isPaused,
 * isCanceled and timeRemaining are shared by every listener, both timers and the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the timer starts, so the voice cues in the
     * callbacks can queue speech.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress bar in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown; both timers read it on each tick and in
     * onFinish, so no timer navigates while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (skip arrows or the exit button), so a timer that still
     * fires does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the play button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0; //temps que queda

    private GifImageView gifImageView;

    /**
     * Exercise data filled in onCreate; the title, description, GIF asset name and video id are
     * passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;


    /**
     * Passed to addTestDevice in setUpBottomBanner so that requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOG Show info clase activity
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and sets isPaused, so the countdown
                // stops on its next tick and resumes only through the play button.
                gifImageView.stopAnimation();
                isPaused = true;

                // Lanza clase: DIALOG DESCRIPCION
                new DialogInfoClases6Nivel3Entreno1( Pause_5.this);
            }
        });

        // ejercicio0Name is spoken when skipping back to MainActivity4; ejercicioName is spoken on
        // finish and when skipping forward to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        //Añadir titulo del ejercicio como textview
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reproducir imagen gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView; an IOException is swallowed,
            // so a missing asset leaves the view blank while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Ejercicio seleccionado: image (o plancha fondo)
        ImageView seleccionado5 = findViewById(R.id.ejer5);
        seleccionado5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with colorRojo, marking the fifth slot as the
        // current exercise.
        seleccionado5.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final locals captured by the listener below; they hold the values set just above when
        // the detail screen is opened.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Informacion de ejercicio variable
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Lanza clase: ACTIVITY TITULO, DESC...
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                // Keys read by DetailActivityClases to show the exercise title, description, GIF
                // and video.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                //hacemos una llamada a otra actividad
                startActivity(intent);
            }
        });

        //ADD-VIEW.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Uses mBottomBanner, so this call must come after the findViewById above.
        setUpBottomBanner();

        //TIMER
        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Barra de progreso rotada
        String duraSerie = "40";
        // Parsed from a fixed string, giving 40 seconds.
        duration = Integer.parseInt(duraSerie);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as the value falls it drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 40 * 1000 = 40000 is widened to long for the timer.
        final long timerDuration = duration * 1000; // TIEMPO DEL TEMPORIZADOR (segundos * 1000)
        // Ticks come every 100 ms; this first timer runs until it finishes or a flag makes it
        // cancel itself.
        countDownTimer = new CountDownTimer(timerDuration, 100) { // TIEMPO FALTANTE, INTERVALOS

            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the next tick sees the flag and stops
                // it, and timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    //CONVIERTE MILISEGUNDOS A SEGUNDOS
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //EMPIEZA LA BARRA DE PROGRESO AL PRINCIPIO, Y POCO A POCO DISMINUYE HASTA EL FINAL.
                    int ProgressMultiplicator = 10;
                    // Divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0. The seconds text uses integer division, so 39999 ms shows
                    // 39.
                    int progress = (int) (millisUntilFinished / (duration * ProgressMultiplicator));
                    progressBar.setProgress(progress);

                    //GUARDA MILISEGUNDOS EN VARIABLE, POR SI SE INTERRUMPE POR EL USUARIO.
                    timeRemaining = millisUntilFinished;
                }
            }

            //CUANDO FINALIZA EL TIMER
            public void onFinish() {
                // The flags can change between the last tick and the finish, so this guard keeps a
                // paused or left screen from advancing. Both the whistle and the voice default to
                // on unless the preference is stored as false.
                if (isPaused || isCanceled) return;
                //SONIDO SILBATO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //VOZ: NOMBRE DEL SIGUIENTE EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                //REINICIA BARRA DE PROGRESO AL ACABAR TIMER
                progressBar.setProgress(0);

                //1. Lanza la siguiente activity
                //2. Finalizamos la activity actual
                //3. Sobreesscribimos animacion default al iniciar nueva activity
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it with the same
                // affinity, so going back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        //DIALOG Cerrar Rutina
        ImageView boton = findViewById(R.id.buttonClose);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog, then pauses; dismissing the dialog leaves the countdown
                // paused until play is pressed.
                new DialogCerrarRutina( Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //DIALOG Share: COMPARTE RUTINA
        ImageView boton3 = findViewById(R.id.buttonShare);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the countdown stays
                // paused when the user returns.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        // Continuar entrenamiento (presionar play)
        ImageView boton2 = findViewById(R.id.continuar);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignored unless paused, so pressing play while running never starts a second
                // timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                // Clearing both flags lets the new timer's ticks proceed. The earlier timer is
                // cancelled before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long timerDurationRemaining;

                // Starts from the last saved tick value rather than from the full duration.
                timerDurationRemaining = timeRemaining; //TIEMPO FALTANTE DE ENTRENAMIENTO (este se guarda)

                if (countDownTimer != null) {
                    // Stops the old instance before replacing it; otherwise, with both flags
                    // cleared, the old one could keep ticking or finish alongside the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but with the remaining time.
                countDownTimer = new CountDownTimer(timerDurationRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //EMPIEZA LA BARRA DE PROGRESO AL PRINCIPIO, Y POCO A POCO DISMINUYE HASTA EL FINAL.
                            int ProgressMultiplicator = 10;
                            // Still divides by the full duration, not by the remaining time, so
                            // the bar continues from where it stopped: 20000 ms left gives 50, not
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * ProgressMultiplicator));
                            progressBar.setProgress(progress);

                            // Guarda tiempo
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a second pause or a skip during the
                        // resumed run also prevents navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        //REINICIA BARRA DE PROGRESO AL ACABAR TIMER
                        progressBar.setProgress(0);

                        //1. Lanza la siguiente activity
                        //2. Finalizamos la activity actual
                        //3. Sobreesscribimos animacion default al iniciar nueva activity
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Clears the task stack as the first timer's finish does, after the same
                        // whistle, voice and progress reset.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton de pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, at most
                // 100 ms later, and the remaining time stays saved for play.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        // Saltar ejercicio Atrás
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the timer stops and its onFinish cannot
                // also start MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }

                // Opening MainActivity4 with no transition animation and finishing only this
                // activity keeps the activities below it in the stack.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Saltar ejercicio Adelante
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                // Goes to the same screen the countdown would reach, but right away and without
                // the whistle.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, for example on return from the
        // detail screen; the countdown stays paused until play is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops GIF decoding while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //DIALOG Cerrar rutina: CUANDO APRIETAS SALIR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed. The close icon and
         * the continue button only dismiss it, while the exit button leaves the routine.
         */
        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like continue, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salirRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before leaving so that any pending timer callback does nothing after
                    // this screen is finished.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this screen and opens Clase6Nivel3Entreno1.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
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


    //Boton atras: muestra el dialog de cerrar rutina
    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina( Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADD-MOB. - El AdView utilizado está situado en la parte inferior de la interfaz de diseño
    private void setUpBottomBanner() {

        // DEVICE_ID contains your device ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is built with DEVICE_ID as a test device and loaded into the bottom AdView.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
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
            // Null check guards against lifecycle calls where the banner was never found.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the current timer so none of its callbacks run on a destroyed activity, such
            // as an onFinish opening MainActivity5 after the user has left.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
