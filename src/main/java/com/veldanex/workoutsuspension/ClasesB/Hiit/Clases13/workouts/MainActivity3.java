/*
 * Runs one timed exercise of the routine. It shows the exercise title, image and looping GIF,
 * counts down 35 seconds on a progress bar and a seconds readout, then plays a whistle, announces
 * the next exercise and replaces itself with Pause_4. Pause, info, share and close all set the
 * shared isPaused flag. The arrows and the exit button also set isCanceled. Each countdown tick
 * checks both flags and cancels its own timer. Continue builds a fresh timer from timeRemaining,
 * the value of the last live tick. The left and right arrows jump straight to Pause_3 or Pause_4,
 * and leaving the routine clears the task and reopens Clase13Activity. Voice and whistle cues are
 * gated by the "voz" and "pito" shared preferences, both on unless set otherwise.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that requests from this device are marked as test
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it sets the first timer's length and is also the divisor that
     * turns remaining milliseconds into progress-bar units.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * True while the countdown is held by pause, info, share, close or back; continue is the only
     * control that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so that a running timer neither updates the screen nor
     * calls onCountdownFinish; continue resets it to false.
     */
    private boolean isCanceled= false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 until the first tick.
     */
    private long timeRemaining=0;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken by the right arrow and by onCountdownFinish, both of which lead on to Pause_4.
     */
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the GIF and the countdown; nothing here resumes them, so
        // the user must press continue afterwards.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13(MainActivity3.this);
            }

        });

        // The description is read from the same string resource as the title, and the GIF file
        // name must match an entry in the app's assets folder.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif ="trx_03.gif";
        ejercicioVideo ="71elshiqis0";
        //Trx 18
        ejercicioNext = getResources().getString(R.string.trx_18);
        ImageView ImageView = findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_b_10);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the read
        // throws IOException, the view is left with no frames and the screen still opens.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies are captured by the info listener below and sent as extras to
        // DetailActivityClases under the keys "titulo", "desc", "gif" and "video".
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView imageEjercicio3 = findViewById(R.id.ejer3);
        imageEjercicio3.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the countdown before opening the detail screen, so the
        // timer does not expire while that screen is in front.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intencion = new Intent(MainActivity3.this, DetailActivityClases.class);
                intencion.putExtra("titulo", titulo);
                intencion.putExtra("desc", desc);
                intencion.putExtra("gif", gif);
                intencion.putExtra("video", video);
                startActivity(intencion);

            }
        });



        // The preferences are read on each cue rather than cached, so a change to "voz" or "pito"
        // takes effect at the next announcement.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija del ejercicio en segundos
        duration = Integer.parseInt("35");

        // The banner field must be assigned before setUpBottomBanner, which loads into it, and
        // before the lifecycle callbacks that resume, pause and destroy it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something has paused the countdown, so tapping it
                // while running cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Resumes from the last recorded tick, e.g. paused at 20400 ms gives a new 20400
                // ms timer, and the display picks up at 20 seconds.
                long initialTime = timeRemaining;

                // The old timer is cancelled first so that it cannot keep ticking alongside the
                // replacement once the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador con el tiempo inicial
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el valor del TextView y la posición del ProgressBar con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining time to hundredths of the full duration: millis /
                            // 350 for 35 s, so 35000 ms gives 100, 17500 ms gives 50 and values
                            // under 350 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);


                            // Guardar el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el temporizador
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // If the timer ends while paused or cancelled, the exercise is not
                        // completed, so no whistle is played and no navigation happens.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Anunciar que el ciclo continuará
                if (sharedPref.getBoolean
                        ("voz", true)) {
                    // The resume announcement is queued after the new timer has started.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value from the tick before that.
                gifImageView.stopAnimation();

                // Anunciar que el ciclo ha sido pausado
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });

        ImageView leftIcon = (ImageView) findViewById(R.id.left);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer at its next tick and keeps its
                // onFinish from also opening Pause_4 after this jump.
                isPaused = true;
                isCanceled=true;
                // Anunciar que el ciclo ha sido pausado
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto1 = ejercicioName;
                    // The pause text and the exercise name are joined with no separator, so any
                    // spacing must come from the string resource.
                    ttsManager.initQueue(texto+texto1);
                }

                // Going back leads to Pause_3 and going forward to Pause_4; finish() removes this
                // screen so it is not left in the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightIcon = (ImageView) findViewById(R.id.right);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled=true;
                // Anunciar que el ciclo ha sido pausado
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto1 = ejercicioNext;
                    ttsManager.initQueue(texto+texto1);
                }

                // The forward arrow goes to the same pause screen that normal completion reaches,
                // and announces the next exercise the same way.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The close dialog is shown at once while the countdown is paused; dismissing it
                // leaves the countdown paused until continue is pressed.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, then sends a plain-text message through the
                // system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });


        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar el ProgressBar 180 grados para comenzar por la izquierda
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are set up; those listeners can
        // only run once onCreate has returned, so they find it already set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un nuevo temporizador con la duración completa del ejercicio
        long initialTime = duration * 1000;

        // The first timer runs for duration * 1000 = 35000 ms and ticks every 100 ms, starting as
        // soon as the screen is created.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by setting isPaused or isCanceled and letting the next tick cancel
                // it. So a paused timer can run up to one more 100 ms interval, and timeRemaining
                // holds the last value seen before the flag was set.
                if (!isPaused && !isCanceled) {
                    // Actualizar el valor del TextView y la posición del ProgressBar con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With the bar rotated 180 degrees, the value falls from 100 at the start to 0
                    // at the end, e.g. 7000 ms left gives 7000 / 350 = 20.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);


                    // Guardar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el temporizador
                    this.cancel();
                }
            }

            public void onFinish() {
                // Guards against a timer that reaches its end in the same interval in which a
                // pause or an exit was requested.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }


    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible, for example on return from the
        // detail screen; this does not clear isPaused, so the countdown stays held.
        super.onStart();
        // El Activity es visible, mostrar animación
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden; the countdown is not affected here.
        super.onStop();
        // El Activity ya no es visible, ocultar animación
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never leaves the screen directly; it pauses and
        // asks through the close dialog instead.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds, wires and shows the dialog in one step, so creating an instance is
     * all that callers need to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets outside taps and back dismiss the dialog, which has the same
            // effect as the close icon: the exercise stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinua = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before leaving stops the running timer from firing
                    // onCountdownFinish and opening Pause_4 after the routine has been exited.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes every activity in this task, including earlier pause
                    // and exercise screens, before the class overview screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(intent);
                }
            });

            // Continue in the dialog only dismisses it; the countdown resumes only through the
            // screen's own continue button.
            btnContinua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called once the full countdown runs out; it plays the whistle and announces the next
     * exercise according to the "pito" and "voz" preferences (both on by default), then moves on
     * to Pause_4.
     */
    private void onCountdownFinish() {

        // El cronómetro ha llegado a cero, restablecer la barra de progreso
        progressBar.setProgress(0);

        // Reproducir el sonido de inicio
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is played through the application context, not the activity, because
            // this activity finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anunciar el siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            // The spoken cue names the next exercise, matching what the right arrow announces.
            String texto = getResources().getString(R.string.pausa);
            String texto1 = ejercicioNext;
            ttsManager.initQueue(texto+texto1);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request builder marks DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so the ad events have no effect on the countdown or the
        // screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that could arrive before onCreate has assigned the
        // banner.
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
        // Cancelling on destroy keeps a still-running timer from calling onCountdownFinish and
        // starting Pause_4 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
