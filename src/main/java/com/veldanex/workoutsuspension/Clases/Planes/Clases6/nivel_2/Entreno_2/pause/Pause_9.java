/*
 * Runs a 50-second rest countdown before an exercise in a workout sequence. It shows that
 * exercise's title, an animated GIF loaded from assets and a link to its details. When the
 * countdown ends it can play a whistle and speak the exercise name, then opens MainActivity9 in
 * place of the current task. Every control that stops the countdown sets the shared isPaused or
 * isCanceled flags, and the running timer checks them on each tick and cancels itself, keeping the
 * last remaining time in timeRemaining. The continue icon builds a fresh timer from that saved
 * time. The arrow icons jump to MainActivity8 or MainActivity9, the close dialog returns to
 * Clase6Nivel2Entreno2, and the bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/*NIVEL 2 - ENTRENAMIENTO 2*/

public class Pause_9 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds; it sets the first timer's length and is also the divisor base for
     * the progress percentage.
     */
    private int duration;

    /**
     * Checked for null in the lifecycle callbacks before the banner is resumed, paused or
     * destroyed.
     */
    private AdView mBottomBanner;

    //Ejercicios
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //DEVICES ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //PAUSAR CONTADOR
    private boolean isPaused = false;
    /**
     * Replaced by each resume from the continue icon, so onDestroy cancels whichever timer is
     * current.
     */
    private CountDownTimer timer;
    /**
     * Set when the user leaves this screen (close dialog, previous or next). It makes any later
     * tick cancel the timer and makes onFinish return before navigating; only the continue icon
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; a resumed countdown starts from this value
     * instead of the full duration.
     */
    private long timeRemaining = 0;

    //GIF
    private GifImageView gifImageView;

    //VOICE
    private TTSManager ttsManager = null;

    //CERRAR RUTINA AL PRESIONAR ATRAS
    public void onBackPressed(){
        // Because super.onBackPressed() is not called, back never leaves directly: it shows the
        // exit dialog and flags a pause, which the next timer tick turns into a cancel.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue icon is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagged before finishing so a tick that is still pending cancels the timer
                    // and onFinish cannot also open MainActivity9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine returns to the Clase6Nivel2Entreno2 screen rather than
                    // to the previous activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog and does not restart the countdown; the user still
                    // resumes with the continue icon.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Desabilitar la rotacion de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before the info dialog appears, so time does not run out
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(Pause_9.this);
            }
        });

        //Ejercicio Anterior
        ejercicio0Name = getResources().getString(R.string.z37);

        //Ejercicio Actual
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, opened from the assets folder below and also passed on to the detail
        // screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //TITLE
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView is given a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //ICONO EJERCICIO ACTUAL
        ImageView icono = (ImageView) findViewById(R.id.ejer9);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its alpha shape.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN EJERCICIO ACTUAL
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        //INFORMACION EJERCICIO
        final String exerciseTitle = ejercicioName;
        // Final local copies so the anonymous click listener below can capture them.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //INFORMACION DEL EJERCICIO
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the title, description, asset name and video id as the "titulo", "desc",
                // "gif" and "video" extras; the countdown stays paused while the detail screen is
                // open.
                Intent infoIntent = new Intent(Pause_9.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", exerciseTitle);
                infoIntent.putExtra("desc", description);
                infoIntent.putExtra("gif", gifName);
                infoIntent.putExtra("video", videoId);
                startActivity(infoIntent);
            }
        });

        //Ocultando iconos de progreso
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, since setUpBottomBanner uses that field
        // directly.
        setUpBottomBanner();

        //PAUSA
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //CRONOMETRO
        //Duracion fija de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "50";
        // The fixed "50" parses to 50 seconds, so the first timer runs for 50 * 1000 = 50000 ms.
        duration = Integer.parseInt(durationString);

        //Progresso
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180); //Cambiar el sentido del progressBar
        textView = (TextView) findViewById(R.id.timer);

        //INICIALIZO EL TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(Pause_9.this);

        // The interval argument of 100 ms keeps the text and the bar updating smoothly while the
        // shown number still changes once per second.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //VERIFICAR SI EL CONTADOR ESTA PAUSADO
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 49950 ms left shows 49.
                    int counter = (int) (millisUntilFinished / 1000);
                    textView.setText("" + counter);

                    long millis = millisUntilFinished;
                    // Gives the percentage of the full pause left: with duration 50 the divisor is
                    // 500, so 50000 ms gives 100 and 25000 ms gives 50.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every active tick so a pause can resume from this point.
                    timeRemaining = millisUntilFinished; //OBTENGO EL TIEMPO RESTANTE PARA CONTINUARLO
                } else {
                    // Pausing only sets a flag; the timer stops itself here on its next tick, and
                    // the last saved timeRemaining is kept.
                    cancel(); //CANCELA EL CONTADOR SI SE DETIENE EL CONTADOR
                }
            }

            @Override
            public void onFinish() {
                // Ignores completion if the user paused or left between the last tick and the end.
                if (isPaused || isCanceled) return;
                //SONIDO
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays first and the exercise name is then queued for speech,
                    // before the next screen opens.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Forces the bar to empty, since the last tick may have left a small value.
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task with the same affinity, so
                // back from MainActivity9 does not return to this pause.
                finishAffinity();
            }
        };
        timer.start();

        //CERRAR RUTINA DESDE PAUSA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR RUTINA DESDE PAUSA
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar despues de hacer la pausa
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the countdown is paused, which stops a second timer from
                // starting while one is running.
                if (!isPaused) return;
                //VOICE
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (timer != null) {
                    // The old timer is cancelled before it is replaced so two timers can never
                    // update the same views.
                    timer.cancel();
                }
                // Restarts from the saved remaining time while progress stays relative to the full
                // duration, e.g. 20000 ms left gives 20000 / 500 = 40.
                timer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int counter = (int) (millisUntilFinished / 1000);

                            textView.setText("" + counter);

                            long millis = millisUntilFinished;
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keeps timeRemaining current so the countdown can be paused and
                            // resumed repeatedly.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); //CANCELA EL CONTADOR SI SE DETIENE EL CONTADOR
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a resumed countdown that was paused or
                        // left again never navigates.
                        if (isPaused || isCanceled) return;
                        //Voice
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        //Detener el contador para realizar una pausa
        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el timer
                gifImageView.stopAnimation();
                // The GIF stops at once, while the countdown stops on its next tick when it sees
                // the flag.
                isPaused = true;

                //VOICE
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //IR AL EJERCICIO ANTERIOR
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el timer
                isPaused = true;
                // Both flags are set so the current timer cancels and cannot finish into
                // MainActivity9 after this screen is gone.
                isCanceled = true;

                //VOICE
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    // Announces the previous exercise's name (string z37) before switching to it.
                    ttsManager.initQueue(ejercicio);
                }

                //INICIAR EJERCICIO ANTERIOR
                Intent intent1 = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                // Uses finish() instead of finishAffinity(), so only this pause screen is removed
                // before MainActivity8 opens.
                finish();
            }
        });

        //IR AL EJERCICIO SIGUIENTE
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el timer
                isPaused = true;
                isCanceled = true;

                //VOICE
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Announces the current exercise because the next step is its own screen,
                    // MainActivity9.
                    ttsManager.initQueue(ejercicio);
                }

                //INICIAR EJERCICIO SIGUIENTE
                Intent intent1 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                // Skips the rest of the pause; the zero-duration transition makes the change
                // instant.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it restarts whenever the activity returns to the
        // foreground and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {
        // Marks requests from the device with DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        //LOAD BANNER
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action here.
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
        super.onResume();

        // The banner is resumed and paused together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means a timer still running cannot call onFinish and start MainActivity9
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
