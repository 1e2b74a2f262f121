/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title, a GIF read from
 * assets and a 40-second countdown, then hands off to a rest screen. The isPaused and isCanceled
 * flags are shared by every handler and every timer. Interrupting handlers set them, and each
 * timer cancels itself on its next tick once it sees either one. timeRemaining keeps the last
 * ticked value so the resume button can start a fresh timer from it. An unpaused finish runs
 * onCountdownFinish, which gives the whistle and voice cues and opens Pause_4. The ad banner
 * follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. Click handlers can only run after onCreate returns, so the
     * voice cues in them find it set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private int duration;
    /**
     * Set to true by every interrupting handler: info, detail, pause, close, share, back and both
     * arrows. Only the resume button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the exercise is being left, by the arrows or the dialog's exit button. Resume
     * clears it. Either flag stops a timer's onFinish from moving on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick, so pausing before then makes resume start a timer with zero length.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**
     * Given to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name of the exercise that follows, spoken with the pausa prefix when moving forward or when
     * the countdown ends.
     */
    String ejercicioNext;

    String ejercicioVideo;

    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the GIF and marks the exercise paused. The
                // countdown stops on its next tick, and only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(MainActivity3.this);
            }
        });



        //Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        //next
        ejercicioNext = getResources().getString(R.string.z01);

        //CLASE
        ImageView claseImage;

        claseImage = (ImageView) findViewById(R.id.image);
        claseImage.setImageResource(R.drawable.clases_06);

        TextView titulo;

        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and passed to the view as bytes. If the asset
        // can't be opened, setBytes and startAnimation are both skipped.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        //intent variables
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them as intent extras.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;



        ImageView ejer3;

        ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases gets the keys titulo, desc, gif and video. The countdown is
                // not cancelled here; it stops itself because isPaused is now true.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                MainActivity3.this.startActivity(intent);

            }
        });




        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Exercise duration in seconds
        duration = Integer.parseInt("40");




        //BANNER
        mBottomBanner = (AdView) findViewById((R.id.av_bottom_banner));
        setUpBottomBanner();



        // Reloj funcionando

        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume is ignored unless paused, so repeated taps can't start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;//restart the timer

                // Continues from the last recorded tick rather than the full duration. For
                // example, paused at 23456 ms, the new timer starts at 23456 and the label shows
                // 23.
                long startTime = timeRemaining;//set startTime to timeRemaining

                // The old timer is cancelled explicitly because isPaused was just cleared. If it
                // hasn't ticked since the pause, it would otherwise keep running beside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a percentage. With duration 40 the divisor is 400, so 40000 ms
                            // left gives 100, 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;//set timeRemaining to millisUntilFinished
                        }
                    }

                    public void onFinish() {
                        // A timer stopped by a pause or an exit must not advance to the rest
                        // screen, so the flags are checked again here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();



                // The voz preference defaults to true when never saved, so voice cues are on until
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag. The running timer keeps going until its next tick
                // sees isPaused and cancels, so timeRemaining holds that last unpaused tick's
                // value.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;

            }
        });



        ImageView descansoAtras = (ImageView) findViewById(R.id.left);
        descansoAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so this activity's timer neither updates
                // views nor calls onCountdownFinish afterwards.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String actualEjercicio = ejercicioName;
                    // The spoken text joins the pausa string and the exercise name directly, with
                    // no separator added here.
                    ttsManager.initQueue(pausa + actualEjercicio);
                }

                // Back goes to the rest screen before this exercise and announces the current
                // exercise. Forward and a finished countdown both go to Pause_4 and announce the
                // next one.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//no animation
                // finish() drops this exercise from the back stack, so back from the rest screen
                // does not return here.
                finish();
            }
        });


        ImageView descansoAdelante = (ImageView) findViewById(R.id.right);
        descansoAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String actualEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + actualEjercicio);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//no animation
                finish();
            }
        });



        ImageView cancelarEjercicio = (ImageView) findViewById(R.id.buttonClose);
        cancelarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the exit confirmation and pauses. The dialog's continue button only
                // dismisses it, so the user still has to press resume.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //FUNCION COMPARTIR
        ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses like the other interruptions, then sends a plain-text link
                // through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        // Get progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate progress bar
        progressBar.setRotation(180);


        // Get text view
        textView = (TextView) findViewById(R.id.timer);


        // Init tts
        ttsManager = new TTSManager();
        // TTS is ready before the first timer starts, so onCountdownFinish, which is reached only
        // from timer callbacks, finds it set.
        ttsManager.init(this);


        // Start the countdown
        final long startTime = duration * 1000;
        // The first countdown covers the full 40000 ms with a 100 ms interval argument. Its
        // callbacks match the resume timer's, and the bar was rotated 180 degrees just above.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;//update time remaining
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();





    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it restarts whenever the activity becomes visible
        // and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // System back never leaves directly. It opens the same exit confirmation as the close
        // button and pauses the exercise.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the dialog immediately; the instance isn't kept. Its buttons
     * reach isCanceled and the activity's methods through the enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled makes a still-running timer cancel on its next tick, and its
                    // onFinish returns without moving on.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task that share its affinity,
                    // then starts Clase6Nivel3Entreno16.
                    finishAffinity();
                    startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase6Nivel3Entreno16.class));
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


    /**
     * Reached only from a timer's onFinish when neither flag is set. The progress reset, cues and
     * Pause_4 start all happen from here.
     */
    private void onCountdownFinish() {
        // Reset progress bar
        progressBar.setProgress(0);
        // Play sound
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice are separate preferences, pito and voz, each on unless saved as
            // false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String actualEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + actualEjercicio);
        }



        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);//no animation
        finish();
    }


    private void setUpBottomBanner() {

        // Load an ad into the AdMob banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener's callbacks are empty, so ad load and close events change nothing in the
        // exercise.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Null check guards against a missing banner view in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the timer even when neither flag was set before the activity
        // went away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
