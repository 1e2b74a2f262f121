/*
 * Runs one timed step of a suspension-training routine: it shows the exercise title and an
 * animated GIF read from the app's assets, counts down 50 seconds on a text label and a rotated
 * progress bar, then hands off to a pause screen. Two boolean fields, isPaused and isCanceled, are
 * shared by the button handlers and both timer callbacks. The handlers set them, and the next 100
 * ms tick sees them and calls cancel() on the timer. Meanwhile timeRemaining keeps the last ticked
 * value, so the continue button can start a fresh timer from there. Leaving goes forward to
 * Pause_7 (right arrow or timer end), back to Pause_6 (left arrow), or to Clase8ActivityNivel_3
 * through the exit dialog, with spoken cues and a whistle each gated by a preference flag that
 * defaults to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate must assign gifImageView, sharedPref, ttsManager, textView and progressBar before any
 * click or tick can run, because the handlers and timer callbacks use them directly.
 */
public class MainActivity6 extends AppCompatActivity {


    /**
     * Exercise data filled once in onCreate: ejercicioName feeds the title and the back
     * announcement, ejercicioNext the forward announcement, and the name, description, GIF asset
     * file name and video id are passed to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * TextView and ProgressBar for displaying the timer and progress.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the timer runs duration * 1000 ms, and progress divides by
     * duration * 10 so the bar spans 0 to 100.
     */
    private int duration;
    private GifImageView gifImageView;



    /**
     * Text-to-speech manager.
     */
    private TTSManager ttsManager = null;

    private  SharedPreferences sharedPref;

    private AdView mBottomBanner;


    /**
     * Set by any action that should halt the countdown; onTick checks it on each tick and stops
     * the timer, and onFinish will not advance while it is true. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when the activity is leaving (arrows or the exit button), so a tick or finish that still
     * arrives does nothing; continue resets it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick, 0 before the first tick; the continue button
     * uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;


    /**
     * Added to each ad request in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";




    /**
     * Builds the screen, wires the controls and starts the first countdown last, after textView,
     * progressBar and ttsManager exist, since onTick writes to the first two.
     */
    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait; a rotation would otherwise recreate the activity and run onCreate
        // again, restarting the timer at the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info button
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before showing the info dialog; the timer stays
        // stopped after the dialog closes until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Open the dialog
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView thumbnail = findViewById(R.id.image);
        thumbnail.setImageResource(R.drawable.clases_b_08);

        // Set the title with the correct name
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because GifImageView is fed bytes; on IOException
        // the view gets no bytes and the remaining setup still runs.
        try {
            // Get InputStream from assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convert InputStream to byte array
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Set byte array to GifImageView
            gifImageView.setBytes(bytes);

            // Start the animation
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Leave the GIF empty if the asset can't be read
        }


        // The details listener below reads these locals, fixed at this point in onCreate.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer6);
        image.setImageResource(R.drawable.ic_tool_8);

        // Get the info layout
        LinearLayout layout = findViewById(R.id.info);
        // Set the onClickListener to the layout
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the exercise details
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused first and this activity is not finished, so returning from
                // the detail screen lands here still paused.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Holds the "voz" and "pito" flags, read fresh each time a handler fires rather than
        // cached, both defaulting to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length of 50 seconds.
        duration = Integer.parseInt("50");

        // Hides five icon views this step does not show.
        ImageView imageView = findViewById(R.id.ejer11);
        imageView.setVisibility(View.GONE);
        ImageView imageView2 = findViewById(R.id.ejer12);
        imageView2.setVisibility(View.GONE);
        ImageView imageView3 = findViewById(R.id.ejer13);
        imageView3.setVisibility(View.GONE);
        ImageView imageView4 = findViewById(R.id.ejer14);
        imageView4.setVisibility(View.GONE);
        ImageView imageView5 = findViewById(R.id.ejer15);
        imageView5.setVisibility(View.GONE);

        // The banner field must be assigned before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        imageView = findViewById(R.id.continuar);
        // Resumes a paused countdown by building a new timer from timeRemaining, since the earlier
        // one was stopped from inside its own tick.
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // Ignores the press unless paused, so a running timer is never replaced
                        // mid-count.
                        if (!isPaused) return;
                        gifImageView.startAnimation();
                        // Reset the isPaused flag
                        isPaused = false;
                        isCanceled = false;

                        // Cancels the previous timer before replacing it so two timers do not
                        // update the same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Resume the Timer countdown
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            // Same logic as the first timer. Progress still divides by the full
                            // duration, so the bar continues from where it stopped; for example,
                            // 30,000 ms left gives 30,000 / 500 = 60.
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + millisUntilFinished / 1000);

                                    // Calculate the progress as a percentage of the total duration
                                    int progress = (int) (millisUntilFinished / (duration * 10));

                                    // Update the progress of the ProgressBar
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // A pause set between ticks takes effect here, at most 100 ms
                                    // later; timeRemaining keeps the previous tick's value.
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                // Skips the hand-off if the user paused or left after the last
                                // tick.
                                if (isPaused || isCanceled) return;
                                onCountdownFinish();
                            }
                        }.start();



                        // Announces the resume with R.string.sn_weiter when the "voz" flag is on.
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String nextExercise = getResources().getString(R.string.sn_weiter);
                            String text = nextExercise;
                            ttsManager.initQueue(text);
                        }

                    }
                });

        // Find the ImageView with id 'pausa'
        imageView = findViewById(R.id.pausa);
        // Stops the GIF, speaks R.string.sn_pause if enabled and sets isPaused; the timer itself
        // is halted by its next tick.
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String nextExercise = getResources().getString(R.string.sn_pause);
                            String text = nextExercise;
                            ttsManager.initQueue(text);
                        }
                        // Pause the countdown
                        isPaused = true;
                    }
                });


        // Goes back to Pause_6. Both flags are set first so this timer cannot also reach
        // onCountdownFinish and open Pause_7; then the activity finishes.
        imageView = findViewById(R.id.left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String nextExercise = getResources().getString(R.string.pausa);
                    String nextExercise2 = ejercicioName;
                    String text = nextExercise;
                    String text3 = nextExercise2;
                    // Speaks R.string.pausa joined directly, with no separator, to ejercicioName.
                    ttsManager.initQueue(text + text3);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animation

                finish();
            }
        });

        // Skips ahead to Pause_7 the same way the timer does at its end, announcing ejercicioNext
        // instead of the current name.
        imageView = findViewById(R.id.right);
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String nextExercise = getResources().getString(R.string.pausa);
                            String nextExercise2 = ejercicioNext;
                            String text = nextExercise;
                            String text3 = nextExercise2;
                            ttsManager.initQueue(text + text3);
                        }
                        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // No animation
                        finish();
                    }
                });


        // Close button
        imageView = findViewById(R.id.buttonClose);
        // Pauses the timer and GIF behind the exit dialog; staying in the routine leaves the timer
        // paused until continue is pressed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        imageView = findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store page as plain text through the system chooser; this
        // activity stays in place, paused.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Create a new intent for sending data
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // Set the type of data to send
                sendIntent.setType("text/plain");

                // Set the message to send
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);

                // Start the activity
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Find the ProgressBar
        progressBar = findViewById(R.id.progressBar);

        // Rotate the progressBar 180 degrees
        progressBar.setRotation(180);

        // Find the TextView
        textView = findViewById(R.id.timer);

        // Initialize the Text-to-Speech manager.
        ttsManager = new TTSManager();
        // The TTS manager is initialised with this activity as context before any handler can
        // queue speech.
        ttsManager.init(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown: 50 s with 100 ms ticks. For example, at 49,950 ms left the label shows
        // 49 (integer division by 1000) and the bar shows 49,950 / 500 = 99. The bar is rotated
        // 180 degrees, so it empties toward the other side.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    // Calculate the progress as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update the progress of the ProgressBar
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks so a resume restarts from the last displayed
                    // value.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Needed because a pause set after the final tick would otherwise still advance to
                // Pause_7.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, such as after returning from
     * DetailActivityClases; the timer and flags are not changed here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Start the animation
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF whenever the activity is hidden; the countdown flags are not changed here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Stop the animation
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly; it shows the same exit dialog as the close button and pauses
     * the timer.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all callers
     * do; callers pause the timer themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like buttonCerrar,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled before leaving so no later tick or finish from this
                    // timer opens a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // the level screen opens, so Back from there does not return into the routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));


                }
            });
            // Only dismisses; isPaused stays true, so resuming still needs the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // show it
            dialog.show();
        }
    }


    /**
     * Method called when the countdown is finished.
     */
    private void onCountdownFinish() {
        // Reached only from a timer that ran out unpaused: it clears the bar, optionally whistles
        // and speaks the next exercise, then replaces this screen with Pause_7.
        progressBar.setProgress(0);
        // The "pito" flag defaults to true, so the whistle plays unless it was explicitly turned
        // off.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String nextExercise = getResources().getString(R.string.pausa);
            String nextExercise2 = ejercicioNext;
            String text = nextExercise;
            String text3 = nextExercise2;
            ttsManager.initQueue(text + text3);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // No animation

        finish();
    }


    /**
     * Requests one banner ad per activity creation; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Set up the bottom ad banner and request a new ad.
        AdRequest adRequest = new AdRequest.Builder()
                // Set the device ID as a testing device.
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the bottom ad banner.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

        });
    }

    /**
     * Forwards resume to the AdView so the banner runs only while the activity is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView if not null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards pause to the AdView, mirroring onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView if not null.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer so no tick touches the views of a destroyed activity, then releases the
     * banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView if not null.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
