package com.veldanex.workoutsuspension.Clases.Clases4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen of the Clases4 routine: a 40-second countdown with a GIF, voice cues and a
 * bottom banner. The left button opens Pause_3 and speaks this exercise's name. The right button
 * and the end of the countdown open Pause_4 and speak the next exercise.
 */
public class MainActivity3 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    private TextView textView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rotation would recreate the screen and rerun onCreate, restarting the countdown from
        // the full 40 seconds, because timeRemaining is not saved in the Bundle. Locking portrait
        // prevents that.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // The right button and onCountdownFinish speak ejercicioNext. The left button speaks
        // ejercicioName instead.
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets in full and handed to the view as bytes. If the asset
            // cannot be read, the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies are captured by the info click listener.
        final String titulo_txt = ejercicioName;
        final String desc_txt = ejercicioDesc;
        final String gif_name = ejercicioGif;
        final String video_id = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer3);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar gif
                gifImageView.stopAnimation();
                // Opening the details screen sets the pause flag, so the countdown stops. The user
                // must press "continuar" to resume it.
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_txt);
                intent.putExtra("desc", desc_txt);
                intent.putExtra("gif", gif_name);
                intent.putExtra("video", video_id);
                startActivity(intent);
            }
        });

        // duration is in seconds and is the base of the progress divisor (duration * 10). It must
        // stay above 0, because integer division by zero throws on the first tick.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The timer length is fixed at 40 seconds here. It is not read from sharedPref.
        int sound = Integer.parseInt("40");
        // Duración del temporizador en segundos
        duration = sound * 1;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other pausing actions, the info dialog leaves the countdown stopped
                // until "continuar" is pressed.
                new DialogInfoClases4NoEquip(MainActivity3.this);
            }
        });

        // Inicialización del banner de anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts on a paused screen. Pressing it while the countdown runs does
                // nothing, so it never starts a second timer next to a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // Reiniciar el temporizador desde el último tiempo recordado
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were just cleared. Without this cancel, the old timer's next tick
                    // would see them clear and keep running beside the new one.
                    countDownTimer.cancel();
                }
                // Each resume cancels the previous timer and builds a fresh one from the last saved
                // remaining time. If timeRemaining is still 0, the new timer starts with no time
                // left.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state stops this timer on its next tick, and
                        // continue cancels it directly, so a resumed timer never runs alongside a
                        // stopped one. timeRemaining keeps the last value written before the stop.
                        if (!isPaused && !isCanceled) {
                            // Actualizar la visualización del tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The progress above is millisUntilFinished / 400 for a 40-second
                            // timer: 40000 ms gives 100, 20000 gives 50 and 399 gives 0. The text
                            // shows whole seconds rounded down, so 39999 ms reads 39.
                            progressBar.setProgress(progress);
                            //guardar tiempo remanente
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause that lands in the last tick interval makes this return without
                        // moving on. "continuar" then resumes from the small timeRemaining left.
                        if (isPaused || isCanceled) return;
                        // Pasar a la pausa cuando el temporizador haya terminado
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(uno);
                }
            }
        });

        // Asignar un evento de clic al botón "Pausar"
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa gif
                gifImageView.stopAnimation();
                // Pausar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(uno);
                }
                // Only the flag is set. The timer stops itself on its next tick, up to 100 ms
                // later.
                isPaused = true;
            }
        });

        // Asignar un evento de clic al botón "left"
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador
                isPaused = true;
                // isCanceled is set as well as isPaused so this screen's timer stops even if
                // "continuar" is pressed again before finish() takes effect.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.pausa);
                    String dos = ejercicioName;
                    ttsManager.initQueue(uno + dos);
                }
                // Abrir la clase de pausa
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between this exercise and its
                // pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Asignar un evento de clic al botón "right"
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador
                isPaused = true;
                // Same as the left button. Both flags stop the running timer before Pause_4 opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String uno = getResources().getString(R.string.pausa);
                    String dos = ejercicioNext;
                    ttsManager.initQueue(uno + dos);
                }
                // Abrir la clase de pausa
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);
                //pausar gif
                gifImageView.stopAnimation();
                // Showing the close dialog pauses the countdown. Dismissing the dialog does not
                // resume it.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gif
                gifImageView.stopAnimation();
                // The share chooser leaves the countdown paused. Returning from it does not resume
                // the timer.
                isPaused = true;
                //Compartir app
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView are set before the first timer below starts, because every tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so its falling progress value drains from the opposite
        // side.
        progressBar.setRotation(180); // Invertir la barra de progreso a 180 grados
        textView = findViewById(R.id.timer);

        // ttsManager is created here, after the click listeners are set. Those listeners only use
        // it on later clicks, once it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcular el tiempo total en milisegundos
        long time = (duration * 1000L);

        // Creamos un objeto CountDownTimer con una duración y un intervalo de tiempo determinados
        countDownTimer = new CountDownTimer(time, 100) { // Actualizar cada 100 milisegundos
            // This first timer runs for duration * 1000L = 40000 ms and ticks every 100 ms. The
            // long literal keeps the multiplication in long arithmetic.
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause does not freeze this timer. The first tick after isPaused or isCanceled
                // is set cancels it, and "continuar" later starts a new timer from timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Actualizar la visualización del tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // This uses the same scale as the resumed timer: millis / (40 * 10), so the
                    // value falls from 100 to 0 over the 40 seconds.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante del temporizador actual
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la pausa cuando el temporizador haya terminado
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts on onStart and stops on onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen only halts the GIF. Neither onStop nor onPause sets isPaused, so the
        // countdown keeps running in the background and can still open Pause_4 when it ends.
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed() is not called, so back alone never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It asks for confirmation through the close
        // dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        //pausar gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This dialog is built and shown from the constructor. Callers only need to create the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back dismiss the dialog. The countdown then stays paused, as
            // it does after the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() and the routine screen start happen in the same click, so
                    // Clase4Activity opens as this screen closes.
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Like buttonCerrar, this only dismisses the dialog. The countdown stays
                    // paused until "continuar" on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero without being cancelled. It zeroes the bar, plays the
     * whistle and speaks the next exercise name (each only if its preference is on, both default
     * true), then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above 0. For example, 450 ms left gives 450 / 400 = 1,
        // so the bar is zeroed here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String uno = getResources().getString(R.string.pausa);
            String dos = ejercicioNext;
            ttsManager.initQueue(uno + dos);
        }
        // Going forward on a finished countdown uses the same target as the "right" button,
        // Pause_4.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        // finish() removes this screen from the back stack, so back from the pause screen does not
        // return here.
        finish();
    }

    /**
     * Builds and loads the bottom banner ad request with the DEVICE_ID test device registered.
     */
    private void setUpBottomBanner() {
        // Registering DEVICE_ID marks requests from that device as test ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
        // The null checks guard lifecycle calls in case the banner view was not found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Only the banner is paused here. The countdown keeps running.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running timer from ticking into the views of a destroyed screen or
        // calling onCountdownFinish after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
