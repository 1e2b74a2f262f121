package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed screen for one exercise. A countdown runs for `duration` seconds, then the app moves on to
 * the Pause_6 screen. The countdown is stopped through the isPaused and isCanceled flags, which
 * each tick checks. It is not stopped by keeping a reference to the timer.
 */
public class MainActivity5 extends AppCompatActivity {

    /*---Global Variablen---*/
    //Gif & Video Resources
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Only spoken, after the pause string: by the right button and at the end of the countdown.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds. It must stay above zero, because the progress formula divides by duration *
     * 10 and a zero divisor throws ArithmeticException.
     */
    private int duration;

    //System
    private SharedPreferences sharedPref; // Preferences
    /**
     * Null until near the end of onCreate. Only click handlers and the countdown end use it, and
     * those run later.
     */
    private TTSManager ttsManager = null; // Voice


    /**
     * Once this is true, any running CountDownTimer cancels itself on its next tick, which comes
     * at most 100 ms later. The reload button clears it again before starting a new timer.
     */
    private boolean isPaused = false;     // Checking pause state
    /**
     * Holds the latest timer so reload and onDestroy can cancel it. The pause actions never touch
     * it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the exit dialog. Like isPaused, it makes
     * any running timer cancel itself on its next tick.
     */
    private boolean isCanceled = false;   // Checking cancelation state
    /**
     * The milliseconds left at the last tick, in milliseconds and not seconds. Resume starts a
     * fresh timer from this value, so the count goes on from where it paused.
     */
    private long timeRemaining = 0;       // Amount of time remaining

    /**
     * Started in onCreate and onStart. Stopped in onStop and by every action that pauses the
     * count.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force to portrait orientation
        setContentView(R.layout.activity_clase_ejercicio); // Set LayoutLevel 1 exercise


        // Dialog Info Clases Nivel 1
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening info freezes the GIF and the timer. Only the reload button starts them
                // again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(MainActivity5.this); // Open Dialog
            }
        });

        /*---Set GIF & Video Resources---*/
        /*Name exercice, desc, gif, video link, next*/
        ejercicioName = getResources().getString(R.string.trx_03);
        // Read from the same trx_03 string as the name, so the detail screen receives the same
        // text for title and description.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // The file name is looked up in the app's assets. A missing file falls into the empty
        // catch below.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);


        //-----Banner and Info-----//
        ImageView Banner = (ImageView) findViewById(R.id.image);
        Banner.setImageResource(R.drawable.clases_b_05);
        /*---------*/


        //-----Name Exercise-----//
        TextView nameTextView = (TextView) findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);
        /*---------*/

        //-----GIF Display and Duration-----//
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset can't be read, the exercise still runs with no animation. The timer
        // does not depend on the GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /*---------*/


        //-----Go to Detail Exercise-----//
        final String titulo = ejercicioName;
        // These final locals are what the detail listener captures, because anonymous classes can
        // only read final or effectively final locals.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer5);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejercicio1i = (LinearLayout) findViewById(R.id.info);
        ejercicio1i.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ejercicio1i = new Intent(MainActivity5.this, DetailActivityClases.class);
                ejercicio1i.putExtra("titulo", titulo);
                ejercicio1i.putExtra("desc", desc);
                ejercicio1i.putExtra("gif", gif);
                ejercicio1i.putExtra("video", video);
                // This screen is not finished here, so returning from detail finds it still
                // paused. onStart restarts the GIF, but the count waits for reload.
                startActivity(ejercicio1i);
            }
        });
        /*---------*/

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer9);
        // Tool slots ejer9 to ejer15 are not used here. GONE also removes them from the layout
        // flow.
        ejercicio9.setVisibility(View.GONE);

        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);

        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);


        /*---Timer Program & User---*/
        // Init
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);       // System on click prefs
        // The exercise length in seconds is fixed here and does not come from the preferences. The
        // progress maths below depends on this value and on its unit.
        String tempo = "25"; // Initialisiere Standard Tempo
        // parseInt of the literal yields 25. Whatever replaces "25" must be plain digits, or
        // parseInt throws NumberFormatException while the screen is created.
        duration = Integer.parseInt(tempo);                                     // Duration in seconds

        //-----Banner Ad Google-----//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*---------*/


        // On click Reloade
        ImageView reload = findViewById(R.id.continuar); // Init
        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reload does nothing while the count runs, so it cannot start a second timer next
                // to a running one.
                if (!isPaused) return;
                gifImageView.startAnimation(); // Animation Reloade
                isPaused = false;
                isCanceled = false;

                // A new timer starts from the last saved remaining time, not from the full
                // duration. If the first timer never ticked, this value is 0 and the new timer
                // finishes at once.
                long timerDuration = timeRemaining;
                // Both flags were just cleared, so an old timer that has not ticked since the
                // pause would carry on too. Cancelling it leaves one timer writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    // onTick -> Timer-Update Method
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Set in seconds

                            // Display progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);                            // Int 0-100

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // onFinish -> Timer-finish Method
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // Voice
                if (sharedPref.getBoolean("voz", true)) { // Default voice on
                    String weiter = getResources().getString(R.string.sn_weiter); // Weiter
                    ttsManager.initQueue(weiter);
                }
            }
        });
        /*---------*/


        // On click Pause
        ImageView pause = findViewById(R.id.pausa); // Init
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause never sets isCanceled, and pressing it again while paused repeats the
                // spoken cue.
                gifImageView.stopAnimation(); // Stop Animation GIF

                // Voice
                if (sharedPref.getBoolean("voz", true)) { // Default voice on
                    String text = getResources().getString(R.string.sn_pause); // Pause
                    ttsManager.initQueue(text);
                }
                // The flag is set after the spoken cue. The timer stops on its next tick, not
                // right away.
                isPaused = true;
            }
        });
        /*---------*/


        // On click Left (Go Back)
        ImageView left = findViewById(R.id.left); // Init
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before finish(). Otherwise the timer could still reach
                // onFinish and open Pause_6 on top of Pause_5.
                isPaused = true;   // Stop Timer Countdown
                isCanceled = true; // Cancel Timer Countdown

                // Voice
                if (sharedPref.getBoolean("voz", true)) { // Default voice on
                    // The pause string and the exercise name are joined with no separator added
                    // here.
                    String pausa = getResources().getString(R.string.pausa); // Pause
                    String name = ejercicioName;                     // Exercise
                    ttsManager.initQueue(pausa + name);
                }

                // Start Activity Left
                Intent left = new Intent(MainActivity5.this, Pause_5.class);
                // A plain start with no animation, then finish(). This screen is replaced and is
                // not kept on the back stack.
                startActivity(left);
                // No transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*---------*/


        // On click Right (Go Next)
        ImageView right = findViewById(R.id.right); // Init
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isCanceled is set as well, so a late onFinish can't start a second Pause_6.
                isPaused = true; // Stop Timer Countdown
                isCanceled = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) { // Default voice on
                    String pausa = getResources().getString(R.string.pausa); // Pause
                    String nextExercise = ejercicioNext;                     // Exercise
                    ttsManager.initQueue(pausa + nextExercise);
                }
                //Start Activity
                Intent right = new Intent(MainActivity5.this, Pause_6.class);
                // Pause_6 is also where the countdown's natural end goes, so skipping ahead and
                // finishing both land on the same screen.
                startActivity(right);
                // No transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*---------*/


        // On click Close (Confirm Screen)
        ImageView cerrar = findViewById(R.id.buttonClose); // Init
        // Close sets only isPaused. isCanceled is set only by the dialog's exit button, so
        // dismissing the dialog and pressing reload resumes the count.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Show closing screen
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                // stop timer countdown & pause timer
                isPaused = true;
            }
        });
        /*---------*/


        // On click Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The share chooser covers the screen, so the count is paused first, like the
                // other actions that leave it.
                gifImageView.stopAnimation();
                isPaused = true;
                // Action, text and type go on the inner intent. createChooser wraps it, so a
                // target app is picked each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"); // Share Text
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        /*---------*/


        /*---------*/
        /*---Countdown program + Start Activity---*/

        // Timer Layout Percentage
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees so that it empties toward the other end as the progress
        // falls from 100 to 0.
        progressBar.setRotation(180); // 180 degree rotation - Topbar-progress
        textView = (TextView) findViewById(R.id.timer);


        // Voice engine
        ttsManager = new TTSManager();
        // The voice engine is created after all listeners, which only reach it when clicked.
        ttsManager.init(MainActivity5.this);

        // Timer
        long timerDuration = duration * 1000; // Change to milliseconds 1000 = 1 second
        // This timer starts last in onCreate because its ticks use progressBar and textView, which
        // are only assigned above.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            // onTick -> Timer-Update Method
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Set in seconds

                    // Display progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);                            // Int 0-100

                    timeRemaining = millisUntilFinished;
                }
            }

            // onFinish -> Timer-finish Method
            public void onFinish() {
                // A paused timer that has not ticked since the pause can still reach onFinish.
                // This check keeps it from playing the end cues and opening Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        /*---------*/
    }

    // Animation GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The animation also starts in onCreate. Starting it here again brings it back after
        // onStop, for example when returning from the detail screen.
        gifImageView.startAnimation(); // Start animation
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stays idle while another screen, such as the detail screen or the share chooser,
        // covers this one.
        gifImageView.stopAnimation(); // Stop animation
    }

    // Dialog Close Exit
    public void onBackPressed() {
        // Show closing screen
        new DialogCerrarRutina(MainActivity5.this);
        // Back sets only isPaused, like close, so the count can be resumed after the dialog is
        // dismissed.
        gifImageView.stopAnimation();
        // stop timer countdown & pause timer
        isPaused = true;
    }


    // After countdown finish: go to the next pause screen
    private void onCountdownFinish() {

        // reset progress
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" setting is on. It is on by default, like the
        // voice.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if (sharedPref.getBoolean("voz", true)) { // Default voice on
            String pausa = this.getResources().getString(R.string.pausa); // Pause
            String nextExercise = this.ejercicioNext;                     // Next exercise
            ttsManager.initQueue(pausa + nextExercise);
        }


        //Start Activity
        startActivity(new Intent(this, Pause_6.class));
        // No transition animation
        overridePendingTransition(0, 0);
        // The screen is finished so that going back from the pause screen does not return to a
        // finished countdown.
        finish();
    }


    /*---Close Dialog Layout Program---*/
    private class DialogCerrarRutina {
        /**
         * Close-routine dialog. Close and continue only dismiss it and leave the count paused.
         * Exit ends the workout.
         */
        private DialogCerrarRutina(Context context) {

            // Start Dialog
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled, so back or a touch outside closes it just like the
            // close and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Target on click
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Listener on click
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stop timer countdown
                    isCanceled = true;
                    // finishAffinity() clears every activity in this task, and then the routine's
                    // overview screen is opened as the only screen left.
                    dialog.dismiss();
                    // finishAffinity only requests the finish, so the startActivity call below
                    // still runs from this activity before it goes away.
                    finishAffinity();
                    // Start Activity Exit
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class));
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
    /*---------*/


    /*---Google Banner Ad---*/
    private void setUpBottomBanner() {
        // The banner loads on creation. onResume, onPause and onDestroy below pass the lifecycle
        // on to the AdView.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null check covers lifecycle calls made when the banner was not found in onCreate.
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
        // Cancelling here stops ticks from writing to the views of a destroyed screen when it is
        // left without the flags being set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /*---------*/
}
