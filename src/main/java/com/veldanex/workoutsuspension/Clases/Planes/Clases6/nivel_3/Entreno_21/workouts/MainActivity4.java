/*
 * Runs one timed exercise: it shows the exercise title and an animated GIF read from assets, then
 * counts down 35 seconds on a text label and a progress bar. When time runs out it whistles,
 * announces the next exercise by speech and moves to Pause_5. The isPaused and isCanceled flags
 * are shared by the button handlers and the timer callbacks. Handlers only set these flags; the
 * running timer sees them on its next tick and cancels itself, while timeRemaining keeps the last
 * ticked value so the resume button can start a fresh timer from there. The back arrow leads to
 * Pause_4 and the forward arrow to Pause_5, and both close this screen; the close button and back
 * key open a confirm dialog whose exit choice clears the task and opens Clase6Nivel3Entreno21.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.Clase6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.DialogInfoClases6Nivel3Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_21.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    //AdBanner
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so ad requests from that
     * device are treated as test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Tiempo
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set from "35" in onCreate; the timers multiply it by 1000 to get
     * milliseconds and by 10 to get the progress divisor.
     */
    private int duration;
    //GIF
    private GifImageView gifImageView;
    // nombre del ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * The description, GIF asset name and video string are copied into final locals in onCreate
     * and sent as extras to DetailActivityClases.
     */
    String ejercicioVideo;
    // nombre del ejercicio siguiente
    String ejercicioNext;
    // Variables preferencia
    private SharedPreferences sharedPref;
    // instancia de TTSManager
    private TTSManager ttsManager = null;
    // utilizada para comprobar si el progressBar se ha detenido
    private boolean isPaused = false;
    /**
     * The resume handler cancels the current instance before replacing it, and onDestroy cancels
     * whatever instance this field holds at that point.
     */
    private CountDownTimer countDownTimer;
    // utilizada para comprobar si el usuario ha salido del ejercicio
    private boolean isCanceled = false;
    //Variable tiempo restante
    private long timeRemaining = 0;
    // Vistas ocultas
    ImageView ejer8; ImageView ejer9; ImageView ejer10; ImageView ejer11;
    ImageView ejer12; ImageView ejer13; ImageView ejer14; ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzar orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Instrucciones Entrenamiento
        ImageView instrucciones = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the instructions stops the GIF and sets isPaused, so the timer cancels on its
        // next tick; nothing here resumes it, and the resume button must be pressed afterwards.
        instrucciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno21(MainActivity4.this);
            }
        });

        // The exercise data is fixed: the title and description come from string resources, the
        // GIF is named by its asset file, and ejercicioNext is the title spoken when moving on.
        ejercicioName = getResources().getString(R.string.z84);
        ejercicioDesc = getResources().getString(R.string.Desc_z84);
        ejercicioGif = "z84.gif";
        ejercicioVideo = "e84sxfF4Uv0";
        ejercicioNext = getResources().getString(R.string.z88);

        // ELEMENTOS OCULTOS
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //Imagen principal del ejercicio
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //Titulo Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // cannot be opened or read, the exception is swallowed and setup continues without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Informacion
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        // The anonymous click listener below reads these final copies, which hold the values as
        // they are at this point.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info_ejer = (LinearLayout) findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {

            // Clase a la que vamos entrar con los datos del ejercicio //
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown like the other buttons do; on
                // return, onStart restarts the GIF, but the timer stays stopped until resume is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs for 35000 ms.
        String time = "35";
        duration = Integer.parseInt(time);

        // MOSTRAR BANNER DE ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard makes resume do nothing while the countdown is running; it only acts
                // after something has set isPaused.
                if (!isPaused) return;
                // reiniciar el GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // reanudar el countdown con el tiempo restante
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before the field is replaced, because the
                    // field is the only reference onDestroy can cancel.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        //Si el valor de isPaused o isCanceled es verdadero entonces el CountDownTimer debe detenerse
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress uses the field duration in seconds, not the local
                            // millisecond value: millisUntilFinished / (35 * 10). So 35000 ms
                            // gives 100, 17500 ms gives 50, and the value counts down toward 0.
                            int progress = (int)(millisUntilFinished / (MainActivity4.this.duration * 10));
                            progressBar.setProgress(progress);

                            // The value is stored on every tick that updates the views, so a later
                            // pause knows where to resume; a tick that cancels does not change it.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A timer that was paused or cancelled just before it expired must not
                        // move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // si voz es verdadero entonces la siguiente frase se lee
                if (sharedPref.getBoolean("voz", true)) {
                    String introName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(introName);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detener el GIF
                gifImageView.stopAnimation();
                // si voz es verdadero entonces la siguiente frase se lee
                if (sharedPref.getBoolean("voz", true)) {
                    String introName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(introName);
                }
                // Pausing only sets the flag; the countdown cancels itself on its next tick (ticks
                // are requested every 100 ms) and keeps timeRemaining from its last tick.
                isPaused = true;
            }
        });

        // Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer stops and its onFinish cannot
                // start a second transition while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name, with no separator added here.
                    ttsManager.initQueue(textToSpeech + exerciseName);
                }

                // Going back opens Pause_4; overridePendingTransition(0,0) turns off the
                // transition animation, and finish removes this screen from the back stack.
                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.pausa);
                    String exerciseNext = ejercicioNext;
                    // Skipping forward announces the next exercise and opens Pause_5, the same
                    // screen a finished countdown opens.
                    ttsManager.initQueue(textToSpeech+exerciseNext);
                }

                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Salir
        ImageView buttons = (ImageView) findViewById(R.id.buttonClose);
        buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the exercise is paused
                // here and stays paused if the dialog is dismissed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share boton
        ImageView buttonc = (ImageView) findViewById(R.id.buttonShare);
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sharing sends a plain-text store link through the system chooser, after pausing
                // the exercise first.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Tiempo
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so the filled part shrinks toward the
        // opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners were registered; the listeners only
        // use it when clicked, and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, and ticks are requested every 100 ms.
        long duration = this.duration * 1000;

        // The callbacks repeat those of the resume timer, so both timers keep the same progress
        // math and the same finish guard.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int)(millisUntilFinished / (MainActivity4.this.duration * 10));
                    progressBar.setProgress(progress);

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
        super.onStart();
        // iniciar el GIF en onStart
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // detener el GIF cuando la app pasa a onStop
        gifImageView.stopAnimation();
    }
    // Si el usuario clicka back: mostrar cuadro de dialogo
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the confirm dialog and pauses the
        // exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared at the end because the last tick may have left a small value that is
        // not zero.
        progressBar.setProgress(0);
        // The whistle depends on the "pito" preference, which also defaults to true when unset.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String textToSpeech = getResources().getString(R.string.pausa);
            String exerciseNext = ejercicioNext;
            ttsManager.initQueue(textToSpeech + exerciseNext);
        }
        // A finished countdown leads to the same Pause_5 screen as the forward arrow, without
        // animation, and then closes this activity.
        Intent i = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds a request marked for the test device, loads it into the bottom banner, and attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        /* Pasar el ID del device de Prueba y hacer test */
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }
    @Override
    public void onResume() {
        // The banner is paused and resumed along with the activity and destroyed in onDestroy, and
        // each call is guarded against a null view.
        super.onResume();
        // Resume de los adview
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause de los adview
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps timer ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy de los adview
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * A private inner class, so its handlers can set isCanceled and call the activity's
     * finishAffinity and startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with the back key; like the close
            // and continue buttons, that leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer, then finishAffinity clears this task's
                    // activities before Clase6Nivel3Entreno21 is started from the application
                    // context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));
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
}
