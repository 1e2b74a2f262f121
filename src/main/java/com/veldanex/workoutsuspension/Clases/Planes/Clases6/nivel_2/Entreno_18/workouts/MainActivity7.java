/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, then moves to Pause_8 when
 * time runs out. The shared flags isPaused and isCanceled steer every timer: a control that pauses
 * sets isPaused, the next tick cancels the running timer, and timeRemaining keeps the last value
 * so the continue button can start a fresh timer from there. The left and right arrows jump to
 * Pause_7 or Pause_8, while the close button and the back key open a confirmation dialog that can
 * leave to the routine screen. Spoken cues and the end whistle depend on the "voz" and "pito"
 * preferences, both read with a default of true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise, read by each timer's onTick and onFinish, and
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so a pending timer
     * neither updates views nor calls onCountdownFinish; the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written by each tick that runs; the continue button restarts from this
     * value, which stays 0 until a tick stores one.
     */
    private long timeRemaining = 0;
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only flags a pause; the running timer cancels itself on
                // its next tick, and the exercise resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(MainActivity7.this);
            }
        });

        // Obtener recursos para imagen, nombre de ejercicio, video
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The GIF is loaded by this file name from the app's assets rather than from drawable
        // resources, and the same name is passed on to the detail screen.
        ejercicioGif = "z15.gif"; // Obtener el recurso gif del ejercicio
        ejercicioVideo = "SzlE8B9SV6U"; // obtener el recurso Video del ejercicio
        // ejercicioNext is the name spoken when moving forward, by the right arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName); // Establecer el nombre del ejercicio


        GifImageView gifImage = findViewById(R.id.gifImageView); // Obtener mi view gif
        // Kept in a field because click listeners and lifecycle methods start and stop the
        // animation later.
        gifImageView = gifImage; // mi gif global

        try {
            // On an IOException the view gets no bytes and shows no animation, while the rest of
            // onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // Obtener recurso gif del ejercicio
            gifImage.setBytes(bytes);
            gifImage.startAnimation();
        } catch (IOException e) {
        }

        // Enviar las variables necesarias para DetailActivity
        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageTool = findViewById(R.id.ejer7);
        imageTool.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);  // Obtener linearlayout para tocar y ver desc gif video del ejercicio
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is flagged as paused first, so the countdown does not run on while the
                // detail screen is in front; the four values go under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                // Enviar las variables necesarias para DetailActivityClases
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this); // SharedPreferences
        // Duration in seconds; 35 gives a 35000 ms countdown and also scales the progress bar in
        // each tick.
        duration = Integer.parseInt("35"); // Tiempo del temporizador

        // Mi banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns unless a pause is in effect, so pressing continue during a running
                // countdown does not replace its timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                long remainingTime = timeRemaining;
                // The previous timer is cancelled before a new one is made, so two timers never
                // write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms starting from the saved time; for example, pausing at 20400
                // ms resumes with the text showing 20 and the progress at 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(remainingTime, 100) {


                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the full time to 100: with duration
                            // 35, 35000 / 350 = 100 and 17500 / 350 = 50, falling to 0 near the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees a pause or cancel stops this timer itself;
                            // timeRemaining keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a timer that ends while paused or after leaving the
                        // screen, which would otherwise advance to the next activity.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    // MENSAJE VOZ CONTINUAR
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but a click can only reach this
                    // listener after onCreate has returned.
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView btnPausar = findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly; setting isPaused makes the next tick
                // cancel it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // MENSAJE VOZ PAUSAR
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops this screen's timer on its next tick and keeps onFinish
                // from starting Pause_8 after the screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // MENSAJE VOZ A PAUSA
                    String mensaje = getResources().getString(R.string.pausa);
                    String nameEjercicio = ejercicioName;
                    // Going back announces the current exercise, while the right arrow and the end
                    // of the countdown announce ejercicioNext.
                    ttsManager.initQueue(mensaje + nameEjercicio);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, and finish removes this screen
                // from the back stack so returning does not land on a stopped countdown.
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // MENSAJE VOZ A PAUSA
                    String mensaje = getResources().getString(R.string.pausa);
                    String nameEjercicio = ejercicioNext;
                    ttsManager.initQueue(mensaje + nameEjercicio);
                }
                // Pause_8 is also where onCountdownFinish goes, so skipping forward and letting
                // the time run out lead to the same screen.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so no reference is kept; the
                // countdown stays paused until the continue button on this screen is pressed.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the share chooser opens.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");// For Share application
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation reverses the bar, so it drains from the other side as the
        // progress falls from 100 to 0.
        progressBar.setRotation(180); // Gira el ProgressBar 180 grados
        // Both views must be found before the timer below starts, since its ticks write to them.
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duración del temporizador
        long duracionTemporizador = duration * 1000; // convertir a milisegundos

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(duracionTemporizador, 100) {
            // This first timer works like the one built by the continue button, but starts from
            // duration * 1000, that is 35000 ms.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Mostrar el tiempo en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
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

        // LOOK GOOGLE ADMOB

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so the next exit through the dialog has
        // a fresh ad loading.
        mInterstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {

                MainActivity7.this.requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, for example after
        // returning from the detail screen, while the countdown itself stays paused until
        // continue.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // Detener mi gif en back
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same confirmation dialog as the close
        // button and pauses the exercise.
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle and the voice are gated separately; a preference that was never saved counts
        // as true, so both play by default.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext()); // Audio de final para pausa
        }

        if (sharedPref.getBoolean("voz", true)) {
                String mensaje = getResources().getString(R.string.pausa);
                String nameEjercicio = ejercicioNext;
                ttsManager.initQueue(mensaje + nameEjercicio);
        }

        // Iniciar la siguiente actividad
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        // The next screen is started before finish, so the workout carries on in Pause_8 with this
        // screen gone from the back stack.
        overridePendingTransition(0, 0);

        // Finalizar la actividad actual
        finish();
    }

    // Load BottomBanner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, built the same way as in
        // requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resume BottomBanner
        if (mBottomBanner != null) {
            // The banner is resumed here and paused in onPause, in step with the activity.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Destroy banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer stops ticks and onFinish from touching views or starting an
        // activity after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again from the listener each time an interstitial is
        // closed.
        mInterstitialAd.loadAd(adRequest);

        //Fin AdMob
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog without leaving the exercise,
            // just like continuar.
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving starts the routine screen and shows the interstitial. It also sets
                    // isCanceled so the paused timer can never reach onCountdownFinish, then
                    // finishes this activity.
                    startActivity(new Intent( getApplicationContext(), Clase6Nivel2Entreno18.class));
                    MainActivity7.this.mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both the close icon and continuar only dismiss the dialog; the exercise
                    // stays paused until the continue button on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
