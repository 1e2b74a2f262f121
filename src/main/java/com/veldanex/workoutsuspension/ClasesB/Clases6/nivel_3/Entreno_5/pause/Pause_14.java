/*
 * Runs the 55-second rest countdown shown before the workout screen MainActivity14. The screen
 * also shows the exercise title, an animated GIF read from assets and a bottom ad banner, with
 * controls to pause, resume, share, open details, step to MainActivity13 or MainActivity14, or
 * quit. The controls steer the timer only through the shared flags isPaused and isCanceled, which
 * every tick reads; a tick that finds either one set cancels its own timer, and timeRemaining
 * keeps the last time left. Continuar builds a fresh timer from that value. Only an onFinish that
 * runs with both flags clear plays the whistle, speaks the exercise name and moves on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise strings, the views and the countdown state for this rest screen; every
 * listener is an anonymous class that reads and writes these fields.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Created in onCreate and used for every spoken cue, each gated by the "voz" preference, which
     * defaults to true when it has never been set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set true by the info, close, share, pause, back and arrow controls and cleared only by
     * Continuar; while it is true the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * The timer now in charge; Continuar replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the quit dialog's exit button so that a timer still
     * scheduled can neither update the views nor navigate; Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is 0 until the first such tick,
     * and it is the starting length of the timer that Continuar creates.
     */
    private long timeRemaining = 0;
    /**
     * Spoken when the left arrow moves back to MainActivity13.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, spoken when the countdown ends or the right arrow is pressed, and sent
     * to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Rest length in seconds; it is also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the whole screen and starts the first countdown at once, so textView and progressBar,
     * which the timer writes to, are looked up before the timer is created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //poner vertical la pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the class info dialog is
                // constructed; the dialog object is not kept, and only Continuar restarts the
                // timer.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno5 info = new DialogInfoClases6Nivel3Entreno5(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        // The description uses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        //Carga en gif y en función del nombre de este
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened or read, the
            // IOException is swallowed and no bytes are set on the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer14);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies captured by the info listener below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) Pause_14.this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening DetailActivityClases with the title,
                // description, GIF asset name and video id as extras; coming back does not resume
                // it.
                gifImageView.stopAnimation();
                isPaused = true;

                // #1 Se nos debe brindar el nombre (ruta completa) de la clase a abrir del paquete
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because the call loads the ad into it.
        setUpBottomBanner();

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String val100 = "55";
        // The fallback to 55 applies only to an empty string; either way duration becomes 55, so
        // the countdown lasts 55000 ms.
        val100 = val100.isEmpty() ? "55" : val100;
        duration = Integer.parseInt(val100);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn the other way round as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);

        // 55 * 1000 = 55000 ms, with a tick every 100 ms.
        final long longduration = duration * 1000;
        // CÓDIGO DE LA INTERFAZ DE DURACIÓN DE LA PAUSA
        countDownTimer = new CountDownTimer(longduration,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer instead of updating, so a
                // pause takes effect within one tick interval and timeRemaining keeps the last
                // value shown.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 54950 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the rest still left: with duration 55 the divisor is 550, so
                    // 27500 ms gives 50 and 55000 ms gives 100.
                    int completed = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(completed);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled screen must not navigate; only a timer that ran to its end
                // unpaused moves on.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity, so the workout screen opens without this rest
                // screen behind it.
                finishAffinity();
            }

        }.start();


        //Acciones del Diálogo para cerrar la rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit dialog and pauses the countdown; staying in the dialog leaves the
        // countdown paused until Continuar is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialogCerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Acciones para compartir desde la pausa
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then launches the system share chooser with a plain-text store link; the
        // countdown stays stopped afterward.
        share.setOnClickListener(new View.OnClickListener() {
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

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so pressing it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                //Decir "vamos"
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the resume point; the new timer counts only the time that was left,
                // so pausing at 30400 ms resumes with 30400 ms.
                long timeLeft = timeRemaining;

                // Cancels the old timer in case it has not ticked since the pause; the flags are
                // already cleared, so without this it would keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Volver a lanzar cuenta atrás
                countDownTimer = new CountDownTimer(timeLeft,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full duration, not timeLeft,
                            // so the bar continues from where it stopped.
                            int completed = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(completed);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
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

        //Acción para parar el tiempo de la pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, and timeRemaining
        // keeps the resume point.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Acciones para cambiar el ejer anterior
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Goes to MainActivity13 and closes only this screen with finish(), not finishAffinity.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Cancelling makes the running timer stop on its next tick, so it cannot open
                // MainActivity14 after the user has moved to the previous exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Acción para cambiar al ejer siguiente (ejer actual)
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity14 directly, speaking the same
        // name onFinish would, but closes only this screen with finish().
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Cancel the countdown first so its onFinish cannot open MainActivity14 a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF on each return to the foreground, even while the countdown is paused; only
     * isPaused governs the timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Evitar que se vuelva hacia atrás una página
    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never leaves directly; it shows the quit dialog and
        // pauses the countdown.
        final DialogCerrarRutina dialogCerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Descargar los banners no-híbridos
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty, so load
        // and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    /**
     * Banner resume and pause follow the activity lifecycle; the null checks cover a banner view
     * that was not found.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so that its onFinish cannot start MainActivity14 after this
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CLASE AUXILIAR PARA EL DIÁLOGO
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once, and callers keep no reference to it. Only
         * the exit button changes state: it cancels the countdown, finishes this screen and opens
         * Clase6Nivel3Entreno5. The other two buttons just dismiss and leave the countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog ventana = new Dialog(context);
            ventana.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back also dismisses it, with the same result as the stay
            // buttons.
            ventana.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ventana.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) ventana.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) ventana.findViewById(R.id.buttonSalir);
            Button buttonDismiss = (Button) ventana.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ventana.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    ventana.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            buttonDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ventana.dismiss();
                }
            });

            ventana.show();
        }
    }
}
