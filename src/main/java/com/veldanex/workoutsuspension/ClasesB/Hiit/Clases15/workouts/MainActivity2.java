/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title, an animated GIF from
 * assets and a 35-second countdown with a progress bar, with optional spoken cues through
 * TTSManager. Pause, info, detail, share, close and back set isPaused, and the running
 * CountDownTimer notices this on its next tick, cancels itself and keeps the last remaining time
 * in timeRemaining. The continue button then starts a fresh timer from that value. When the
 * countdown ends, or the user taps left or right, the activity opens Pause_2 or Pause_3 and
 * finishes itself. The "voz" and "pito" preference flags decide whether voice and whistle play.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.DialogInfoClases15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the listeners that call initQueue on it only run after
     * onCreate returns, so they see the instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private boolean isPaused = false; // bandera para controlar si el timer está pausado o no
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the dialog's Salir button, so a timer that is still
     * alive neither updates the screen nor runs onCountdownFinish; only continuar clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts from this value, so
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0; // variable para almacenar el tiempo restante


    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Passed to addTestDevice in setUpBottomBanner so that the matching device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotating the device does not recreate the activity and start a new
        // countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Mostrar posturas informacion //

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the GIF and flagging isPaused makes the running timer cancel itself at
                // its next tick while the info dialog is open; continuar resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15(MainActivity2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_17);
        // The description passed to the detail screen uses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY";

        // Name of the following exercise; it is spoken after the pausa string when the countdown
        // ends or right is tapped.
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Inicializamos los demás imageview //

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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

        // Poner imagen al CardView


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);


        // Poner Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Inicializamos el gifimageview y ponemos los gif

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array; if the read fails the exception is dropped and the screen still sets up, just
            // without animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies so the anonymous click listener below can capture them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        // el imageview del lado del temporizador
        ImageView ejer2 =  findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        // icono bicep y nombre posicion abajo
        LinearLayout infoEjercicio =  findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF file name and video id as extras,
        // pausing the countdown first so it does not run out while that screen is shown.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Obtener la configuración guardada

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds here rather than read from sharedPref, which is only
        // consulted for the voz and pito flags.
        String duracion = new String(("35"));
        duration = Integer.parseInt(duracion);

        // ANUNCIO DE LA PUBLICIDAD //

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Ponemos a escuchar el boton continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so the running timer keeps
                // going and no second timer is started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                // Cancelling the old instance keeps a single timer writing textView, progressBar
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // usamos el return tiempo restante
                    public void onTick(long millisUntilFinished) {
                        // Si se selecciona el "continuar", dejaremos que se actualize al UI si no no //
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the remaining time onto 0 to 100:
                            // with 35 seconds, 35000 / 350 = 100 at the start, 17500 / 350 = 50
                            // halfway and 349 / 350 = 0 near the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling stops this timer for good; resuming always builds a new
                            // one from timeRemaining.
                            cancel();
                        }
                    }

                    // al terminar ponemos en accion el sonido del pitido y voz
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // La cuenta regresiva ha terminado.
                    }
                }.start();
                // The voz preference defaults to true, so the resume cue is spoken unless the user
                // has turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // boton pausa, si el sonido esta activado hacemos voz //

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The flag alone pauses the countdown: the timer runs on until its next tick, at
                // most 100 ms later, then cancels itself and leaves its last value in
                // timeRemaining.
                isPaused = true;
            }
        });


        // boton left, si el sonido esta activo, lo seguimos , si no no //

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer at its next tick and keeps its
                // onFinish from opening a second pause screen after this activity has finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String title = ejercicioName;
                    // Announces the pausa string followed by the current exercise's name, then
                    // switches to Pause_2 without transition animation.
                    ttsManager.initQueue(pausa + title);
                }
                Intent intent = new Intent(MainActivity2.this, com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.pause.Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        // El boton right, ponemos la posicion siguiente //

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Same steps as left, but it announces ejercicioNext and opens Pause_3, the screen
                // also reached when the countdown finishes.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String title = ejercicioNext;
                    ttsManager.initQueue(pausa + title);
                }
                Intent intent = new Intent(MainActivity2.this, com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.pause.Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        // Ponemos todo lo relacionado con el boton cerrar

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object is not used
                // afterwards.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir Parte
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing opens a chooser over this activity, so the countdown is paused until
                // continuar is tapped.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // Inicializamos la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as its value falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configuramos el temporizador para que se ejecute con la duración fijada
        long durationInMillis = duration * 1000;
        // Actualizamos la UI con el tiempo restante
        countDownTimer = new CountDownTimer(durationInMillis, 100) { // Actualiza cada 100ms

            // Same tick logic as the resume timer, started at once with duration * 1000 ms and a
            // 100 ms interval: while running it shows whole seconds (35000 ms shows 35, 999 ms
            // shows 0) and stores timeRemaining; once either flag is set it cancels itself.
            public void onTick(long millisUntilFinished) {
                // Si no está pausado ni cancelado, actualizamos la UI; si no, cancelamos //
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // al terminar ponemos en accion el sonido del pitido y voz
            public void onFinish() {
                // The flags are checked again in case a pause or cancel came after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // La cuenta regresiva ha terminado.
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; isPaused is untouched, so a countdown paused before leaving
        // stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Poner el GIF en pausa
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it opens the close
        // dialog and pauses the countdown instead.
        DialogCerrarRutina close = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the close-routine dialog entirely in its constructor, writing the
     * outer activity's isCanceled flag.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like Continuar; the countdown
            // stays paused until continuar is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses; the countdown was paused by the caller and stays
                    // paused.
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // boton de salir del Cuadro de dialogo
                    isCanceled = true;
                    // isCanceled, set just before, keeps any live timer from moving on;
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity in the task before Clase15Activity is opened.
                    dialog.dismiss();
                    MainActivity2.this.finishAffinity(); // Cerrar la actividad
                    Intent intent = new Intent(getApplicationContext(), Clase15Activity.class);
                    startActivity(intent);

                }
            });

            // Like the close icon, this only dismisses the dialog and leaves resuming to the
            // continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Este boton cierra el cuadro de dialogo
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void onCountdownFinish() {
        // Cleared explicitly because the last tick can leave the bar at a small non-zero value.
        progressBar.setProgress(0);
        // Lógica que se ejecutará cuando la cuenta regresiva llegue a cero
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays when the pito preference is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String title = ejercicioNext;
            ttsManager.initQueue(pausa + title);
        }
        // Opens the same Pause_3 screen as the right button, then finishes so the exercise is not
        // left on the back stack.
        Intent intent = new Intent(MainActivity2.this, com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.pause.Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity2.this.finish();
    }

    private void setUpBottomBanner() {
        // The test device registered here gets test ads for this request; the listener set below
        // ignores load and close events.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing.
            }

            @Override
            public void onAdClosed() {
                // Do nothing.
            }
        });
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume and pause to the banner lets it stop refreshing while the activity is
        // not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity.
     */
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
        // Cancelling here stops ticks after the activity is gone, for example when finish ran
        // while a resumed timer was still counting.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
