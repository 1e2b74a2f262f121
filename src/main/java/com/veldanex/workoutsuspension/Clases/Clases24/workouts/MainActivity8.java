/*
 * Runs one timed exercise step of a workout: it shows the exercise name, a GIF loaded from assets,
 * and a 50-second countdown drawn as a progress bar and a seconds label. Two flags shared by all
 * handlers, isPaused and isCanceled, control the countdown: any handler that sets them makes the
 * running timer cancel itself on its next tick, while timeRemaining keeps the last ticked value so
 * the continue button can start a fresh timer from it. When the countdown ends it can whistle and
 * speak the next exercise, then replaces itself with the following pause screen; the arrow buttons
 * jump to the previous or next pause screen instead. A bottom banner ad is loaded and kept in step
 * with the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts or leaves the exercise; a running timer checks it on
     * each tick and cancels itself, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, only the continue button clears it; it is set when leaving the screen
     * (arrows, exit dialog) so a timer that is still scheduled neither ticks nor navigates.
     */
    private boolean isCanceled = false; // Variable para indicar si el temporizador ha sido cancelado
    /**
     * Written on every tick, so after a pause it holds the value from the last tick before the
     * pause, and resuming can give back up to one 100 ms interval.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the initial timer length (duration * 1000) and the progress
     * scale (duration * 10) both derive from it.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";
        // ejercicioNext names the exercise that follows; it is spoken when moving forward, either
        // by the right arrow or when time runs out.
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_24);

        TextView textViewTitle4 = findViewById(R.id.titulo);
        textViewTitle4.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is caught, so the GIF view stays without
        // content while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Captured by the details listener below and passed to the details screen as intent
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // pongo la imagen dependiendo del ejercicio
        ImageView img39 = findViewById(R.id.ejer8);
        img39.setImageResource(R.drawable.ic_tool_8); //CAMBIAR ACORDE A LA RUTINA !!!

        // Boton para ver detalles del ejercicio
        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops itself on its next tick while the details screen is open; on
                // return the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        } );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so the exercise lasts 50 seconds.
        duration = Integer.parseInt("50");

        // Boton para ver detalles de la rutina
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same pause pattern as the details button: the routine info dialog is shown while
                // the countdown stops itself.
                isPaused = true;
                new DialogInfoClases24NoEquip(MainActivity8.this); // se llama al clase donde está la configuración del cuadro de diálogo
            }
        } );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Empezar o continuar el temporizador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a pause is in effect, so repeated taps cannot start a second
                // timer beside a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante en caso de pausa
                long timeRemaining = MainActivity8.this.timeRemaining;

                // The previous timer may still be scheduled if no tick has run since the pause, so
                // it is cancelled explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el temporizador con el tiempo restante
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is 500, so milliseconds map onto a 0 to 100 scale: 50000
                        // ms gives 100, 25000 ms gives 50, and 499 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        MainActivity8.this.timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                    }
                    @Override
                    public void onFinish() {
                        // The flags are checked again so that a timer reaching its end after a
                        // pause or exit does not navigate away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Reproduce la voz "SEGUIR" si "voz" está activada
                if (sharedPref.getBoolean("voz", true) ) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


            }
        });

        // Pausar el temporizador
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reproduce la voz de pausa si "voz" está activada
                if (sharedPref.getBoolean("voz", true) ) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;
            }
        });

        // Ir a la pausa anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot trigger
                // onCountdownFinish after this screen hands over to the previous pause screen.
                isPaused = true;
                isCanceled = true;


                // Reproduce la intro del ejercicio actual si "voz" está activado
                if (sharedPref.getBoolean("voz", true) ) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(text + ejercicioName2);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Passing zero animations makes the swap to the pause screen instant, and finish
                // closes this step so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ir a la pausa siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left arrow, so the old timer cannot navigate a second
                // time.
                isPaused = true;
                isCanceled = true;

                // Reproduce la intro del siguiente ejercicio si "voz" está activado
                if (sharedPref.getBoolean("voz", true) ) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNext2);
                }

                // Same destination that onCountdownFinish opens when time runs out.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Mostrar cuadro de dialogo para salir de los ejercicios
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its constructor; the countdown stays paused behind it and
                // only the continue button restarts it, even after the dialog's own continue
                // button.
                new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        } );

        // Link para compartir
        ImageView buttonShare2 = findViewById(R.id.buttonShare);
        buttonShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        } );


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn in reverse while progress falls from 100 toward
        // 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created inside onCreate after the listeners are registered, so it exists before any
        // click handler can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Establecer la duración deseada en milisegundos
        long durationMillis = duration * 1000;
        // Starts counting as soon as the activity is created, ticking every 100 ms; after a pause
        // the continue handler builds an identical timer from timeRemaining.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same mapping as in the resumed timer: 50000 ms / 500 = 100 at the start.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Actualizar el tiempo restante en pause
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the countdown itself is not
        // resumed here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the exit dialog and pauses the countdown.
        new MainActivity8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference because the dialog's listeners hold all they need.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //----- botones del dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any still-scheduled timer from ticking or navigating after
                    // this activity finishes and the routine screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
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

    /**
     * Reached only from a timer's onFinish when neither flag is set; it resets the bar, plays the
     * optional cues and advances to the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Establecer el progreso del circulo a 0

        // Reproduce un pito si "pito" está activado
        if (sharedPref.getBoolean("pito", true) ) {
            // The "pito" preference counts as on when unset, so the whistle plays by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproduce la intro del siguiente ejercicio si "voz" está activado
        if (sharedPref.getBoolean("voz", true) ) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNext2);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built once per activity creation; the listener's callbacks are empty, so ad results have
        // no effect on the workout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity8.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // No se necesita realizar ninguna acción específica cuando se carga el anuncio (opcional)
            }

            @Override
            public void onAdClosed() {
                // No se necesita realizar ninguna acción específica cuando se cierra el anuncio (opcional)
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner; onPause below forwards the pause the
            // same way.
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
        // Cancelling here stops any scheduled ticks once the activity is destroyed, whichever way
        // it was closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
