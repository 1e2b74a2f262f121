/*
 * Runs one timed exercise screen. It shows the exercise's name, picture and an animated GIF read
 * from assets, then counts down duration seconds on a text timer and a progress bar. The isPaused
 * and isCanceled flags are shared by the buttons and the timer callbacks. Each tick saves
 * timeRemaining, so Continue can build a fresh timer from where the last one stopped. When the
 * countdown ends, or the user steps left or right, the screen may whistle and speak, then opens a
 * pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * The exercise data is set once in onCreate; name, description, gif and video are passed as
     * extras when the detail screen opens.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Set by Pause, Info, Share, Close and back; the running timer reads it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit actions so that a timer still ticking neither updates views
     * nor runs onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds; it also scales the progress computation in onTick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that was not paused; Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    //TTS
    private TTSManager ttsManager = null;
    //ProgressBar
    private ProgressBar progressBar;
    private TextView textView;
    //Shared Preferences
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Texto del Dialog Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The Info dialog pauses the exercise; the countdown stays stopped until Continuar is
        // pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity6.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z55);
        
        //Fotografía
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        //Texto
        TextView textTitulo=findViewById(R.id.titulo);
        textTitulo.setText (ejercicioName);

        //GIF image
        gifImageView = findViewById(R.id.gifImageView);
        String gifImage = ejercicioGif;

        // If the GIF asset can't be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            InputStream inputStream = getAssets().open(gifImage);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into locals so the anonymous click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView tool=findViewById(R.id.ejer6);
        tool.setImageResource(R.drawable.ic_tool_8);


        //MÁS INFO

        LinearLayout linearHighlight=findViewById(R.id.info);

        // Opens the detail screen with this exercise's data and pauses first, so time doesn't run
        // while the user is away.
        linearHighlight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Shared Preferences
         sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);

        //Tiempo
        duration = Integer.parseInt("35");


//BANNERS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Loads the banner and attaches its listener; onResume, onPause and onDestroy later
        // resume, pause and destroy it.
        setUpBottomBanner();



        //Botón Continuar
        ImageView buttonContinuar=findViewById(R.id.continuar);
        // Handlers below use progressBar, textView and ttsManager, which are only assigned near
        // the end of onCreate; clicks can't be delivered before onCreate returns, so they are set
        // by then.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap unless paused, so a running countdown is never replaced by a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the countdown from the last timeRemaining
                long remainingTime = timeRemaining;

                // Cancels any earlier timer object before replacing the reference, so only one
                // timer keeps firing callbacks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the remaining time
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10). With duration 35 the divisor
                            // is 350: 35000 ms gives 100 and 17500 ms gives 50, so the value falls
                            // from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));  // calculate the progress percentage
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // stop the countdown if it's paused or canceled
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so speech is on unless the user has
                // turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });
        //Botón Pausa
        ImageView buttonPausa=findViewById(R.id.pausa);
        // Pause only sets the flag; the timer stops itself on its next tick, at most about 100 ms
        // later, and timeRemaining keeps that tick's value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        //Botón menos
        ImageView left=findViewById(R.id.left);
        // Goes back to the pause screen before this exercise and speaks this exercise's name. Both
        // flags are set so that no late tick or finish acts on the finishing activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str=getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent intentClase= new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intentClase);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //Botón más
        ImageView right=findViewById(R.id.right);
        // Skips ahead to the same pause screen the countdown reaches on finish, and announces the
        // next exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str=getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(str);
                }
                Intent intentClase= new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intentClase);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        //Botón Close
        ImageView buttonClose=findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; dismissing the dialog leaves the exercise paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Botón Share
        ImageView buttonShare=findViewById(R.id.buttonShare);
        // Pauses, then shares a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                // Create the text message with a string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");

                // Start the chooser Activity.
                startActivity(Intent.createChooser(sendIntent, "Share with"));            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts; every spoken cue goes through initQueue on this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds are converted to milliseconds, e.g. 35 → 35000, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // The text shows whole seconds by integer division: 34999 ms shows "34". The else
            // branch is the only place a pause or cancel actually stops this timer.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));  // calculate the progress percentage
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // stop the countdown if it's paused or canceled
                }
            }

            // A paused or canceled timer never advances the workout, even if its finish still
            // arrives.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    /**
     * Restarts the GIF when the activity becomes visible again; the countdown itself is not
     * touched.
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

    /**
     * Does not call super, so Back shows the exit dialog instead of closing the screen.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish while neither paused nor canceled. It zeroes the bar,
     * whistles if "pito" is set (default true), speaks the next exercise, and replaces this screen
     * with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str=getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(str);
        }

        Intent intentClase = new Intent(this, Pause_7.class);
        startActivity(intentClase);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request is built with the test device id registered; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    /**
     * Keeps the banner's state in step with the activity lifecycle; the null checks cover a banner
     * view that was never found.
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
    /**
     * Cancels the current timer so no callback reaches views of a destroyed activity.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Exit confirmation built each time it is shown. Its constructor creates the dialog, wires the
     * close, exit and continue buttons, and shows it; it reads and writes the outer activity's
     * fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Can be cancelled by touching outside it or pressing Back; like the X and Continuar
            // buttons, this leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCuadro = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCuadro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the run canceled, clears every activity in the task with finishAffinity, then
            // opens the plan screen fresh.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(intent);
                }
            });

            // Only closes the dialog; the countdown resumes when the main Continuar button is
            // pressed.
            buttonContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
