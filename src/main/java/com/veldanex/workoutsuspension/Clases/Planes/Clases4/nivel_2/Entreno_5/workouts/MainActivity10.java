/*
 * Runs one timed exercise of a suspension workout: it shows the exercise title, a looping GIF and
 * a 45-second countdown with a progress bar, then moves on to a pause screen. One CountDownTimer
 * drives the display, and the shared flags isPaused and isCanceled let the buttons halt it: a tick
 * that sees either flag cancels the timer, and timeRemaining keeps the last value written. The
 * resume button builds a new timer from timeRemaining. Spoken cues from TTSManager and the whistle
 * follow the "voz" and "pito" preferences, both on by default; leaving the screen starts a pause
 * activity or the workout overview and finishes this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Used only in setUpBottomBanner, where it marks this device as a test device in the ad
     * request; it has no other use here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds, set once in onCreate; the tick callbacks divide
     * milliseconds left by duration * 10 to get the progress value.
     */
    private int duration;

    /**
     * Set by every button that interrupts the exercise and cleared only by the resume button;
     * while true, the next tick cancels the timer and onFinish returns without acting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, so a timer that is
     * still pending cannot call onCountdownFinish and open a second pause screen.
     */
    private boolean isCanceled = false;

    //AdMob
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    //Datos ejercicio
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the following exercise, spoken before moving forward; ejercicioName is spoken before
     * moving back.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    // TEXTO Y GIF
    private TextView textView;
    private GifImageView gifImageView;

    // CAPTURAR EL TIEMPO AL PAUSAR
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Detener la animación
                                gifImageView.stopAnimation();
                                // Only the dialog is shown here; nothing resumes afterwards, so
                                // the countdown stays stopped after its next tick until the resume
                                // button is pressed.
                                isPaused = true; // Configurar isPaused como true

                                // MOSTRAR INFOCLASES
                                new DialogInfoClases4Nivel2Entreno5(MainActivity10.this);
                            }
                        });

        //Definir ejercicio

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name, read from the assets folder further down and also sent to the detail
        // screen.
        ejercicioGif = "z64.gif";
        // Passed unchanged to the detail screen as the "video" extra; it is not used anywhere else
        // in this class.
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        //DEFINIR LA IMAGEN
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        //IMPLEMENTAR EL TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //Mostrar gif
        try {
            // Reads the whole asset into memory; if it cannot be opened the exception is ignored,
            // the GIF view stays empty and the countdown still runs.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //IMAGEN DE SUSPENSIÓN
        String titulo2 = ejercicioName;
        // These locals capture the exercise data for the info listener below, which sends them as
        // the "titulo", "desc", "gif" and "video" extras.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imageView2 = findViewById(R.id.ejer10);
        imageView2.setImageResource(R.drawable.ic_tool_8);


        //MANEJO DEL BOTON DE INFORMACION
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detener la animación
                        gifImageView.stopAnimation();
                        // Setting isPaused makes the timer cancel itself on its next tick while
                        // the detail screen is open; timeRemaining then holds the value to resume
                        // from.
                        isPaused = true; // Configurar isPaused como true
                        // ENVIAR A DetailActivity
                        Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);
                        i.putExtra("titulo", titulo2);
                        i.putExtra("desc", desc);
                        i.putExtra("gif", gif);
                        i.putExtra("video", video);
                        startActivity(i);
                    }
                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration1 = "45";
        // "45" parses to 45 seconds, which onCreate later turns into 45000 ms for the first timer.
        duration = Integer.parseInt(duration1);
        // Instanciate ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Initialize bottom banner
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resume acts only after a pause; without this check a tap while running
                        // would start a second timer alongside the first.
                        if (!isPaused) return;
                        // Reanudar la animación
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Resto del código para reanudar el funcionamiento del temporizador o la cuenta regresiva
                        long remainingTime = timeRemaining; // Tiempo restante guardado

                        // The old timer is cancelled first so that only one timer writes to the
                        // text, the progress bar and timeRemaining.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The new timer starts from the last value a tick stored, for example
                        // 31800 after a pause at 31.8 seconds, which displays as 31 (31800 /
                        // 1000); its tick and finish bodies repeat those of the first timer.
                        countDownTimer = new CountDownTimer(remainingTime, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    // Actualizar el TextView y ProgressBar
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Here duration resolves to the field (45), because the
                                    // millisecond local of the same name is declared later in
                                    // onCreate: 45000 ms left gives 45000 / 450 = 100, and 22500
                                    // gives 50.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    // Written on every tick, so whichever button pauses next
                                    // leaves the last shown time for the resume button.
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // Detener la cuenta regresiva si el temporizador está pausado
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                // A finish that arrives after a pause or after leaving the screen
                                // must not open the next pause screen.
                                if (isPaused || isCanceled) return;
                                // Llamar al método onCountdownFinish() cuando la cuenta regresiva haya finalizado
                                onCountdownFinish();
                            }
                        }.start();

                        // HABLAR SIGUIENTE PAUSA
                        boolean isVoz = sharedPref.getBoolean("voz", true);
                        if (isVoz) {
                            String textos =
                                    getResources().getString(R.string.sn_weiter);
                            // Announces the resume, but only when the voice preference is on; the
                            // default is true.
                            ttsManager.initQueue(textos);
                        }
                    }
                });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Detener la animación
                        gifImageView.stopAnimation();
                        boolean isVoz = sharedPref.getBoolean("voz", true);
                        if (isVoz) {
                            String textos =
                                    getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(textos);
                        }
                        // The timer is not cancelled here; it stops on its next tick once it sees
                        // this flag.
                        isPaused = true;
                    }
                });

        //FLECHA DE IZQUIERDA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        // Both flags are set before this activity is replaced, so the running
                        // timer cancels itself and onFinish cannot fire a second navigation.
                        isCanceled = true;
                        boolean isVoz = sharedPref.getBoolean("voz", true);
                        if (isVoz) {
                            String textos =
                                    getResources().getString(R.string.pausa);
                            String ejercicio = ejercicioName;
                            // Speaks the pause text followed by the current exercise name, while
                            // the right arrow and onCountdownFinish speak the next exercise name.
                            ttsManager.initQueue(textos + ejercicio);
                        }
                        Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                        startActivity(intent);
                        // Zero animations make the switch to the pause screen instant, and finish
                        // removes this exercise from the back stack.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //FLECHA DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        boolean isVoz = sharedPref.getBoolean("voz", true);
                        if (isVoz) {
                            String textos =
                                    getResources().getString(R.string.pausa);
                            String ejercicio = ejercicioNext;
                            ttsManager.initQueue(textos + ejercicio);
                        }
                        // Same destination as onCountdownFinish, so skipping forward and letting
                        // the time run out lead to the same pause screen.
                        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //MANEJO DEL BOTON PARA CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown first and the screen is then frozen; only the exit
                        // button in the dialog leaves.
                        new DialogCerrarRutina(MainActivity10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //MANEJO DEL BOTON PARA COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detener la animación
                        gifImageView.stopAnimation();
                        // The countdown stops while the share chooser is open and stays stopped
                        // until the resume button is pressed.
                        isPaused = true; // Configurar isPaused como true
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls toward 0.
        progressBar.setRotation(180);

        // Configurar el TextView para mostrar el tiempo restante
        textView = findViewById(R.id.timer);

        // INICIALIZAR VOZ
        ttsManager = new TTSManager();
        // Set before onCreate returns, so the field is ready before any tap can reach the
        // listeners above that call initQueue.
        ttsManager.init(this);

        // Crear un temporizador con una duración especificada
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView y ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener la cuenta regresiva si isPaused es true
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a finish after pausing or leaving does
                // nothing.
                if (isPaused || isCanceled) return;
                // Llamar al método onCountdownFinish() cuando la cuenta regresiva haya finalizado
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, and onStop stops it when hidden;
        // neither method touches the countdown or the flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //MANEJO DE ATRAS
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the same exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        // Detener la animación
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor; callers discard the object, and the
     * dialog's listeners reach the activity's fields and methods through the outer instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss only; the countdown stays paused until the resume button is
                            // pressed.
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before finishing so that any pending timer finish cannot start a
                            // pause screen.
                            isCanceled = true;
                            dialog.dismiss();
                            // finishAffinity closes this activity and the ones below it in the
                            // same task affinity, then the workout overview is started fresh.
                            finishAffinity();
                            startActivity(
                                    new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continuing only closes the dialog; the timer still needs the resume
                            // button.
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Lógica para ejecutar una vez la cuenta regresiva haya finalizado
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference was turned off; the default is true.
        boolean isPito = sharedPref.getBoolean("pito", true);
        if (isPito) {
            // Reproducir el sonido usando la clase SoundPool
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean isVoz = sharedPref.getBoolean("voz", true);
        if (isVoz) {
            String textos =
                    getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            // Speaks the pause text followed by the next exercise name, matching the right arrow.
            ttsManager.initQueue(textos + ejercicio);
        }

        // Moves on to the same pause screen as the right arrow, and finish keeps this exercise off
        // the back stack.
        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ad methods
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The banner is forwarded each lifecycle call so that it pauses and resumes along with the
        // activity.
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
        // Cancelling here stops any remaining ticks from writing to the views after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroying the banner releases the ad view's resources at the end of the activity's
        // life.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
