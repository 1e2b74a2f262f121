/*
 * Shows a 45-second rest screen before the next exercise, with that exercise's title, looping GIF
 * and a circular countdown, then opens MainActivity10 when the countdown ends. onCreate wires
 * everything, and the timer callbacks and button handlers talk to each other only through the
 * isPaused, isCanceled and timeRemaining fields. Pausing sets isPaused, so the running timer
 * cancels itself on its next tick and leaves timeRemaining at the last ticked value. Continuing
 * starts a fresh timer from that value. The arrows and the exit dialog also set isCanceled, so no
 * timer can later open the next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    // ======== ADS ==========

    // Anuncio
    private AdView mBottomBanner;

    // ID de dispositivo para poder lanzar anuncios TEST
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // ======= Temporizador ===========



    // Shared preference
    private SharedPreferences sharedPref;

    // Duracion
    private int duration;

    // Nombre y gif del ejercicio siguiente
    String ejercicioName;
    /**
     * Asset file name: loaded into the GIF view in onCreate and sent to DetailActivityClases as
     * the "gif" extra.
     */
    String ejercicioGif;

    // Desc
    String ejercicioDesc;

    // Video
    String ejercicioVideo;

    // Gif
    private GifImageView gifImageView;

    // Nombre del ejercicio anterior
    String ejercicio0Name;

    // TTS
    private TTSManager ttsManager = null;

// ************************************************

    // Circle progress bar
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, truncated: 44999 ms displays as 44.
     */
    private TextView textView;

    // Indicator to see if is paused or not
    private boolean isPaused = false;
    /**
     * Holds the timer started last, so that continuar and onDestroy cancel the right one. This is
     * the app's helper CountDownTimer, not android.os.CountDownTimer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or the exit dialog). Only continuar clears it, and
     * both onTick and onFinish check it.
     */
    private boolean isCanceled = false;

    // initialize the timer and get the time remaining
    private long timeRemaining = 0;

// ************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Init Java button BtnInfoClases to init java class
        ImageView BtnInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and nothing in this class resumes it when the
        // dialog closes, so the user has to press continuar afterwards.
        BtnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(Pause_10.this);
            }

        });

// ******************** Operar xml ********************

        // Nombre del ejercicio a realizar
        ejercicio0Name = getResources().getString(R.string.trx_07);
        // The next exercise's name is used as the title, as the spoken cue at the end of the rest,
        // and as the detail-screen extra.
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        // Proporcionar Nombre a titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Show .gif file
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory for setBytes. If it cannot be opened or read,
            // the IOException is swallowed, the view stays empty and onCreate carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Proporcionar icono a ejercicio
        ImageView ejer10 = findViewById(R.id.ejer10);

        int resourceId1;
        resourceId1 = R.drawable.ic_ejercicios;

        ejer10.setImageResource(resourceId1);
        // SRC_IN keeps the icon's shape but replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen Nivel - modificar segun nivel y entrenamiento
        ImageView image = findViewById(R.id.image);

        int resourceId;
        resourceId = R.drawable.clases_b_06;

        image.setImageResource(resourceId);

// *********************** + Info Abrir Activity_Info y pasar datos ************************

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        // Init java button info to open next activity
        LinearLayout info = findViewById(R.id.info);
        // Like the info dialog, opening the detail screen pauses the countdown and leaves it
        // paused on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

// ********************** ADS ******************************

        // ADS: Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must already be assigned here, because setUpBottomBanner uses it without a
        // null check.
        setUpBottomBanner();

// ********************** TAREA TEMPORIZADOR DE ESTA ACTIVITY ******************************

        // Texto de pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /** Get whistle value and voice value from Preferences and give the value */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** Set the timer */
        String str2 = "45";
        // The rest length comes from a fixed string, so duration is 45 and time below is 45000 ms.
        duration = Integer.parseInt(str2);

        /** Init the progressbar */
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        /** Init the textview */
        textView = findViewById(R.id.timer);

        /** Inicializar TextToSpeech */
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and most buttons may queue speech
        // through it.
        ttsManager.init(this);

        // Get the time and duration in milliseconds to set the timer
        final long time = duration * 1000;

        // Start timer
        countDownTimer = new CountDownTimer(time, 100) {
            // Each tick either refreshes the display or, once paused or canceled, cancels this
            // timer. timeRemaining is the value continuar restarts from, and it stays 0 if no tick
            // has run yet, so continuing before the first tick starts a zero-length timer.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the rest still left. With duration 45 the divisor is 450, so
                    // 45000 ms gives 100, 22500 ms gives 50, and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // cancel the timer if paused is clicked
                }
            }

            public void onFinish() {
                // A pause or exit that lands between the last tick and the finish must not start
                // the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Pasar al ejercicio despues de la pausa
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish, so the activities below this one in the task
                // close as well.
                finishAffinity();
            }
        }.start();

// *************************************************************************

        /**
         * Button close
         */

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /**
         * Button SHARE
         */

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

        /**
         * Button continuar
         */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // mensaje en audio
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                // If pause and continue both happen within one 100 ms tick, the old timer never
                // saw isPaused. It would keep running beside the new one, so it is cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time instead of the full 45000 ms.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancel the timer if paused is clicked
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        // Pasar al ejercicio despues de la pausa
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /**
         * Button pausa
         */

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick when it sees this flag, so the display keeps
                // the last second and progress shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);

                }
            }
        });


        /** Button LEFT >> go to previous exercise */

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running countdown at its next tick, so it cannot later fire
                // onFinish and open MainActivity10 on top of the chosen screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, to match the MainActivity9 screen
                    // opened below.
                    String ejercicioNext = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNext);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so earlier activities in the task are left in place.
                finish();
            }
        });

        /** Button RIGHT >> go to next exercise */

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping the rest uses the same flags as the left arrow. It then opens the same
                // MainActivity10 the countdown would, but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

// *****************************************************************


    @Override
    protected void onStart() {
        // onStart restarts the GIF even while the countdown is paused; only continuar restarts the
        // timer.
        super.onStart();

        // In the method 'onStop()', gifImageView.stopAnimation();
        // In the method 'onStart()', gifImageView.startAnimation();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // In the method 'onStop()', gifImageView.stopAnimation();
        // In the method 'onStart()', gifImageView.startAnimation();
        gifImageView.stopAnimation();
    }

    /** Button BACK >> pause and ask whether to close the routine */

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the exit dialog, and
        // super.onBackPressed is never called.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Dialogo cerrar rutina
     */

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, so callers only create an instance and keep
         * no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog Cuadro = new Dialog(context);
            Cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close and continue buttons do. In every
            // such case the screen stays paused.
            Cuadro.setCancelable(true);
            Cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = Cuadro.findViewById(R.id.buttonCerrar);
            Button buttonSalir = Cuadro.findViewById(R.id.buttonSalir);
            Button buttonContinuar = Cuadro.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing alone leaves isPaused true, so the countdown resumes only through
                    // continuar on the main screen. The buttonContinuar handler below behaves the
                    // same way.
                    Cuadro.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing, so a timer that is still ticking cancels itself
                    // instead of reaching onFinish and opening MainActivity10.
                    isCanceled = true;

                    // The dialog is dismissed before this activity finishes.
                    Cuadro.dismiss();
                    finish(); //Cerrar esta activity

                    // Regresar a la pantalla del entrenamiento
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    // This activity is already finishing, so back from the training screen does
                    // not return here.
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cuadro.dismiss();
                }
            });

            Cuadro.show();

        }
    }


    /**********************
     * Anuncios
     *********************************************/

    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device and loads the request. The listener's callbacks are
        // empty, so load and close events change nothing on this screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // The AdView follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown if the activity is destroyed mid-rest, so its onFinish cannot
        // start MainActivity10 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
