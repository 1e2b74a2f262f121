/*
 * Runs a 55-second rest countdown before the next exercise of a routine. It shows that exercise's
 * title, animated GIF and equipment icons, with a bottom ad banner. A repeating timer updates a
 * seconds label and a progress bar. When the timer ends it plays a whistle, announces the exercise
 * by voice and opens the next exercise screen. The isPaused, isCanceled and timeRemaining fields
 * are shared by every button handler and both timer instances: pausing stops ticking, Continue
 * rebuilds a timer from the saved remaining time, and the arrow buttons or the exit dialog stop
 * the countdown for good.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen placed before the ninth exercise screen; its arrows lead back to the eighth and on
 * to the ninth.
 */
public class Pause_9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the divisor for the progress value, so it must stay
     * non-zero.
     */
    private int duration;
    /**
     * Set by the pause, info, share and close actions. The next tick then cancels the running
     * timer, and Continue clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen. It also stops onFinish from opening the next exercise
     * after the user has already navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-until-finished value seen by a live tick; Continue restarts from here.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;

    // Device ID PARA PRUEBAS ANUNCIOS ADMOB
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón de Información.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both info actions only raise isPaused. The running timer stops on its next tick,
                // and Continue is needed to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                // Lanza un dialogo Ayuda y Ejecución de Ejercicio.
                new DialogInfoClases4Nivel1Entreno2(Pause_9.this);
            }
        });

        //Título
        ejercicio0Name = getResources().getString(R.string.z37);
        // The title, description, GIF asset name and video id describe the upcoming exercise and
        // are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Animado
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into a byte array, which the view then
        // decodes. If the asset can't be read, the catch leaves the view without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Imagen de Equipamiento.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and paints it fully in the red color.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener can capture them.
        final String tit = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo",tit);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",vid);
                Pause_9.this.startActivity(intent);
            }
        });

        // Imagenes de Equipamiento.
        ImageView ejer11 = findViewById(R.id.ejer11);
        // This exercise needs only the first equipment icon, so the other icon slots are removed
        // from the layout.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest length of 55 seconds.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Girar la barra de la cuenta regresiva
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(Pause_9.this);

        // The duration is an int times 1000; for 55 this gives 55000 ms.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms so the label and bar update smoothly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 54900 ms displays 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value scales 0 to 100 over the duration. 55000 / (55 * 10) =
                    // 100 at the start, and 27500 / 550 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // El timer es cancelado en caso que el usuario pause o se cancele el temporizador.
                    cancel();
                }
            }
            // Cuando termina el tiempo
            public void onFinish() {
                // Guards against finishing after a pause or an exit, so the next screen is opened
                // only by an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                // Tono de Cuenta Regresiva.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz para nombre del Ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the exercise screen
                // instant.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so Back from the exercise does not return to this pause.
                finishAffinity();
            }
        }.start();


        // Botón Cerrar.
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Builds and shows the exit confirmation, then pauses the countdown and the GIF.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ventana de Advertencia de Salida.
                Pause_9.DialogCerrarRutina dialog = new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón Compartir.
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like the other overlay actions. The chooser lets the user
        // pick any app that accepts plain text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Ventada de Selección de Compartir.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Botón para Continuar.
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown is never duplicated.
                if (!isPaused) return;
                // Aviso por voz de que se continúa.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the remaining time of the last recorded tick. For example, pausing
                // at 30400 ms resumes a 30.4-second timer, and the bar resumes near 30400 / 550 =
                // 55.
                long millisInFuture = timeRemaining;
                // Cancels any old timer before replacing it, so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // El timer es cancelado en caso que el usuario pause o se cancele el temporizador.
                            cancel();
                        }
                    }
                    // Cuando termina el tiempo
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Voz para nombre del Ejercicio.
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        // Abre la actividad del ejercicio siguiente.
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón para Pausar.
        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The actual cancel happens in the next timer tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                // Aviso por voz de la pausa.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Botón Izquierda.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onFinish
                // from navigating a second time.
                isPaused = true;
                isCanceled = true;
                // Voz para nombre del Ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, not the upcoming one.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Abre la actividad del ejercicio anterior.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);;
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used at timer
                // completion.
                finish();
            }
        });

        // Botón Derecha.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise.
                isPaused = true;
                isCanceled = true;
                // Voz para nombre del Ejercicio.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Abre la actividad del ejercicio siguiente.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);;
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example after returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF decoding while the screen is not visible.
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly; it shows the exit confirmation and pauses the countdown.
     */
    public void onBackPressed() {
        // Ventana de Advertencia de Salida.
        Pause_9.DialogCerrarRutina dialog = new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Close Dialog.
    private class DialogCerrarRutina {

        /**
         * A custom dialog with three actions that is shown as soon as it is built; its only way
         * out of the routine is the Salir button.
         */
        private Dialog dialog;
        private ImageView buttonCerrar;
        private Button buttonSalir, buttonContinuar;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it, but the countdown stays paused until
            // Continue is pressed on the main screen.
            dialog.setCancelable(true); // Si quiero cancelar el dialogo, tocando fuera de él
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any late tick or onFinish a no-op before this screen closes
                    // and the plan screen opens.
                    Pause_9.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only through the Continue
                    // button on the main screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //ANUNCIOS ADMOB
    private void setUpBottomBanner() {
        // Requests a banner ad, with the constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are left empty, so ad loading and closing do not affect this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //ANUNCIOS ADMOB
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancels the timer so no tick or finish callback touches views or opens screens after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
