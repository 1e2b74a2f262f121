/*
 * Runs one timed exercise of a workout. It shows the exercise name, an animated GIF read from
 * assets and a bottom ad banner, then counts down 35 seconds with a reversed progress bar and a
 * seconds label. The info, detail, pause, close and share controls stop the GIF and set isPaused,
 * which makes the running timer cancel itself on its next tick while timeRemaining keeps the last
 * value. The resume button starts a fresh timer from that value. When the count ends, or the user
 * jumps left or right, the activity can whistle or speak, then opens a pause screen and finishes
 * itself. Spoken cues depend on the "voz" preference and the whistle on "pito", and both are on by
 * default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timer state is shared between the first timer built in onCreate, each timer built by the resume
 * button, and the click handlers. They communicate only through the isPaused and isCanceled flags
 * and timeRemaining.
 */
public class MainActivity8 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    //Timer
    private TTSManager ttsManager = null;
    /**
     * Both views are looked up near the end of onCreate, before the first timer starts, and the
     * tick callbacks rely on them being set.
     */
    private TextView textView;
    private ProgressBar progressBar;
    //Duracion
    private int duration;
    // Estado del temporizador
    private boolean isPaused = false;
    /**
     * Replaced on each resume, and only the latest reference is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit actions, and cleared by resume. Either flag stops a timer on
     * its next tick and suppresses onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond count seen by a running tick. It stays 0 until the first tick, so
     * a resume before any tick passes 0 to the new timer.
     */
    private long timeRemaining = 0;
    // gifs
    private GifImageView gifImageView;

    // PublicidadBanner
    private AdView mBottomBanner;

    /**
     * Registered with the ad request builder as a test device.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Name and description come from string resources and the GIF name refers to an asset file.
     * These fields feed the title, the detail screen and the spoken cues, and ejercicioNext is
     * spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here makes the running timer cancel on its next tick while the info
                // dialog is open, so the user must press resume to continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        // ImagenEjer
        ImageView imageViewEjer = findViewById(R.id.image);
        imageViewEjer.setImageResource(R.drawable.clases_06);

        // Descripción Ejercicio.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF file is read into memory and handed to the view. If the asset cannot be
        // opened, the exception is swallowed and no bytes are set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Info model
        final String title = ejercicioName;
        // Together with title above, these final locals let the anonymous listener below capture
        // the exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Herramientas
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the extras "titulo", "desc", "gif" and "video" to the detail screen. The
                // timer is already paused, so coming back does not resume counting on its own.
                Intent i = new Intent(MainActivity8.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Referencia de las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ejercicio
        String duracion_ejercicio = "35";
        // Parsed once to 35 seconds, which is used both for the initial timer length and in the
        // progress divisor.
        this.duration = Integer.parseInt(duracion_ejercicio);

        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Reanudar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so presses while the timer is running do not start extra
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time saved by the earlier timer, which cancelled
                // itself on its first tick after isPaused or isCanceled was set. Each press of this
                // button starts a new timer and cancels any timer still running first.
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Obtener el valor de millisUntilFinished
                            long millis = millisUntilFinished;
                            // Calcular la progreso en función del tiempo restante
                            int progress = (int) (millis / (duration * 10));
                            // Actualizar la barra de progreso
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voz o simbolo----------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the continue cue only when the voz preference is true or missing.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag and does not cancel the timer here. The timer stops itself on
                // its next tick, leaving timeRemaining at that tick's last value.
                gifImageView.stopAnimation();
                // Voz o simbolo----------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Left
        ImageView leftExerciseButton = findViewById(R.id.left);
        leftExerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lógica para el botón de ejercicio anterior
                isPaused = true;
                // Setting both flags stops the timer and blocks onFinish, so the timer cannot also
                // open Pause_9 after this activity finishes.
                isCanceled = true;
                // Voz o simbolo----------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String txto = ejercicioName;
                    // Speaks the pausa string followed directly by the current exercise name, with
                    // no separator added.
                    ttsManager.initQueue(texto + txto);
                }
                // Goes to Pause_8 without a transition animation and finishes, so back navigation
                // does not return here.
                Intent i = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lógica para el botón de siguiente ejercicio
                isPaused = true;
                isCanceled = true;
                // Voz o simbolo----------------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    // Forward navigation names the next exercise instead of the current one.
                    String txto = ejercicioNext;
                    ttsManager.initQueue(texto + txto);
                }
                // This is the same target as onCountdownFinish, so skipping ahead and finishing
                // normally lead to the same screen.
                Intent i = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog through close or continue leaves the timer paused until
                // resume is pressed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before launching the chooser, so the time does not run while the user
                // shares.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls as time runs down, drains from the
        // other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created after the listeners are attached. The listeners only use
        // it once clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);

        // Geschätzte Zeit in Millisekunden umrechnen
        long millisInFuture = duration * 1000;
        // A duration of 35 seconds gives millisInFuture 35000, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While neither flag is set, each tick updates the label, the progress and
                // timeRemaining. Progress is millis / (duration * 10), so with 35 s the divisor is
                // 350, giving 100 at 35000 ms, 50 at 17500 ms and 0 in the final 350 ms.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Obtener el valor de millisUntilFinished
                    long millis = millisUntilFinished;
                    // Calcular la progreso en función del tiempo restante
                    int progress = (int) (millis / (duration * 10));
                    // Actualizar la barra de progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside its own tick once a flag is set, so this timer stops
                    // ticking.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the finish when a flag was set after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, for example on return from the
        // detail screen or share chooser, while the timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog instead of leaving, and pauses the same way the close button
     * does.
     */
    @Override
    public void onBackPressed() {
        // Lógica para manejar el botón "Atrás" aquí
        new MainActivity8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Only reached from an onFinish whose flags were both clear. It sets the bar to 0 because the
     * last tick can leave a small nonzero value, then whistles and speaks the next exercise if
     * enabled, opens Pause_9 and finishes.
     */
    private void onCountdownFinish() {
        // Establecer progreso a 0 y reproducir sonido de pitido
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz o simbolo----------------------------------------------------------------
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String txto = ejercicioNext;
            ttsManager.initQueue(texto + txto);
        }
        Intent i = new Intent(this, Pause_9.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    // load Publicidad and set configuration
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
        // listener is attached after loadAd, and its callbacks are empty.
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
                // Code to be executed when the user has dismissed any dialog and
                // the related activity returns to the front.
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused along with the activity and destroyed in onDestroy.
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
        // Cancels only the most recent timer, because each earlier one was cancelled when resume
        // replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog on construction, so callers only create an instance.
         * The dialog can be cancelled and has a transparent window with no title.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Invoca y define cuando es cerrada la configuración del dialogo personalizado.
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog, and the timer stays paused until
            // resume.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir del dialogo
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer canceled, finishes this activity and those below it in the
                    // task with the same affinity, then opens Clase6Nivel2Entreno19.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(i);
                }
            });
            // Cerrar el dialogo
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
