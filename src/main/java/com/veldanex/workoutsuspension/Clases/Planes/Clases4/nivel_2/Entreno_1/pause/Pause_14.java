/*
 * Runs a 40-second rest countdown for exercise z43, showing its title, GIF and a reversed progress
 * bar, then opens MainActivity14 when time runs out. The button handlers and both timer bodies
 * share isPaused, isCanceled and timeRemaining. Any handler that leaves or covers the screen sets
 * isPaused, every tick cancels the live timer once a flag is set, and continuar builds a
 * replacement timer from the saved milliseconds. The arrows set both flags and finish this screen,
 * while the exit dialog sets isCanceled and opens Clase4Nivel2Entreno1. The whistle and speech
 * follow the "pito" and "voz" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before exercise 15. The countdown runs 40 s, then opens MainActivity14 and
 * clears the task. The left arrow goes back to MainActivity13, and the right arrow skips ahead to
 * MainActivity14.
 */
public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Rest length in seconds. Both timers divide by duration * 10 to turn milliseconds into
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Cleared only by continuar, so a pause from any overlay, dialog or back press stays in effect
     * until that button is pressed.
     */
    private boolean isPaused = false;
    /**
     * Replaced by each continuar press. onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit dialog's leave button, and cleared by continuar. Every
     * tick and onFinish test it alongside isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. It is the starting length for the timer that
     * continuar builds.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Used as the test device in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is the previous exercise z49, spoken on the left arrow. The others describe
     * z43 for the title, GIF and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Freezes the count while the info dialog is up. It resumes only through
                // continuar.
                isPaused = true;
                DialogInfoClases4Nivel2Entreno1 dialogInfo = new DialogInfoClases4Nivel2Entreno1(Pause_14.this);
            }
        });

        //Aquí "rellenamos" nuestras variables del ejercicio.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        // Mostramos el nombre del ejercicio en pantalla
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Mostramos el GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before decoding. Any IOException is ignored and
            // the screen shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Aquí cambiamos el color del icono Ejercicios en la parte superior de la imagen.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer14);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Ponemos la imagen de fondo.
        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_04);

        // Aquí llamamos a la informacion del ejercicio al hacer click.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and opening MainActivity14
                // while the detail screen is in front.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Mensaje de la pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Control del sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer
        duration = Integer.parseInt("40");

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a 180-degree rotation the bar drains from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // 40 * 1000 is computed in int and widened to long, far below int overflow.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncating division: 31999 ms shows 31.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // One progress step per 400 ms, for example 30000 / 400 = 75, falling to 0 at
                    // the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Written only on live ticks, so after a pause it holds the value continuar
                    // resumes from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a count that runs out after a pause or a departure, so MainActivity14 is
                // not opened then.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise about to open.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity14 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the reference is not used
                // again. The pause stays set even if the user dismisses it.
                final Pause_14.DialogCerrarRutina dialogCerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count, and it stays paused after the chooser closes until
                // continuar is pressed.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // *************************************************************************************************************** BOTON CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish path as the first timer, gated by the same preferences.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView boton_pause = findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses. The live timer cancels on its next tick and timeRemaining keeps the
                // last running value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView left_flecha = findViewById(R.id.left);
        left_flecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled keeps the running timer from finishing and starting
                // MainActivity14 after we have left. It cancels on its next tick.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name while stepping back.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish keeps the lower activities in the task, unlike the timer's
                // finishAffinity.
                finish();
            }
        });

        ImageView right_flecha = findViewById(R.id.right);
        right_flecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the live timer on its next tick, so reaching zero cannot start
                // MainActivity14 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise being skipped to.
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The count still needs
        // continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Muestra el diálogo de salir en lugar de cerrar la actividad
        final Pause_14.DialogCerrarRutina dialogCerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
        // Back pauses the count and opens the exit dialog instead of finishing the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The banner request is built with the test device, and the listener's callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test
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


    @Override
    public void onResume() {
        super.onResume();
        // Resume ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer when the activity is destroyed. After a continuar press, that
        // is the replacement, not the first timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Class de dialog para salir de la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation inside its constructor and uses the outer
         * activity's flags and methods.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it with the count still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses. isPaused stays true until continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled first makes a timer still ticking stop instead of opening
                    // MainActivity14 once this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish closes only this screen, unlike the exit in Pause_13, which clears
                    // the whole task. The plan screen then opens.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same as the close icon: dismiss only, with the pause left in place.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
