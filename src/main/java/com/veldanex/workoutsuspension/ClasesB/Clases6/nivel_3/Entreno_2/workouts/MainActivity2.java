/*
 * Runs one timed exercise screen: it loops an exercise GIF from the app assets, counts down 45
 * seconds on a text label and progress bar, and moves on to a pause screen when time runs out or
 * the user skips. The countdown timers, the pause and continue buttons, the navigation arrows and
 * the dialogs coordinate only through the shared isPaused, isCanceled and timeRemaining fields. A
 * control that interrupts the exercise just sets a flag, and the running timer cancels itself on
 * its next tick. Continue then starts a fresh timer from timeRemaining. Spoken prompts and the
 * whistle depend on the "voz" and "pito" preferences, which both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 45 in onCreate. It serves both as the timer length and
     * as the divisor that scales remaining milliseconds to the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button.
     * While it is true, each timer tick cancels its timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or the exit dialog), so a timer still ticking
     * stops without speaking or navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick, which the continue button uses as the new
     * timer length. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Appended to the spoken pause prompt whenever the screen moves forward, either by the right
     * arrow or when the countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused pauses the whole exercise; the countdown
                // halts on its next tick, and only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(MainActivity2.this);
            }
        });

        //aqui se saca el titulo, descipcion, name gif y name video
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        //aqui se cambia la imagen de la cebecera
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //aqui se cambia el titulo
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //aqui se pone la imagen 1 del ejercicio
        gifImageView = findViewById(R.id.gifImageView);

        //AQUI PARA ANIMAR IMAGENES GIF DESDE LOS ASSETS
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // is left without frames, while the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            //GIF
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ir a la descripcion
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The exercise is paused before the detail screen opens, so the countdown does not
                // run on while the user reads; it resumes only through the continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //aqui se ocultan los ejercicios 11 a 15

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //aqui se hace el temporizador
        // Obtener la referencia al objeto SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del contador en segundos
        duration = Integer.parseInt("45");

        // AÑADIR EL ANUNCIO PUBLICITARIO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR TEMPORIZADOR
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless paused, so tapping continue during a running countdown
                // cannot start a second timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer object before it is replaced. Otherwise a timer that
                // has not yet seen the paused flag could keep ticking once isPaused is false
                // again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar el contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself. A pause
                        // therefore takes effect within one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizamos el progreso de la barra
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);

                            // Actualizamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Cuando el contador del temporizador llegue a cero
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is queued after the new timer has started, so speech never
                // delays the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // The timer is not cancelled here; it stops itself on its next tick once it sees
                // the flag.
                isPaused = true;
            }
        });

        //BOTON IR HACIA ATRAS
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigating, so neither a pending tick nor onFinish can
                // also call onCountdownFinish and open a second screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 replaces the activity transition with an instant switch. finish()
                // then removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON IR HACIA ADELANTE
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Skipping forward opens the same screen that onCountdownFinish opens when time
                // runs out.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                // Closing pauses the exercise first; if the dialog is dismissed, the countdown
                // stays stopped until continue is tapped.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // REFERENCIAR LA BARRA DE PROGRESO Y EL TEMPORIZADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually drains in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TEXTTOSPEECH PARA LA VOZ
        ttsManager = new TTSManager();
        // The click listeners above call ttsManager, but they can only run after onCreate returns,
        // by which time it has been created here.
        ttsManager.init(this);

        //EL TIEMPO y progreso que dura el temporizador
        long durationInMillis = duration * 1000;

        // The first countdown, ticking every 100 ms. Each tick updates the label with whole
        // seconds by integer division (44999 ms shows 44) and records timeRemaining for a later
        // resume.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizamos el progreso de la barra
                    int progress = (int) (millisUntilFinished / (10*duration));
                    progressBar.setProgress(progress);

                    // Actualizamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the finish actions when the exercise was paused or left, so a late
                // onFinish cannot advance the workout.
                if (isPaused || isCanceled) return;
                // Cuando el contador del temporizador llegue a cero
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even if the user had paused it;
        // the countdown itself stays stopped until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is never run, so back does not close the screen; it opens the
        // exit dialog and pauses like the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle and speaks the pause and next exercise name as preferences allow, then opens the
     * pause screen and finishes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return here.
        finish();
    }

    /**
     * Método que carga el Google Bottom Banner
     */
    private void setUpBottomBanner() {
        // The request is built and loaded once from onCreate; the listener callbacks below are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Métodos para gestionar acciones básicas sobre el banner
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The null checks guard lifecycle calls made when mBottomBanner has not been assigned.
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
        // Cancels the countdown when the activity is destroyed, so no ticks reach its views
        // afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Método para definir el diálogo
     */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once; callers create it only for this
         * side effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or outside tap dismisses it just like the close and
            // continue buttons.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so a timer that is still ticking cancels itself on its next
                    // tick instead of calling onCountdownFinish.
                    isCanceled= true;
                    dialogo.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the workout overview is started fresh with the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the exercise stays paused until the continue
                    // button on the screen is tapped.
                    dialogo.dismiss();
                }
            });

            dialogo.show();
        }
    }

}
