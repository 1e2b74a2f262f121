/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, plays the exercise GIF
 * from assets, and counts down a fixed 20-second interval with a number readout and a progress
 * bar, then moves on to the Pause_7 screen. Every listener shares two flags. Setting isPaused
 * makes the running timer cancel itself on its next tick, and timeRemaining keeps the last value
 * so the start button can build a new timer from there. Setting isCanceled marks that the screen
 * is being left, so a late onFinish does not navigate as well. Voice prompts and the whistle
 * depend on the "voz" and "pito" preferences, and both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Length of the work interval in seconds, and also the base for progress units, which are
     * duration*10 milliseconds each.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when leaving forward either by the right button or
     * when the countdown ends.
     */
    String ejercicioNext;

    private TTSManager ttsManager = null;

    /**
     * Read by every timer callback: a true value makes the timer cancel itself instead of updating
     * the views.
     */
    private boolean isPaused = false;
    private CountDownTimer yourCountDownTimer;
    /**
     * Set only when the screen is being left, so onFinish neither plays the whistle nor opens
     * Pause_7.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick taken while neither flag was set, and the length of
     * the timer the start button builds. It stays 0 until such a tick is recorded.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only stops the GIF and sets the flag; the countdown
                // stays stopped until the start button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno4(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array because GifImageView is fed raw bytes. An
        // IOException leaves the view without animation, and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String TitleExercise = ejercicioName;
        final String Desc = ejercicioDesc;
        final String Gif = ejercicioGif;
        final String Video= ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", TitleExercise);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, so the first timer below runs for duration*1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón de inicio
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only a paused countdown can be resumed; while it runs, isPaused is false and the
                // click is ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the value stored by the last tick before the pause.
                long timeRemainingEnd = timeRemaining;
                // Cancels the old timer first so only one timer at a time writes to the text and
                // the progress bar.
                if (yourCountDownTimer != null) {
                    yourCountDownTimer.cancel();
                }
                yourCountDownTimer = new CountDownTimer(timeRemainingEnd, 100) { // adjust the milli seconds
                    public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished/1000));
                                // Scales the remaining time to progress units. With duration 20,
                                // 15000 ms left gives 15000/200 = 75 and 20000 ms gives 100, so
                                // the value falls from 100 toward 0.
                                int i =(int)((millisUntilFinished/(duration*10)));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                    yourCountDownTimer.start();
                // Announces the resume only when voice prompts are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Botón de pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Stopping takes effect inside the timer: its next onTick sees isPaused and
                // cancels, while timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Botón atrás
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both flags are set before leaving so the timer stops on its next tick and cannot
                // also open Pause_7 from onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the pause phrase followed by this exercise's name, since going back
                    // returns to the pause before this exercise.
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                //Let's go on to a new screen
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen immediate.
                overridePendingTransition( 0, 0);
                // Finishes this activity so the abandoned exercise is not left on the back stack.
                finish();
            }
        });

        //botón next
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skipping forward works like the back button but announces the next exercise and
                // opens Pause_7, the same screen a finished countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                //Let's go on to a new screen
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the leave-workout dialog and pauses the countdown while it is open.
                new DialogCerrarRutina(MainActivity6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown first, so it is still stopped when the user comes
                // back from the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //ProgressBar.......................................

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it drains as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; the listeners only use it when clicked, after
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //ProgressBar........................................................................................
        long timeRemainingEnd = duration*1000;
        // First countdown for the full interval, started as soon as the screen is created. Its
        // callbacks match the ones the start button builds.
        yourCountDownTimer = new CountDownTimer(timeRemainingEnd, 100) { // adjust the milli seconds
            public void onTick(long millisUntilFinished) {

                // Canceling from inside onTick is how a pause or a leave takes effect;
                // timeRemaining is not updated on that tick.
                if (isPaused || isCanceled) {
                cancel();

                } else {
                textView.setText(String.valueOf(millisUntilFinished/1000));
                int i =(int)((millisUntilFinished/(duration*10)));
                progressBar.setProgress(i);
                timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that ends after a pause or a leave must not move the workout on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        yourCountDownTimer.start();
    }

    /**
     * Confirmation dialog for leaving the workout. Constructing it builds and shows the dialog at
     * once, so callers only need `new`.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog myDialog = new Dialog(context);

            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press, tapping outside, the close icon and the continue button all just dismiss
            // it. None of them restart the timer, so the user resumes with the start button.
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = myDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled, clears every activity in the task with
                    // finishAffinity, then opens the Clase6Nivel3Entreno4 screen.
                    isCanceled = true;
                    myDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();

                }
            });
            myDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; a paused countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back is intercepted: instead of leaving, the confirmation dialog opens and the countdown
        // pauses.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, plays the optional
     * whistle and announcement, opens Pause_7 without a transition, and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that registers the test device and loads it into the bottom banner. The
        // listener's callbacks do nothing.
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
        // The null check guards the lifecycle calls, since the banner is only assigned during
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner together with the activity; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed so its callbacks no longer run against
        // this activity.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
