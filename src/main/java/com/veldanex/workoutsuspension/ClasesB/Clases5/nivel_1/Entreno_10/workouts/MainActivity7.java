/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 20 seconds with a progress bar and a seconds label. When the countdown
 * ends it can whistle and speak the next exercise, then replaces itself with Pause_15. The fields
 * isPaused and isCanceled are read on every tick, so any button can stop the countdown just by
 * setting a flag, while timeRemaining keeps the last unpaused tick for Continuar to resume from.
 * The left and right buttons jump to Pause_7 or Pause_15, the close dialog exits to the routine
 * screen, and a bottom banner ad follows the lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set once in onCreate; the tick handlers of both timers divide by
     * it times 10 to scale progress, so it must be nonzero before the first tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Assigned only near the end of onCreate, after the click listeners are registered; this works
     * because the listeners use it only when clicked, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions, and cleared only by
     * Continuar; once true, a running timer cancels itself on its next tick and onFinish returns
     * without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (left, right or Salir); like isPaused it makes a tick cancel
     * its timer and onFinish return, and Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continuar starts its new timer from
     * this value, so it holds 0 until a first tick has stored something.
     */
    private long timeRemaining = 0;

    /*Anuncios*/
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; //para ver los anuncios de prueba

    /*Ejercicios*/
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from the full 20 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Listener botón info
        final ImageView infoPausa = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and marks the screen paused; the countdown stops at its next tick
        // and stays stopped until Continuar is pressed.
        infoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(MainActivity7.this);
            }
        });

        // Put here your module data
        ejercicioName = this.getResources().getString(R.string.trx_05);
        ejercicioDesc = this.getResources().getString(R.string.trx_05);
        // Asset file name, read into the GIF view below and also passed as an extra to the detail
        // screen.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        // Name of the following exercise, spoken after the pause prompt both by the right button
        // and when the countdown ends by itself.
        ejercicioNext = this.getResources().getString(R.string.trx_06);

        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView tv = (TextView) this.findViewById(R.id.titulo); // Get TV
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; a missing or unreadable asset
        // throws IOException, which is swallowed, so the screen and timer still work with no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous detail listener below can capture the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8); // Put here your tool image
        final LinearLayout infoterms = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF name and video id as extras,
        // pausing first so the countdown cannot run out and navigate while the user reads.
        infoterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The code reads two booleans from these preferences, "voz" to gate spoken cues and "pito"
        // to gate the whistle, and both default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 20-second length: the first timer runs 20 * 1000 = 20000 ms, and the progress
        // divisor is 20 * 10 = 200.
        duration = Integer.parseInt("20");

        // Anuncios --------------------------------------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Configurar el listener de clic del botón "Continuar"
        ImageView continuarButton = findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining with a fresh timer, restarts the GIF and, if
        // speech is on, announces the resume.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only from a paused state; without this return a second click while running
                // would start a duplicate timer that could also reach onFinish.
                if (!isPaused) return;
                // Reiniciar la animación del GIF y continuar la actividad
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Obtener el tiempo restante guardado
                long duration = timeRemaining;
                // The old timer has normally canceled itself on a paused tick already; cancelling
                // it again makes sure only the new timer can still reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Recrear el CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The local duration above shadows the field, hence the qualified
                            // field access; progress falls from 100 to 0, for example 12400 / (20
                            // * 10) = 62.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out after a pause or a leave is ignored, so the screen
                        // only advances from an unpaused run.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Configurar el listener de clic del botón "Pausa"
        ImageView pausaButton = findViewById(R.id.pausa);
        // Pausing does not touch the timer directly: the next tick sees isPaused and cancels it,
        // and timeRemaining keeps the last running value for Continuar.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Configurar el listener de clic del botón izquierdo
        ImageView left = findViewById(R.id.left);
        // Goes back to Pause_7, speaking the pause prompt with this exercise's name; both flags
        // are set first so the live timer cannot also fire onCountdownFinish and open a second
        // screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauText = getResources().getString(R.string.pausa);
                    String ejercicioNames = ejercicioName;
                    ttsManager.initQueue(pauText + ejercicioNames);
                }
                // Crear el Intent para la actividad Pause_7
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                // Iniciar la actividad
                startActivity(intent);
                // Zero enter and exit animations make the swap to the pause screen look instant.
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual (opcional)
                finish();
            }
        });

        ImageView weiterButton = findViewById(R.id.right);
        // Skips ahead like the countdown's own end: it speaks the same next-exercise prompt and
        // opens the same Pause_15, but plays no whistle and does not reset the progress bar.
        weiterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Crear el Intent para la actividad Pause_15
                if (sharedPref.getBoolean("voz", true)) {
                    String pauText = getResources().getString(R.string.pausa);
                    String ejercicioNames = ejercicioNext;
                    ttsManager.initQueue(pauText + ejercicioNames);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                // Iniciar la actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual (opcional)
                finish();
            }
        });


        // Opens the exit confirmation and pauses; if the dialog is dismissed, the countdown stays
        // paused until Continuar is pressed.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton compartir
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store page as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Método compartir APP de forma generica
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Looked up after the listeners but before the first timer starts, so every tick finds
        // progressBar and textView assigned.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill shrinks as a mirror image of its normal direction.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Voice ---------------------------------------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // [in milliseconds]
        int duration = this.duration * 1000;
        // Create a new CountDownTimer object that counts down
        // from the duration of the exercise and updates the progress
        // bar and text view every 100 ms
        countDownTimer = new CountDownTimer(duration, 100) {
            // First countdown from 20000 ms: each tick either cancels when a flag is set, or shows
            // whole seconds by truncation (999 / 1000 = 0) and stores the remaining time.
            public void onTick(long millisUntilFinished) {

                // Stop the timer if the paused flag is set
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Same guard as the resumed timer: navigation happens only if nothing paused or
                // left the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, for example after returning
        // from the detail or share screens; the countdown flags are left unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF is stopped while hidden; the timer is left to the flags and to onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never finishes the activity directly; it opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Define the method that will be called when the countdown finishes
    private void onCountdownFinish() {
        // Reached only from an onFinish that saw neither flag set; the bar is set to 0 explicitly,
        // then the whistle and speech follow their preferences before Pause_15 replaces this
        // screen.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pauText = getResources().getString(R.string.pausa);
            String ejercicioNames = ejercicioNext;
            ttsManager.initQueue(pauText + ejercicioNames);
        }

        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Cerrar la actividad actual (opcional)
        finish();
    }

    // ***********************************************************
    // Cuadro dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building the object is what shows the dialog; callers keep no reference, and the dialog
         * stays until one of its buttons or a cancel dismisses it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it the same way Cerrar and Continuar do,
            // leaving the screen paused.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout supply the dialog's whole
            // visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown before the task is cleared, so onFinish cannot start
                    // Pause_15 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task that
                    // share its affinity; the routine overview is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                }
            });

            // Closes the dialog only; resuming the countdown still needs the screen's own
            // Continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener callbacks
     * have no code.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                //Aquí puede definir el código a ejecutar cuando el anuncio esté cargado y listo para mostrarse
            }

            @Override
            public void onAdClosed() {
                //Aquí puede definir el código a ejecutar cuando el usuario haya clicado sobre el anuncio y vuelva a la app
            }

        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Banner pause and resume follow the activity's own, so the ad stops its work while the
        // screen is in the background.
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from calling onFinish and starting a pause screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    // Anuncios --------------------------------------------------------------------------------------------------------------------------

}
