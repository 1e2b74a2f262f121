/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title, image and
 * looping GIF, counts down 35 seconds with a draining progress bar and seconds label, and then
 * hands over to the Pause_8 rest screen. Two shared flags, isPaused and isCanceled, steer every
 * timer, and each timer callback cancels itself on its next tick once either is set. The info,
 * detail, share, pause, close and back controls pause by setting isPaused, while the continuar
 * control builds a fresh timer from timeRemaining, which unpaused ticks keep current. The left and
 * right arrows jump to Pause_7 or Pause_8 and close this screen, optionally announcing the target
 * by voice.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    /**
     * The progress bar and label are assigned near the end of onCreate, after the controls are
     * wired; that order works because listeners and ticks read them only later.
     */
    private ProgressBar progressBar;
    private TextView textView;

    //TTS
    private TTSManager ttsManager = null;

    //Timer
    private long timeRemaining = 0;
    /**
     * Set by the pause, info, detail, share, close and back controls and cleared only by
     * continuar; every tick that sees it true cancels its timer, and onFinish then skips the
     * hand-off.
     */
    private boolean isPaused = false;
    /**
     * Holds the latest countdown only; continuar cancels it before creating a replacement, and
     * onDestroy cancels whatever it holds last.
     */
    private CountDownTimer timer;
    /**
     * Set by the arrows and the exit dialog's leave button; timers treat it like isPaused, so the
     * step cannot also advance after the screen is left.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in whole seconds, used both for the first timer's length and as the base of
     * the progress percentage.
     */
    private int duration;

    // gif
    private GifImageView gifImageView;

    //ejercicios
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken by the right arrow and at the end of the countdown
     * before moving to Pause_8.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Read for 'voz' and 'pito', both of which default to true when never set.
     */
    private SharedPreferences sharedPref;


    @Override
    protected void onStart() {
        super.onStart();

        // onCreate has already assigned gifImageView when this runs; returning from the detail
        // screen or share chooser restarts the GIF even though the countdown stays paused until
        // continuar.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Bloquear orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The orientation lock above keeps rotation from recreating the activity, which would
        // rerun onCreate and start a new 35-second timer.
        setContentView(R.layout.activity_clase_ejercicio);


        /*- - - - - - - - - - | Boton Info Main | - - - - - - - - - -*/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer stops itself on its next tick,
                // within one 100 ms interval.
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno19(MainActivity7.this);
            }
        });

        /*- - - - - - - - - - | Ejercicio | - - - - - - - - - -*/

        //parametros
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        //imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //titulo
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se sigue sin animación
        }
        //Ir a videos
        final String title = ejercicioName;
        // Final locals are what the anonymous detail listener captures; it passes them as the
        // titulo, desc, gif and video extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //ICONOS ejercicios
        ImageView ejer7 = findViewById(R.id.ejer7); //default alternativo
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        /*- - - - - - - - - - | Preferencias | - - - - - - - - - -*/
        // Obtener referencia a SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*- - - - - - - - - - | Timer | - - - - - - - - - -*/
        // duración fija del ejercicio en segundos
        String durationString = "35";
        // Parses to 35, so the first timer below runs 35 000 ms.
        duration = Integer.parseInt(durationString);

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar works only after a pause; a tap while the countdown runs is ignored,
                // so it cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The local snapshot fixes the resume point before the old timer is cancelled:
                // paused at 20 400 ms, the new timer counts 20 400 ms and the label restarts at
                // 20.
                long timeRemaining = MainActivity7.this.timeRemaining; // guardar el estado actual del temporizador

                if (timer != null) {
                    // The old timer has normally cancelled itself on a paused tick; this also
                    // covers a resume that comes before that tick.
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Percent is millisUntilFinished / (duration × 10): with 35 s the divisor
                        // is 350, so 35 000 ms gives 100, 17 500 gives 50 and anything under 350
                        // gives 0.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el porcentaje restante del tiempo
                            int porcentaje = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progreso de la barra de progreso
                            progressBar.setProgress(porcentaje);

                            // Actualizar el tiempo restante en el temporizador actual
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si el proceso ha sido pausado o cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A countdown that reaches zero after a pause or an exit must not advance
                        // the routine, so both flags are checked again.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Continuar announces the resume only when 'voz' is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter); // todo | traducir
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });



        //Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The announcement is queued before the flag is set; either way the timer stops on
                // its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause); // todo | traducir
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        /*- - - - - - - - - - | PREV / NEXT | - - - - - - - - - -*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating so the running timer cancels itself and its
                // onFinish cannot also open Pause_8.
                isPaused = true;
                isCanceled = true;


                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa); //todo | traducir
                    String ejercicio = ejercicioName;

                    // The pausa string and the exercise name are joined with no separator; the
                    // left arrow speaks this exercise's own name.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent Pause_7 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(Pause_7);
                // Passing 0, 0 turns off the transition animation, and finish drops this screen
                // from the back stack so back from Pause_7 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;


                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa); //todo | traducir
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Same hand-off as onCountdownFinish, but without the whistle.
                Intent Pause_8 = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(Pause_8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

		/*- - - - - - - - - - | BOTON CERRAR RUTINA | - - - - - - - - - -*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's X and continue buttons only dismiss it, leaving isPaused true, so
                // the countdown resumes only through continuar.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =  true;

                // Sharing pauses first so the countdown does not run out while the chooser covers
                // the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, url);

                // Crea el selector de aplicaciones y lanza la actividad
                //CUAL QUIERES USAR ATRAVEZ DEL POPUP
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

		/*- - - - - - - - - - | ANIMACIÓN + TIMER + MUSICA | - - - - - - - - - -*/
        // inicializar el ProgressBar
        progressBar = findViewById(R.id.progressBar);

        // rotar el ProgressBar 180 grados para que vaya de derecha a izquierda
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // inicializar la clase TTSManager
        ttsManager = new TTSManager();
        // Created after the listeners are registered, which is early enough because none of them
        // can run until onCreate returns.
        ttsManager.init(this);

        // 35 × 1000 = 35 000 ms, counted down with a 100 ms tick interval.
        int durationMilis = duration * 1000; // convertir a milisegundos

        timer = new CountDownTimer(durationMilis, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continuar timer; a change to the label or percent must be
                // made in both places.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el porcentaje restante del tiempo
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progreso de la barra de progreso
                    progressBar.setProgress(porcentaje);

                    // Actualizar el tiempo restante en el temporizador actual
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si el proceso ha sido pausado o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Started last, once the bar, label and ttsManager its callbacks use are assigned.
        timer.start();

    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, since super.onBackPressed is never
        // called.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero, and does the same as the right arrow: optional whistle,
     * optional spoken next exercise, then Pause_8 with no transition and this screen closed.
     */
    private void onCountdownFinish() {
		
        progressBar.setProgress(0); // muestra el 0% almacenado


        //PITO
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only on a natural finish; the arrows skip it.
            SoundPool.playWhistle(getApplicationContext());
        }

        //SONIDO
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa); //todo | traducir
            String ejercicio = ejercicioNext;

            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent next = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /*- - - - - - - - - - | Cuadro de Salir de la Rutina | - - - - - - - - - -*/
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog; callers create it with new and keep
         * no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            /*- - - - - - - - - - | BOTONES | - - - - - - - - - -*/
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonseguir = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //se cierra la activity
                    isCanceled = true;
                    // ir al menu principal y cerrar
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it in the task before
                    // Clase6Nivel1Entreno19 is started, so back from it does not reenter the
                    // workout.
                    MainActivity7.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(intent);
                }
            });
            // Continuing only dismisses the dialog; the user still taps continuar to restart the
            // countdown.
            buttonseguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //cerrar dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

	/*- - - - - - - - - - | ADMOB | - - - - - - - - - -*/

    // Set up bottom banner admob
    private void setUpBottomBanner() {
        // addTestDevice marks the device with this id as a test device so it receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results do not change the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Cuando se carga el banner
            }

            @Override
            public void onAdClosed() {
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a layout without av_bottom_banner; otherwise the banner pauses and
        // resumes with the activity.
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
        // Earlier timers were cancelled when replaced or stopped themselves through the flags, so
        // only this one needs cancelling.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
