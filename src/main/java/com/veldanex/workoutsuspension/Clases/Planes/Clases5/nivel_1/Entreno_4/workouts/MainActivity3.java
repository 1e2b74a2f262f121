/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * the assets, and a 20-second countdown that drives both a numeric label and a progress bar. The
 * countdown and every pause path share the isPaused and isCanceled flags, and timeRemaining holds
 * the last ticked time so a paused countdown can be rebuilt from where it stopped. When the
 * countdown ends or the right control is tapped, the screen moves to Pause_4; the left control
 * moves to Pause_3; each of these finishes this activity. The "voz" and "pito" preferences control
 * the spoken cues and the whistle, and both are read with a default of true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every control that stops the exercise sets this. A running timer checks it on each tick and
     * cancels itself, and the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the exercise is being left for another screen. Unlike isPaused, only the left,
     * right and exit paths set it, and a timer's onFinish returns without moving on while either
     * flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. The countdown runs for duration * 1000 ms and the progress
     * divisor is duration * 10, so with 20 the bar reads millis / 200.
     */
    private int duration;
    /**
     * Milliseconds left at the most recent live tick. Continue builds a new timer of exactly this
     * length, and the value stays 0 until the first tick stores one.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloquear activity en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info button stops the GIF and sets isPaused, so the timer cancels itself on its next
        // tick, then constructs DialogInfoClases5Nivel1Entreno4 with this activity. The countdown
        // restarts only through the continue control.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno4 dialogInfoClases5Nivel1Entreno4 = new DialogInfoClases5Nivel1Entreno4(MainActivity3.this);
            }
        });

        // These values describe the current exercise and the next one. ejercicioNext is used only
        // in the spoken cue given when moving on through the right control or the end of the
        // countdown.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_05);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // The GIF is read whole into a byte array from the assets before being handed to the view.
        // If opening or reading fails, the IOException is swallowed and the view is left without
        // an animation while the rest of the screen carries on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These final locals hold the exercise details as they are at this point, so the info
        // listener can put them into the intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
            // Opens DetailActivityClases with the title, description, GIF file name and video
            // value under the keys "titulo", "desc", "gif" and "video". The countdown is paused
            // first, so returning from the detail screen leaves it stopped until continue is
            // pressed.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

        // Default shared preferences hold the user's switches, and every read below defaults to
        // true when the key has never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is parsed from text, so with "20" the first countdown runs for 20000 ms.
        String durationText = "20";
        duration = Integer.parseInt(durationText);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing unless the exercise is paused, which stops a second tap from
        // building a second timer. It rebuilds the countdown from timeRemaining because a paused
        // timer has already cancelled itself. For example, pausing at 7350 ms and continuing gives
        // a new 7350 ms timer that shows 7 and progress 36, since the divisor still uses the full
        // 20-second duration.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long newDuration = timeRemaining;
                // The previous timer is cancelled before the reference is replaced, so the old one
                // cannot keep ticking alongside the new one or reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar cuando el tiempo se acaba
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue uses ttsManager, which is created later in onCreate. This works
                // because a click can only arrive after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

            // Pausing only sets the flag. The timer sees it on its next tick and cancels itself,
            // and timeRemaining keeps the last live value for continue.
            ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(textToSpeak);
                    }
                    isPaused = true;
                }
            });

            // Going back leads to Pause_3, and the spoken cue names the current exercise rather
            // than the next one.
            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    // isCanceled is set as well as isPaused so that the running timer cancels on
                    // its next tick. Otherwise it could reach onFinish and open Pause_4 after this
                    // activity has already moved on.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                        ttsManager.initQueue(textToSpeak);
                    }
                    Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });

            ImageView right = (ImageView) findViewById(R.id.right);
            // Skipping forward does what the end of the countdown does, opening Pause_4 with the
            // cue for the next exercise, but without the whistle.
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                        ttsManager.initQueue(textToSpeak);
                    }
                    Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                }
            });


        // Close and the back key share one path: they show the exit dialog and pause the
        // countdown. Choosing continue in the dialog only dismisses it, so the timer stays stopped
        // until the screen's continue control is used.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            // Sharing pauses first, so the workout does not keep counting while the chooser is
            // open. The shared text is the app's store page address.
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Crear intent implícito para compartir
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // Enlace de la tienda en Play Store
                    String storeLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                    // Datos a compartir (enlace de la Play Store)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, storeLink);

                    // Mostrar el selector de aplicaciones para compartir
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });



        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as the progress value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first countdown starts, so onCountdownFinish and
        // the click handlers find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir la duración en milisegundos
        long newDuration = duration * 1000;
        // This is the first countdown for the exercise, ticking every 100 ms. When it runs out,
        // onCountdownFinish moves on to Pause_4. It is cancelled through the isPaused and
        // isCanceled flags; continue and onDestroy also cancel it through countDownTimer.
        countDownTimer = new CountDownTimer(newDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // While neither flag is set, each tick shows whole seconds (12345 ms reads 12) and
                // sets progress to millis / (duration * 10). With 20 seconds the divisor is 200,
                // so 20000 ms gives 100 and 10000 ms gives 50. Once a flag is set, the next tick
                // cancels the timer instead.
                if (!isPaused && !isCanceled) {
                    // Actualizar TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Rechecking the flags stops an exercise that was paused or left from moving on to
                // Pause_4 if onFinish still runs.
                if (isPaused || isCanceled) return;
                // Acciones a realizar cuando el tiempo se acaba
                onCountdownFinish();
            }
        }.start();
    }



    @Override
    protected void onStart(){
        super.onStart();
        // The GIF animation starts and stops with the activity's visibility, so it does not run
        // while another screen covers this one.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Método para manejar el evento al presionar el botón "Atrás"
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método que se invoca cuando el tiempo se acaba
    private void onCountdownFinish() {
        // Acciones a realizar cuando el tiempo se acaba
        progressBar.setProgress(0); // Restablecer el progreso del ProgressBar

        // The whistle and the spoken cue naming the next exercise each follow their own
        // preference, "pito" and "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        // Iniciar la pausa siguiente cuando el tiempo se acaba
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        // Calling finish() after starting Pause_4 keeps this exercise off the back stack, and the
        // zero transition makes the change instant.
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the bottom banner.
        // The listener's callbacks are left empty.
        AdRequest adRequestnew = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestnew);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // nothing to do
            }

            @Override
            public void onAdClosed() {
                // nothing to do
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // The banner is paused and resumed with the activity, so its ad work follows the screen's
        // visibility.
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
        // Cancelling the timer here keeps it from ticking into destroyed views or opening Pause_4
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the exit dialog. The object itself is not kept, and
     * the dialog's buttons reach the dialog through the final local.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it like the close and
            // continue buttons, leaving the workout paused.
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Setting isCanceled stops the running timer on its next tick, so it cannot
                    // open Pause_4 after leaving. finishAffinity closes this activity and those
                    // below it in the task, and then the training screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    // Volver a la pantalla del entrenamiento
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class);
                    startActivity(intent);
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
