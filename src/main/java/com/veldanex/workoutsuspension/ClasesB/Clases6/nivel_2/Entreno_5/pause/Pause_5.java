/*
 * Runs the timed rest shown before an exercise in a routine. It shows the upcoming exercise's name
 * and animated GIF, counts down sixty seconds on a text view and a progress bar, and then opens
 * the next exercise screen. The countdown is a chain of CountDownTimer objects that share the
 * isPaused, isCanceled and timeRemaining fields. Any pause source sets isPaused, the running timer
 * cancels itself on its next tick, and the continue button builds a fresh timer from the last
 * stored remaining time. Arrow buttons skip backward or forward, the close button and the back key
 * open a confirmation dialog, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner so this device is registered as a test
     * device for the banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Set by every pause source (info, details, share, close, pause, back key and both arrows);
     * the running timer reads it on its next tick and cancels itself, so the countdown stops
     * within about one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the dialog's exit button; together with isPaused it
     * keeps onFinish from opening the next exercise after the user has already navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title and
     * is spoken when moving on, whether by the right arrow or by the timer ending.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //############################################ Guía de ejercicios (Botón info) ##################################################################################################

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the countdown while the info
                // dialog is open; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno5(Pause_5.this);
            }
        });

        // These values feed the title, the GIF loaded below and the extras sent to the details
        // screen.
        ejercicio0Name  = getResources().getString(R.string.trx_01); // Nombre del ejercicio-1
        ejercicioName   = getResources().getString(R.string.trx_03); // Nombre del ejercicio
        ejercicioDesc   = getResources().getString(R.string.trx_03); // Descripción del ejercicio
        ejercicioGif    = "trx_03.gif"; // Gif del ejercicio
        ejercicioVideo  = "71elshiqis0"; // Video del ejercicio

        // Seteo el nombre del ejercicio
        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // ------ GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Cargo el ejercicio correspondiente
        try {
            // The whole GIF is read from the app's assets into a byte array and handed to the
            // view; if the asset cannot be opened the exception is swallowed and no animation is
            // set.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Obtengo el gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marco el ejercicio seleccionado
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer5);
        // Tints the ejer5 marker with colorRojo so the current step in the routine stands out.
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        imageEjer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Seteo la imagen de la clase
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Transfiero al activity de descripción de los ejercicios
        final String titulo = ejercicioName;  // Nombre del ejercicio
        final String desc   = ejercicioDesc;  // Descripción del ejercicio
        final String gif    = ejercicioGif;   // Gif del ejercicio
        final String video  = ejercicioVideo; // Video del ejercicio

        // infoGif --> Detalles del ejercicio
        LinearLayout infoGif = (LinearLayout) findViewById(R.id.info);
        infoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details screen pauses the countdown the same way as the info button.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                // The details activity reads these four extras by these exact keys.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //############################################ Texto, timer ##################################################################################################

        // Texto
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read when the timer ends and on pause, continue and the arrows to decide whether the
        // whistle ("pito") and spoken prompts ("voz") play; both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; 60 gives a starting time of 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking progress is drawn from the opposite end of the
        // bar.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised here, before any timer callback or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int multiplicator = 1000; // 1 sekunde
        // Used as duration * 10 = 600 ms per percent, which maps the 60000 ms countdown onto a
        // progress of 100 down to 0.
        final int multiplicatorTimer = 10; // 100 milisekunden

        long time = duration * multiplicator;

        // Ticks every 100 ms, so the text and bar update ten times per second.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause request cancels this timer from inside its own tick; timeRemaining keeps
                // the value from the previous tick for the continue button.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    // Example: at 30000 ms left the text shows 30000 / 1000 = 30 and the bar 30000
                    // / 600 = 50.
                    textView.setText(String.valueOf(millisUntilFinished / multiplicator));
                    int progress = (int) (millisUntilFinished / (duration * multiplicatorTimer));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guard so a timer that reaches its end after a pause or navigation does not
                // launch the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNextName = ejercicioName;
                    // Announces the exercise about to start, which is the one named on this
                    // screen.
                    ttsManager.initQueue(ejercicioNextName);
                }

                progressBar.setProgress(0);

                final Intent menuactivity = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(menuactivity);
                overridePendingTransition(0, 0); // Sin animación de transición
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the next exercise does not return to this rest
                // screen.
                Pause_5.this.finishAffinity();
            }
        }.start();

        //############################################ CERRAR ##################################################################################################

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers to leave or dismiss; dismissing it leaves the countdown
                // paused until the continue button is pressed.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //############################################ Share ##################################################################################################

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown so time does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //############################################ Continuar ##################################################################################################

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so tapping it does not restart the timer
                // from the last stored tick.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Clearing isCanceled as well lets the new timer's onFinish open the next exercise
                // normally.
                isPaused = false;
                isCanceled = false;

                // Example: paused with 42300 ms left, the new timer starts at 42300, so the text
                // reads about 42 and the bar about 42300 / 600 = 70 on its first tick.
                long time = timeRemaining;

                // The old timer has normally cancelled itself on its paused tick already;
                // cancelling again makes sure only the new one drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Aquí se duplica el código del Timer
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / multiplicator));
                            int progress = (int) (millisUntilFinished / (duration * multiplicatorTimer));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNextName = ejercicioName;
                            ttsManager.initQueue(ejercicioNextName);
                        }

                        progressBar.setProgress(0);

                        final Intent menuactivity = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(menuactivity);
                        overridePendingTransition(0, 0); // Sin animación de transición
                        Pause_5.this.finishAffinity();
                    }
                }.start();
            }
        });

        //############################################ Pausa ##################################################################################################

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, keeping timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //############################################ Izquierda ##################################################################################################

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioBackName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioBackName);
                }

                // Goes back to MainActivity4 and finishes only this activity, unlike the timer's
                // end, which uses finishAffinity.
                final Intent menuactivity = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(menuactivity);
                overridePendingTransition(0, 0); // Sin animación de transición
                finish();
            }
        });

        //############################################ Derecha ##################################################################################################

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens the same MainActivity5 the timer would open, speaking
                // the upcoming exercise's name first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNextName = ejercicioName;
                    ttsManager.initQueue(ejercicioNextName);
                }

                final Intent menuactivity = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(menuactivity);
                overridePendingTransition(0, 0); // Sin animación de transición
                finish();
            }
        });
    }

    //############################################ GifImageView ##################################################################################################

    protected void onStart () {
        // Restarts the GIF each time the activity becomes visible; gifImageView is assigned in
        // onCreate, which runs first. The countdown is not resumed here.
        super.onStart();
        gifImageView.startAnimation();
    }

    //############################################ GifImageView ##################################################################################################

    protected void onStop () {
        super.onStop();

        // Only the GIF stops when the activity is hidden; the countdown is not paused here.
        gifImageView.stopAnimation();
    }

    //############################################ Volver ##################################################################################################

    // Método que se ejecuta al presionar el botón físico Volver
    @Override
    public void onBackPressed() {
        // The back key opens the same confirmation dialog as the close button and pauses the
        // countdown instead of leaving the screen.
        new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //############################################ Publicidad ##################################################################################################

    // Load Ad
    private void setUpBottomBanner() {
        // Builds the request with the test device id and starts loading the bottom banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set the ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //############################################ Publicidad (AdView) ##################################################################################################

    @Override
    public void onResume () {
        super.onResume();
        // Forwards the activity's resume to the banner; the null check skips this if the banner
        // view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity; the countdown is not affected.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //############################################ Dialog (Cerrar) ##################################################################################################

    private class DialogCerrarRutina {

        /**
         * Builds and shows the confirmation dialog as part of construction, which is why callers
         * create it with new and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, leaving the routine paused just as
            // the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer's callbacks from acting; this activity
                    // then finishes and Clase6Nivel2Entreno5 is started.
                    isCanceled = true;

                    dialog.dismiss();
                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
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
