/*
 * Runs a 35-second rest countdown between exercises of a workout routine and then opens the next
 * exercise screen. `onCreate` wires the layout, starts a `CountDownTimer`, and installs button
 * listeners that share the `isPaused`, `isCanceled` and `timeRemaining` fields with the timer
 * callbacks. Pausing only raises a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a fresh timer from the last remaining time the timer recorded. The arrow buttons
 * and the close dialog set `isCanceled` so that a finishing timer does not also navigate.
 * Lifecycle overrides keep the GIF animation and the bottom ad banner in step with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose whole behaviour is set up in `onCreate`. Later callbacks only read or flip the
 * shared fields declared below.
 */
public class Pause_15 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Total pause length in seconds. It is also the fixed divisor base for the progress
     * percentage, so resumed timers still measure progress against the full pause.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When true, the next timer tick cancels the timer and `onFinish` does nothing. The continue
     * button is the only place that sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user has left this screen another way, so any timer still running must
     * neither tick the UI nor start the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and raises the pause flag, so the countdown halts
        // on its next tick while the dialog is open.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(Pause_15.this);
            }
        });

        // `ejercicio0Name` is spoken by the left arrow, and `ejercicioName` is spoken and shown as
        // the title for the next exercise.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView nombreTitulo = findViewById(R.id.titulo);
        nombreTitulo.setText(ejercicioName);

        //Cargar Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory before the view animates it. On an IOException
        // the view simply shows no animation.
        try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clasesB09 = findViewById(R.id.image);
        clasesB09.setImageResource(R.drawable.clases_b_09);

        //información ejercicio de forma general
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies are captured by the anonymous listener below, which passes them as
        // intent extras to the detail screen.
        LinearLayout openDetailActivity = findViewById(R.id.info);
        openDetailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentDetail = new Intent(Pause_15.this, DetailActivityClases.class);
                intentDetail.putExtra("titulo", titulo);
                intentDetail.putExtra("desc", desc);
                intentDetail.putExtra("gif", gif);
                intentDetail.putExtra("video", video);
                startActivity(intentDetail);
            }
        });


        //Ocultar botones en función de cuantos ejercicios hay
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        // The shared layout has fifteen exercise indicators, and this routine hides 9 to 15 to
        // match its eight exercises.
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        // The banner field must be set before `setUpBottomBanner()` runs, because that method
        // loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        //TEXTO PAUSA
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de la pausa en segundos
        String duraEjercicio = "35";
        // The duration is parsed from a string literal, so `duration` is 35 here.
        duration = Integer.parseInt(duraEjercicio);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The speech helper is created once here and reused by the timer's finish callback and by
        // the button callbacks.
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // For 35 seconds this gives 35000 ms, with a tick requested every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        //counter
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the running timer cancel itself here, and
                // `timeRemaining` keeps the last value from before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the value, so 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is millis / (duration × 10): with duration 35 the divisor
                    // is 350, so 35000 ms gives 100, 17500 gives 50 and 0 gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // A timer that finishes after a pause or cancel must not play sounds or navigate.
                if (isPaused || isCanceled) return;

                //Sonido y voz
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String textEjercicio = ejercicioName;
                    ttsManager.initQueue(textEjercicio);
                }

                //Reseteo el progreso
                progressBar.setProgress(0);

                // `finishAffinity()` closes this activity and the activities below it in the task
                // with the same affinity. The user then cannot go back into the finished pause
                // screen.
                Intent nuevoEjercio = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nuevoEjercio);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //Diálogo de cerrar rutina
                new DialogCerrarRutina(Pause_15.this);
                // Setting the pause flag stops the countdown while the close dialog is shown.
                // Choosing to continue in that dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View v) {
                // The guard means a resume only happens after a pause, so repeated taps while
                // running never start a second timer.
                if (!isPaused) return;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first ensures that only one timer drives the bar and
                // label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from `timeRemaining`. Its tick and finish logic
                // repeat the original timer's, including the percentage based on the full
                // `duration`.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textEjercicio = ejercicioName;
                            ttsManager.initQueue(textEjercicio);
                        }

                        //Reseteo el progreso
                        progressBar.setProgress(0);

                        Intent nuevoEjercio = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(nuevoEjercio);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops only the GIF and sets the flag. The timer itself stops at its next
                // tick, up to one interval later.
                gifImageView.stopAnimation();
                isPaused = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });


        //Flechas para cambiar de ejercicio
        ImageView posicionL = findViewById(R.id.left);
        posicionL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so any pending tick or finish of the
                // current timer becomes a no-op. The left arrow goes to the previous exercise
                // screen and closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textEjercicio = ejercicio0Name;
                    ttsManager.initQueue(textEjercicio);
                }

                Intent intentDetail = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intentDetail);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView posicionR = findViewById(R.id.right);
        posicionR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the pause and opens the same next-exercise
                // screen that the timer would open on finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textEjercicio = ejercicioName;
                    ttsManager.initQueue(textEjercicio);
                }

                Intent intentDetail = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intentDetail);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * The GIF animation restarts whenever the activity becomes visible again, because `onStop`
     * halts it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    /**
     * Stopping the animation while the screen is not visible avoids animating an unseen view.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks through the close dialog and pauses the countdown
     * meanwhile.
     */
    @Override
    public void onBackPressed() {
        // Cerrar diálogo de cerrar rutina
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    // Método para el anuncio de la barra inferior de banner
    private void setUpBottomBanner() {
        // Cargar el anuncio en el banner
        // Crear una solicitud de anuncio.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el anuncio con la solicitud en la parte inferior del banner.
        mBottomBanner.loadAd(adRequest);

        // Configura una aplicación para escuchar los cambios en el evento del ciclo de vida de un anuncio.
        mBottomBanner.setAdListener(new AdListener() {
            // Both ad listener callbacks are empty, so loading or closing an ad changes nothing on
            // this screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner's `resume`, `pause` and `destroy` calls follow the matching activity lifecycle
     * callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // The timer is cancelled on destroy so it stops firing callbacks for this activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its listeners can set the outer activity's `isCanceled` and call `finish`
     * and `startActivity` on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and the continue button both only dismiss the dialog. The countdown
            // stays paused until the user taps continue on the main screen.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonOpc1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOpc2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            buttonOpc1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting `isCanceled` before finishing keeps the countdown from opening the
                    // next exercise after the user has chosen to leave for the routine's main
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });


            buttonOpc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            (dialog).show();


        }
    }
}
