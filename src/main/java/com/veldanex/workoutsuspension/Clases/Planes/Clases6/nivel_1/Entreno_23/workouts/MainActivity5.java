/*
 * Runs one timed exercise of a workout. It shows the exercise's animated GIF and name, counts down
 * 35 seconds with a number and a progress bar, and then opens the next pause screen with an
 * optional whistle and spoken cue. The countdown and the buttons share two flags: isPaused makes
 * the running timer stop at its next tick and arms the Continue button, and isCanceled marks a
 * timer that must not navigate once the user has left the screen. Continue builds a new timer from
 * timeRemaining, the last value a tick stored. Arrow buttons jump to the previous or next pause
 * screen, a closing dialog can leave the routine while showing an interstitial ad, and a bottom
 * banner follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Click handlers never stop a timer directly; they only set the flags. Each timer's onTick cancels
 * itself when it sees either flag, and onFinish checks them again, so a countdown that ends just
 * after a pause does not navigate.
 */
public class MainActivity5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Registered as a test device on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * True while the exercise is stopped by Pause, the info dialog, the detail screen, share or
     * the exit dialog. Continue acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set once the user leaves for another screen, so a timer that is still alive cannot also open
     * Pause_6.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 if no tick has run yet, and
     * then Continue builds a timer with 0 ms left.
     */
    private long timeRemaining = 0;

    // Valores que cargan las variables
    private int duration;

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;

    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9;
    /**
     * Texts for the current exercise. ejercicioNext is the name spoken when moving forward or
     * finishing, and ejercicioName is spoken when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is open. The countdown resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(MainActivity5.this);
            }
        });

        // Asigna los valores correspondientes a las variables
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        // Oculta los elementos no necesarios en el layout
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Image clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Muestra el nombre del ejercicio actual
        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        // Cargar el GIF desde assets
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read whole into memory and passed to the view as bytes. If the
            // asset cannot be opened, the exception is swallowed and the view gets no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Effectively final copies that the detail click listener captures and forwards as Intent
        // extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Icono del tipo de ejercicio
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // Mostrar detalle
        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. On return, onStart restarts the GIF,
                // but the countdown waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentSend = new Intent(MainActivity5.this, DetailActivityClases.class);
                intentSend.putExtra("titulo", titulo);
                intentSend.putExtra("desc", desc);
                intentSend.putExtra("gif", gif);
                intentSend.putExtra("video", video);
                startActivity(intentSend);
            }
        });

        // The voz and pito checks read this preference store. The next statement sets duration to
        // 35 seconds, which makes the first timer run 35000 ms.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // Definir valores iniciales de las variables
        duration = Integer.parseInt("35");

        // Mostrar publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btn_continuar = (ImageView) findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only after a pause. It clears both flags so the new timer's ticks are not
                // cancelled straight away.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeInMillisconts = timeRemaining;

                // The old timer is cancelled before its reference is replaced, so only the new one
                // is kept.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear el CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeInMillisconts, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 34999 ms shows 34 and 999 ms
                            // shows 0.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Maps the remaining time onto 0 to 100. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            // A duration of 0 would divide by zero.
                            int progreso = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progreso);

                            // Guarda el tiempo restante cuando se detiene el temporizador
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the voz preference is false, and the same check guards
                // every spoken message here.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself. The flag makes the next tick do it, and
                // timeRemaining keeps the value stored before the pause, ready for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        });

        ImageView btn_izq = (ImageView) findViewById(R.id.left);
        btn_izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot also start Pause_6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pausa text followed by this exercise's name.
                    ttsManager.initQueue(sound + next);
                }

                // Volver a la pausa anterior
                Intent activity = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(activity);
                // Passing 0, 0 turns off the transition animation, and finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_der = (ImageView) findViewById(R.id.right);
        btn_der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Same cue as the automatic end of the countdown, which announces the next
                    // exercise.
                    ttsManager.initQueue(sound + next);
                }

                // Pasar a la siguiente pausa
                Intent activity = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_exit = (ImageView) findViewById(R.id.buttonClose);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards. Whatever the user picks, the exercise stays paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise while the system share chooser is open. It resumes only
                // through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the first timer starts, because its
        // ticks write to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls from 100.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // inicializar TTS
        ttsManager = new TTSManager();
        // Created after the click listeners are registered. Those listeners use it only when
        // clicked, which happens after onCreate has returned.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int and then widened to long.
        long timeInMillisconts = (duration * 1000);

        // Crear el CountDownTimer
        countDownTimer = new CountDownTimer(timeInMillisconts, 100) {
            // The tick and finish logic repeats the timer that Continue builds, so both copies
            // must be changed together.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    int progreso = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progreso);

                    // Guarda el tiempo restante cuando se detiene el temporizador
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or an exit, before any tick has cancelled it,
                // stops here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Preparar el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created for this activity and loaded right away, so it may be ready
        // when the user leaves through the exit dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After an ad is closed another one is requested, so the object is loaded again before its
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Only the GIF restarts here. The countdown stays in whatever state the flags left it.
        super.onStart();
        // Reanudar la animación cuando se vuelve a la actividad
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación cuando se sale de la actividad
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        // super is not called, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty at the end, whatever value the last tick drew.
        progressBar.setProgress(0);

        // Play whistle
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the pito preference is false.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play audio
        if (sharedPref.getBoolean("voz", true)) {
            String sound = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sound + next);
        }

        // Cuando el temporizador se completa, se inicia la actividad
        Intent activity = new Intent(MainActivity5.this, Pause_6.class);
        // Ends the same way as the right arrow: Pause_6 opens with no transition and this screen
        // is finished.
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog just like its close and continue buttons
            // do.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDeportistaCode = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDeportistaCode = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDeportistaCode = (Button) dialog.findViewById(R.id.buttonContinuar);

            // boton para cerrar la ventana del dialogo
            buttonCerrarDeportistaCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing here, like the Continue button below, only dismisses the dialog. The
                    // exercise stays paused until the screen's own Continue button is pressed.
                    dialog.dismiss();
                }
            });
            // boton para salirse de la rutina
            buttonSalirDeportistaCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button dismisses the dialog and finishes this activity. It sets
                    // isCanceled so the paused timer cannot later open Pause_6 over the routine
                    // screen. The interstitial is shown only if it has finished loading.
                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase6Nivel1Entreno23.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // boton para continuar con la rutina
            buttonContinuarDeportistaCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. The listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Passes the activity's resume, and its pause below, on to the banner.
        super.onResume();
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop along with the activity, then destroys the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time. It is called once from onCreate and again after every
     * closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
