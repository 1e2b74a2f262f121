/*
 * Runs one timed exercise screen that shows an animated exercise GIF and counts down a fixed
 * number of seconds, with the time remaining as text and as a progress bar. The click handlers
 * pause and resume the countdown through the shared isPaused, isCanceled and timeRemaining fields.
 * Pausing cancels the running timer, and resuming builds a new timer from the saved remaining
 * time. When the countdown ends, or the left or right arrow is tapped, the screen optionally
 * speaks a cue through the TTS helper, opens a pause screen and finishes itself, so only one
 * exercise screen stays on the back stack.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set once in onCreate; both timers and the progress formula
     * depend on it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Set by every button that interrupts the exercise; the next timer tick sees it and cancels
     * the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this marks a screen being left for good, so a late onFinish callback won't
     * open another pause screen.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last tick that ran while not paused; resuming restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    /**
     * Sent as a test device id in every banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    String ejercicioNext;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView  buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel1 dialogInfoClases = new DialogInfoClases7Nivel1(MainActivity3.this);
            }
        });

        /*

        Podrás cambiar estos datos, fácil, solo modifica las informaciones debajo y asegurate que los archivos existan en la carpeta assets.

        1. ejercicioName debe llevar el nombre del ejercicio.


        2. ejercicioDesc debe llevar el mismo nombre del ejercicio.


        3. ejercicioGif tiene que estar en el formato (1.gif) así encontras el nombre ejemplo: trx_01.gif


        4. ejercicioVideo para esto solo necesitas el ultimo elemento después del igual en la linea de la url en YouTube ejemplo:  https://www.youtube.com/watch?v=LjObbW11bV0 estará aqui: LjObbW11bV0


        5. ejercicioNext debe llevar el Name del ejercicio que sigue después de este, pero si no hay otro ejercicio en esta clase, pones el mismo name del ejercicioName

        */



        //Manual data
        ejercicioName = getResources().getString(R.string.trx_01);
        // The description reuses the exercise name string, as the note above requires.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name read as raw bytes into the GIF view below.
        ejercicioGif = "trx_01.gif";
        // Passed on to the detail screen as its video extra.
        ejercicioVideo = "S8EtXsz4uhk";
        // Spoken after the pause word when the screen moves on; it matches ejercicioName because
        // nothing follows this exercise in the class.
        ejercicioNext = getResources().getString(R.string.trx_01);


        //Imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the exception is swallowed and the view just stays without
        // animation; the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Declarados para el parametro del link info
        final String titu = ejercicioName;
        // The anonymous click listener below can only capture final locals, so the field values
        // are copied here first.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Imagen dentro cards que darán paso al nuevo activity
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // son las cards que darán paso al nuevo activity de la info
        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the exercise, so the countdown stops instead of running
                // out while the detail screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str = "35";
        // Gives a 35-second exercise, so both timers below start from 35000 ms.
        duration = Integer.parseInt(str);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar_button = (ImageView) findViewById(R.id.continuar);
        continuar_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming only makes sense after a pause; without this guard a second timer would
                // run beside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanuda desde el tiempo que quedaba al pausar
                long startTime = timeRemaining;


                // The paused timer normally cancels itself on its next tick; cancelling here as
                // well ensures that only the new timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms and matches the first timer in onCreate, except that it
                // starts from the saved remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scales the remaining time to 0-100 of the full duration: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on every live tick, so a later resume loses at most one 100 ms
                            // step.
                            timeRemaining = millisUntilFinished;

                        } else {
                            // The first tick after a pause or cancel stops this timer; the saved
                            // timeRemaining keeps the value from the tick before.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not move on to the pause
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa_button = (ImageView) findViewById(R.id.pausa);
        pausa_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        //Botón izquierdo

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set, so the running timer cancels itself and its onFinish can't
                // open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pau = getResources().getString(R.string.pausa);
                    String name = ejercicioName ;


                    ttsManager.initQueue(pau + name);                }


                // The left arrow leads to Pause_3; the right arrow and a finished countdown both
                // lead to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);

                // Passing zero for both animations makes the switch happen without a transition.
                overridePendingTransition(0,0);

                // Finishing removes this exercise from the back stack, so the pause screen can't
                // return to a stale countdown.
                finish();

            }
        });

        //Botón derecho

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext ;



                    ttsManager.initQueue(pausa + next);                }


                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);

               overridePendingTransition(0,0);

                finish();

            }
        });


        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's constructor builds and shows it; the countdown and animation pause
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the exercise, so the countdown doesn't run out behind the share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with")); // here "Share with" is title of the prompt come out .


            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but before any of them can run, since the
        // clicks that use it come only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);


        // First run of the countdown, started as soon as the screen is built; 35 seconds with a
        // tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

            public void onFinish() {
                // Natural end only: a countdown that was paused or cancelled does nothing here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop halts it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {

        // Back doesn't leave the exercise straight away; it pauses and asks for confirmation in
        // the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the close-confirmation dialog, so creating an
     * instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it like the close and continue buttons,
            // leaving the exercise paused until the user taps resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as abandoned, so a pending onFinish won't open the pause
                    // screen during the exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // Clears every activity in this task before opening the class screen, so back
                    // doesn't lead into the workout flow again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });
            //CONTINUAR


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {


        // The last tick is about 100 ms before the end, so the bar is cleared here instead of
        // being left on a small value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {


            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;



            ttsManager.initQueue(pausa + next);



        }


        // Reaching the end of the countdown moves forward to the same pause screen as the right
        // arrow.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);

        startActivity(intent);

        overridePendingTransition(0,0);

        finish();

    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the listener callbacks below are empty
        // and change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity lifecycle.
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
        // Stops a timer still counting down, so its callbacks can't reach the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }
}
