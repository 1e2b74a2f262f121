package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises of this routine. It counts down a fixed 40 seconds, then
 * opens MainActivity6 with the next exercise. It can be paused, resumed, skipped forward or back,
 * or left for the routine screen.
 */
public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by the info, details, share, close, back and pause actions. It is cleared only by the
     * continue button, which also requires it to be set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left through left, right or salir. Continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds from the last running tick. It becomes the length of the
     * timer that continue creates.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Mantiene la pantalla en vertical
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown while the info dialog is open. The user resumes it with the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not used.
                DialogInfoClases5Nivel1Entreno7 customDialog = new DialogInfoClases5Nivel1Entreno7(Pause_6.this);
            }
        });

        //NOMBRES DE LOS EJERCICIOS DEL RECYCLER
        ejercicio0Name = getResources().getString(R.string.z39); // Nombre del ejercicio que se hizo (leer String);
        ejercicioName = getResources().getString(R.string.z43); // Nombre del siguiente ejercicio (leer String);
        ejercicioDesc = getResources().getString(R.string.Desc_z43); // Descripción (leer String) del gif siguiente;
        // Must match a file name in assets, because it is opened with getAssets.
        ejercicioGif = "z43.gif"; //Obligatorio buscar dentro de las carpetas assets  (STRING)
        ejercicioVideo = "4h8Kr1iYGqs"; //Obligatorio buscar el nombre de video que tiene en youtube

        //ELIMINAR IMAGENES DEL RECYCLER SEGÚN LOS EJERCICIOS
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFT VIEW
        // Load image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is swallowed and the rest of the screen still
        // works without the animation.
        try {
            // The whole asset is read into a byte array before it is handed to the view.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //SELECCIONAR RECYCLER
        ImageView ejer6 = findViewById(R.id.ejer6);
        // Marks the current position in the row of exercise icons in red.
        ejer6.setImageResource(R.drawable.ic_ejercicios); //SELECCIONAR EL ICONO SEGÚN SU INDEX DE EJERCICIO
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);//PARA PINTAR EL PNG

        //CARGAR IMAGEN AL DIÁLOGO DE INDICACIONES O AL INTENT
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05); //SELECCIONAR IMAGEN JPG

        //INTENT A LAS INDICACIONES DEL EJERCICIO DEL GIF MOSTRADO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif; //Obligatorio añadir el nombre del gif que va a mostrarse
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving, so the countdown does not move on to the next exercise
                // while the details screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras use the keys titulo, desc, gif and video, the same ones Pause_4
                // sends to this screen.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Admob: Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the assignment above, because setUpBottomBanner uses mBottomBanner directly.
        setUpBottomBanner();


        //SEÑALADOR PAUSA
        TextView txtPausa;
        txtPausa = (TextView) findViewById (R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        //TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Obtén la duración en segundos del temporizador
        duration = Integer.parseInt("40");
        // Obtén la barra de progreso y el elemento de texto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction as the progress value falls toward
        // 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el texto a voz
        ttsManager = new TTSManager();
        // Initialized before the timer starts, since onFinish and the buttons queue phrases on it.
        ttsManager.init(this);

        // Crea el temporizador de cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop this timer directly. The next tick sees the flag and
                // cancels it, so timeRemaining keeps the value from the last tick before the
                // pause, which can be up to 100 ms old.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Obtén el valor de progreso en una escala de 0 a 100
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Actualiza la barra de progreso
                    progressBar.setProgress(progress);
                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once cancelled, this timer never reaches onFinish. Resuming starts a new
                    // timer from timeRemaining instead.
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that ends after a pause or after leaving the screen must not whistle or
                // open MainActivity6.
                if (isPaused || isCanceled) return;
                // El temporizador ha terminado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Sonid play
                }
                // Reproducir sonido cuando sale a realiza el próximo ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Reads the activity field explicitly because this local has the same name.
                    String ejercicioName = Pause_6.this.ejercicioName; //INICIA LA LECTURA AL PASAR AL PRÓXIMO EJERCICIO
                    ttsManager.initQueue(ejercicioName);
                }
                // Restablece la barra de progreso al 0%
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity clears every activity in this task, so back from the next
                // exercise does not return to this rest screen. The skip buttons below only call
                // finish.
                Pause_6.this.finishAffinity();
            }
        }.start();


        //FIN DEL PROGRAMA
        ImageView btn_cerrar = findViewById(R.id.buttonClose);
        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses as well, so the rest period does not run out behind the exit dialog.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ImageView btn_share = findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR EL PROGRAMA
        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the count runs does nothing. A running timer is then
                // never replaced, and the resume phrase is not spoken.
                if (!isPaused) return;
                // Reproducir sonido cuando se reanuda el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it right away.
                isCanceled = false;

                // The old timer is cancelled so that two timers never tick together and both reach
                // MainActivity6.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea el temporizador de cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Obtén el valor de progreso en una escala de 0 a 100
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Actualiza la barra de progreso
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a paused or left screen does not move
                        // on.
                        if (isPaused || isCanceled) return;
                        // El temporizador ha terminado
                        // Reproducir sonido cuando sale a realiza el próximo ejercicio
                        String ejercicioName = Pause_6.this.ejercicioName; //INICIA LA LECTURA AL PASAR AL PRÓXIMO EJERCICIO
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Restablece la barra de progreso al 0%
                        progressBar.setProgress(0);
                        // Abre la actividad deseada
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_6.this.finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR EL PROGRAMA
        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Reproducir sonido cuando se pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //IMAGEN DEL EJERCICIO ANTERIOR
        ImageView btn_left = findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled stops the running timer on its next tick, so its onFinish cannot open
                // another activity after this one has gone back.
                isCanceled = true;
                // Reproducir sonido al volver al ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before going back to MainActivity5.
                    String ejercicio0 = Pause_6.this.ejercicio0Name; //NOMBRE DEL EJERCICIO
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only finish is used here, so the screens below stay in the task. The end of the
                // countdown uses finishAffinity instead.
                Pause_6.this.finish();
            }
        });

        //IMAGEN DEL EJERCICIO SIGUIENTE
        final ImageView btn_next = findViewById(R.id.right);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same as above, the running countdown must not fire onFinish after the user has
                // skipped ahead.
                isCanceled = true;
                // Reproducir sonido cuando sale a realiza el próximo ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName; //INICIA LA LECTURA AL PASAR AL PRÓXIMO EJERCICIO
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_6.this.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, started again on return and stopped in onStop to save work
        // while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops. The countdown keeps running while the screen is hidden.
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly. It asks for confirmation through the same dialog as the close
     * button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina customDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown in its constructor, and
     * closing it does not resume the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses the dialog, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // The window background is made transparent, so only the layout's own drawing is seen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // set the custom dialog components - text, image and button
            ImageView btn_Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btn_Salir = dialog.findViewById(R.id.buttonSalir);
            Button btn_Continuar = dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            btn_Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the timer from opening the next exercise after this screen is
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this screen is finished before the routine screen is opened. The
                    // screens below it stay in the task.
                    Pause_6.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });
            btn_Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the X button, this only dismisses the dialog. The countdown stays
                    // paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    // Admob: Bottom Banner
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Loads the banner once. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner is only assigned partway through onCreate.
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
        // Stops the countdown so that it does not keep ticking after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
