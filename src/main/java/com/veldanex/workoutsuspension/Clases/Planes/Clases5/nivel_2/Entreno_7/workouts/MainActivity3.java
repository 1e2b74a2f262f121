/*
 * Runs a timed exercise screen in the same workout, built like the earlier exercise screens. It
 * loads the exercise GIF and title, counts 40 seconds down on a label and a reversed progress bar,
 * and on reaching zero moves on to the Pause_4 rest screen. The left arrow goes to Pause_3 and the
 * right arrow to Pause_4. Every control coordinates with the countdown through isPaused,
 * isCanceled and timeRemaining. A tick that sees a flag cancels its timer, and continue starts a
 * new one from the remaining time. Voice cues and the whistle follow the "voz" and "pito"
 * preferences, and a bottom banner ad follows the screen's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity{

    /**
     * Image slots of the shared exercise layout. Only 11 through 15 are looked up, and they are
     * hidden.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Data for this exercise. ejercicioNext names the following exercise for the voice cue.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer timer;
    private int duration; // 40s
    private SharedPreferences sharedPref;

    /**
     * Set when the screen is left for good, so neither a pending tick nor onFinish can start
     * another screen. Only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which continue uses as the starting time of the
     * new timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog pauses the countdown and GIF first, so the exercise does not run out
        // while it is open.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(MainActivity3.this);

            }
        });



        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ejercicioNext = getResources().getString(R.string.z38);

        //ocultar ejer 11 al 15
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //comienzo reemplazar imagen por defecto en el cuadro principal
        final ImageView img = (ImageView) findViewById(R.id.image);
        // Sets the picture in the main box to this class's image.
        img.setImageResource(R.drawable.clases_05);
        //fin

        //comienzo texto inteligente
        final TextView txt2 = (TextView) findViewById(R.id.titulo);
        txt2.setText(ejercicioName);
        //fin

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the full asset into a byte array for the GIF view. A read error leaves the view
        // without animation, and setup continues.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Descripcion ejercicio
        final String titulo = ejercicioName;
        // Final copies are captured by the info listener, so the detail screen gets the values set
        // above.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Sets the tool icon in the ejer3 slot of the layout.
        final ImageView ejer3 = (ImageView) findViewById(R.id.ejer3); //reemplazar posicion2
        ejer3.setImageResource(R.drawable.ic_tool_8); // imagen cinta galeria
        final LinearLayout layout = (LinearLayout) findViewById(R.id.info); //linear

        // Opening the detail screen pauses the countdown. It resumes only through the continue
        // button.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        //fin

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //timer
        String time = "40"; // de value 0 a x segundos
        // Parses the fixed string to 40 seconds. A non-numeric string would throw
        // NumberFormatException during onCreate.
        duration =  Integer.parseInt(time);

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //fin

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps unless paused, which stops a second timer from being started over a
                // running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long startTime =  timeRemaining; // Obtener el tiempo restante del temporizador
                if (timer != null) {
                    timer.cancel();
                }
                // Builds a fresh 100 ms timer from the saved time. For example, pausing at 12700
                // ms restarts at 12700, and the label shows 12.
                timer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 12700 ms gives progress 31
                            // (integer division), the same value the first timer showed there.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante del temporizador
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the voice preference is on, which it is when
                // unset.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF right away. The countdown stops on its next tick, when it sees
                // isPaused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        // The left arrow leaves for Pause_3 and speaks the current exercise name after the pause
        // word, while the right arrow speaks the next one.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the old timer cannot also reach
                // onCountdownFinish and open Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(text + ejerName);
                }

                // Starts the previous rest screen with no transition animation, then finishes so
                // back does not return here.
                Intent newIntent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(newIntent);
                overridePendingTransition(0,0);

                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward uses the same flags so the timer cannot finish on its own and
                // open Pause_4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(text + nextExercise);
                }

                // Moves to the same rest screen that onCountdownFinish opens, skipping the rest of
                // the countdown.
                Intent newIntent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(newIntent);
                overridePendingTransition(0,0);

                finish();

            }
        });

        final ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation and pauses meanwhile. The dialog's exit button decides
                // whether to leave the routine.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before showing the share chooser, since the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar fill from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is ready before any click can reach initQueue, since listeners run only
        // after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long startTimer = duration * 1000; // 40 segundos
        // First run of the countdown, 40000 ms with 100 ms ticks. Each tick either updates the
        // views or cancels itself when a flag is set.
        timer = new CountDownTimer(startTimer, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts milliseconds left to a 0 to 100 scale. 40000 / 400 = 100 at the
                    // start, and 20000 / 400 = 50 halfway.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
                else
                {
                    this.cancel();
                }
            }

            // A timer that reaches zero while paused or cancelled does nothing. Otherwise the
            // screen moves on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and the countdown is paused while
        // it is shown.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog cerrar - comienzo

    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog. The object itself holds no state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Close and continue only dismiss. isPaused stays true, so the user must press the
            // on-screen continue to resume.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled stops the running timer on its next tick, so its onFinish
                    // cannot start Pause_4 after the task is cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen and every screen below it in the task, then opens the
                    // plan screen from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno7.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //dialog cerrar - final

    private void onCountdownFinish()
    {
        // Called only when a timer reaches zero unpaused and uncancelled. It resets the bar before
        // the whistle and the voice cue.
        progressBar.setProgress(0);

        // Plays the whistle when the "pito" preference is on, which it is when unset.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // The cue joins the pause word with the next exercise name, matching the right-arrow
        // announcement.
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }

        // Always moves forward to Pause_4 when time runs out, the same target as the right arrow.
        Intent newIntent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(newIntent);
        overridePendingTransition(0,0);

        finish();

    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device. Both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Forwards resume and pause to the banner. The null checks cover callbacks that arrive without
     * a banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Resume ad's
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pause ad's
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish touches views or starts a screen after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        //Destroy ad's
        if (mBottomBanner != null) {
            // Releases the banner last, after the timer has been cancelled.
            mBottomBanner.destroy();
        }
    }

}
