/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise GIF from assets and
 * starts a 20-second countdown that updates a text view and a progress bar every 100 ms. When the
 * countdown ends it goes to Pause_3. The flags isPaused and isCanceled are shared by every click
 * handler and by the timer callbacks: pausing sets a flag that the running timer checks on its
 * next tick, and continuing starts a new timer from timeRemaining. Voice prompts through
 * TTSManager and a whistle depend on the "voz" and "pito" preferences. The left and right arrows
 * leave early for Pause_2 or Pause_3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate: shown as the title, passed to the detail screen, and
     * (ejercicioNext) spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * When true, the next timer tick cancels that timer, so pausing stops the countdown within
     * about 100 ms without calling cancel directly.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving the screen, so a timer that is still pending cannot reach onCountdownFinish
     * and open Pause_3 after navigation has already started.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration; // in seconds
    /**
     * Milliseconds left at the last tick, or 0 before any tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses both the animation and the countdown; the user
                // must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno3(MainActivity2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // TEXTVIEW
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is swallowed, the GIF view stays
        // empty and the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Snapshots of the exercise fields, captured by the info listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info2 = findViewById(R.id.info);

        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // These extra key names are what the receiving activity gets; renaming any of them
                // changes what it receives.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The fixed string parses to 20, so every run of this exercise lasts 20 seconds.
        String seconds = "20";
        duration = Integer.parseInt(seconds);

        // ADMOB BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // Start a new CountDownTimer
                isCanceled = false;


                // Drops any earlier timer so that only one timer updates the views.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the saved time, for example 12,400 ms left gives "12" on screen and
                // progress 12400 / 200 = 62, continuing down from where the pause happened.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If the timer is paused, cancel the timer and return
                            this.cancel();
                            return;
                        }
                        // Update the TextView with the remaining time
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Update the progress bar with the progress of the timer
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Save the remaining time
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();


                // Voice prompts default to on and are skipped only when the "voz" preference is
                // explicitly false.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The timer is not cancelled here; setting isPaused lets its next tick cancel it,
                // and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


                // Pause the timer
                isPaused = true;

            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps its onFinish from opening Pause_3
                // while this screen moves back to Pause_2.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    // The string resource and the exercise name are joined with no separator added
                    // between them.
                    StringBuilder builder = new StringBuilder();
                    builder.append(text);
                    builder.append(ejercicioName);
                    String textToSpeak = builder.toString();
                    ttsManager.initQueue(textToSpeak);

                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero resource ids turn off the transition animation, so the screens swap without
                // visible motion.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same exit path as the left arrow, but it goes forward to Pause_3 and announces
                // the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    StringBuilder builder = new StringBuilder();
                    builder.append(text);
                    builder.append(ejercicioNext);
                    String textToSpeak = builder.toString();
                    ttsManager.initQueue(textToSpeak);

                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imageViewButtonClose = findViewById(R.id.buttonClose);
        imageViewButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Building the object shows the dialog at once; the countdown is paused while the
                // dialog is open.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // SHARE
        ImageView imageViewShare = findViewById(R.id.buttonShare);

        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });




        // PROGRESS BAR & TEXT VIEW
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite side from the default as the
        // progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created inside onCreate after the listeners are registered, so it exists before any
        // click or tick can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed in int and then widened: 20 × 1000 = 20000 ms.
        long durationInMillis = duration * 1000;
        // Ticks every 100 ms, so the progress bar moves smoothly while the text shows whole
        // seconds (19,999 ms is shown as "19").
        timer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If the timer is paused, cancel the timer and return
                    this.cancel();
                    return;
                }
                // Update the TextView with the remaining time
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Update the progress bar with the progress of the timer
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Save the remaining time
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // A countdown that ends after the user paused or left does nothing, because the
                // guard checks both flags first.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for example on return
        // from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its only use is its constructor, which builds, wires and shows a dialog each time it runs.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(MainActivity2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back closes the dialog but leaves isPaused
            // true, so the countdown resumes only through the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            exit1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exit2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the timer as cancelled, clears every activity in this task, then opens
                    // the workout overview as the new screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class));

                }
            });

            // Closing the dialog here does not resume the countdown; the continue button on the
            // main screen does that.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set, that is, when the full
     * duration ran out undisturbed.
     */
    private void onCountdownFinish() {
        // Do something when the countdown is finished
        progressBar.setProgress(0); // Set the progress to 0

        // The whistle defaults to on, like the voice prompt.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            StringBuilder builder = new StringBuilder();
            builder.append(text);
            builder.append(ejercicioNext);
            String textToSpeak = builder.toString();
            ttsManager.initQueue(textToSpeak);

        }


        // Start the new activity
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        // Disable the transition animation
        overridePendingTransition(0,0);
        // Finish the current activity
        finish();
    }

    private void setUpBottomBanner() {
        // Registers the given device id as a test device for this ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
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
        // Keeps the banner in step with the activity lifecycle: resumed here, paused in onPause,
        // destroyed in onDestroy.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running countdown from updating views or starting Pause_3 after
        // the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
