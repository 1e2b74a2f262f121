/*
 * Runs one timed exercise step that can move in both directions. It counts 40 seconds down over a
 * looping GIF, then whistles and speaks if enabled, and replaces itself with Pause_4. The left and
 * right buttons jump straight to Pause_3 or Pause_4, and each path finishes this screen. Button
 * handlers and timer callbacks communicate only through isPaused, isCanceled and timeRemaining. A
 * handler raises a flag, the running timer cancels itself on its next tick, and Continue starts a
 * new timer from the last saved remaining time. The screen also carries a bottom banner ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Handed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds. It sets the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, detail, close, back and the left and right buttons, and cleared only
     * by Continue. While it is true, a tick cancels its timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false; // Agregamos esta variable para saber si el temporizador ha sido cancelado
    /**
     * The last millisUntilFinished recorded by a running tick, which is where Continue resumes. It
     * is 0 before the first tick.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        // Pauses the GIF and the countdown before showing the info dialog. The timer stops itself
        // on its next tick.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(MainActivity3.this);
            }
        });

//// Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_01);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

// Ponemos el nombre del ejercicio en la UI
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//Iniciamos el gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView needs the full animation in memory, so the asset is read into a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // Usamos la variable ejercicioGif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si no se puede leer el gif, se continua sin animacion
        }

//ACTIVIDAD INFO
        final String titulo3 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

//MARCAMOS LA HERRAMIENTA
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

//AL DAR CLIC PASAR A LA ACTIVIDAD INFO
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opens the detail screen with the captured values as extras, pausing first so the
        // countdown does not run behind it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


//Obtenemos el archivo de las preferencias con la informacion de las opciones
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

//TEMPORIZADOR
//Duracion del temporizador en segundos
        duration = Integer.parseInt("40");
//Instanciamos las ImageView que se utilizan para marcar la posicion del item en el grid
//Ocultamos con setVisibility los iconos que no se usan
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Depends on mBottomBanner being assigned just above, because setUpBottomBanner calls it
        // without a null check.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused step can be resumed. Without this check, a tap while running would
                // start a second timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // We reset the 'isCanceled' variable to allow the timer to be reinitiated
                long millisInFuture = timeRemaining; // We use the remaining time as the duration for the new timer
                // Cancels the old timer explicitly, since with both flags just cleared it would
                // keep ticking next to the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Creamos un nuevo CountDownTimer con el tiempo restante
                timer = new CountDownTimer(millisInFuture, 100) {
                    // The first tick after resuming from timeRemaining 12300 shows 12 and sets
                    // progress to 12300 / 400 = 30.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Mostramos el tiempo restante en pantalla
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Updateamos la progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 10000
                            // gives 25 and anything under 400 ms gives 0.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    public void onFinish() {
                        // After a pause or a jump this callback returns without changing screens,
                        // so only one Pause screen is started.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Iniciamos el timer
                timer.start();
                //Si es necesario iniciamos la voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue when the "voz" preference is on, which is the default.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

//BOTON DE PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and raises the flag. timeRemaining keeps the value from
                // the last tick before the timer cancels itself.
                gifImageView.stopAnimation();
                //Si es necesario iniciamos la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;

            }
        });

//BOTON AL EJERCICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the countdown stops and cannot also fire
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                //Si es necesario iniciamos la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto3 = ejercicioName;
                    ttsManager.initQueue(texto1 + texto3);
                }
                // Creamos un intent para iniciar la sigiente clase
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                // Opens Pause_3 with no transition animation, and finish() removes this step from
                // the back stack.
                MainActivity3.this.startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

//BOTON AL SIGUIENTE EJERCICIO
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, except the spoken text uses ejercicioNext and the
                // target is Pause_4, the screen the countdown also reaches.
                isPaused = true;
                isCanceled = true;
                //Si es necesario iniciamos la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto3 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto3);
                }
                // Creamos un intent para iniciar la sigiente clase
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

//CERRAR CLASE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. The dialog decides whether to leave or stay.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


//COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

//INICIALIZAR PROGRESSBAR Y TEMPORIZADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so its filled part is drawn from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, since onCountdownFinish may call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

// Creamos el temporizador
        final long millisInFuture = duration * 1000;
        // Created after progressBar and textView are found, because every tick writes to both. It
        // runs 40 * 1000 = 40000 ms in 100 ms ticks.
        timer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
//Mostramos el tiempo restante en pantalla
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
//Updateamos la progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Uses the same percentage formula as the resumed timer, so pausing and
                    // resuming keep the bar consistent.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            public void onFinish() {
                // A pause or jump that lands just before zero must not open Pause_4 a second time.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
// Iniciamos el timer
        timer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible. The countdown waits for
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden. The timer is left to the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the step.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//METODO PARA CUANDO LLEGUE A LO 00:00

    private void onCountdownFinish() {
        // Empties the bar, because the last tick can leave it above 0.
        progressBar.setProgress(0);
        //Si es necesario iniciamos el pito del entrenador
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference defaults to true, so the whistle plays unless the user turned
            // it off.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Si es necesario iniciamos la voz
        if (sharedPref.getBoolean("voz", true)) {
            // Joins the pause phrase with the next exercise's name into one utterance.
            String texto1 = getResources().getString(R.string.pausa);
            String texto3 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto3);
        }
        // finish() removes this screen from the back stack, so Back from Pause_4 does not come
        // back to a finished exercise.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        // A zero transition keeps the switch to the pause screen instant.
        overridePendingTransition(0, 0);
        finish();
    }

    /*
     *
     * AdMob starts here
     *
     * */

    private void setUpBottomBanner() {
        // Loads the banner with DEVICE_ID marked as a test device. Both listener callbacks are
        // empty.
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
        // Forwards the activity lifecycle to the banner. The null checks cover a call before
        // onCreate assigned it.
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
        // Cancels a running timer so no tick reaches destroyed views or starts Pause_4 after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. Its buttons act on the enclosing
         * activity's fields and methods.
         */
        private DialogCerrarRutina(Context activityContext) {
            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Raised first so any timer still ticking cancels instead of calling
                    // onCountdownFinish during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task, then opens the class screen fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });
            // Continue only closes the dialog. The step stays paused until the screen's own
            // Continue button is pressed.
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
