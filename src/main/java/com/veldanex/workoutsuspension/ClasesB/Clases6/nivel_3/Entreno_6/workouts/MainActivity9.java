/*
 * Runs one timed exercise inside a workout. It shows the exercise title and a looping GIF, counts
 * down 45 seconds on a reversed progress bar and a seconds label, then whistles, speaks the next
 * exercise and moves to Pause_10. Every handler shares two flags, isPaused and isCanceled. Buttons
 * only set them, and the running CountDownTimer cancels itself on its next tick once either is
 * true. Continuing builds a fresh timer from timeRemaining, the last value a running tick stored.
 * The arrows skip to Pause_9 or Pause_10, and the close dialog can leave for Clase6Nivel3Entreno6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * ejercicioName and ejercicioNext feed both the title and the spoken announcements. The gif
     * value is an asset file name read in onCreate, and the video value is passed unchanged to
     * DetailActivityClases.
     */
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; nothing else in this class
     * reads it.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 45 in onCreate. It also scales the bar: progress =
     * millisUntilFinished / (duration * 10) gives 100 at the start (45000 / 450) and 50 halfway
     * (22500 / 450).
     */
    private int duration;

    /**
     * Created near the end of onCreate, after the listeners that use it are registered. They only
     * touch it on a click, which comes after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a running tick, and the continue button restarts from it. A
     * tick that sees a set flag cancels without writing it, so this keeps the value shown at the
     * moment of pausing.
     */
    private long timeRemaining;
    private boolean isPaused = false; // Variable para controlar si el temporizador está pausado o no
    private CountDownTimer timer;
    private boolean isCanceled = false; // Variable para verificar si el temporizador ha sido cancelado

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise. Nothing here clears isPaused again, so the
                // countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is ignored and the screen carries
        // on with an empty GIF view and a running countdown.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }


        // The info listener below captures these locals. An anonymous class can only capture
        // effectively final locals, and these hold the values assigned above.
        String name, desc, gif, video;
        name = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Uses the same extra keys as the overview screen's row taps: titulo, desc, gif
                // and video.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration comes from this fixed text, not from a preference. parseInt turns it into
        // 45 seconds, so the first timer gets 45000 ms.
        String valorTiempoTts = "45";
        duration = Integer.parseInt(valorTiempoTts);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something set isPaused, so a tap while the
                // countdown runs cannot start a second one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar el valor de isCanceled al iniciar nuevamente el temporizador
                long millisInFuture = timeRemaining;
                // A paused timer may still be waiting for its next tick to cancel itself. Without
                // this cancel, that tick would see the cleared flags and the old timer would keep
                // running beside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but started from the
                // remaining time. For example, pausing with 30000 ms left restarts at 30000 ms,
                // and the bar continues from 30000 / 450 = 66.
                timer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está pausado o ha sido cancelado en cada tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                        } else {
                            this.cancel(); // Cancelar el temporizador si está pausado o ha sido cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice announcements are on unless the "voz" preference is stored as false. Every
                // handler in this file uses the same default.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the animation, speaks the pause text and sets the flag. The timer
                // stops itself on its next tick, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true; // Establecer isPaused como true cuando se presiona el botón de pausa
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving. The running timer then cancels on its next
                // tick, and its onFinish returns early, so the screen cannot navigate a second
                // time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    String decirTodoEjercicioIzquierda = pausaText + ejercicioActual;
                    ttsManager.initQueue(decirTodoEjercicioIzquierda);
                }

                // The left arrow goes to Pause_9 and announces the current exercise. The right
                // arrow and the natural end go to Pause_10 and announce the next one.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // The zero transition swaps screens without animation. finish() removes this
                // screen, so going back from the pause screen does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Speaks the pause text followed by the next exercise name, the same announcement
                // onCountdownFinish makes.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String decirTodoEjercicioDerecha = pausaText + next;
                    ttsManager.initQueue(decirTodoEjercicioDerecha);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the exercise pauses. It stays paused even if the user
                // dismisses the dialog, until continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused como true cuando se presiona el botón de cerrar
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the exercise. Coming back from the chooser does not restart the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // 45 * 1000 = 45000 ms, with 100 ms passed as the interval argument.
        long millisInFuture = duration * 1000;
        timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está pausado o ha sido cancelado en cada tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                } else {
                    this.cancel(); // Cancelar el temporizador si está pausado o ha sido cancelado
                }
            }

            @Override
            public void onFinish() {
                // A timer that runs out while paused or cancelled ends silently. Only an
                // uninterrupted countdown reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The countdown follows isPaused
        // separately, so it stays stopped after a pause.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly. Instead it opens the close dialog
        // and pauses, the same as the close button.
        new DialogCerrarRutina(MainActivity9.this);

        gifImageView.stopAnimation();
        isPaused = true; // Establecer isPaused como true cuando se pulsa atrás
    }



    /**
     * Confirmation dialog for the close button and the back key. The constructor builds, wires and
     * shows it, so creating an instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            Dialog builderDialog;
            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;

            builderDialog = new Dialog(context);
            builderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Eliminar título.
            builderDialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            builderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            builderDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            buttonCerrar = builderDialog.findViewById(R.id.buttonCerrar);
            buttonSalir = builderDialog.findViewById(R.id.buttonSalir);
            buttonContinuar = builderDialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The exercise stays
            // paused until continue is pressed on the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    builderDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick and blocks its onFinish.
                    // finishAffinity then closes this activity and those below it in the task with
                    // the same affinity before the level screen starts.
                    isCanceled = true; // Establecer isCanceled como true cuando se sale de la actividad
                    builderDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builderDialog.dismiss();
                }
            });

            builderDialog.show();
        }
    }




    // Método que se llama cuando el temporizador del contador regresivo llega a su fin (se llama desde onFinish)
    private void onCountdownFinish() {
        // Called only from onFinish when neither flag is set. It zeroes the bar, plays the whistle
        // unless "pito" is stored as false, announces the next exercise, and moves to Pause_10 the
        // same way the right arrow does.
        progressBar.setProgress(0); // Update progress bar

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String leido = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String decirTodoEjercicioDerecha = leido + next;
            ttsManager.initQueue(decirTodoEjercicioDerecha);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Método para configurar el Banner del fondo de Google AdMob
    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device, loads it into the bottom
        // banner, and attaches a listener whose callbacks are empty.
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

    // Método que se ejecutará cuando la Actividad se reanude llamando al método de resumen
    @Override
    public void onResume() {
        super.onResume();

        // Reanude los Banners AdMob
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Método que se ejecutará cuando la Actividad se pause llamando al método de pausa
    @Override
    public void onPause() {
        super.onPause();

        // Pausa el banner AdMob
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Método que se ejecutará cuando la Actividad se destruya llamando al método de Destrucción
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling onCountdownFinish after
        // the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        // Destruir el banner AdMob
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
