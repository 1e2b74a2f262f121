/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title, a GIF read
 * from assets, a tool icon and a bottom ad, then counts 30 seconds down on a label and a progress
 * bar. The isPaused and isCanceled flags are shared by the buttons and both timer callbacks. A
 * button only sets them, and a running timer notices on its next tick and cancels itself, while
 * timeRemaining keeps the last ticked value so the continue button can start a new timer from
 * there. An undisturbed finish, or the right button, optionally speaks the next exercise and hands
 * over to Pause_4; the left button goes to Pause_3, and back or close open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each visit to this exercise gets a new instance that ends itself with finish() when it hands
 * over to a pause screen, so every visit starts the 30-second count again from onCreate.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds. It sets both the starting count (duration * 1000 ms) and
     * the progress divisor (duration * 10), so changing it rescales the bar as well.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * True while the exercise is halted. The info, detail, pause, left, right, close, share and
     * back actions set it, and only the continue button clears it. A running timer reads it on
     * each tick and cancels itself once it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through the left or right button or the dialog's exit
     * button. Like isPaused, it makes ticks cancel the timer and makes onFinish return early; the
     * continue button clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused, and the length the continue button
     * gives its new timer. It starts at 0 and is written only inside onTick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Label of the following exercise, spoken before moving on by the right button and by
     * onCountdownFinish.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and sets isPaused, so the timer stops at its next
        // tick; the created dialog is not kept in a variable.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno8 dialogInfoClases6Nivel3Entreno8 = new DialogInfoClases6Nivel3Entreno8(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif"; // Esto es para el nombre del fichero .gif.
        ejercicioVideo = "S8EtXsz4uhk"; // Esto es para el identificador del video de Youtube.
        ejercicioNext = getResources().getString(R.string.trx_01); // Siguiente ejercicio a mostrar.

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06); // Este es la imagen de arriba general.

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view. An
            // IOException is caught with no action, so onCreate carries on and the timer still
            // starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Aquí meto los datos para la pantalla de detalle del ejercicio.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Aquí se pone la imagen de las herramientas usadas para el ejercicio.
        ImageView imageView4 = findViewById(R.id.ejer3);
        // Only the ejer3 tool slot gets an image on this screen; slots ejer9 to ejer15 are hidden
        // just below.
        imageView4.setImageResource(R.drawable.ic_tool_8); // Este es el nombre del drawable.

        LinearLayout buttonHerramientas = findViewById(R.id.info);
        // Opens the detail screen with the extras titulo, desc, gif and video. This screen is not
        // finished and stays paused underneath, so on return the user resumes with the continue
        // button.
        buttonHerramientas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity3.this.startActivity(myIntent);
            }
        });

        // Esto pongo las imagenes de las herramientas que no se usan en modo GONE para que no se vean en la interfaz.
        ImageView imageView9 = findViewById(R.id.ejer9);
        imageView9.setVisibility(View.GONE);
        ImageView imageView10 = findViewById(R.id.ejer10);
        imageView10.setVisibility(View.GONE);
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);
        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);
        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);
        ImageView imageView14 = findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);
        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        // Aquí saco los valores de las preferencias.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 30 seconds, which gives the first timer 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        // Anuncios.
        mBottomBanner =findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is looked up, since setUpBottomBanner loads the ad into
        // that view.
        setUpBottomBanner();

        // Botón para continuar con el ejercicio actual.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Does nothing unless the exercise is paused, so a tap while the count is running never
        // starts a second timer.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved remaining time, and the old timer is
                // cancelled just below. Both flags are cleared first so the new timer's ticks are
                // not cancelled straight away.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full duration still left: with duration 30 the
                            // divisor is 300, so 30000 ms gives 100 and 15000 ms gives 50. The
                            // label above uses whole seconds, so 14999 ms shows 14.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not move on; only an
                        // undisturbed finish reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so the spoken cue plays when the
                // preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pausar el ejercicio.
        ImageView buttonPause = findViewById(R.id.pausa);
        // Only stops the GIF, speaks and sets the flag. The timer is cancelled on its next tick
        // rather than here, and timeRemaining keeps the value from the tick before.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Para volver al ejercicio anterior.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before the cue and the switch, so the timer cancels on its
                // next tick and onFinish cannot open a second screen. The cue joins the pausa
                // string with this exercise's own name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejerciciotxt = ejercicioName;
                    ttsManager.initQueue(texto + ejerciciotxt);
                }
                // Goes to Pause_3 with no transition animation, and finish() drops this screen
                // from the back stack.
                Intent new_activity = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(new_activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Para avanzar al siguiente ejercicio.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Canceling first keeps the running timer from firing onCountdownFinish and
                // opening Pause_4 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejerciciotxt = ejercicioNext;
                    ttsManager.initQueue(texto + ejerciciotxt);
                }
                // The same hand-over as onCountdownFinish, but without the whistle.
                Intent new_activity = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(new_activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Close pauses the exercise and opens the exit dialog, the same as the back key.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the exercise stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so as the value falls toward 0 the bar empties toward the opposite
        // end from an unrotated bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts and before any click can run, since the buttons
        // and onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Stays last in onCreate because the ticks write to textView and progressBar, which are
        // looked up just above. With duration 30, the int product is 30000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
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
                // The same guard as in the continue button's timer: a paused or canceled count
                // never moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, as on return from the detail
        // screen. It does not touch isPaused, so the count stays halted until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself is governed only by the
        // flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        // Este es el método para el cuadro de diálogo para cerrar rutina.
        private DialogCerrarRutina(final Context mContext) {
            // custom dialog
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key closes it like the close icon. Any way
            // of closing it other than exit leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Esto es para el botón de cerrar.
            ImageView dialogButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Esto es para el botón de Salir.
            Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a timer that is still ticking cannot open a pause
                    // screen. finishAffinity closes this activity and those below it in the task
                    // that share its affinity, and then Clase6Nivel3Entreno8 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            // Esto es para el botón de Continuar rutina.
            Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the count resumes when
                    // the continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Runs when a countdown reaches zero without being paused or canceled. It empties the bar,
     * plays the whistle and speaks the next exercise. Both are on by default when the "pito" and
     * "voz" preferences are unset. Then it moves on to Pause_4, the same screen the right button
     * opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejerciciotxt = ejercicioNext;
            ttsManager.initQueue(texto + ejerciciotxt);
        }
        Intent new_activity = new Intent(this, Pause_4.class);
        startActivity(new_activity);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builds a request that marks the device with DEVICE_ID as a test device and loads it into
        // the bottom banner.
        AdRequest mBottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(mBottomRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Passes the activity's resume and pause on to the banner, as the ad view expects from its
        // host.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a still-running timer from calling onCountdownFinish, and from
        // writing to views, after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
