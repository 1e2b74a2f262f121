/*
 * Shows a 40-second rest countdown before the next exercise of class 4, with that exercise's
 * title, looping GIF from assets and description, then opens its workout screen when the countdown
 * runs out. Two flags, isPaused and isCanceled, are shared by every button handler and by the
 * timer callbacks: setting either makes the next tick cancel the running timer and makes onFinish
 * do nothing. Each active tick stores the time left, so the continue button can build a
 * replacement timer from that point. The previous and next arrows jump straight to the
 * neighbouring workout screens, and a close dialog leads back to the class screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only screen built on activity_clase_ejercicio; every control and the first timer are
 * set up in onCreate, while the lifecycle methods only drive the GIF, the banner and timer
 * cleanup.
 */
public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set to true by the pause, info, share and close buttons and by back; cleared only by
     * continue. While true, a tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Holds the running countdown; continue replaces it, so onDestroy always reaches the current
     * one.
     */
    private CountDownTimer timer;
    /**
     * Set when leaving through the arrows or the dialog's exit button, so a timer still ticking
     * cannot also launch the next screen.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds; the timer length and the progress divisor are both derived from it.
     */
    private int duration;
    /**
     * Milliseconds left at the last active tick; stays 0 until the first tick, and is the starting
     * length of the timer made by continue.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    /**
     * Read for the "pito" and "voz" keys; both default to true, so when a key is absent the
     * whistle plays and names are spoken.
     */
    private SharedPreferences sharedPref;

    // Strings del ejercicio en uso
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //BANNER ADMOB
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Strings del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z78);

        //Strings del ejercicio actual
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        // The GIF name is an asset file read below; the video string is only handed on to the
        // detail screen.
        ejercicioVideo = "rOk4p4_Rjdc";

        //Ponemos nombre en el título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostramos el gif animado
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException while reading the asset is caught, so the rest of the screen and the
        // countdown still start without the animation.
        try {
            // The whole file is read into a byte array because GifImageView is fed raw bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Iconos informativos
        ImageView equipment = findViewById(R.id.ejer11);
        equipment.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        equipment.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de la clase actual
        ImageView imageSeries = findViewById(R.id.image);
        imageSeries.setImageResource(R.drawable.clases_04);

        //Boton información
        final LinearLayout info = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick while
                // the detail screen is open; it resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                //Iniciamos la actividad con los cuadros informativos
                Intent detail = new Intent(Pause_11.this, DetailActivityClases.class);
                //mandamos el título y la data a la siguiente activity
                detail.putExtra("titulo", titulo2);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //Banner inferior de AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Texto preparate
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Obtenemos la duración de la pausa en segundos
        duration = Integer.parseInt("40");

        // Inicializamos la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls as time runs out, drains in the
        // mirrored direction.
        progressBar.setRotation(180);

        // Inicializamos el temporizador de texto
        textView = findViewById(R.id.timer);

        // Inicializamos TTSManager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so any finish or button press has a manager to
        // queue speech on.
        ttsManager.init(Pause_11.this);

        // Calculamos la duración total de la pausa
        final long duracion = duration * 1000;

        //Boton de info
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the animation and flag change here; the countdown stays halted after the
                // dialog until continue is pressed.
                new DialogInfoClases4NoEquip(Pause_11.this);
            }
        });

        // Creamos un nuevo timer
        timer = new CountDownTimer(duracion, 100) {
            // The first timer lasts duracion = 40 * 1000 = 40000 ms and is started right after
            // construction.
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state makes the timer cancel itself from inside a tick, so
                // timeRemaining keeps the value of the last active tick.
                if (!isPaused && !isCanceled) {
                    // Actualizamos el temporizador de texto
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizamos la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration * 10) maps the time left onto 0..100: with
                    // 40 s the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // anything under 400 ms gives 0.
                    progressBar.setProgress(progress);

                    // Guardamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or cancel, so no whistle, speech
                // or navigation happens then.
                if (isPaused || isCanceled) return;
                //Emitimos pitido al agotarse el tiempo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Verificación para emitir el texto con el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    // The next exercise's name is queued just before switching to its screen, so
                    // it is heard as the workout begins.
                    ttsManager.initQueue(speech);
                }
                //Reiniciamos barra de progreso
                progressBar.setProgress(0);
                //LLamar a la siguiente clase
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the workout screen does not return to this pause.
                finishAffinity();
            }
        };

        // Inicializamos el temporizador
        timer.start();

        //Botón cerrar actividad
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is halted while the dialog is up; its close and continue buttons
                // only dismiss, leaving the timer stopped until continue is pressed here.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón para compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Intent de compartir
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Shows a chooser so the user picks which app sends the text.
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start extra timers running beside
                // the current one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling so the new timer starts where the last active tick
                // stopped; for example, a pause at 23400 ms resumes as a 23400 ms countdown.
                long remainingTime = timeRemaining;

                // Needed because isPaused is already false at this point, so an old timer that has
                // not yet cancelled itself would otherwise keep updating alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Creamos un nuevo temporizador con el tiempo restante
                CountDownTimer newTimer = new CountDownTimer(remainingTime, 100) {
                    // Same tick logic as the first timer; progress still divides by the full
                    // duration, so the bar carries on from its current level rather than
                    // refilling.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizamos el temporizador de texto
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizamos la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a pause or cancel after resuming also
                        // blocks navigation.
                        if (isPaused || isCanceled) return;
                        //Emitimos el texto con el nombre del ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        //Reiniciamos barra de progreso
                        progressBar.setProgress(0);
                        //Llamamos a la siguiente actividad
                        Intent ret = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(ret);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Reanudamos el temporizador
                newTimer.start();
                // Stored so later pauses, continues and onDestroy act on this timer rather than
                // the first one.
                timer = newTimer;
            }
        });

        //Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Emitimos texto de voz al pausar ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Only stops the animation, sets the flag and speaks; the running timer
                    // cancels itself on its next tick.
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        //Boton para retroceder a la clase anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer neither updates nor navigates once this
                // screen has moved back.
                isPaused = true;
                isCanceled = true;

                //Verificación para emitir el texto con el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                //Llamamos a la actividad anterior
                Intent ret = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(ret);
                overridePendingTransition(0, 0);
                // Unlike the timer path, finish() closes only this activity, leaving earlier ones
                // in the task.
                finish();
            }
        });

        //Boton para avanzar a la clase siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                //Verificación para emitir el texto con el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the pause but speaks the coming exercise's name just as
                    // the timer's finish would.
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                //Llamamos a la actividad siguiente
                Intent ret = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(ret);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the screen becomes visible again, regardless of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it opens the close dialog
        // and pauses, and leaving needs the dialog's exit button.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog entirely in its constructor, so callers only create an instance
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until continue is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the paused timer can never navigate to the
                    // workout afterwards; the class screen is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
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

    /*----------------BANNER INFERIOR ADMOB--------------*/

    private void setUpBottomBanner() {
        // The test device is registered on every request this screen builds.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The banner calls are null-checked so a layout without the ad view does not throw here.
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
        // Cancels whichever timer is current, first or replacement, so no tick or finish runs
        // against the destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
