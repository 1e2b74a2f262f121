/*
 * Runs a 40-second rest countdown before the fifth exercise of this routine. It shows that
 * exercise's name and looping GIF, then opens MainActivity5 and closes the task's earlier
 * activities when the time runs out. onCreate wires every control. The shared flags isPaused and
 * isCanceled let any button stop the running timer, which cancels itself on its next tick, while
 * timeRemaining keeps the last ticked value so Continue can build a fresh timer from it. The
 * arrows leave at once for MainActivity4 or MainActivity5, and the close button or Back opens a
 * dialog that can quit to Clase5Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen that counts down before the next exercise of the routine
 */

public class Pause_5 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets both the timer's start value and the progress divisor, so
     * changing it rescales the countdown and the bar together.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Shared by every listener and by both timers. isPaused alone means Continue may resume, while
     * isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Always points at the latest timer, since Continue replaces it, so onDestroy cancels
     * whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set orientation portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and within this class only the
                // Continue button restarts it.
                gifImageView.stopAnimation(); // stop animation
                isPaused = true; // set isPaused flag to true
                new DialogInfoClases5Nivel3Entreno12(Pause_5.this);
            }
        });

        // Spoken only when the left arrow sends the user back to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.z01); // get exercise 0 name
        ejercicioName = getResources().getString(R.string.z38); // get exercise name
        ejercicioDesc = getResources().getString(R.string.Desc_z38); // get exercise description
        ejercicioGif = "z38.gif"; // get exercise gif
        ejercicioVideo = "8XToAM3I8YE"; // get exercise video

        TextView titulo = findViewById(R.id.titulo); // titulo de la animacion
        titulo.setText(ejercicioName); // set title of the animation

        gifImageView = (GifImageView) findViewById(R.id.gifImageView); // initialize gifImageView

        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // open gif file
            byte[] bytes = IOUtils.toByteArray(inputStream); // convert gif to byte array
            gifImageView.setBytes(bytes); // set gif to gifImageView
            gifImageView.startAnimation(); // start animation
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5); // ejercicio 5 de la rutina
        ejer5.setImageResource(R.drawable.ic_ejercicios); // set image resource
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); // set color filter

        ImageView imagen = findViewById(R.id.image); // imagen de la rutina
        imagen.setImageResource(R.drawable.clases_05); // set image resource

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName; // titulo de la animacion
        final String des = ejercicioDesc; // descripcion de la animacion
        final String g = ejercicioGif; // gif de la animacion
        final String v = ejercicioVideo; // video de la animacion

        //implementar el metodo para redireccion a la activity de informacion del ejercicio
        LinearLayout buttonInfoRutine = findViewById(R.id.info); // boton de informacion de la rutina
        buttonInfoRutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras are read by DetailActivityClases under these keys, and opening it
                // pauses the countdown like the other info button.
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);

                //envia variables a la activity de informacion del ejercicio
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });


        //configura el anucio publicitario
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //pone un texto en el textView
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //obtiene las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //obtiene la duracion del ejercicio
        duration = Integer.parseInt("40");

        //configura el progressBar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //inicializa el text to speech (tts)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //inicia el timer
        long durationInMillis = duration * 1000L;

        // Starts at 40000 ms with ticks requested every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The shown timer stops itself on the next tick after a pause or cancel flag is
                // set.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and anything under 400 ms gives 0.
                    int timerProgress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(timerProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //cuando termina el timer
            @Override
            public void onFinish() {
                // Skips the whistle, speech and navigation when the timer ends after a pause or
                // cancel was requested.
                if (isPaused || isCanceled) return;
                // reproduce el sonido del pito
                if (sharedPref.getBoolean("pito", true)) {
                    // A missing preference counts as true, so the whistle and the voice are both
                    // on by default.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //pronuncia el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Empties the bar, since the last tick may have left a small value such as 1.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                //inicia el siguiente ejercicio
                startActivity(i);
                overridePendingTransition(0, 0);
                // Runs after startActivity so MainActivity5 is already launched when this activity
                // and those below it in the task are closed.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pauses the countdown behind the dialog instead of leaving right
                // away.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown so it does not run out while the chooser is on
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;

                final String urlAplication = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlAplication);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second tap cannot start another timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before the new timer exists; its ticks will overwrite
                // timeRemaining from then on.
                long remainingTime = timeRemaining;

                // Stops the previous timer before it is replaced, so only the new one can reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the divisor, so the bar resumes where it
                            // stopped: 23400 ms left gives 23400 / 400 = 58.
                            int timerProgress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(timerProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: cues, an empty bar, then MainActivity5
                        // with the task's earlier activities closed.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The running timer cancels itself on its next tick, leaving timeRemaining at the
                // value Continue will use.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps any pending tick or finish of the timer from acting
                // after the screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike the timeout path, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity5, again
                // cancelling the timer through the flags.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    //start gifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    //stop gifImageView
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * clase de Dialog para mostrar al abandonar la rutina
     */
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once, so callers only need to construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, Back or a tap outside dismisses the dialog and leaves the
            // countdown paused until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //abandona la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Marks the screen as cancelled so a timer that is still running stops on
                        // its next tick instead of navigating.
                        isCanceled = true;
                        //ends current activity
                        dialog.dismiss();
                        // finish is called before the routine's start screen is launched; both
                        // take effect after this click handler returns.
                        finish();
                        //return to start activity
                        startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));
                }
            });

            //cierra un Dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the Continue
                    // button is used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener's callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        //anuncio en banner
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
        // The banner is forwarded the activity's resume and pause so its ad work follows the
        // screen's lifecycle.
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
        // Cancelling here keeps the current timer from ticking or starting MainActivity5 after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
