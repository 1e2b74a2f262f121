package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen in the routine. It counts down duration seconds in 100 ms ticks and pauses
 * on any detour. On reaching zero it opens Pause_14, while the left arrow goes back to Pause_13
 * instead.
 */
public class MainActivity13 extends AppCompatActivity {
    private TextView textView;
    private int duration;
    private boolean isPaused = false; // variable to track if the timer is paused
    private CountDownTimer timer;
    private boolean isCanceled = false; // variable to track if the timer is canceled
    /**
     * In milliseconds, taken from the latest tick. It stays 0 until the first tick, and the resume
     * button always restarts from this value.
     */
    private long timeRemaining = 0; // variable to store the remaining time
    private ProgressBar progressBar; // rotated progress bar showing the remaining time
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Valores del ejercicio actual
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z50);

        // Mostrar el título en algún componente de la vista
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The animation is optional: if the asset cannot be opened, the screen still shows and the
        // timer still runs.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);

            // The view takes the whole animation as a byte array, so the asset is read fully into
            // memory first.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch(IOException ex){

        }

        // Local copies for the info listener, which puts these values, not the fields, into the
        // intent.
        String titulo2 = ejercicioName;
        String desc= ejercicioDesc;
        String gif= ejercicioGif;
        String video= ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Leaving for the detail screen pauses the countdown; it stays paused on return
                // until the resume button is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                // Title, description, GIF asset name and video id travel as string extras under
                // these four keys.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the progress divisor and the total timer length are both
        // derived from it.
        duration = Integer.parseInt("40");

        // Info dialog: stop the animation and pause the timer when the dialog is opened
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClasesM7NoEquip(MainActivity13.this);
            }
        });

        // Bottom banner with AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button to resume the countdown
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the countdown is running is ignored, so it cannot restart the
                // timer from the stored time or repeat the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false; // set the paused flag to false to resume the countdown
                isCanceled = false; // set the canceled flag to false to resume the countdown

                // Resumes from the last value stored by whichever timer ticked last, so a pause
                // that happens between ticks gives back up to 100 ms.
                long timeRemaining = MainActivity13.this.timeRemaining; // use the saved time remaining

                if (timer != null) {
                    timer.cancel();
                }
                // A new timer is built on every resume; the old one was cancelled just above, so
                // only one keeps updating the view.
                timer = new CountDownTimer(timeRemaining, 100) { //100ms interval
                    public void onTick(long millisUntilFinished) {
                        // Both flags must be clear for a tick to count; any pause, info, share or
                        // close action sets isPaused, and the tick after that cancels this timer.
                        if (!isPaused && !isCanceled) { //check if the paused or canceled flag is false
                            // Display the timer on the TextView in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar value based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored on the activity, not in a local, so the next resume starts
                            // from here.
                            MainActivity13.this.timeRemaining = millisUntilFinished; // store the remaining time
                        } else {
                            // Cancelling from inside the tick stops further ticks, and onFinish is
                            // not called, so a paused timer never moves on to the next exercise.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or a move to another screen does
                        // not advance the routine.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();


                // The "voz" preference defaults to on when it has never been set, and the same
                // default applies to every spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Button to pause the countdown
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true; // set the paused flag to true to pause the countdown
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prevEjer= getResources().getString(R.string.pausa);
                    // Spoken cue is the pause phrase followed directly by the exercise name, with
                    // no separator added here.
                    String context = prevEjer + ejercicioName;
                    ttsManager.initQueue(context);
                }
                // Going back shows the rest screen before this exercise; finish() removes this
                // screen from the back stack so it is not kept behind the rest screen.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing 0, 0 switches to the rest screen with no transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward goes to the same rest screen that the natural end of the countdown
        // opens.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Both flags are set so the running timer cancels itself on its next tick rather
                // than reaching onFinish and opening the rest screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEjer= getResources().getString(R.string.pausa);
                    // The spoken cue names the next exercise, the same announcement as at the
                    // natural end of the countdown.
                    String context = nextEjer + ejercicioNext;
                    ttsManager.initQueue(context);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown while the timer pauses; it stays paused whether the user
                // stays or only dismisses the dialog.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the GIF animation
                gifImageView.stopAnimation();

                // Pause the timer
                isPaused = true;

                // Share the app
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Open the share dialog
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite end to its default as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are set but before any can run, since clicks are only
        // delivered after onCreate returns; the voice calls in those listeners depend on it being
        // set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal keeps the product in long arithmetic: 40 seconds gives 40000 ms.
        long milliseconds = duration * 1000L;

        // create a timer that runs for the exercise duration and updates every 100 milliseconds
        timer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if the paused or canceled flag is false
                    // Display the timer on the TextView in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar value based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the remaining time
                } else {
                    cancel(); // cancel the timer if the paused or canceled flag is true
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, with no press needed.
        timer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility and restarts here even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave right away; it pauses and asks for confirmation through the same dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog for leaving the routine. Closing or continuing only dismisses it; the
     * timer stays paused until the resume button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog and, like the close icon, leaves the
            // timer paused.
            dialog.setCancelable(true);
            // Transparent window background, so nothing is drawn around the dialog's own layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starting an activity still works after finish() has been called, so the
                    // class list opens and this screen is not kept behind it.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));

                }
            });

            // Cerrar el cuadro de diálogo al hacer clic en el botón "Continuar"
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
     * Called only when a timer runs to zero without being paused or cancelled; it opens the next
     * rest screen and closes this one.
     */
    private void onCountdownFinish() {
        // Reset the progress, play the whistle and announce the next exercise
        progressBar.setProgress(0);

        // The whistle, controlled by the "pito" preference, defaults to on like the voice.
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the announcement are both started before switching to the rest
            // screen.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String nextEjer= getResources().getString(R.string.pausa);
            String context = nextEjer + ejercicioNext;
            ttsManager.initQueue(context);

        }

        // Must match the target of the forward button so skipping and finishing lead to the same
        // place.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    // ------------------------------ AdMob ------------------------------
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * The banner loads once, when the activity is created; the lifecycle methods below pause,
     * resume and destroy it alongside the activity.
     */
    private void setUpBottomBanner() {
        // Configure AdMob
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        // Handle AdMob events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that can arrive before the banner has been looked
        // up.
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
        // Cancelling here stops ticks and onFinish, so a destroyed screen cannot update its views
        // or open the rest screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
