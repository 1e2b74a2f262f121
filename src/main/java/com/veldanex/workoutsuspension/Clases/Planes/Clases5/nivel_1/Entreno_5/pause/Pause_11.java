/*
 * Runs the 60-second rest before exercise z33 in this training, showing its title, looping GIF, a
 * seconds counter and a draining progress bar. The click listeners and countdown timers share
 * state through fields. isPaused and isCanceled make a running timer cancel itself on its next
 * tick and skip its finish. timeRemaining records the last running tick so continue can start a
 * replacement timer from that point. When a countdown ends unpaused, it whistles and speaks the
 * exercise name according to the pito and voz preferences, then opens MainActivity11 and calls
 * finishAffinity. The arrows lead to MainActivity10 or MainActivity11 at once, and the close
 * dialog can exit to Clase5Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest period; everything is wired in onCreate, and the inner listeners, timers
 * and dialog share the fields below.
 */
public class Pause_11 extends AppCompatActivity {
    /**
     * Started in onCreate once its bytes load, restarted in onStart and continue, and stopped by
     * onStop, pause and every button that leaves or covers the screen.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 60; it gives the first timer's length and the progress
     * divisor for every timer, resumed ones included.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * ejercicio0Name is spoken by the left arrow; the other four belong to the exercise this
     * screen leads into.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that pauses, covers or leaves the screen; only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user left through an arrow or the exit button, so neither timer ticks on nor
     * navigates; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Resume point for continue, copied from each running tick; it is still 0 if no tick has run
     * yet.
     */
    private long timeRemaining = 0;

    /**
     * Added to the banner's ad request as a test device in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // comprobación botón de información-----------------------------------------------------
        ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog does not resume the countdown on close; the flag stays set until
                // continue is pressed.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_11.this);
            }
        });
        // comprobación botón de información-----------------------------------------------------

        // comprobación botón de ejercicio-----------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z64);
        // ejercicio0Name, assigned just above, holds z64, the name Pause_10 uses for its own
        // exercise, while this screen shows and announces z33.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for the GIF view; an IOException is
            // ignored and leaves the view without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's visible pixels in colorRojo, marking ejer11 among the exercise
        // indicators.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEntreno = findViewById(R.id.image);
        imagenEntreno.setImageResource(R.drawable.clases_05);
        // comprobación botón de ejercicio-----------------------------------------------------

        // Programa el DetailActivityClases.class con los datos dentro -----------------------
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies above are what this anonymous listener can capture for the detail
        // screen's extras.
        LinearLayout linearButton = findViewById(R.id.info);
        linearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, which stays stopped after
                // returning until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Programa el DetailActivityClases.class con los datos dentro -----------------------

        // Programación anuncio inferior -----------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // Programación anuncio inferior -----------------------------------------------------

        // comprobación de temporizador----------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the pito and voz switches, both read with true as the default
        // at the moment each event fires.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree turn draws the bar mirrored while its progress drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised before the first initQueue call from a timer or button.
        ttsManager.init(this);

        // int arithmetic: 60 * 1000 = 60000 ms, far inside int range.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // duration * 10 = 600, so 60000 ms maps to 100, 12000 ms to 20 and anything
                    // below 600 ms to 0; l / 1000 above shows 59 for 59999 ms.
                    int progreso = (int) (l / (duration * 10));
                    progressBar.setProgress(progreso);

                    // Guardar el tiempo restante
                    timeRemaining = l;
                } else {
                    // A paused or cancelled tick stops this timer, so later ticks and the finish
                    // do not run, while timeRemaining keeps the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ending while paused or after leaving must not whistle or start the next
                // exercise, so the method returns first.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjer = ejercicioName;
                    ttsManager.initQueue(nameEjer);
                }
                progressBar.setProgress(0);
                Intent nextExercise = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(nextExercise);
                // Zero for both animations makes the switch to the next exercise instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so back from
                // MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        // comprobación de temporizador----------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog appears while the countdown is held by the pause flag;
                // dismissing the dialog does not restart it.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store page address as plain text through a chooser, with the countdown
                // paused in the meantime.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // comprobación botón continuar y pausar--------------------------------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the timer runs, continue does nothing; once paused, it speaks sn_weiter
                // when voz is on and restarts from timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String str_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str_continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante del contador previamente pausado
                long duracion = timeRemaining;

                // The paused timer is cancelled before the field is reassigned, so only the new
                // one can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear e iniciar el objeto CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            // Progress keeps the full-length divisor, so resuming from 45000 ms
                            // puts the bar at 75 rather than 100.
                            int progreso = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progreso);

                            // Actualizar el tiempo restante
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Repeats the first timer's finish: guard, optional whistle and name,
                        // empty bar, then MainActivity11 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nameEjer = ejercicioName;
                            ttsManager.initQueue(nameEjer);
                        }
                        progressBar.setProgress(0);
                        Intent nextExercise = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(nextExercise);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // Starting happens after the field holds the new timer, so cancel calls made later
                // reach this instance.
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag alone is enough, because the next tick cancels the timer; the spoken
                // sn_pause cue depends on voz.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_pausa);
                }
            }
        });
        // comprobación botón continuar y pausar--------------------------------------------------------

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the running timer from ticking on or opening MainActivity11
                // after going back to MainActivity10.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjer = ejercicio0Name;
                    ttsManager.initQueue(nameEjer);
                }
                Intent nextExercise = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(nextExercise);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer path, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the remaining rest, announces z33 and opens MainActivity11 straight away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjer = ejercicioName;
                    ttsManager.initQueue(nameEjer);
                }
                Intent nextExercise = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(nextExercise);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground restarts the GIF, whatever the pause state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the GIF while the screen is hidden leaves isPaused untouched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of finishing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

/////////////////////// Configuración cuadro de cerrar rutina ///////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor; the created object is not stored by
         * its callers.
         */
        private DialogCerrarRutina(final Context context) {
            // Cuadro de diálogo-----------------------------------------------------

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes through back or a touch outside it, leaving
            // the workout paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout supply its own look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer from finishing after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The plan screen starts from the application context right after this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the dialog; resuming still needs the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Cuadro de diálogo-----------------------------------------------------
        }
    }
/////////////////////// Configuración cuadro de cerrar rutina ///////////

    // Inicializa el anuncio del pie de página.-----------------------------------
    private void setUpBottomBanner() {
            // The request marks DEVICE_ID as a test device before the banner loads it.
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad events do not affect the rest screen.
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
        // The banner is paused and resumed with the activity, and the null check covers calls
        // before it is assigned.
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
        // Cancelling on destroy keeps a live countdown from opening MainActivity11 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
// Inicializa el anuncio del pie de página.-----------------------------------
}
