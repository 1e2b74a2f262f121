/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF,
 * counts down from 40 seconds with a progress bar and seconds label, and then opens the next rest
 * screen. The isPaused and isCanceled flags are shared state: every pausing control sets them, and
 * each countdown tick reads them and stops its own timer. Resuming builds a new timer from the
 * last remaining time that a tick saved. Spoken cues through TTSManager and a whistle through
 * SoundPool depend on the "voz" and "pito" shared preferences, which default to true when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device with this id
     * gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created and initialised near the end of onCreate, after the button listeners are attached;
     * those listeners only run on a later click, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that leaves or covers the exercise; a running timer sees it on its next
     * tick and cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit); like isPaused it stops ticks and
     * blocks onFinish, and the continue button clears both.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, saved on each tick so the continue button can restart from there; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Replaced by a new instance on each resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Para que se muestre siempre en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Creo el boton de información y le añado el onclick
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The dialog constructor shows itself; the pause comes only from the flag, so the
        // countdown stays stopped until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 pause = new DialogInfoClases4Nivel3Entreno6(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Casteo a Textview la id del xml y cambio texto
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Seteo el gif
        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the GIF view gets no bytes and the screen keeps working without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //Imagenes de las Herramientas que pondremos en los ejercicios dinamicamente
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);


        //Boton general información
        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        // Opens DetailActivityClases with the title, description, GIF file name and video id as
        // extras, pausing this exercise first so it does not end while the detail screen is open.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(MainActivity6.this,DetailActivityClases.class);
                //Envio los datos del item
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtengo duración del ejercicio
        duration = Integer.parseInt("40");

        //Añado el anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Acciones botones
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer alongside
                // the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too is needed, otherwise the new timer would cancel itself
                // on its first tick.
                isCanceled = false;

                // Cancels the paused timer in case it has not yet seen the flag and stopped
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador con el valor restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado o reiniciado el temporizador
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador actual
                            return; // Salir del método onTick
                        }

                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // Scales remaining time to a percentage of the full duration, so the bar
                        // keeps its place after a resume: with duration 40 the divisor is 400, and
                        // 23400 ms gives 58.
                        int progress = (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante actual
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // A pause that lands after the last tick but before finish must not move
                        // on to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String read = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(read);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String read = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(read);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both flags are set before leaving so any tick or finish still queued on this
                // timer does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(pausa + ejerName);
                }
                // Goes back to the rest screen Pause_6; overridePendingTransition(0, 0) must
                // follow startActivity to suppress its animation, and finish removes this exercise
                // from the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);

                // Realizar ninguna animación al retroceder
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }
                // Skips ahead to the same rest screen, Pause_7, that a finished countdown opens,
                // announcing the next exercise name.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);

                // Realizar ninguna animación al avanzar
                overridePendingTransition(0, 0);

                // Finalizar la actividad actual
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The instance is not kept; building it shows the exit confirmation dialog.
                DialogCerrarRutina pause = new
                        DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create the Share Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String textToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                // Start the chooser
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        //Empiezo temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // start the TTS engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador
                    // Realizar ninguna acción adicional mientras el temporizador está detenido
                    return;
                } else {
                    // Lógica para actualizar la interfaz de usuario durante el conteo regresivo
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };
        // Started at the end of onCreate, once progressBar, textView and ttsManager exist, because
        // the ticks and onFinish use them.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; pause state is left as it
        // is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the flags and the timer are left unchanged.
        gifImageView.stopAnimation();

    }

    /**
     * Wraps a custom Dialog whose constructor builds it, wires its three buttons and shows it; it
     * exists only for that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            //Define la forma del cuadro de dialogo modal
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - text, image and button

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // isCanceled is set first so the timer cannot open a rest screen while the
                    // activities close.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, then Clase4Nivel3Entreno6 is started fresh as the screen
                    // to return to.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(),Clase4Nivel3Entreno6.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /**
     * Back does not leave the exercise; it pauses it and asks for confirmation through the same
     * dialog as the close button.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina pause = new
                DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set, so a natural end advances to
     * Pause_7 the same way the next button does, adding the whistle.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick before finish can leave a small value showing.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }
        Intent i = new Intent(MainActivity6.this,Pause_7.class);
        startActivity(i);

        // Realizar ninguna animación al avanzar
        overridePendingTransition(0, 0);

        // Finalizar la actividad actual
        finish();
    }

    ///////////////////////
    //Código para ADMOB////
    ///////////////////////
    private void setUpBottomBanner(){
        // Built with the test device id and loaded into the bottom banner once from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The null checks keep these lifecycle calls harmless if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so it cannot tick into views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
