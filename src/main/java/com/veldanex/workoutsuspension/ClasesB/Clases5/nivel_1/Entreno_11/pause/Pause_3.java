/*
 * Runs a fixed 45-second rest screen before the next exercise. It shows that exercise's name and
 * its looping GIF, counts down in a text view and a progress bar, and then opens MainActivity3.
 * The timer callbacks and the click handlers share the isPaused, isCanceled and timeRemaining
 * fields. Any handler that pauses sets isPaused. The next tick then sees the flag and cancels the
 * timer, and the continue button builds a new timer from timeRemaining. Spoken cues and the
 * whistle depend on the "voz" and "pito" preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name spoken when the left button returns to MainActivity2.
     */
    String ejercicio0Name;

    /**
     * Data for the exercise that follows the pause: its title, its description, the asset file
     * name of its GIF and a video id, all passed on to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Pause length in seconds, set once in onCreate; it also scales the progress value in both
     * onTick bodies.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;

    private boolean isPaused = false; // variable to keep track of whether the timer is paused
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // variable to keep track of whether the timer should be canceled
    /**
     * Written only on ticks that run while not paused or canceled, so it holds the last shown time
     * and seeds the timer the continue button creates.
     */
    private long timeRemaining = 0; // variable to store the time remaining on the timer

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Tapping info stops the GIF and pauses; only the dialog's constructor is called, and the
        // reference is not kept.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Detener la animación del gifImageView
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;
                // Mostrar el diálogo
                DialogInfoClases5Nivel1Entreno11 DialogInfoClases5Nivel1Entreno11  = new DialogInfoClases5Nivel1Entreno11(Pause_3.this);
            }
        });

        // ejercicio0Name is read from a different string resource than the other names and is
        // spoken only by the left button.
        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener el GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargar el archivo GIF desde el directorio assets
        try {
            // Reads the whole GIF from the app assets into memory, because GifImageView takes raw
            // bytes rather than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            // Mostrar el GIF en el GifImageView
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the exercises icon with colorRojo using SRC_IN, so only the icon's shape takes the
        // colour.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Crea una variable de la clase final para que el mensaje pueda ser enviado al onClick
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoTexto = (LinearLayout) findViewById(R.id.info);
        infoTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener la animación del gifImageView
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;

                // Opens the detail screen with the final copies made above; the timer stays paused
                // until the continue button is pressed.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                // Pasar datos a la actividad
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Iniciar DetailActivity
                startActivity(intent);
            }
        });

        // Setup bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        //Texto cuentra atras
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //Obtenemos los datos del stgs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración fija de la pausa en segundos
        duration = Integer.parseInt("45");

        //Objeto progressBar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite end to the
        // default.
        progressBar.setRotation(180);

        //Objeto textview COUNTDOWN
        textView = findViewById(R.id.timer);

        //Metodo tts
        ttsManager = new TTSManager();
        // Initialised before the timer is created, since onFinish and every button can queue
        // speech through ttsManager.
        ttsManager.init(this);

        //Metodo contador
        long countDownMillis = (long) duration * 1000;
        // Counts 45000 ms with a 100 ms tick interval. Progress is millisUntilFinished / (45 *
        // 10): for example 45000 / 450 = 100 at the start, 22500 / 450 = 50 halfway, and 0 at the
        // end.
        countDownTimer = new CountDownTimer(countDownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining seconds shown are truncated, so 44950 ms shows "44".
                if (!isPaused && !isCanceled) {
                    // update the text view with the remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the progress as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // set the progress of the progress bar
                    progressBar.setProgress(progress);
                    // store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled flag stops this timer on its next tick. timeRemaining
                    // keeps the last unpaused value, so a restart resumes from there.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or cancel, which would otherwise
                // navigate away while the user is paused or leaving.
                if (isPaused || isCanceled) return;
                //funcion pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //funcion leer ejercicio (tts)
                if (sharedPref.getBoolean("voz", true)) {
                    final String tts = ejercicioName;
                    // Announces the next exercise by name as the pause ends.
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and the activities below it in the task
                // with the same affinity, so MainActivity3 does not return here on back.
                finishAffinity();
            }
        }.start();

        //Icono cerrar rutina//
        final ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog and pauses; only "salir" leaves the screen, and the other
                // dialog buttons leave the timer paused.
                Pause_3.DialogCerrarRutina DialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);
                // Detener la animación del gifImageView
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;

            }
        });

        //Compartir enlace//
        final ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener la animación del gifImageView
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;

                // Pauses, then offers the app's store link as plain text through the system share
                // chooser.
                Intent sendInternet = new Intent(Intent.ACTION_SEND);
                sendInternet.setType("text/plain");
                sendInternet.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendInternet,"Share with"));
            }
        });

        //Boton siguiente
        final ImageView con = (ImageView)findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps while running cannot start a second
                // timer.
                if (!isPaused) return;
                //Función leer (tts)
                if (sharedPref.getBoolean("voz", true)) {
                    final String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                // Reanudar la animación del gifImageView
                gifImageView.startAnimation();
                // Reanudar el temporizador
                isPaused = false;
                // isCanceled is cleared as well, so a resume works after any handler that set it
                // and stayed on this screen.
                isCanceled = false;
                // Cancels the old timer before a new one is built, so two timers never tick at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // reiniciar el temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. Because duration is unchanged, the
                        // progress still scales against the full 45 s rather than the remaining
                        // time.
                        if (!isPaused && !isCanceled) {
                            // update the text view with the remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // calculate the progress as a percentage of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // set the progress of the progress bar
                            progressBar.setProgress(progress);
                            // store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: an optional whistle, an optional
                        // spoken name, then MainActivity3 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        //funcion leer ejercicio (tts)
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Boton pausa
        final ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detener la animación del gifImageView
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;
                //Función leer (tts)
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause cue only after the flag is set, so the next tick stops the
                    // timer.
                    final String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }

            }
        });

        //Boton left
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and makes any later
                // onFinish return early.
                isPaused = true;
                isCanceled = true;
                //funcion leer ejercicio (tts)
                if (sharedPref.getBoolean("voz", true)) {
                    final String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // Goes back to MainActivity2 with no transition animation; plain finish() only
                // removes this screen.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Boton right
        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the pause: the flags stop the timer, and the next exercise's
                // name is spoken at once.
                isPaused = true;
                isCanceled = true;
                //funcion leer ejercicio (tts)
                if (sharedPref.getBoolean("voz", true)) {
                    final String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                // Jumps straight to MainActivity3, the same screen the timer opens when it
                // finishes.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if the timer is still
        // paused, for example after returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden; the timer is not affected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses, instead of the default behaviour of finishing the
        // activity.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        // Detener la animación del gifImageView
        gifImageView.stopAnimation();
        // Pausar el temporizador
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog from its constructor. Being an inner class lets its
     * buttons set isCanceled and call finish and startActivity on the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it like
            // "cerrar", which leaves isPaused set.
            dialog.setCancelable(true);

            //Cuadro de dialogo salir rutina//
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Acción boton cerrar del cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes only through the continue
                    // button.
                    dialog.dismiss();

                }
            });

            //Acción boton salir del cuadro de dialogo
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes the next tick cancel the timer and makes onFinish return
                    // early, so the timer cannot open MainActivity3 after the user has chosen to
                    // leave.
                    isCanceled = true;

                    dialog.dismiss();
                    // This activity is finished before the class screen Clase5Nivel1Entreno11 is
                    // started, so back from there does not return to this pause.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });

            //Acción botoncontinuar del cuadro de dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal alone leaves the timer paused, as with cerrar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a banner request with the test device id and loads it into mBottomBanner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Initiate a generic request to load it with an ad
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called; both overrides are empty.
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
            // The null check covers a resume that happens before onCreate has assigned the banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background; the countdown keeps
            // running.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, either the first one or the one created by continue, so its
        // callbacks do not touch the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
