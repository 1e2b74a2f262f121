/*
 * Runs one timed suspension-training exercise screen: it shows the exercise title, image and an
 * animated GIF, and counts down 45 seconds while updating a text timer and a rotated progress bar.
 * The flags isPaused and isCanceled are shared by every button handler and by both countdown
 * timers; a tick that sees either flag cancels its timer, and timeRemaining keeps the last tick so
 * the continue button can restart from there. When the countdown ends, or the right arrow is
 * pressed, the screen optionally whistles and speaks, then replaces itself with Pause_7; the left
 * arrow goes to Pause_6. Closing or pressing back opens an in-class dialog whose exit button
 * clears the task and reopens Clase6Nivel3Entreno6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * True after any pause, info, share or close action; a running timer checks it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that neither a pending tick nor a finish callback keeps
     * counting or opens the next screen.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last value seen by onTick, treated as milliseconds left; the continue button builds its new
     * timer from it.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 45 in onCreate; also used as the divisor base for the
     * progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);
        // Set an OnClickListener on the button
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();

                // Update the isPaused flag
                isPaused = true;

                DialogInfoClases6Nivel3Entreno6 dialog = new DialogInfoClases6Nivel3Entreno6(MainActivity6.this);
            }
        });


        //DATOS EJERCICIO

        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo= "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);


        ImageView imageEjer = findViewById(R.id.image);
        int imageResId = R.drawable.clases_b_06;
        imageEjer.setImageResource(imageResId);

        TextView tituloRutina = findViewById(R.id.titulo);
        String name = ejercicioName;
        tituloRutina.setText(name);

            // On an IOException the GIF view is left without bytes and the rest of the screen
            // still loads.
            gifImageView = findViewById(R.id.gifImageView);
        try {byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);gifImageView.startAnimation();} catch (IOException e) {}




        // Final copies are needed because the anonymous listener below captures them for the
        // detail screen extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageAdi1 = findViewById(R.id.ejer6);
        int imageResId5 = R.drawable.ic_tool_8;
        imageAdi1.setImageResource(imageResId5);

        LinearLayout botonInfoClases = findViewById(R.id.info);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Update the isPaused flag
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 45 seconds, so durationInMillis below becomes 45000.
        duration = Integer.parseInt("45");

        //BANNER
        mBottomBanner =  (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //INICIO

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something set isPaused, which stops a second timer
                // from starting while one is already running.
                if (!isPaused) return;
                // Resume the animation
                gifImageView.startAnimation();

                // Update the isPaused flag
                isPaused = false;
                isCanceled = false;

                // The earlier timer has normally cancelled itself on its first paused tick;
                // cancelling again guarantees only one timer ever updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start the countdown timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer: milliseconds divided by
                            // duration times 10 (450), so 30000 ms gives 66.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The "voz" preference defaults to true, so speech plays unless the user has
                // turned it off.
                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}


            }
        });

        //fin inicio

        //PAUSA

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();

                // Pausing only sets the flag; the running timer stops itself on its next tick,
                // leaving timeRemaining at the last reported value.
                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}


                // Update the isPaused flag
                isPaused = true;



            }
        });


        //FIN PAUSA

        //ANTERIOR


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels on its next tick and its
                // finish callback cannot also start Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.pausa);
                    String text1 =ejercicioName;
                    ttsManager.initQueue(text + text1);}



                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant, and finish()
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FIN ANTERIOR


        //SIGUIENTE


        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead follows the same path as a finished countdown: it announces the
                // next exercise and opens Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.pausa);
                    String text1 =ejercicioNext;
                    ttsManager.initQueue(text + text1);}

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FIN SIGUIENTE



        //CERRAR
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so no reference is kept; the timer
                // is paused and stays paused if the dialog is dismissed, until continue is
                // pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                // Stop the animation
                gifImageView.stopAnimation();

                // Update the isPaused flag
                isPaused = true;
            }
        });

        //FIN CERRAR

        //SHARE
        ImageView shareRutina = findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the animation
                gifImageView.stopAnimation();

                // Update the isPaused flag
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //FIN SHARE


        //TIMER


        // xml id for ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it runs the other way as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        // xml id for TextView
        textView = findViewById(R.id.timer);

        // The speech manager is created here, before onCreate returns; the button handlers that
        // use it can only run after that.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Set the duration of the countdown timer
        long durationInMillis = duration * 1000;




        // Start the countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by integer division, so 44999 ms displays 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a 0–100 scale: 45000 / (45 * 10) = 100 at the start,
                    // 22500 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled run must not advance to the next screen even if a finish
                // callback still arrives.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the activity becomes visible again, independent of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops GIF decoding while the screen is hidden.
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly; it pauses and asks
        // through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        // Stop the animation
        gifImageView.stopAnimation();

        // Update the isPaused flag
        isPaused = true;
    }



    /**
     * Called only from a timer's onFinish when neither flag is set; it resets the bar, then does
     * the same hand-off as the right arrow.
     */
    private void onCountdownFinish() {

        // Reset the progress bar
        progressBar.setProgress(0);


        // Play a sound from the SoundPool class

            if (sharedPref.getBoolean("pito", true)){
                // The "pito" preference defaults to true, so the whistle plays unless turned off;
                // it uses the application context.
                SoundPool.playWhistle(getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)){
            String text =getResources().getString(R.string.pausa);
            String text1 =ejercicioNext;
            ttsManager.initQueue(text + text1);}
        // Pause_7 is the screen after this exercise; finish() keeps back from returning to a
        // completed countdown.
        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    //BANNER

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device before the
        // banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so ad events change nothing on this screen.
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
        // The banner is looked up in onCreate, so the null check only matters if that lookup
        // returned null.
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
        // Cancelling here stops ticks from writing to views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    //CLASE SALIR ENTRENO

    private class DialogCerrarRutina {
        /**
         * The whole dialog is built and shown inside the constructor; callers only create an
         * instance and never use it afterwards.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or outside tap dismiss it like the close icon,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Update the isCanceled flag
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // level screen Clase6Nivel3Entreno6 is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown resumes when the
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


}
