/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF, then counts down
 * 40 seconds on a progress bar and a seconds label, with optional speech and whistle cues, and
 * finally moves on to Pause_3. The shared flags isPaused and isCanceled tie the buttons to the
 * timer: a button sets a flag, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked millisecond count so Continue can build a fresh timer from
 * it. The left and right arrows jump to Pause_2 or Pause_3, and Close or Back opens a dialog that
 * can exit to Clase6Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Plays the exercise animation from asset bytes; every control that interrupts the exercise
     * stops it, and Continue restarts it.
     */
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to 40 in onCreate; both timers divide by duration * 10, so a full 40,000 ms gives
     * progress 100.
     */
    private int duration; // in seconds
    private TTSManager ttsManager = null;
    /**
     * Both timers read this on every tick and cancel themselves once it is true, so a button only
     * has to set the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left; it stops a pending tick and makes onFinish skip the
     * navigation in onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused; Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Read for "voz" (speech) and "pito" (whistle), both defaulting to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Filled in onCreate; the spoken cue uses ejercicioName on the left arrow and ejercicioNext on
     * the right arrow and at the end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not resume anything, so after closing it the user resumes with
                // the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        ejercicioNext = getResources().getString(R.string.trx_02);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //initialize gifImageView view
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened, the view stays without a GIF and the countdown still
        // starts as usual.
        try {
            //get gif resource byte array with IOUtils class
            //and set this resource to gifImageView
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory, because GifImageView takes its frames as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            //and finally start animation with this gif
            gifImageView.startAnimation();
        } catch (IOException e) {
            //this exception will be thrown when gif resource doesn't exist
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer2 = findViewById(R.id.ejer2);


            ejer2.setImageResource(R.drawable.ic_tool_8);

                LinearLayout info = findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The detail screen receives the exercise under the extras titulo, desc,
                        // gif and video.
                        Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);

                    }
                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is a fixed string here, so parseInt always yields 40.
        String duracion = "40";
        duration = Integer.parseInt(duracion);

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts while paused; the timer already running is left alone
                // otherwise.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;
                // Cancels any old timer before the reference is replaced, so it can no longer call
                // back.
                if (timer != null) {
                    timer.cancel();
                }
                // Counts down only what is left. For example, if paused at 23,400 ms, it restarts
                // at 23,400 and shows 23 with progress 23400 / 400 = 58.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts ms to percent: 40000 / 400 = 100 at start, 20000 / 400 = 50
                            // halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled tick does not store its time, so timeRemaining
                            // keeps the previous tick's value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The guard keeps a stopped or abandoned timer from navigating away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer.start();

                // Speaks the resume cue only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Pause does not cancel the timer itself; the flag makes the running timer cancel
                 // on its next tick.
                 gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer stops and its onFinish cannot also start
                // Pause_3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pause+ejercicio);}

                // Jumps to Pause_2 with no transition animation and finishes this screen, so Back
                // will not return to it.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pause+ejercicio);}

                // Goes to Pause_3, the same screen the countdown reaches when it runs out.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog class shows the dialog; the exercise is paused while it
                // is open.
                new MainActivity2.DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // Initialize the ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a CountDownTimer that updates the progress bar and text view every 100 milliseconds
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    /**
     * Restarts the animation each time the screen becomes visible again, whatever the value of
     * isPaused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Start animation when Activity onStart() callback is called
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop animation when Activity onStop() callback is called
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the screen directly; it pauses and asks
        // through the dialog.
        new MainActivity2.DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its buttons can set the activity's isCanceled and call finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape of the dialog layout show
            // without a default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and Continue only dismiss the dialog; isPaused stays true, so
            // the exercise resumes only through the Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so no later timer callback navigates away, then clears this
                    // task's activities and opens the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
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

    /**
     * Reached only from onFinish when neither flag is set, which means the full time elapsed
     * without interruption.
     */
    private void onCountdownFinish() {
        // Sets 0 explicitly because the last tick can leave a small nonzero value on the bar.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice are controlled separately, so either, both or neither may play
            // before moving on.
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pause+ejercicio);}
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Register a test device to use test ads.
        adRequestBuilder.addTestDevice(DEVICE_ID);


        // Begin loading your ad.
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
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
        // The banner follows the activity lifecycle, resuming here and pausing in onPause.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches views or starts a screen after
        // destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
