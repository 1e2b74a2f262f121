/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's title and looping
 * animation, and drives a text timer and a progress bar from the countdown. When the count ends
 * with no pause or cancel, it can whistle and speak the exercise name, depending on settings, then
 * opens MainActivity4 and clears this task's stack. The fields isPaused and isCanceled are shared
 * state. The pause, info, share and close buttons, the arrows and the back key set them, and then
 * any running timer cancels itself on its next tick and skips its finish. timeRemaining keeps the
 * last shown time so the continue button can start a fresh timer from there. Banner and
 * interstitial ads load in onCreate, and the exit dialog shows the interstitial before returning
 * to Clase13Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so that every anonymous listener and both timer bodies read
 * and write the same timer, flags and remaining time.
 */
public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Stays null until onCreate builds and initializes it, so speech is only queued from listeners
     * and timer callbacks set up after that.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds; it sets the timer length (times 1000) and is the base of the
     * progress percentage.
     */
    private int duration;
    /**
     * Set by every control that halts the count; only the continue button sets it back to false,
     * and that is the one way the count starts again.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the exit dialog; like isPaused it
     * stops the timer, and it also keeps onFinish from opening the next screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //mostrar en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Layout
        setContentView(R.layout.activity_clase_ejercicio);
        //Obtener nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z42);
        //Obtener nombre, datos del ejercicio siguiente
        ejercicioName = getResources().getString(R.string.z52);
        // The gif string names a file in the assets folder that is read below, while the video
        // string is only passed on to the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        //titulo
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        //mostrar gif
        gifImageView = findViewById(R.id.gifImageView);
        //Obtener datos del ejercicio del directorio assets
        AssetManager assetManager = getAssets();
        try {
            // Reads the whole asset into memory because the view takes raw bytes; if the read
            // fails, the screen carries on without the animation.
            byte[] buffer = IOUtils.toByteArray(assetManager.open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // si no se puede leer el gif se continua sin animacion
        }
        //contador de ejercicios
        ImageView ejerc = findViewById(R.id.ejer4);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red color, marking this step
        // in the exercise counter.
        int newColor = ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo);
        ejerc.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
        //Poner Imagen personal
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);
        //Al clicar en info ejercicio abrir DetailActivityClases
        final LinearLayout info = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener can capture them as the extras for
        // the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //para gif e iniciar detail activity
                gifImageView.stopAnimation();
                // Stops the countdown while the detail screen is open; coming back does not
                // restart it, the continue button must be pressed.
                isPaused = true;
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Texto PREPÁRATE
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        //sharedpreferences y progressbar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so startTime below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Half a turn flips the bar so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initializing text to speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long startTime = duration * 1000; // en milliseconds.
        //mostrar dialogo de informacion de la clase
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //para gif y mostrar dialogo
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip cdd3 = new DialogInfoClases13NoEquip(Pause_4.this);
            }
        });

        // Comienzo de Temporizador.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // si esta en pausa o cancelado se detiene el temporizador
                if (isPaused || isCanceled) {
                    // Once a flag is set, the timer cancels itself at its next tick, so up to one
                    // interval can pass after a pause; timeRemaining keeps the value from the tick
                    // before.
                    cancel();
                } else {
                    //mostrar timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining share of the rest in percent: duration * 10 = 400, so 40000 ms
                    // gives 100, 20000 gives 50, and 399 gives 0 after integer division.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    //para implementarlo en pausa e indicar el tiempo actual
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish reached while paused or after leaving produces no sound and no
                // navigation.
                if (isPaused || isCanceled) return;
                // nada mas terminar
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //iniciar voz con el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity4 does not land on this rest screen;
                // the zero transition above removes the switch animation.
                finishAffinity();
            }
        }.start();
        //clicar en icono cerrar y mostrar dialogo
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also halts the count; its Continuar choice only
                // dismisses the dialog, so the continue button on the screen is what resumes.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
                //para gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //compartir link
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //para gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the count stays halted
                // while the chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a pause is active, which keeps a second timer from starting
                // over one that is still running.
                if (!isPaused) return;
                //reanudar gif y temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself at its first
                // tick.
                isCanceled = false;
                // continuar el tiempo desde donde se paro
                // quedaba por contar el "timeRemaining"
                final long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old instance first leaves only one timer writing to the text
                    // view and the progress bar.
                    countDownTimer.cancel();
                }
                // Comienzo de Temporizador.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // si esta en pausa o cancelado se detiene el temporizador
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //mostrar timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not remainingTime, so the bar
                            // continues from where it stopped instead of jumping back to full.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            //para implementarlo en pausa e indicar el tiempo actual
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // nada mas terminar
                        //iniciar voz con el nombre del ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: open MainActivity4 with no animation and
                        // clear the stack below.
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //boton pausa
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //para gif
                gifImageView.stopAnimation();
                // The count stops at its next tick and timeRemaining keeps the time to resume
                // from; the spoken pause cue follows only if voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

            }
        });
        //Al clicar en flecha izquierda volver al ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving, so the timer stops and its onFinish cannot
                // also open MainActivity4.
                isCanceled = true;
                //sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                // Goes back to the previous exercise screen after announcing its name; plain
                // finish closes only this activity.
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Al clicar en flecha derecha ignora el contador y avanza al siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                // Skips the rest of the countdown and goes straight to MainActivity4, announcing
                // the exercise name.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext()); //init interstition
        // The ad unit id is built from pieces appended in order.
        StringBuilder interstID = new StringBuilder();
        interstID.append("ca-app");
        interstID.append("-");
        interstID.append("pub-0000000000000000");
        interstID.append("/");
        interstID.append("0000000000");

        mInterstitialAd.setAdUnitId(interstID.toString());
        mInterstitialAd.isLoaded();
        // Each closed interstitial starts loading the next one, so a later exit can show one
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();//si se cierra otro
            }
        });
        // The first load starts here, ahead of the exit dialog that shows it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the activity becomes visible again, for example after
        // returning from the detail screen; the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Si se pulsa atras, pregunta al usuario si quiere salir
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
        //para gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuadro para cerrar el activity cuando clico boton cerrar
    //mostrara un cuadro de dialogo para confirmar o continuar
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating the object is all a
         * caller does.
         */
        private DialogCerrarRutina(final Context activity) {
            //acceso a los botones del cuadro
            final Dialog dialog = new Dialog(activity);
            //Quitar titulo vamos a usar el nuestro
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Si pulsa fuera del cuadro se cierra
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //setcontentview a nuestro layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Cosas a realizar cuando se pulsa en el cuadro de dialogo
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //funcionalidad boton x
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //funcionalidad en salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the class screen, shows the interstitial, and marks the screen
                    // cancelled so the halted timer cannot navigate on its own; finish then closes
                    // this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                    mInterstitialAd.show();
                    Pause_4.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //funcionalidad en Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerrar cuadro
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //Bloque función anuncios
    private void requestNewInterstitial() {
        // Every request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Se inicializa el AdView
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are left empty, so loading the banner has no effect on the
        // screen's logic.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Por ejemplo, después de cerrar el Ad !!!
            }

            @Override
            public void onAdLoaded() {
                // Por ejemplo, después de cargar el anuncio !!!
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three overrides pass the activity's pause, resume and destroy on to the banner
        // view.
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
        // Cancels whichever timer is current, so the countdown stops with the screen and its
        // onFinish does not start MainActivity4 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
