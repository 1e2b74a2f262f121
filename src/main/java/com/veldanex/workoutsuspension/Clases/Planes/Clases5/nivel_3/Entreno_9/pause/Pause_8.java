/*
 * Runs a 45 second rest screen between two exercises of a workout, showing the next exercise's
 * name and animated gif and then opening the next exercise screen when the countdown ends. The
 * countdown, the pause and continue buttons and every action that leaves or covers the screen
 * share the isPaused and isCanceled flags. A running timer checks them on each tick and cancels
 * itself, and continuing builds a new timer from the saved timeRemaining. An exit dialog, a bottom
 * banner and an interstitial ad loaded in onCreate and shown on exit complete the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set once in onCreate; it sets the timer length and is the divisor
     * base for the progress bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * True while the countdown should be stopped; it is set by the pause, info, detail, share and
     * close actions and by back, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a timer still running cannot fire onFinish and
     * open the next exercise a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen on a tick; the continue button restarts the countdown from
     * it, so time spent paused is not lost.
     */
    private long timeRemaining = 0;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bloquear la orientacion en portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Se define la vista o ventana xml
        setContentView(R.layout.activity_clase_ejercicio);

        //abrir DialogInfoEjercicioActa de clase de ejercicio /////////////////////////////////////////////////////////////////
        final ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        // Opening the info dialog sets isPaused, which stops the countdown on its next tick; the
        // user must press continue to resume it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(Pause_8.this);
            }
        });

        //nombre del ejercicio anterior (boton izquierdo)
        ejercicio0Name = getResources().getString(R.string.z102);

        //siguiente ejercicio (boton derecho)
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        //hacer invisibles las bolitas que dan mas adelante
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //asignacion de titulo
        final TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //asignacion de gif
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // If the gif asset cannot be read, the exception is ignored and the gif view stays empty
        // while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Dot 8 is marked as the current position in red.
        ejer8 = this.findViewById(R.id.ejer8); //ejercicios actual
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //actualizar icono de trofeo / foto de ejercicio
        ImageView imagen = this.findViewById(R.id.image); //trofeo
        imagen.setImageResource(R.drawable.clases_05);

        //abrir vista detallada del ejercicio /////////////////////////////////////////////////////////////////
        final LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrimos un intent y le pasamos al Intent de detalles la palabra y la descripcion
                Intent detalle = new Intent(Pause_8.this, DetailActivityClases.class);
                detalle.putExtra("titulo", titulo1);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        //Define Banner en la parte inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //cambio de texto de descanso dependiendo la rutina
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //OBJETOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, so the timer below runs 45000 ms with a tick every 100 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        //posicionar al reves la barra de progreso
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // temporizador inicial
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the flag is seen here within about 100
                // ms and the timer cancels itself, leaving timeRemaining at the last shown value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, e.g. 44900 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the rest left: the divisor is 45 * 10 = 450, so 45000 ms gives
                    // 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a tick-time cancel racing with the end of the count, so a paused
                // or left screen never moves on.
                if (isPaused || isCanceled) return;
                // Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //señal temporizador final
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);// para que no se vea el cambio de activity feo
                // finishAffinity closes this screen and the others in its task below it, so back
                // from the next exercise does not return to this rest screen.
                finishAffinity(); //cierra todas las cosas
            }
        }.start();

        ////descartar la pausa//////////////////////////////////////////////////////////
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation; pausing here keeps the countdown from ending behind
                // the dialog.
                new DialogCerrarRutina(Pause_8.this);
                //pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and opens a chooser to share the app's store link as plain
                // text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //quitar pausa, continuar
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when not paused, so repeated taps cannot start a second timer
                // alongside the running one.
                if (!isPaused) return;
                //anunciar por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //reiniciar gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not yet reached a tick and cancelled
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //empezar temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Voz de siguiente ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        //siguiente ejercicio
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);// para que no se vea el cambio de activity feo
                        finishAffinity(); //cierra todas las cosas

                    }
                }.start();
            }
        });

        // pausar
        final ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and announces the pause; the running timer stops itself on its next
        // tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mantener pausa
                gifImageView.stopAnimation();
                isPaused = true;
                //anunciar por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //boton de atras-izquierda, ejercicio anterior
        final ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancelar cuenta regresiva
                isPaused = true;
                isCanceled = true;
                // descartar ejercicio anterior y volver a realizarlo//
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);// para que no se vea el cambio de activity feo
                finish();
            }
        });

        //boton de continuar-derecha siguiente ejercicio
        final ImageView buttonContinuarEj = findViewById(R.id.right);
        buttonContinuarEj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancelar cuenta regresiva
                isPaused = true;
                isCanceled = true;
                // realizar siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);// para que no se vea el cambio de activity feo
                finish();

            }
        });

        // The interstitial is loaded here and shown only when the user leaves the routine through
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        //This listener helps load the next Ad after the interstitial one is watched
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //Loading the Ad
        requestNewInterstitial();
    }

    //foto gif estatica o animada
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to the foreground even when isPaused is true; the
        // countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it shows the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_8.this);
        //pausar gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AdMob interstitial request
    private void requestNewInterstitial() {
        // The request marks the DEVICE_ID device as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                // Change Device to Your Test Device ID
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner found in onCreate; it must run after mBottomBanner is assigned.
     */
    private void setUpBottomBanner() {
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
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity and destroyed with it below.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running timer from ticking or firing onFinish after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation when constructed; as an inner class it works directly
     * on the outer activity's flags, ad and finish calls.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //sacar handler de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed from outside; like the X and continue buttons this
            // leaves isPaused true, so the countdown stays stopped until the screen's continue
            // button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //cuando clickan la X
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //cuando clickan salir de la rutina
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Leaving the routine closes the task's activities, opens the plan's overview screen
            // and shows the interstitial.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerrar las activities de la tarea
                    dialog.dismiss();
                    finishAffinity();
                    //abrir otro activity
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                    mInterstitialAd.show();
                    // Set last so that a timer still running cannot open the next exercise after
                    // the user has chosen to exit.
                    isCanceled = true;
                }
            });
            //cuando clickan opcion de continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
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
