/*
 * Shows a fixed 60-second rest before the next exercise, with its title, looping GIF, a countdown
 * text and a draining progress bar. When the count ends it whistles, speaks the exercise name and
 * opens MainActivity4. All controls coordinate through the isPaused and isCanceled flags: a timer
 * tick that finds either one set cancels its timer, and timeRemaining records where the last
 * running tick stopped so continuar can start a replacement timer. The left arrow opens
 * MainActivity3 and the right arrow opens MainActivity4. The close button and back key show an
 * exit dialog that can return to Clase6Nivel2Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Added as a test device to the ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Rest length in seconds, fixed at 60 in onCreate. It sets the initial timer length (duration
     * * 1000) and the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Raised by the info, detail, share, pause, close and back controls. A tick that sees it
     * cancels the timer, and onFinish returns without moving on, until continuar lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left through an arrow button or the dialog's exit choice, so that
     * leftover timer callbacks do nothing.
     */
    private boolean isCanceled = false;

    /**
     * Name spoken when the left arrow opens MainActivity3. ejercicioName is used whenever the
     * screen advances to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Value of millisUntilFinished at the last tick that ran unpaused. Paused ticks do not change
     * it, so continuar resumes from here. It is still 0 if the screen is paused before the first
     * tick.
     */
    private long timeRemaining=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(Pause_4.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset name opened below. It is also passed as the gif extra to DetailActivityClases.
        ejercicioGif = ("z01" + ".gif");

        // Forwarded untouched as the video extra to DetailActivityClases.
        ejercicioVideo= "qcRAk5ydfu0";

        TextView ejercicioNombre = findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        // Obtén una referencia al GifImageView en tu diseño
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the catch leaves the GIF view blank and the rest
        // of onCreate still runs.
        try {
            // Carga el GIF desde la carpeta de assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convierte el InputStream a un array de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // GifImageView takes the entire file as a byte array, so the asset is read fully
            // before decoding.
            gifImageView.setBytes(bytes);

            // Inicia la animación del GIF
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Si el GIF no se puede cargar, se continúa sin animación
        }

        ImageView imageView5 = findViewById(R.id.ejer4);
        imageView5.setImageResource(R.drawable.ic_ejercicios);
        // Colours the icon in slot ejer4 red, marking this position among the exercise icons.
        imageView5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView6 = findViewById(R.id.image);
        imageView6.setImageResource(R.drawable.clases_06);



        // Final locals so that the anonymous listener below can capture the exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. On return, onStart restarts the
                // GIF, but the timer resumes only through continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija de la pausa en segundos
        String durationString = "60";
        duration= Integer.parseInt(durationString);

        // Configurar el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees reverses its fill direction as progress counts down to 0.
        progressBar.setRotation(180);

        // Configurar el TextView
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int before widening to long. The timer made from it
        // ticks every 100 ms.
        long milliseconds = duration * 1000;


        // Configurar e iniciar el CountDownTimer
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The pause flag is only checked here. The first tick after a pause calls cancel
                // and skips the updates, so timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Obtener el tiempo restante en segundos
                    long seconds = millisUntilFinished / 1000;
                    // Actualizar el TextView
                    textView.setText(String.valueOf(seconds));
                    // Actualizar el valor del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is 60 * 10 = 600: 60000 ms maps to 100, 45000 ms to 75, and
                    // anything under 600 ms to 0, so the bar shows the percentage remaining.
                    progressBar.setProgress(progress);
                    // The timer text truncates, so 12800 ms shows 12. The full 12800 is kept here
                    // as the restart point for continuar.
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // A finish reported after a pause or after leaving the screen is ignored, so only
                // a countdown that ran out while unpaused advances.
                if (isPaused || isCanceled) return;

                // Both the pito and voz checks read true when the preference was never stored.
                if (sharedPref.getBoolean("pito", true )) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Obtener el nombre del ejercicio (string traducido)
                if (sharedPref.getBoolean("voz", true )) {
                    // Leer el nombre del ejercicio en voz alta
                    String text = ejercicioName;
                    // Queues the upcoming exercise's name for speech through TTSManager.
                    ttsManager.initQueue(text);
                }

                // Pasar al siguiente ejercicio
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and those beneath it in the task with the same
                // affinity, whereas the arrow buttons end only this one.
                finishAffinity();
            }
        }.start();

        // Mostrar el diálogo para cerrar la rutina y pausar
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog appears as soon as DialogCerrarRutina is constructed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                // The countdown halts on its next tick and stays halted after the dialog closes,
                // because closing it does not reset this flag.
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown just as the pause button does, but without a spoken notice.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // The chooser asks for an app every time, titled Share with, instead of using a
                // remembered default.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the screen is paused, so it does not start a timer alongside
                // one that is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true )) {
                    // Anunciar en voz alta que se continúa
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante en milisegundos
                long milliseconds = timeRemaining;

                // Cancelling covers a pause that no tick has seen yet, so the previous timer does
                // not keep running next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Configurar e iniciar el CountDownTimer
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Uses the same flags as the first timer, so pausing again freezes this
                        // one too.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Obtener el tiempo restante en segundos
                            long seconds = millisUntilFinished / 1000;
                            // Actualizar el TextView
                            textView.setText(String.valueOf(seconds));

                            // Actualizar el valor del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Obtener el nombre del ejercicio (string traducido)
                        if (sharedPref.getBoolean("pito", true )) SoundPool.playWhistle(getApplicationContext());
                        // The whistle and speech here obey the same preferences and defaults as
                        // the first timer.
                        if (sharedPref.getBoolean("voz", true )) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Pasar al siguiente ejercicio
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Advances to MainActivity4 and ends this screen together with the
                        // activities below it that share its affinity.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa4 = findViewById(R.id.pausa);
        pausa4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The animation stops right away. The timer stops at its next tick, and the spoken
                // notice depends on the voz preference.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true )) {
                    // Anunciar la pausa en voz alta
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // With both flags raised, the old timer cancels itself on its next tick and its
                // onFinish cannot launch MainActivity4 after this screen has already moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    // Leer el nombre del ejercicio en voz alta
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, not the ones below it.
                finish();

            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    // Leer el nombre del ejercicio en voz alta
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Jumps to the same screen that the finished countdown would open, without waiting
                // for the rest to end.
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible, even if isPaused is still set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops only the animation. The timer and the flags are left as they are.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {



        // Without a call to super.onBackPressed the back key cannot close the screen directly. It
        // shows the exit dialog and pauses, the same as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor alone builds, wires and shows a cancelable, title-less dialog with a
     * transparent background, and it reaches the activity's isCanceled, finish and startActivity
     * directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Creación del Dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss the cancelable dialog. Like the X and continue buttons, that leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Inicialización de vistas
            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button closeButton2 = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // Botón X para cerrar el dialogo

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Botón para salir de la rutina
            closeButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled goes up first so that any late timer callback is ignored. The
                    // plan screen's Intent uses the application context but is launched through
                    // the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the screen's own
                    // continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is added as a test device while the request is built, and the banner then
        // loads that request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Neither callback does anything, so ad events leave the screen unchanged.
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
        // The banner field is null only when the layout has no view with that id.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so that no tick or finish reaches a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the banner when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
