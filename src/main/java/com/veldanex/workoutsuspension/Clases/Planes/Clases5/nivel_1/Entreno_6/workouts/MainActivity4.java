/*
 * Runs one timed exercise screen within a workout sequence: it shows the exercise title and an
 * animated GIF, and counts down 35 seconds on a text label and a progress bar, with optional
 * spoken cues and a whistle. Every pause path sets isPaused, and the next timer tick then cancels
 * the running CountDownTimer. Resuming builds a new timer from timeRemaining, which each running
 * tick updates. When the countdown ends, or the right arrow is pressed, the screen speaks the next
 * exercise and hands off to Pause_5. The left arrow hands off to Pause_4, and the close dialog can
 * leave the workout entirely.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Opens the ad banner, GIF, timer, text-to-speech and preference reads from onCreate, then wires
 * each button to the shared isPaused and isCanceled flags.
 */
public class MainActivity4 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Sent as a test-device id on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the starting time in milliseconds (duration * 1000) and
     * divides into the progress formula.
     */
    private  int duration;
    /**
     * Set by every button that leaves or covers the screen, and cleared only by the resume button.
     * While it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned because the screen is moving on or closing. The resume
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton para abrir el dialogo con info del Clases.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses both the animation and the countdown, so time does not
        // run while the dialog is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity4.this);
            }
        });

        //Seleccionar Clases y titulo desde strings.xml
        ejercicioName = getResources ().getString ( R.string.z07);
        ejercicioDesc = getResources ().getString ( R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources ().getString ( R.string.z28);

        //cargar imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //cargar titulo
        TextView TITLE = (TextView) findViewById(R.id.titulo);
        TITLE.setText(ejercicioName);

        //Seleccionar gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the file
        // cannot be opened or read, the view simply shows no animation.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Copies the exercise fields into final locals so the info button's anonymous listener can
        // capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Accesorios
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);


        //Boton para abrir info
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses the workout before opening the detail screen with the title, description, GIF and
        // video id as extras. On return the workout stays paused until resume is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Leer preferencias de Sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion del ejercicio en segundos
        duration = Integer.parseInt("35");

        // Admob Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Loads the banner only after its view is looked up. The lifecycle methods below then
        // resume, pause and destroy that same instance.
        setUpBottomBanner();




        //Inicio botón continuar
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from the saved remainder. A new timer is needed because the old
        // one cancelled itself on its first tick after pausing.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the countdown is already running, so a second timer is not
                // started from a stale remainder.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;
                // Cancels any timer that may still be scheduled before replacing the reference, so
                // two timers never update the display at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to 0–100. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Stops a timer that was paused or cancelled right at its end from moving
                        // on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference defaults to on when it has never been saved. The spoken
                // "continue" cue is queued after the timer has started.
                if (sharedPref.getBoolean("voz", true)) {//utilizamos voz
                    String weiter = getResources ().getString ( R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        //Final botón continuar

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag, so the countdown actually stops at its next tick, at most
        // 100 ms later. timeRemaining keeps the value from the last tick that ran.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {//utilizamos voz
                    String pau = getResources ().getString ( R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Leaves for Pause_4 and announces the current exercise's name, not the next one.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish() so any tick still pending cancels the timer
                // instead of updating a closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//utilizamos voz
                    String pau = getResources ().getString ( R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pau + next);
                }

                // Creamos un Intent explícito
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                // Iniciamos la nueva actividad
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the next screen replaces
                // this one without a visible slide.
                MainActivity4.this.overridePendingTransition(0, 0);
                //Finalizamos esta actividad
                finish();
            }
        });


        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips ahead to Pause_5 and announces the next exercise, the same hand-off that
        // onCountdownFinish performs.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//utilizamos voz
                    String pau = getResources ().getString ( R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pau + next);
                }

                // Creamos un Intent explícito
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                // Iniciamos la nueva actividad
                startActivity(intent);
                MainActivity4.this.overridePendingTransition(0, 0);
                //Finalizamos esta actividad
                finish();
            }
        });

        //Boton para abril el dialogo cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the close-routine dialog and pauses the workout. Dismissing the dialog does not
        // resume it; the resume button must be used.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir rutina
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout and sends a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // obtenemos la referencia del "Widget" de la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and shrink from the opposite side as the
        // remaining progress drops from 100 toward 0.
        progressBar.setRotation(180); //rotar progresbar

        // obtenemos la referencia del "Widget" de la texView
        textView = findViewById(R.id.timer);

        // Created before the first countdown starts. Every spoken cue in the listeners and in
        // onCountdownFinish calls initQueue on this instance.
        ttsManager = new TTSManager(); //usar TTS (Text to Speech)
        ttsManager.init(this);  //usar TTS (Text to Speech)

        //Leer variables para inicar cronometro
        long time = duration * 1000;


        //Inicio cronometro
        countDownTimer = new CountDownTimer(time, 100) {
            // Ticks every 100 ms. Only unpaused, uncancelled ticks update the label, bar and
            // timeRemaining. The label shows whole seconds, so 34950 ms displays 34.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause actually stops this timer.
                    cancel();
                }
            }

            // Reached only when the full time has run out without a pause or cancel.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    ////////////Controlar ciclo vida gifimageView////////////
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown stays paused
        // until the resume button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden, to match onStart.
        gifImageView.stopAnimation();
    }


    ////////////Boton back///////////
    @Override
    public void onBackPressed() {//Funcion boton cerrar
        // Back opens the close-routine dialog and pauses, instead of finishing the activity.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path. It empties the bar, plays the whistle if enabled, speaks
     * "pause" plus the next exercise if voice is on, and then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference, like voice, defaults to on when it has never been set.
        if (sharedPref.getBoolean("pito", true)) {// reproducir sonido
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {//utilizamos voz
            String pau = getResources ().getString ( R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pau + next);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        MainActivity4.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the ad request with the test-device id, loads the banner, and attaches a listener
     * whose callbacks only call their superclass methods.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner reference is assigned in onCreate before this call, so the null checks in the
        // lifecycle methods only matter if the layout lacks the view.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner along with the activity, paired with pause() in onPause.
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
        // Stops any timer still scheduled so that no tick or finish callback runs after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////Dialog cerrar rutina////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless close-routine dialog as soon as it is constructed. Callers
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context); //instanciar cuadro de dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // remover titulo
            // Lets back and outside taps dismiss it, and the workout then stays paused like the
            // Continue and close buttons leave it.
            dialog.setCancelable(true);     //poder cancelar con boton atras
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //color de fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);    // añadir diseño

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //cerrar dialog
                }

            });

            // Marks the countdown cancelled before leaving, so a pending tick cannot advance to
            // the next screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts the
                    // workout's plan screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));

                }

            });

            // Only dismisses the dialog, so the countdown stays paused until the screen's resume
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //cerrar dialog
                }

            });

            dialog.show();
        }

    }
    ////// Final dialog cerrar rutina/////////
}
