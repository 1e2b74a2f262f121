/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a GIF read from the
 * app assets, then counts down 35 seconds with a number and a progress bar before moving to a
 * pause screen. The countdown callbacks, the pause and continue buttons and every dialog or screen
 * opened from here share the isPaused and isCanceled flags. A set flag makes the next tick cancel
 * the timer, and timeRemaining keeps the last ticked value so continue can restart from it. The
 * left and right buttons and the end of the countdown each start Pause_9 or Pause_15 and finish
 * this screen, with a whistle and speech controlled by the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Started and stopped from onCreate, onStart, onStop and most click handlers, independently of
     * the countdown state.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate; the speaking click handlers and
     * onCountdownFinish rely on that having run first.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, close, share and skip actions. While it is true, the next
     * tick cancels the running timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and by the exit choice of the close dialog so that a timer still
     * ticking stops; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. The first timer starts from duration * 1000 ms, and every
     * progress value is divided by duration * 10.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer9,ejer8,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * ejercicioNext is spoken after the pause prompt when moving forward; ejercicioName is spoken
     * when going back with the left button.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


//-----------------------INICIANDO VARIABLES DEL EJERCICIO ACTUAL-------------------------//
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown at its next tick.
                // Nothing in this handler resumes it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel1Entreno23 dialogInfoClases6Nivel1Entreno23 = new DialogInfoClases6Nivel1Entreno23(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        // Hides five of the routine icon slots in the shared exercise layout.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


//------------IMAGEN-------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

//---------------NOMBRE DEL EJERCICIO-------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//------------GIF EN ANIMACION-------------

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is ignored and the view is left
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

//----------INFO EJERCICIO-------------


        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

//----------ICONOS RUTINA-------------
        ImageView ejer9 = findViewById(R.id.ejer9);
        // Sets the icon for ejer9 in the routine strip.
        ejer9.setImageResource(R.drawable.ic_tool_8);

//----------ONCLICK INFO EJERCICIO-------------

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is opened with isPaused set, so the countdown stops at its
                // next tick. onStart restarts the GIF on return, but the timer waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

//----------TIEMPO DEL EJERCICIO-------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Thirty-five seconds: the first timer counts 35 * 1000 = 35000 ms, and the progress
        // divisor becomes 35 * 10 = 350.
        duration = Integer.parseInt("35");

//--------BANNER ADS------------

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//--------CONTINUAR EJERCICIO------------

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause. While the timer runs, the click is ignored, so
                // a second timer cannot be started from here.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long remaining = timeRemaining;


                    // Cancels the previous timer object before replacing it, so only the new one
                    // can reach onFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Restarts from the saved time, not from duration, so a pause whose last tick
                    // left 20400 ms resumes from 20400 ms.
                    countDownTimer = new CountDownTimer(remaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Maps the time left to a 0 to 100 scale: with duration 35, 35000
                                // / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // A timer stopped by a pause or a skip must not advance the workout,
                            // because the skip handlers have already started the next screen.
                            if (isPaused || isCanceled) return;


                            onCountdownFinish();

                        }
                    }.start();


                // Speech is on unless "voz" was saved as false. The prompt is queued after the
                // timer has been restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepare);
                }
            }
        });

//--------PAUSAR TIEMPO DEL EJERCICIO------------

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the flag is set here; the running timer cancels itself on its next tick,
                // leaving timeRemaining at the last unpaused value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepare);
                }
                isPaused = true;
            }
        });

//--------SALTAR EJERCICIO ANTERIOR------------

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops at its next tick and
                // its onFinish cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause prompt followed by the current exercise name. The right
                    // button and the end of the countdown use the next exercise's name instead.
                    ttsManager.initQueue(prepare + ejercicio);
                }
                Intent i = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9.this, Pause_9.class);
                startActivity(i);
                // Zero animation resources turn off the transition into the pause screen.
                overridePendingTransition(0, 0);
                // Removes this step so that going back from the pause screen does not land on it
                // again.
                finish();
            }
        });

//--------SALTAR EJERCICIO------------

        ImageView siguienteejercicio = (ImageView)findViewById(R.id.right);
        siguienteejercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(prepare + ejercicio);
                }
                Intent i = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog shows it, and the flag then stops the countdown. Neither
                // dismiss button clears the flag, so the timer only runs again after continue.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a text/plain share through the system chooser. The isPaused flag above
                // keeps the countdown stopped while the chooser is open and afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


//--------INICIA TEMPORIZADOR------------

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored from its default direction.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before the countdown starts, because onFinish and the button handlers call
        // ttsManager.
        ttsManager.init(MainActivity9.this);

//---------SEGUNDOS DEL EJERCICIO-----------

        long remaining = duration * 1000;

        countDownTimer = new CountDownTimer(remaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Follows the same tick and finish rules as the timer built by continue; keep the
                // two in step when changing either.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34.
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
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }
        }.start();
    }

    //--------INICIA EL ANIMADO------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including after returning from the
        // detail or share screens, even while the countdown stays paused.
        gifImageView.startAnimation();
    }

    //--------PARA EL ANIMADO------------
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //--------CUANDO PRESIONAS REGRESAR REALIZA LA FUNCION ESCOGIDA------------

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the close dialog and pauses, exactly like the
        // close button.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //--------CANCELA EL TIEMPO EN EL EJERCICIO E INICIA EL SIGUIENTE AUTOMATICAMENTE------------

    private void onCountdownFinish() {

        // Called only from the timers' onFinish, after their pause checks. It empties the bar,
        // plays the optional cues and replaces this screen with Pause_15.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // "pito" defaults to true, so the whistle plays unless that preference was saved as
            // false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String prepare = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(prepare + ejercicio);
        }

        Intent i = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9.this, Pause_15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //--------BANNER ADS------------

    private void setUpBottomBanner() {

        // One request is loaded at setup; the listener below only forwards to the base callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }


        });
    }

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
        // Cancels the countdown this screen still holds when it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//----------DIALOGO CERRAR RUTINA-------------

    @SuppressLint("NewApi")
    private class DialogCerrarRutina {

        /**
         * Builds and immediately shows a dialog with no title and a transparent background;
         * creating the object is all a caller needs to do.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run canceled so any pending onFinish does nothing. finishAffinity
                    // then clears this task's activities before Clase6Nivel3Entreno23 is started.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

}
