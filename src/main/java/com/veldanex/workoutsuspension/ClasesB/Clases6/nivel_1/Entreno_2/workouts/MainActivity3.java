/*
 * Runs one timed exercise screen of a suspension-training workout. It shows the exercise title and
 * a looping GIF, counts down 35 seconds on a text view and a progress bar, and announces events by
 * speech when the "voz" preference is on. Every button and both timer callbacks share the isPaused
 * and isCanceled flags. A running timer checks these flags on each tick and cancels itself when
 * either is set, while timeRemaining keeps the last ticked value so resuming can build a fresh
 * timer from it. The screen is left through Pause_3 (back arrow), Pause_4 (forward arrow or the
 * end of the countdown), or the quit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance drives a single exercise: the exercise, its image, the duration and the
 * neighbouring screens are all fixed in onCreate rather than read from an Intent.
 */
public class MainActivity3 extends AppCompatActivity {


    /**
     * Added to every AdRequest as a test device identifier, so that device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;


    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close and both arrows, and cleared only by the continue button.
     * Setting it does not stop the timer at once: the timer cancels itself on its next tick,
     * within 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the screen is being left. While it is true, onTick cancels the timer and onFinish
     * returns early, so a late callback cannot also open Pause_4.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while unpaused. It is 0 until the first such
     * tick and is the start value for the timer built on resume.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioNext is the name spoken when moving forward; the other fields feed the title and
     * the detail screen.
     */
    String ejercicioName; String ejercicioNext; String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(MainActivity3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_02);

        // The description is read from the same string resource as the name, so the detail screen
        // receives that text for both.
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_01);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened or read, the IOException is swallowed and the screen continues without
        // animation.
        try {
            byte[] byteArray2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(byteArray2);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies for the info click listener to capture, holding the values assigned above.
        final String titulo_string=ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView infoEjer = findViewById(R.id.ejer3);
        infoEjer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the detail screen with four extras.
        // On return the countdown stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView .stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo",titulo_string);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                MainActivity3.this.startActivity(intent);
            }
        });


        // Only the ejer3 slot is used on this screen, so the other slots of the layout are hidden.
        final ImageView infoEjer11 = findViewById(R.id.ejer11);infoEjer11.setVisibility(View.GONE);
        final ImageView infoEjer12 = findViewById(R.id.ejer12);infoEjer12.setVisibility(View.GONE);
        final ImageView infoEjer13 = findViewById(R.id.ejer13);infoEjer13.setVisibility(View.GONE);
        final ImageView infoEjer14 = findViewById(R.id.ejer14);infoEjer14.setVisibility(View.GONE);
        final ImageView infoEjer15 = findViewById(R.id.ejer15);infoEjer15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also scales the progress calculation, so the start value
        // and the progress math both follow it.
        final String time = "35";
        duration = Integer.parseInt(time);


        // Must be found before setUpBottomBanner runs, because that method uses the field
        // directly.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps unless paused, so a running countdown is never replaced by a second
                // timer.
                if (!isPaused) return;
                // Resume works by building a new timer for the time left. The old timer is
                // cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milisgundoRestante = timeRemaining;
                // Without this cancel, an earlier timer could keep ticking alongside the new one
                // and overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate but starts
                // from the saved remainder: paused at 20400 ms, for example, the new timer counts
                // down from 20400.
                countDownTimer = new CountDownTimer(milisgundoRestante , 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Handle the tick event
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate the progress based on the remaining duration
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Handle the finish event
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                if(sharedPref.getBoolean("voz",true) ) {

                    String text = getResources().getString(R.string.sn_weiter);

                    // ttsManager is only created later in onCreate, but click handlers run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(  text);

                }

            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause. The timer notices on its next tick and cancels itself,
                // leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true) ) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(  text);

                }


                isPaused = true;

            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer stops on its next tick and its
                // onFinish returns early, which keeps it from also opening Pause_4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true) ) {

                    String pausa = getResources().getString(R.string.pausa);

                    // The spoken text is the pause string joined directly to this exercise's name;
                    // no separator is added here.
                    ttsManager.initQueue( pausa + ejercicioName );

                }

                // Going back leads to Pause_3; going forward or finishing leads to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(intent);
                // Passing 0 for both animations switches screens without a transition. finish
                // removes this screen, so going back does not return to it.
                overridePendingTransition( 0, 0);
                finish();
            }
        });



        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the back arrow but announces the next exercise and opens its pause
                // screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true) ) {

                    String pausa = getResources().getString(R.string.pausa);

                    ttsManager.initQueue( pausa + ejercicioNext );

                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit dialog and pauses the countdown; the dialog's buttons decide
                // whether to leave.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before opening the system share chooser, which receives the app's store
                // link as plain text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });







        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it is drawn mirrored as its value falls toward 0.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Must be initialised before any announcement. The first initQueue call can only come from
        // a click or from the end of the countdown, both of which happen after this.
        ttsManager.init(this);

        // Set the total duration of the countdown
        long totalDuration = duration * 1000;
        // Start the countdown timer
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example for the 35-second duration: with 17500 ms left, the text shows 17
                // (integer division) and progress is 17500 / 350 = 50; at the start, progress is
                // 35000 / 350 = 100.
                if (!isPaused && !isCanceled) {
                    // Handle the tick event
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the progress based on the remaining duration
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops further ticks. timeRemaining keeps the
                    // previous tick's value for resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Blocks a finish that arrives after a pause or after leaving, which would
                // otherwise navigate to Pause_4.
                if (isPaused || isCanceled) return;
                // Handle the finish event
                onCountdownFinish();
            }

        };

        countDownTimer.start();

    }


    /**
     * Restarts the GIF whenever the screen becomes visible again, for example on return from the
     * detail or share screen. This happens whatever isPaused holds; the countdown still waits for
     * continue.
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
     * Replaces the default back behaviour: instead of closing the screen, it pauses and shows the
     * quit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);

        gifImageView .stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the dialog entirely in its constructor, so callers only create an instance.
     * It is an inner class so its buttons can reach the activity's flags and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown resumes only through the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any running timer before the task is cleared, so onCountdownFinish
                    // cannot open Pause_4 after quitting.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity clears this task's activities; the workout's entry screen is
                    // then started from the application context.
                    finishAffinity();
                    startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            dialog.show();

        }
    }










    // Define a method to handle the countdown finish event
    private void onCountdownFinish() {
        // Handle the finish event here, e.g., navigate to the next activity
        progressBar.setProgress(0);

        // The whistle preference "pito" defaults to on, like "voz".
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);

            ttsManager.initQueue( pausa + ejercicioNext );

        }
        // The same exit as the forward arrow: the next pause screen opens with no animation, and
        // this screen is finished.
        Intent intent = new Intent(this, Pause_4.class);
        MainActivity3.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }





    /**
     * Builds a request with the test device added and loads it into the bottom banner; the
     * listener's callbacks are empty.
     */
    private  void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * The banner is paused and resumed together with the activity.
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
     * Cancels the timer so it cannot tick or finish into a destroyed screen, then releases the
     * banner.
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

}
