/*
 * Counts down a fixed 50-second rest before the next exercise of the class-21 routine, showing
 * that exercise's title and GIF, then opens MainActivity6. onCreate wires the controls and starts
 * mCountDownTimer. The click handlers and both timer bodies share isPaused, isCanceled and
 * timeRemaining: a pause is applied on the next tick, and play builds a replacement timer from the
 * saved remaining time. The arrows leave at once for MainActivity5 or MainActivity6, and the close
 * button or back press opens an exit dialog that can return to Clase21Activity. The bottom banner
 * ad is paused, resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Passed to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";// Test
    private AdView mBottomBanner;
    /**
     * Upcoming exercise: its name is the screen title and is spoken when the rest ends or the
     * right arrow is used. ejercicio0Name holds the previous exercise and is spoken by the left
     * arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 50 in onCreate. It is also the divisor that scales remaining
     * milliseconds to a 0–100 progress value.
     */
    private int duration ;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause and back actions, and checked on every tick and
     * in onFinish. Only the play button clears it, so play is the one way to resume.
     */
    private boolean isPaused = false;
    /**
     * Current timer. Play replaces it with a new instance, so onDestroy cancels whichever timer
     * was created last.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set by both arrows and by the exit dialog's exit button. Like isPaused, it makes the next
     * tick cancel the timer and blocks onFinish; play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is 0 until that first tick, and
     * play restarts from it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;//Config de sonido o voz
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicio Anterior
        ejercicio0Name = getResources().getString(R.string.z13);

        //Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z14);
        // ejercicioGif names a file in assets; ejercicioVideo is passed unchanged to the detail
        // screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z14);
        ejercicioGif = "z14.gif";
        ejercicioVideo = "mb20Un3wPSY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener la referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // A failure here does not stop onCreate, so the timer and the controls below are still set
        // up.
        try {
            // Abre el archivo GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Lee el archivo GIF en un array de bytes
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            // Establece el array de bytes como la fuente del GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            // Inicia la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF, la vista queda vacía
        }

        // Marks ejer6 in the exercise strip with the red-tinted icon. SRC_IN keeps the icon's
        // shape and replaces its colours.
        ImageView ejer7 = findViewById(R.id.ejer6);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        // Final copies that the anonymous click listener can capture.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);

        // Opens the exercise detail screen after pausing. The running timer cancels on its next
        // tick, so on return the rest stays paused until play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the detail link before building the info dialog; the dialog
        // object is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases21NoEquip cdd=new DialogInfoClases21NoEquip(Pause_6.this);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Declaro el sharedPref que me guarda la configuracion de voz y sonido (se setean a active por default)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Descanso en seg
        String valorDuraPausa = "50";

        // Parsing the fixed text gives 50, so durationInMillis below is 50 * 1000 = 50000.
        int valorPausa = Integer.parseInt(valorDuraPausa);
        duration = valorPausa;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Invertir la dirección de la barra de progreso
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The cast makes the multiplication long, and the tick math below uses the same cast.
        long durationInMillis = (long) (duration) * 1000L;
        // Ticks every 100 ms. For example, with 37420 ms left the label shows 37420 / 1000 = 37
        // and the bar gets 37420 / 500 = 74; as the time runs out the value falls towards 0.
        mCountDownTimer = new CountDownTimer(durationInMillis, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((long) (duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualiza el valor de timeRemaining
                } else {
                    // The flags are only checked here, so a pause or cancel stops the timer at the
                    // first tick after the flag changes.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or cancel does nothing, so it cannot
                // open the next exercise in that state.
                if (isPaused || isCanceled) return;

                //Si tiene el pito en el ajuste
                Boolean pitoMode= sharedPref.getBoolean("pito",true);
                // getBoolean defaults to true, so the whistle and the voice are both on until the
                // preference is stored as false.
                if (pitoMode) {
                    // play silbato
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Si tiene activo el modo voz en ajuste
                Boolean vozMode= sharedPref.getBoolean("voz",true);
                if (vozMode)  {
                    //Leo el nombre del ejercicio
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise screen starts without the rest screen behind it.
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before isPaused is set, because showing it does not block.
                // Its close and continue buttons only dismiss it, so the timer stays paused until
                // play.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the rest and offers a plain-text link to the app's store listing through
                // the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String contentToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses while the rest is running, so repeated taps cannot leave two
                // timers ticking.
                if (!isPaused) return;

                // Si tiene activo el modo voz en ajuste
                Boolean vozMode= sharedPref.getBoolean("voz",true);
                if (vozMode)  {
                    // hablo
                    String vozInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozInicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starting point for the new timer: the remaining time saved by the last unpaused
                // tick of the previous timer.
                long startTime = timeRemaining;

                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Resuming starts a new timer from the saved timeRemaining once the old one is
                // cancelled. The progress math still divides by the full duration, so the
                // bar carries on from where it stopped instead of refilling.
                mCountDownTimer = new CountDownTimer(startTime, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((long) (duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualiza el valor de timeRemaining
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same early return as the first timer: a pause or cancel that arrives
                        // before zero stops this timer from moving on.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Pongo el titulo para leer si tiene activo el modo voz
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicioTitulo = ejercicioName;
                            ttsManager.initQueue(ejercicioTitulo);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        // Desactivar la animación de transición
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();
            }
        });

        // Configurar el botón sn_pause
        ImageView sn_pause = findViewById(R.id.pausa);
        // Only stops the GIF, sets the flag and speaks; the timer itself is cancelled on its next
        // tick.
        sn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Si tiene activo el modo voz en ajuste
                Boolean vozMode= sharedPref.getBoolean("voz",true);
                if (vozMode)  {
                    // hablo - pause
                    String vozInicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozInicio);
                }

            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick.
                // Without them, its onFinish could still open MainActivity6 after this screen has
                // moved to the previous exercise.
                isPaused = true;
                isCanceled = true;

                // Si tiene activo el modo voz en ajuste
                Boolean vozMode= sharedPref.getBoolean("voz",true);
                if (vozMode)  {
                    //Leo el nombre del ejercicio0
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest: both flags stop the timer the same way as the left arrow, the upcoming
        // exercise name is spoken and MainActivity6 opens at once.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                // Si tiene activo el modo voz en ajuste
                Boolean vozMode= sharedPref.getBoolean("voz",true);
                if (vozMode)  {
                    //Leo el nombre del ejercicio
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Desactivar la animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible. The timer flags are untouched,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * All of its work is done in the constructor, which builds and shows the dialog. Callers keep
     * no reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton=dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalir=dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuar=dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled so no later tick or finish can open MainActivity6,
                    // then closes this screen and opens Clase21Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase21Activity.class);
                    startActivity(intent);

                }
            });

            // Only dismisses the dialog. The rest stays paused, and resuming needs the play
            // button.
            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
    /**
     * Builds an ad request with DEVICE_ID registered as a test device, loads it into the banner
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, either the first one or the last one created by play, before
        // the banner is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
