/*
 * Runs a 50-second rest countdown before the exercise in MainActivity15, showing its title, an
 * animated GIF from assets, a bottom banner ad and optional whistle and voice cues. A helper
 * CountDownTimer writes the remaining seconds, a progress value and timeRemaining on every tick.
 * The pause, info, share and close actions only set isPaused, and the running timer cancels itself
 * on its next tick when it sees that flag. Continue builds a new timer from timeRemaining. A timer
 * that ends unpaused opens MainActivity15 and finishes the task's activities, while the arrow
 * buttons jump to MainActivity14 or MainActivity15 at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise in MainActivity15. It counts down, then opens that
 * exercise; it can also go back to MainActivity14 or skip ahead to MainActivity15.
 */
public class Pause_15  extends AppCompatActivity {

    /**
     * Countdown length in whole seconds. Each tick divides the remaining milliseconds by duration
     * * 10, so with 50 the progress value runs from 100 down to 0.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" key that gates the whistle and the "voz" key that
     * gates speech. A missing key counts as true wherever either is read.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Speech helper, initialised in onCreate and then given each announcement through initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are read by the running CountDownTimer on each tick. Pausing and
     * leaving stop it through these flags.
     */
    private boolean isPaused = false;
    /**
     * The timer that is currently running. Continue swaps in a new instance here, and onDestroy
     * cancels whichever one is stored.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused. It stays 0 until the first
     * tick, and continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Set once in onCreate. ejercicio0Name is spoken by the back arrow, ejercicioName is the title
     * and is spoken when moving forward, and the desc, gif and video values go to the detail
     * screen.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name;
    String ejercicioGif, ejercicioVideo;


    /**
     * Sets up the views, the banner and the speech helper, then starts the first countdown and
     * wires every button to the shared flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z20);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        // The GIF is read from the app's assets by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        // Definir el título
        TextView tituloTextViw = (TextView) findViewById(R.id.titulo);
        tituloTextViw.setText(ejercicioName);

        // Definir el gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException from opening or reading the asset is caught and ignored, so the screen
        // still opens without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // color al logo
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but fills it with colorRojo only.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Marcar el ejercicio como realizado
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_23);

        //Ir a los detalles del ejercicio
        final String titulo = ejercicioName; final String desc = ejercicioDesc; final String gif = ejercicioGif;final String video = ejercicioVideo;
        // Opening the details pauses the countdown through isPaused. On return it stays paused
        // until continue is pressed.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Iniciar Codigo
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Recuperar el tiempo del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed 50 seconds, parsed from this string.
        String timer = "50";
        duration = Integer.parseInt(timer);

        // Borde Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees. The ticks then lower its value as time runs out.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Iniciar tts
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 * 1000 = 50,000 ms. The product is computed as an int and then widened to long.
        final long tiempo = duration * 1000;

        //BotonInfo's
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown the same way the details screen does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases23NoEquip(Pause_15.this);
            }
        });

        // Temporizador y Barra de progreso
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside the tick, so the countdown stops at most
                // one tick after a flag is set. timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Actualizar texto a segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Guarde el tiempo restante si lo cancelan
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // Keeps a timer that reaches its end after a pause or exit from opening the next
                // exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0); //cuenta atras circular

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this screen and the activities beneath it in the task that share its
                // affinity. Back from MainActivity15 then does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        //Cerrar Activity
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses. If the user closes or dismisses it, the countdown stays
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        //Share the app
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown. The chooser receives a plain-text store link
                // to the app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown runs, so pressing continue then leaves the current
                // timer untouched.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //Guardar el tiempo restante y reiniciar el contador
                long timeRest = timeRemaining;
                if (countDownTimer != null) {
                    // The flags were just cleared, so an old timer that had not yet reached a tick
                    // since the pause would keep running. Cancelling it here leaves only the new
                    // timer.
                    countDownTimer.cancel();
                }
                // Resumes from the saved milliseconds. For example, paused at 31,200 ms it runs
                // 31.2 s more, and because duration is still 50 the progress scale is unchanged
                // (31,200 / 500 = 62).
                countDownTimer = new CountDownTimer(timeRest, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Actualizar texto a segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //progressbar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guarde el tiempo restante si lo cancelan
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0); //cuenta atras circular

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer: MainActivity15 opens with no
                        // transition, and the activities that share this affinity are finished.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only raises the flag; the timer stops itself on its next tick, and continue
                // later resumes from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continua);
                }
            }
        });


        //Ejercicio anterior
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot open MainActivity15 after this screen has moved back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String atras = ejercicio0Name;
                    ttsManager.initQueue(atras);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Siguiente ejercicio
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping the rest announces the same exercise that the timer's finish would
                    // have announced.
                    final String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this closes only this activity, so activities below
                // it stay in the task.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again. The countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Personalizar el botón atrás
    @Override
    public void onBackPressed() {
        // Back does not leave. It opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        // Each banner request registers DEVICE_ID as a test device before loading.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events cause no action.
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
        // The banner follows the activity lifecycle: it resumes here and pauses in onPause.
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
        // Cancels whichever timer is current, so no later tick or finish runs against a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as a side effect of construction, so callers only need
         * to create an instance. Of its three buttons, only salir leaves.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back just dismisses the dialog, like the
            // close icon and the continue button, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so the timer cancels on its next tick and
                    // cannot open MainActivity15 later.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starts Clase23Activity from the application context after this screen has
                    // been told to finish.
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
