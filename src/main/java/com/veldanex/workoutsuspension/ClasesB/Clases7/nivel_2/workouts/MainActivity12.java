/*
 * Runs one timed suspension-training exercise screen. It shows the exercise title, a picture and a
 * looping animation loaded from assets, counts down 40 seconds on a text label and a progress bar,
 * and then moves on to the next pause screen. Two flags, isPaused and isCanceled, are shared by
 * every button handler and by each countdown's callbacks: a handler that pauses or leaves sets
 * them, the next tick cancels the running timer, and onFinish ignores the end. Resuming builds a
 * fresh timer from timeRemaining, which each live tick keeps updated. Preference flags decide
 * whether voice prompts and a whistle play.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on each banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; the first timer runs for duration * 1000 ms and the progress
     * math divides by duration * 10.
     */
    private int duration;

    /**
     * Set by every pause or exit path and checked on each tick, so the running timer cancels
     * itself on the first tick after it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countdown;
    /**
     * Set when leaving the screen through the arrows or the exit dialog; it keeps a timer that
     * reaches zero afterwards from calling onCountdownFinish and navigating again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the resume handler
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Stops the animation and marks the exercise paused before building the info dialog, so
        // the next tick cancels the countdown; it resumes only through the continue button.
        ImageView info= (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases7Nivel2 dialogInfo = new DialogInfoClases7Nivel2(MainActivity12.this);

            }
        });

        // The title, the description and the spoken next-exercise name all read the same string
        // resource here; the gif file name and the video id are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // cargamos el gif desde los assets
        try {
            // Reads the whole asset into memory because the view takes raw bytes; on an
            // IOException the catch block is empty, so the screen shows no animation but the timer
            // still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView i = findViewById(R.id.ejer12);
        i.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info12 = (LinearLayout) findViewById(R.id.info);
        info12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and opens the detail screen, passing title, description, gif
                // file and video id as extras under the keys "titulo", "desc", "gif" and "video".
                Intent myIntent = new Intent(MainActivity12.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu); //Optional parameters
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity12.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);

        // duración fija del ejercicio en segundos
        duration = Integer.parseInt("40");

        //setup AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continum = (ImageView) findViewById(R.id.continuar);
        continum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps during a running countdown leave it untouched.
                if (!isPaused) return;

                //iniciar gif
                gifImageView.startAnimation();

                //reanudar el temporizador
                isPaused = false;
                // Both flags are cleared so the new timer's ticks pass the check. The previous
                // timer is cancelled just below.
                isCanceled = false;

                if (countdown != null) {
                    countdown.cancel();
                }
                // Start the timer from the time remaining
                countdown = new CountDownTimer(timeRemaining, 100) {


                    // Same tick logic as the first timer below: the label, the bar and
                    // timeRemaining update only while neither flag is set, and the timer cancels
                    // itself otherwise.
                    public void onTick(long millisUntilFinished) {

                        // comprobamos si se ha puesto en pausa o se salió (left or right)
                        if (!isPaused && !isCanceled) {
                            // Update the text view with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countdown.start();
                // The "voz" preference defaults to true, so voice prompts play unless they have
                // been turned off; here the prompt announces that the exercise continues.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak1);

                }

            }
        });

        //pausar gif
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();


                // Only stops the animation, speaks and sets isPaused; the live timer notices on
                // its next tick and cancels itself, leaving timeRemaining at the last value shown.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);

                }
                isPaused = true;
            }
        });

        //cancelar el temporizador e ir a la pausa anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the current timer cancels on its next
                // tick and its onFinish does nothing while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;

                    // The announcement is the pause string followed directly by the current
                    // exercise name, with no separator added between them.
                    String finish = speak + name2;
                    ttsManager.initQueue(finish);

                }
                // Goes back to Pause_12 with no transition and finishes this screen, so it is not
                // left on the back stack.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String name2 = ejercicioNext;

                    String finish = speak + name2;
                    ttsManager.initQueue(finish);

                }
                // Skips ahead to Pause_13, the same screen reached when the countdown ends; the
                // announcement uses ejercicioNext instead of the current name.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shows the exit confirmation and pauses; choosing to stay only dismisses it, so
                // the countdown remains stopped until the continue button is pressed.
                DialogCerrarRutina d = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the store link as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // Initialize the progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar, whose value falls with the remaining time, is drawn
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Initialize TTS
        ttsManager = new TTSManager();
        // Created after the listeners are attached; the listeners only reach ttsManager once
        // clicked, after onCreate has returned.
        ttsManager.init(this);


        // Start the timer
        countdown = new CountDownTimer(duration * 1000, 100) {

            // With duration 40 the timer starts at 40000 ms. At 30000 ms left the label reads 30
            // and the bar gets 30000 / 400 = 75, and at 12500 ms the label shows 12 (integer
            // division) and the bar 31.
            public void onTick(long millisUntilFinished) {


                // comprobamos si se ha puesto en pausa o se salió
                if (!isPaused && !isCanceled) {


                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    this.cancel();
                }
            }

            // Skipped when paused or left, because a timer that reaches zero after those events
            // must not move on to the next screen again.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Start the countdown
        countdown.start();

    }

    //para reiniciar y cancelar los gif al salir de activity
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, for example on
        // returning from the detail screen; the countdown itself stays paused until the continue
        // button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same exit dialog and pauses, like the
        // close button.
        DialogCerrarRutina d = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It clears the bar, plays the
     * whistle if the "pito" preference (default true) allows it, announces the next exercise and
     * opens Pause_13 with no transition.
     */
    private void onCountdownFinish() {
        // Timer has finished counting down
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.pausa);
            String name = ejercicioNext;

            String finish = speak + name;
            ttsManager.initQueue(finish);

        }


        // Pasar a la siguiente pausa
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
        finish();
    }

    /**
     * Builds a request carrying the test device id and loads it into the bottom banner; the
     * listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test devices
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded resume and pause along with the activity, guarded against a null
        // banner.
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
        // Cancels any remaining timer so its callbacks stop after the activity is gone, then
        // releases the banner.
        super.onDestroy();
        if (countdown != null) {
            countdown.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers only need
     * new; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so any timer callback that still fires cannot open the next
                    // pause, clears the whole task with finishAffinity and then opens
                    // Clase7ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent HomeIntent = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(HomeIntent);
                }
            });

            // The close icon and this continue button both only dismiss the dialog; neither one
            // resumes the countdown.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
