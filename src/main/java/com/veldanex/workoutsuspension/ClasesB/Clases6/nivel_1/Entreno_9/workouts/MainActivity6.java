/*
 * Runs a single timed exercise screen: it shows one exercise's title and animated GIF, counts down
 * 35 seconds with a text readout and progress bar refreshed every 100 ms, and on completion
 * whistles, speaks the next exercise and opens Pause_7. Pause state lives in the shared flags
 * isPaused and isCanceled, which buttons, dialogs and the back key set; the running CountDownTimer
 * notices them at its next tick and cancels itself, and the resume button builds a fresh timer
 * from timeRemaining. The left and right buttons set both flags and jump straight to Pause_6 or
 * Pause_7. Speech and whistle are gated by the "voz" and "pito" preferences, both defaulting to
 * true, and the bottom banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each on-screen control reaches the countdown only through the two flags and timeRemaining, so
 * any new control that should halt the exercise must set isPaused (and isCanceled if it leaves the
 * screen).
 */
public class MainActivity6 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // Variables del Timer
    private TTSManager ttsManager = null;
    /**
     * Work time in whole seconds; it sets the timer length (times 1000) and the progress divisor
     * (times 10).
     */
    private int duration;
    /**
     * Milliseconds left as of the last unpaused tick; resume restarts from this value, so it must
     * only be written while the timer is running.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that stops the exercise; only the resume button clears it, so
     * dismissing any dialog leaves the countdown stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left; with it set, onFinish skips onCountdownFinish, so a
     * dying timer cannot open Pause_7 a second time.
     */
    private boolean isCanceled = false;
    // Sounds
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    // Variables para iniciar el layout de la animación según el número de ejercicios.
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Stopped and restarted alongside the countdown by pause, resume and the lifecycle callbacks.
     */
    private GifImageView gifImageView;
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioNext, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked so rotation does not recreate the activity, which would start a new
        // full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // INFO RUTINA DIALOG
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the routine info dialog only pauses; the user must press resume afterwards to
        // continue the countdown.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(MainActivity6.this);
            }
        });

        // Datos del ejercicio actual y del siguiente
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        // ##########################################################################################
        // ################################# LAYOUT & ANIMACIÓN #####################################
        // ##########################################################################################

        // Referencia a las ImageView de los ejercicios para ocultarlos
        ejer11 = findViewById(R.id.ejer11);
        // The shared layout holds fifteen exercise slots; this workout hides slots 11 to 15.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // ##########################################################################################
        // ######################################## IMAGENES ########################################
        //###########################################################################################
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read from assets by file name; if the asset cannot be opened the
        // exception is swallowed and the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ############################################
        //###### INFO EJERCICIO => ACTIVITY ##########
        //###########################################
        final String titu = ejercicioName;
        // Captured as final locals so the anonymous click listener below can pass them on.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //### ICONO CARGA ###
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise through the extras "titulo", "desc",
                // "gif" and "video"; the countdown stays paused while it is open.
                Intent x = new Intent(MainActivity6.this, DetailActivityClases.class);
                x.putExtra("titulo", titu);
                x.putExtra("desc", des);
                x.putExtra("gif", g);
                x.putExtra("video", v);
                startActivity(x);
            }
        });

        // ########################################## COMPRUEBA SI ESTA ACTIVO EL SONIDO, TTS Y PITO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 seconds the timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35"); // Tiempo trabajo
        // B A N N E R
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, otherwise loadAd would run on null.
        setUpBottomBanner();

        //###############################
        // #### BOTÓN REANUDAR
        //###############################
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot stack several timers on the same
                // remaining time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Para continuar el timer donde se quedo
                long remaining = timeRemaining;
                // Any earlier timer is cancelled before replacing the reference, so only one timer
                // ever updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is used because a paused timer has already cancelled itself; for
                // example pausing at 20400 ms left resumes with 20400 and the readout shows 20
                // again.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause flags are checked here and at the start of onFinish, so a
                        // paused or cancelled timer keeps running until its next tick, at most
                        // 100 ms later, and then cancels itself. While the flags are set,
                        // timeRemaining is frozen.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 100 down to 0: 35000 / 350 = 100, 17500 /
                            // 350 = 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Go to next activity
                        onCountdownFinish();
                    }
                }.start();

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is created at the end of onCreate, so by the time a click arrives
                    // it is initialised.
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        // #### BOTÓN PAUSAR ####
        ImageView buttonPausar = findViewById(R.id.pausa);
        // Only raises the flag; the running timer sees it within about 100 ms and cancels itself,
        // freezing timeRemaining at its last value.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        //### CAMBIAR AL EJERCICIO ANTERIOR ####
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the still-running timer neither updates the
                // views nor fires onCountdownFinish after finish().
                isPaused = true;
                isCanceled = true;
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(s);
                }
                // Passing 0, 0 to overridePendingTransition removes the transition animation, so
                // the switch to the previous pause screen is instant.
                Intent x = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //### CAMBIAR AL EJERCICIO SIGUIENTE ###
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(s);
                }
                // Same destination as a natural finish, but without the whistle.
                Intent x = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //### DIALOG BOTÓN CERRAR RUTINA ###
        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        // Shows the quit dialog and pauses; choosing to stay in the dialog does not resume, the
        // resume button must be pressed.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //### Botón Compartir ###
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // ##########################################################################################
        // ####################################### Timers ###########################################
        //###########################################################################################
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually drain from the opposite side as the value
        // falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar TTS
        ttsManager = new TTSManager();
        // Started here, after all click handlers exist, so the speech calls in those handlers rely
        // on it only once the user can tap.
        ttsManager.init(MainActivity6.this);

        // Temporizador
        final long duracion = duration * 1000; // Duration in seconds pasar a milisegundos
        // First run always starts from the full duration; later runs come from the resume handler
        // with timeRemaining.
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so the readout shows 34 from 34999 ms down to
                    // 34000 ms and 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused before its last tick could still reach onFinish; this
                // check keeps it from advancing the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation when the screen becomes visible again, even if the countdown
        // itself is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF whenever the screen is hidden; the countdown is not touched here and keeps
        // running unless a flag was set.
        gifImageView.stopAnimation();
    }

    // Al presionar botón atras
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same quit dialog and pauses,
        // matching the close button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // FINAL
    private void onCountdownFinish() {
        // Set progress to 0
        progressBar.setProgress(0);

        // Pito final
        if (sharedPref.getBoolean("pito", true)) {
            // Plays through the application context because finish() is called right after and
            // this activity goes away.
            SoundPool.playWhistle(MainActivity6.this.getApplicationContext());
        }
        // Speech
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the next exercise by appending its name to the pause phrase with no
            // separator.
            String s = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(s);
        }
        // Ir al siguiente ejercicio
        Intent x = new Intent(MainActivity6.this, Pause_7.class);
        // Reached only from a timer whose flags were both clear, so it runs once per completed
        // countdown.
        startActivity(x);
        overridePendingTransition(0, 0);
        finish();
    }

    // =================== B A N N E R ===========================
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device and is built once per activity creation.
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

    // =================== Deteniendo y Reanudando anuncios ===========================
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers callbacks arriving before onCreate has assigned the banner.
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
        // Cancelling here stops ticks from touching views of a destroyed activity when the screen
        // is left without setting the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ####### COMO UTILIZAR UN DIALOGO FUERA DE MainActivity #########
    // ###### DIALOG CERRAR RUTINA  ######
    @SuppressWarnings({"ConstantConditions", "unused"})
    private class DialogCerrarRutina {
        // Builds and shows the dialog directly in the constructor, so creating an instance is all
        // a caller does.
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap also dismisses it, again leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //if button is clicked, close the custom dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so the paused timer cannot later open Pause_7.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // workout overview Clase6Nivel1Entreno9 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
