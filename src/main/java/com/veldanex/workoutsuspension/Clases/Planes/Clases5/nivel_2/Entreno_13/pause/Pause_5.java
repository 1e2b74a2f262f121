/*
 * Runs a 40-second countdown screen on the shared exercise layout, showing the upcoming exercise's
 * title, animated gif and a link to its detail screen. A CountDownTimer ticking every 100 ms
 * updates a seconds text and a rotated progress bar. The flags isPaused and isCanceled are shared
 * by every click handler and make the next tick cancel the timer, and timeRemaining lets the
 * continue control rebuild a timer from where it stopped. When the countdown ends unpaused, it
 * optionally whistles and speaks the exercise name, then opens MainActivity5 and calls
 * finishAffinity. The arrow controls jump to MainActivity4 or MainActivity5 at once, and a close
 * dialog can leave for Clase5Nivel2Entreno13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the divisor for the progress
     * value in both timers, so a resumed timer keeps the same bar scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown: info, detail, share, close, back, pause
     * and the arrows. While it is true, the next onTick cancels the running timer and onFinish
     * does nothing. Only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow controls and by the close dialog's exit button as the screen is left, so a
     * timer still running cannot also fire onFinish and open MainActivity5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, so it can lag the real remaining time by up
     * to one 100 ms interval. It starts at 0 and is first set by the first tick. Continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;


    /**
     * Passed to the ad request builder as the test device id.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock orientation to portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before opening the info dialog; the countdown
        // stays stopped after the dialog closes until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(Pause_5.this);
            }
        });

        // Name spoken when the left control goes back to MainActivity4. The other strings describe
        // the upcoming exercise shown here and in the detail screen.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name of the exercise animation, read below and also passed to the detail
        // screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Hides five of the layout's indicator images; this screen leaves the others as the layout
        // defines them.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(ImageView.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(ImageView.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(ImageView.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(ImageView.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(ImageView.GONE);

        TextView textViewExe = findViewById(R.id.titulo);
        textViewExe.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // load gif from assets
        try {
            // Reads the whole gif into memory because GifImageView plays from a byte array. If the
            // asset cannot be opened or read, the exception is swallowed and the view stays
            // without animation while the rest of the screen still loads.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //fill in the colour of the WorkOut icon
        ImageView imageViewTipo = findViewById(R.id.ejer5);
        imageViewTipo.setImageResource(R.drawable.ic_ejercicios);
        imageViewTipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //picture description wod
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //information button for viewing the detail of the exercise
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActivityClases with the exercise title,
        // description, gif asset name and video id as string extras.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pass string arguments
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView title = findViewById(R.id.textPausa);
        title.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, the countdown length in seconds used for both the timer total and the
        // progress scale.
        duration = Integer.parseInt("40");

        // declare object progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar, whose value falls as time runs out, drains in the
        // reversed direction.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        //Text To Speak
        ttsManager = new TTSManager();
        // Text to speech is set up before the timer starts, since onFinish and the controls queue
        // spoken text through ttsManager.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int arithmetic before widening to long.
        long tiempoTotal = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(tiempoTotal, 100) {

            // The text shows whole seconds rounded down, so 39999 ms shows 39. Progress is millis
            // / (duration * 10), that is millis / 400, so 40000 ms gives 100 and 20000 ms gives
            // 50.
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly. This check makes the timer cancel
                // itself on the next tick, leaving timeRemaining at the last value shown.
                if ((!isPaused) && (!isCanceled)) {
                    //set Second on TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // declare int progress
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // set progress on ProgressBar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // stop the timer if paused or canceled
                    cancel();
                }
            }

            //When finished countdown
            public void onFinish() {
                // A timer stopped by pause or cancel must not advance the workout.
                if (isPaused || isCanceled) return;
                // Whistle and voice stay on unless the preferences "pito" or "voz" are set to
                // false.
                if (sharedPref.getBoolean("pito", true)) {
                    // A whistle when countdown is complete
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voice Exercise name
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                // reset 0 progressBar
                progressBar.setProgress(0);

                //call new class
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                // Opens the next screen without a transition animation. finishAffinity then closes
                // this activity together with the activities below it in the task that share its
                // affinity.
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //function close the WorkOut
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses. Choosing to stay only dismisses the dialog, so the
        // countdown stays paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //function share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //function Continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignores presses while the countdown is running, so a second timer is never
                // started alongside the first.
                if (!isPaused) return;
                //Voice Continue
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume countdown from the remaining time
                long tiempoTotal = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoTotal, 100) {

                    public void onTick(long millisUntilFinished) {
                        if ((!isPaused) && (!isCanceled)) {
                            //set Second on TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by duration * 10 rather than by the shortened total,
                            // so the bar continues from where it stopped instead of refilling to
                            // full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // stop the timer if paused or canceled
                            cancel();
                        }
                    }
                    //When finished countdown
                    public void onFinish() {
                        // Same completion path as the first timer: ignored when paused or
                        // canceled, otherwise sound, voice, then MainActivity5 with
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Voice exercise name when countdown expires
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        // reset 0 progressBar
                        progressBar.setProgress(0);

                        //call new class
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        // function pause
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the gif; the running timer cancels itself on its next tick.
        // Continue must be pressed to resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Voice pause
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        //function left
        ImageView left = findViewById(R.id.left);
        // Cancels the countdown and returns to MainActivity4, speaking the previous exercise's
        // name. Unlike a finished countdown, this uses finish, so only this activity is closed.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //Voice previous exercise name
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicio0Name;
                    ttsManager.initQueue(exercise);
                }
                //call new class
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //function right
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity5 at once, speaking the upcoming
        // exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //Voice name exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                //call new class
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while hidden. The countdown keeps running unless it was paused, so it can
        // still reach onFinish in the background.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. Instead the close dialog is
        // shown and the countdown is paused.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less, cancelable dialog during construction. The instance itself is
     * not kept; the button listeners hold the dialog.
     */
    private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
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

                // Marks the countdown canceled so a pending onFinish does nothing, closes this
                // screen and opens Clase5Nivel2Entreno13.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));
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


    // ads
    private void setUpBottomBanner() {

        // Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks
        // do nothing.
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

    // Resume, destroy and pause adView
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity when it exists.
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
            // Cancels any running countdown so it stops along with the activity, then releases the
            // banner.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
    }
}
