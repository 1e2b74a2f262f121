/*
 * Counts down a 40-second rest and then opens MainActivity14, while showing the title and the
 * looping gif of the exercise read from trx_07. onCreate fills the views and starts a
 * CountDownTimer whose ticks write the whole seconds left, a 0–100 progress value and
 * timeRemaining. The listeners and both timers share isPaused and isCanceled. A control that
 * interrupts the rest sets a flag, the running timer calls cancel() on itself at its next tick,
 * and onFinish returns early. The continue button later builds a new timer from timeRemaining, and
 * leaving through the arrows or the exit button sets isCanceled so that no timer can navigate
 * afterwards.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 13 of this workout. It counts down a fixed rest, then opens
 * MainActivity14. The arrows, the pause button and the close dialog can interrupt the countdown.
 */
public class Pause_14 extends AppCompatActivity {

    /** Banner inferior */
    private AdView mBottomBanner;

    /** Device id ( To Use Test Ad ) */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Interfaz
    private ProgressBar progressBar;
    /**
     * Stopped by each control that pauses, and started again by the continue button and by
     * onStart.
     */
    private GifImageView gifImageView;
    //Timer
    private int duration;
    /**
     * Shows the seconds left, rounded down by integer division: 12,900 ms is shown as 12.
     */
    private TextView textView;
    //Pausa
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each resume, so only the latest one is referenced here;
     * onDestroy cancels that one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once the screen is being left. The running timer then cancels itself on its next tick,
     * so onFinish never opens MainActivity14 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused. It stays 0 until
     * the first tick, and the continue button starts its new timer from it.
     */
    private long timeRemaining = 0;

    //TTS
    private TTSManager ttsManager = null;

    //Preferencias
    private SharedPreferences sharedPref;

    //Ejercicio0
    String ejercicio0Name;
    /**
     * Shown as the title, passed to the detail screen, and spoken both when a countdown ends and
     * when the right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Wires the screen in a fixed order: exercise data, then views, banner and preferences, then
     * the timer last. The timer comes last because its callbacks read sharedPref, progressBar,
     * textView and ttsManager, which must already be assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información de la clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses without speaking. After the dialog closes, the countdown stays stopped until the
        // continue button is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(Pause_14.this);
            }
        });

        //Datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_24);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Used both as the asset file name for the gif below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //Titulo
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed: the view gets no
        // bytes, and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Icono Ejercicios
        ImageView imagenEjercicios= findViewById(R.id.ejer14);
        imagenEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint, which marks
        // the ejer14 slot.
        imagenEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Ir a Descripción
        ImageView imagen_1 = findViewById(R.id.image);
        imagen_1.setImageResource(R.drawable.clases_b_06);

        // These final locals fix the four values at this point so that the anonymous listener
        // below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout descripcion = findViewById(R.id.info);
        descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown was paused just before this line. On return it stays stopped until
                // the continue button is tapped, even though onStart restarts the gif.
                Intent intent = new Intent(Pause_14.this,DetailActivityClases.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Initialization //////////////////////////////////////////////////////////////////////////
        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, because setUpBottomBanner dereferences it.
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Preferences /////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds /////////////////////////////////////////////////////////////////////
        duration = Integer.parseInt("40");

        // Initialization //////////////////////////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // Draws the bar rotated half a turn. Its value falls from about 100 toward 0 as the rest
        // runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Text to Speech (TTS) ////////////////////////////////////////////////////////////////////

        ttsManager = new TTSManager();
        // Initialised before the timer and the buttons, since all of them may pass text to
        // ttsManager.initQueue.
        ttsManager.init(this);

        // duration * 1000 gives 40,000 ms, with a tick every 100 ms. Each tick checks both flags
        // first, so a pause stops the display at the next tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused
                if (isPaused || isCanceled) {
                    // Leaves timeRemaining at the value from the last unpaused tick, which is the
                    // point the continue button resumes from.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // With duration 40 the divisor is 400: 30,000 ms gives 75, and 399 ms gives 0
                    // because the division is integer.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // The flags are checked again because the end can arrive without any tick having
                // seen the pause or the exit.
                if (isPaused || isCanceled) return;
                // Check if 'Sound' is enabled
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                // Check if 'Voice' is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation, so the switch to the
                // exercise screen is immediate.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task.
                // MainActivity14 is then left as the root.
                finishAffinity();
            }
        }.start();

        //Boton - DialogCerrarRutina
        ImageView cerrarDialogo = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses. Whether that dialog ends in exit or is dismissed, the
        // countdown stays stopped unless the continue button is tapped.
        cerrarDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton - Compartir la rutina
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text link through the system chooser.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(send, "Share with"));
            }
        });

        //Boton Continuar - Rutina
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused. Tapping it while the timer runs therefore cannot start a
                // second timer beside the current one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter); // Get the value from resources
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled as well, because the new timer's callbacks check both flags
                // and would stop at once if either were set.
                isCanceled = false;
                // The old timer may still be scheduled if no tick has seen the pause yet.
                // Cancelling it leaves exactly one active timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar resumes where it
                // stopped: resuming at 18,000 ms shows 45, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown is paused
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the duration
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a pause or exit during the resumed
                        // rest also keeps this timer from navigating.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Check if 'Voice' is enabled
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejName = ejercicioName;
                            ttsManager.initQueue(ejName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag, and the timer stops itself at its next tick. Tapping again
                // while paused repeats the spoken word.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause); // Get the value from resources
                    ttsManager.initQueue(sn_pause);
                }
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot launch
                // MainActivity14 after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej0nametv = ejercicio0Name; // Name of the previous exercise
                    ttsManager.initQueue(ej0nametv);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the countdown's finishAffinity.
                finish();
            }
        });

        // Skips the rest of the countdown. It sets the same two flags as the left arrow, then
        // opens MainActivity14 at once.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName; // Name of the next exercise
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs when the user returns from DetailActivityClases, restarting the gif while the
        // countdown may still be paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the close dialog and pauses, and only the
        // dialog's exit button leaves the routine.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the banner, and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // AdMob Ad Request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    //-----------------//
    //AdMob - Lifecycle//
    //-----------------//
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where the banner view was not found.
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
        // Cancels the current timer so that its ticks or onFinish do not run after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor, and callers discard
     * the instance. Because setCancelable(true) is set, back or a tap outside dismisses it just as
     * the close and continue buttons do, and none of these resume the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the dialog window's default background with a transparent one, so only the
            // layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown remains
                    // stopped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer, so it cannot open MainActivity14 after this
                    // screen closes. The workout overview is then opened in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens the workout overview screen in place of this one.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Despite its name, this button does not resume the countdown; the screen's
                    // own continue button must still be tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
