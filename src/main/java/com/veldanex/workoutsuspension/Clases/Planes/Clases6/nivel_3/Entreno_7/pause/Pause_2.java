/*
 * Shows exercise z15 during a 35-second countdown, drawn as floored seconds and a reversed
 * progress bar with the second exercise icon tinted. At zero it adds an optional whistle and
 * spoken name. The listeners and timers coordinate only through isPaused, isCanceled and
 * timeRemaining. Any interruption sets isPaused, and continuar alone replaces the stopped timer
 * with one built from timeRemaining. Left returns to MainActivity1 announcing z11, right skips to
 * MainActivity2, and back or close opens an exit dialog whose salir goes to Clase6Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the fifth exercise of this workout: it counts down a fixed pause, then
 * opens MainActivity2. Pausing and leaving stop a running timer through isPaused and isCanceled.
 */
public class Pause_2 extends AppCompatActivity {

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    /**
     * Icons 11 to 15 are stored as fields but are only hidden in onCreate.
     */
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Set in onCreate: ejercicio0Name is the previous exercise (z11) and ejercicioName the
     * upcoming one (z15), the first and second names in the info dialog.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Seconds of rest. Both timers divide by duration * 10 to scale the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Raised by every interrupting control and cleared only by continuar; ticking timers watch it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by left, right and the exit dialog's salir. It blocks onFinish even when the timer
     * reaches zero.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last tick, or 0 before the first tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown, and closing it leaves the countdown
        // stopped until continuar.
        ImageView buttonRatgeber = findViewById(R.id.buttonInfoClases);
        buttonRatgeber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        // Passed as the "video" extra to DetailActivityClases and not read anywhere else here.
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides icons 11 to 15 in step with the info dialog's hidden rows, leaving ten positions.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView exerciseName = findViewById(R.id.titulo);
        exerciseName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An unreadable asset leaves the view without bytes. The exception is ignored and the rest
        // of onCreate continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // ejer2 is tinted red to mark the current position in the workout.
        final ImageView ejer_aktiv = findViewById(R.id.ejer2);
            ejer_aktiv.setImageResource(R.drawable.ic_ejercicios);
            ejer_aktiv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Bild
        ImageView image_ejercicio = findViewById(R.id.image);
            image_ejercicio.setImageResource(R.drawable.clases_06);

        //Data_to_Display
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Details open with the countdown paused, so coming back here needs continuar.
                Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // Locate the AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Load ads into Banner Ads
        setUpBottomBanner();

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Cargar preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Determina la duración del temporizador en segundos
        String duracion = "35";
        // Parsing "35" gives 35, so playTime below is 35000 ms.
        int recuperarDuracion = Integer.parseInt(duracion);
        duration = recuperarDuracion;

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling value empties the bar from the other side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, so onFinish can already queue speech.
        ttsManager.init(Pause_2.this);

        //********************************** TIMER *****************************************


        long playTime = duration * 1000;

        // The field holds whatever start() returns, and continuar and onDestroy cancel through it.
        countDownTimer = new CountDownTimer(playTime, 100) {

            // Mantener el TextView actualizado con la cuenta regresiva
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and the timer cancels itself. A pause can lag by up to
                // one 100 ms tick.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Seconds are floored, so 34999 ms shows 34. The divisor is 35 * 10 = 350, so
                    // 35000 ms gives progress 100 and 3500 ms gives 10.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Decrease progress
                    final int finalProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(finalProgress);
                    // Saved at each tick for continuar to resume from.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // After a pause or an exit the finish is dropped, so the workout advances only
                // from a timer that is still running.
                if (isPaused || isCanceled) return;
                // Both settings default to true when they were never stored.
                boolean soundActive = sharedPref.getBoolean("pito", true);
                if (soundActive) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voiceActive = sharedPref.getBoolean("voz", true);
                if (voiceActive) {
                    String textTitulo = ejercicioName;
                    ttsManager.initQueue(textTitulo);
                }
                // Clears whatever the last tick left on the bar.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Zero animation resources switch screens with no transition.
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen and the activities below it in the task,
                // so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        //********************************** TIMER *****************************************


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog appears over a paused countdown; only its salir button leaves
                // the screen.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, which stays stopped after the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                boolean voiceActive = sharedPref.getBoolean("voz", true);
                if (voiceActive) {
                    String textTitulo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTitulo);
                }
                gifImageView.startAnimation();
                // The flags are cleared before the new timer exists; if they stayed set, its first
                // tick would cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Cancels the paused timer in case it has not ticked since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Mantener el TextView actualizado con la cuenta regresiva
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            // Scaling still uses the full 35 s, so resuming at 12600 ms shows 12
                            // and progress 12600 / 350 = 36.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Decrease progress
                            final int finalProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(finalProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTitulo = ejercicioName;
                            ttsManager.initQueue(textTitulo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and stops the gif; timeRemaining keeps the last tick
                // for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voiceActive = sharedPref.getBoolean("voz", true);
                if (voiceActive) {
                    String textTitulo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTitulo);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is also set so the running timer stops at its next tick and does not
                // open MainActivity2 after this screen has already moved on.
                isPaused = true;
                isCanceled = true;
                boolean voiceActive = sharedPref.getBoolean("voz", true);
                if (voiceActive) {
                    // Going back announces the previous exercise (string z11), which matches
                    // MainActivity1 being the target.
                    String textTitulo = ejercicio0Name;
                    ttsManager.initQueue(textTitulo);
                }
                // Opens the previous exercise screen. finish() closes only this activity, not the
                // ones below it.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens MainActivity2 at once, the same target as a finished
                // countdown, and stops the timer through the flags.
                isPaused = true;
                isCanceled = true;
                boolean voiceActive = sharedPref.getBoolean("voz", true);
                if (voiceActive) {
                    String textTitulo = ejercicioName;
                    ttsManager.initQueue(textTitulo);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every onStart, even while paused; the countdown is not restarted
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //********************************** Cuadro de Atras *****************************************

    @Override
    public void onBackPressed() {
        // Without a call to super, back never closes this screen. It opens the exit dialog and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so salir can set the outer isCanceled and call finish and startActivity on
     * this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // Each back or close press builds a new dialog; no earlier instance is kept.
            final Dialog dialog = new Dialog(context);
            //Quitar titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Dialog retornable
            dialog.setCancelable(true);
            //Hacer transparente fondo del dialog
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //Layout del dialog(inflater)
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These ids must exist in cuadro_dialogo_cerrar_rutina. A missing one makes
            // findViewById return null, and its setOnClickListener call below throws.
            ImageView btCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Click_Buttons
            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown before leaving so it cannot open MainActivity2 after the
                    // user has quit to the workout overview.
                    isCanceled = true;
                    // Dismissing first closes the dialog before its activity finishes; the next
                    // screen is started after finish().
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                }
            });

            // Continuar only dismisses the dialog; the countdown stays paused until the screen's
            // own continuar button is pressed.
            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Mostrar dialog
            dialog.show();
        }
    }

    /**
     * The banner request carries DEVICE_ID as a test device, and the empty listener callbacks
     * leave ad events without effect.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Listener Code for sticky Banner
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
        // The banner's resume and pause follow the activity's own.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A timer still counting at destruction is cancelled, so it cannot open MainActivity2 for
        // a screen that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
