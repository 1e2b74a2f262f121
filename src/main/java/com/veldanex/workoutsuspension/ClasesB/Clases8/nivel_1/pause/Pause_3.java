/*
 * Runs a 60-second rest countdown for position 3 of a fixed exercise routine. It also shows the
 * exercise GIF, a marker row and a bottom banner ad. A single CountDownTimer updates the seconds
 * text and the progress bar. When it ends it optionally whistles and speaks the exercise name,
 * then jumps to MainActivity3. The button handlers share the isPaused, isCanceled and
 * timeRemaining fields: a tick that sees either flag set cancels its timer, and Continue rebuilds
 * a timer from timeRemaining. Previous and Next leave for MainActivity2 or MainActivity3, and
 * Close or Back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3  extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicio0Name, ejercicioName,  ejercicioDesc,  ejercicioGif,  ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the timer's total milliseconds and is also the divisor
     * in the progress formula.
     */
    private int duration;

    private TTSManager ttsManager = null;
    // Track whether the timer is paused or not
    private boolean isPaused = false;
    /**
     * Always points at the most recently started timer, so Continue and onDestroy cancel the live
     * one rather than a stale one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by Previous, Next and the dialog's exit button; only Continue clears it again, so once
     * set the onFinish guards skip the automatic jump.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue starts its new timer from this
     * value, so resuming loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown; it stays paused after the dialog
                // closes until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(Pause_3.this);
            }
        });

        // ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_01);
        // ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //------------------titulo
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //---------------------gif---------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // asset name here is the name of your GIF image in assets folder
        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened, the catch
            // leaves the view empty and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        //--------------- marca el ejercicio actual ------------------
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // Tints marker 3 red to show the position of this pause in the marker row.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        //-----Foto 1------------------------------------------------------
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);


        // Final copies are captured by the anonymous listener below, which cannot read non-final
        // locals.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Add an OnClickListener to the info layout
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //--------------gif---------------------------------------------
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown so it doesn't finish and
                // navigate away in the background.
                isPaused = true;

                // DetailActivityClases receives the GIF asset name, title, description and video
                // ID under these four extra keys.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("gif", gif);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get a reference to the ImageView with the id "ejer11"
        ImageView ejer_11 = findViewById(R.id.ejer11);
        // Hide the ImageView from the layout
        ejer_11.setVisibility(View.GONE);

        // Get a reference to the ImageView with the id "ejer12"
        ImageView ejer_12 = findViewById(R.id.ejer12);
        // Hide the ImageView from the layout
        ejer_12.setVisibility(View.GONE);

        // Get a reference to the ImageView with the id "ejer13"
        ImageView ejer_13 = findViewById(R.id.ejer13);
        // Hide the ImageView from the layout
        ejer_13.setVisibility(View.GONE);

        // Get a reference to the ImageView with the id "ejer14"
        ImageView ejer_14 = findViewById(R.id.ejer14);
        // Hide the ImageView from the layout
        ejer_14.setVisibility(View.GONE);

        // Get a reference to the ImageView with the id "ejer15"
        ImageView ejer_15 = findViewById(R.id.ejer15);
        // Hide the ImageView from the layout
        ejer_15.setVisibility(View.GONE);

        //---------------------- Bottom Banner --------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, since setUpBottomBanner dereferences it.
        setUpBottomBanner();

        //---------------------- texto --------------------------------------------------
        TextView mTextView = findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        // ---------------------- tts- -----------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //------------------------------------ tiempo del contador en segundos
        String time = "60";

        // ---------------------- Temporizador------------------------------------------------------------------------
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Define the starting angle for the progress bar
        progressBar.setRotation(180);
        // The timer callbacks below write to this field and to progressBar, so both must be set
        // before timer.start().
        textView = findViewById(R.id.timer);

        // -----------------tts -----------------------------------------------------------------
        ttsManager = new TTSManager();
        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // duracion total del contador en milisegundos
        long countDownInterval = duration * 1000;
        // Total length is duration * 1000 = 60000 ms, with a tick every 100 ms.
        CountDownTimer timer = new CountDownTimer(countDownInterval, 100) {
            public void onTick(long millisecondsR) {
                // Progress is milliseconds left divided by duration * 10, so a full 60 s maps to
                // 60000 / 600 = 100 and 45000 ms left gives 75, counting down with the time.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto de la vista con el tiempo restante
                    textView.setText(String.valueOf(millisecondsR / 1000));

                    // Calcular el porcentaje de progreso
                    int progress = (int)(millisecondsR / (duration * 10));
                    // Actualizar el progreso de la barra
                    progressBar.setProgress(progress);
                    timeRemaining = millisecondsR;

                } else {
                    // Pause and navigation only set flags; the running timer is stopped here, on
                    // the first tick after a flag is set.
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to on when never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
// Speak the current exercise name using the ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicioName;
                    ttsManager.initQueue(textoTTS);
                }
// Establecer el progreso de la barra de progreso a cero
                progressBar.setProgress(0);
// Iniciar la nueva actividad
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity3 does not return to this pause.
                finishAffinity();

            }
        };

        timer.start();
        // Stored so the Continue handler can cancel this timer before replacing it.
        countDownTimer = timer;

        //---------------------------------- ATRAS ----------------------------------------------------}
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the countdown pauses; choosing to stay in the dialog
                // does not resume it.
                new DialogCerrarRutina(Pause_3.this);
                //---detener Gif---------
                gifImageView.stopAnimation();
                isPaused = true;
            }
        }));

        //---------------------------------- Compartir ----------------------------------------------------}
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                //---detener Gif---------
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open.
                isPaused = true;

                String shareUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                // Sends a fixed plain-text message through the system app chooser.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        }));

        //---------------------------------- Continuar ----------------------------------------------------}
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless something has paused the countdown, so repeated
                // taps don't start parallel timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoTTS = getResources().getString(R.string.sn_weiter); // Get the "continue" string from the resources
                    ttsManager.initQueue(textoTTS);
                }
                // Resume the Gif
                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would see a flag and
                // cancel itself.
                isCanceled = false;
                // Update the CountDownTimer duration
                long newDuration =  timeRemaining;

                // Cancels the old timer in case it hasn't ticked since the pause and is still
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
// Create a new CountDownTimer instance with the updated duration
                CountDownTimer newTimer = new CountDownTimer(newDuration, 100) {
                    // Same tick logic as the first timer; duration is still 60, so the progress
                    // scale stays the same after a resume, e.g. resuming from 30000 ms shows 50.
                    public void onTick(long millisecondsR) {
                        if(!isPaused  && !isCanceled) {
                            // Actualizar el texto de la vista con el tiempo restante
                            textView.setText(String.valueOf(millisecondsR / 1000));

                            // Calcular el porcentaje de progreso
                            int progress = (int)(millisecondsR / (duration * 10));
                            // Actualizar el progreso de la barra
                            progressBar.setProgress(progress);
                            timeRemaining = millisecondsR;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The guard, sounds and navigation repeat the first timer's onFinish so a
                        // resumed countdown ends the same way.
                        if (isPaused || isCanceled) return;
                        // Speak the current exercise name using the ttsManager
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoTTS = ejercicioName;
                            ttsManager.initQueue(textoTTS);
                        }

// Establecer el progreso de la barra de progreso a cero
                        progressBar.setProgress(0);
// Iniciar la nueva actividad
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

//restablecer el temporizador con el tiempo restante
                newTimer.start();
                // This instance replaces the old one, so later pauses, resumes and onDestroy act
                // on it.
                countDownTimer = newTimer;

            }
        }));


        //---------------------------------- Pausa ----------------------------------------------------}
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only raises the flag; the timer keeps running until its next tick cancels
                // it, and that tick's time is not saved.
                isPaused = true;
                // Speak the "pause" sentence using the ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoTTS = getResources().getString(R.string.sn_pause); // Get the "pause" string from the resources
                    ttsManager.initQueue(textoTTS);
                }
            }
        }));


        //---------------------------------- Anterior ----------------------------------------------------}
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel the current timer
                isPaused = true;
                // Both flags are set so the timer cancels itself and its onFinish cannot also
                // start MainActivity3.
                isCanceled = true;
                // Speak the previous exercise name using the ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicio0Name;
                    ttsManager.initQueue(textoTTS);
                }
                // a la actividad anterior
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this activity is removed.
                finish();

            }
        }));

        //---------------------------------- Siguiente ----------------------------------------------------}
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel the current timer
                isPaused = true;
                // Next speaks the current exercise name and opens the same screen as the timer's
                // end, just without waiting.
                isCanceled = true;
                // Speak the current exercise name using the ttsManager
                if (sharedPref.getBoolean("voz", true)) {
                    String textoTTS = ejercicioName;
                    ttsManager.initQueue(textoTTS);
                }
                // a la siguiente actividad
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The timer is stopped only by the flags; onDestroy then cancels it as the
                // activity goes away.
                finish();

            }
        }));
    }

    // gifImageView --> onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    // gifImageView --> onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is hidden.
        gifImageView.stopAnimation();
    }


    //--------------- boton Cerrar Rutina ---------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog right away from the constructor; the caller keeps no
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it, like Close; the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // ------------------------- BOTON cerrar dialogo ---------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // ------------------------- BOTON salir de la rutina ---------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised before finishing so a pending timer finish cannot also open
                    // MainActivity3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the routine's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                }
            });
            // ------------------------- BOTON continuar ---------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the user still has to press Continue to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity, and pauses the countdown as
        // the Close button does.
        new DialogCerrarRutina(Pause_3.this);
        //---detener Gif---------
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //--------------- Publicidad---------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener is set after loading starts and both callbacks are empty, so load results
        // have no effect here.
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
        if (mBottomBanner != null) {
            // Resumes the banner's ad activity along with the activity's lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so its onFinish cannot start MainActivity3 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
