/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF read from
 * assets, and counts down 50 seconds with a seconds label and a flipped progress bar. Every
 * countdown tick reads two shared flags, isPaused and isCanceled; buttons, dialogs and the back
 * key set them, and the continue button starts a new timer from timeRemaining. If the countdown
 * ends while not paused, an optional whistle and spoken cue play and Pause_11 replaces this
 * screen; the arrow buttons open Pause_10 or Pause_11 the same way. The banner ad is resumed,
 * paused and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    /**
     * True from any pause, info, share, close or back action until the continue button clears it;
     * while it is set, a running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (arrows or exit), so that the timer callbacks neither
     * update views nor trigger onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick that was not paused; the continue button restarts from
     * it, so up to one 100 ms tick interval can be lost on each pause.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // All exercise data comes from fixed resources and constants, so this activity always
        // shows the same exercise and always leads to the same next one.
        ejercicioName = getResources().getString(R.string.z71);
        ejercicioDesc = getResources().getString(R.string.Desc_z71);
        ejercicioGif = "z71.gif";
        ejercicioVideo = "oJr-W97tVWc";
        ejercicioNext = getResources().getString(R.string.z72);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_22);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view; on an IOException the
        // view is simply left without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView2 = findViewById(R.id.ejer10);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen counts as a pause, so the countdown stops and resumes
                // only when the user taps continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                MainActivity10.this.startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 50 seconds; it scales both the initial timer and the
        // progress formula below.
        String z = "50";
        duration = Integer.parseInt(z);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22NoEquip dialogInfo = new DialogInfoClases22NoEquip(MainActivity10.this);
            }
        });

        // Obtiene el mBottomBanner del layout.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner dereferences it
        // straight away.
        setUpBottomBanner();

        ImageView imageView1 = findViewById(R.id.continuar);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps arriving while the countdown is running are ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the timer from the last remaining time
                long millisUntilFinished = timeRemaining;
                // The old timer is cancelled before the replacement is built, so its pending
                // callbacks cannot also write to the shared views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, and the flags are polled on each tick, so a
                        // timer stops itself at most 100 ms after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with duration 50, 50000 ms gives
                            // 100 and 25000 ms gives 50, so the bar runs from 100 to 0 over the
                            // full 50 seconds even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands on the last tick keeps the screen from
                        // advancing; with isPaused set, a later continue restarts from the saved
                        // timeRemaining.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                // The "voz" preference is read on each tap and defaults to true, so a changed
                // setting takes effect without reopening the screen.
                if (voz) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView imageView3 = findViewById(R.id.pausa);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                // The flag is set after the cue is queued; the timer keeps running until its next
                // tick sees the flag.
                isPaused = true;
            }
        });

        ImageView image = findViewById(R.id.left);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = getResources().getString(R.string.pausa);
                    // The spoken cue joins the pause string and the current exercise name with no
                    // separator.
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(name + ejercicioName2);
                }
                // Both flags were set first, so the timer stops on its next tick and cannot also
                // fire onCountdownFinish while this activity finishes.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                MainActivity10.this.startActivity(intent);
                // Disables the transition animation so the move to the pause screen looks instant;
                // finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView image2 = findViewById(R.id.right);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    // Unlike the left arrow, the right arrow announces the next exercise name,
                    // matching what onCountdownFinish says.
                    ttsManager.initQueue(name + ejercicioNext2);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                MainActivity10.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Constructing DialogCerrarRutina shows the dialog; the instance is not kept. The screen
        // is paused while the dialog is open.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown like the other overlays; the chooser is titled with a fixed
        // string.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Get the ProgressBar from the layout
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so a falling progress value shrinks it from the
        // opposite side.
        progressBar.setRotation(180f);

        // Get the TextView from the layout
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the button handlers
        // call ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a CountDownTimer for the specified duration
        long millisInFuture = duration * 1000;
        // The initial timer starts as soon as the layout is set up, ticking every 100 ms; the
        // continue button later replaces it with an identical timer built from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the text of the TextView to display the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millisUntilFinished / (duration * 10) turns the remaining time into a
                    // percentage of duration: 49900 / 500 = 99 after the first tick.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update the progress of the ProgressBar based on the remaining time
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, even if isPaused is still set
     * and the countdown stays stopped.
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
     * The back key does not leave directly; it shows the exit dialog and pauses the countdown like
     * the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less, cancelable dialog with a transparent window background,
         * so only the layout's own shapes are drawn.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog or choosing continue only dismisses it; isPaused stays true, so
            // the countdown resumes only through the continue button on the screen.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling stops the timer. The dialog is then dismissed and this activity
                    // finishes.
                    isCanceled = true; // Set isCanceled to true to cancel the timer
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Showing from the constructor means a caller only needs to create the object.
            dialog.show();
        }
    }
    /**
     * Reached only from a timer's onFinish when neither flag is set, so it runs at most once per
     * screen before finish() is called.
     */
    private void onCountdownFinish() {
        // Set the progress of the ProgressBar to 0
        progressBar.setProgress(0);

        // Play a sound when the countdown is finished
        boolean pito = sharedPref.getBoolean("pito", true);
        // Both the "pito" whistle and the "voz" cue default to on when the preference has never
        // been saved.
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String name = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(name + ejercicioNext2);
        }

        // The next screen is always Pause_11, the same target as the right arrow, so finishing
        // naturally and skipping ahead lead to the same place.
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner.
     */
    private void setUpBottomBanner() {
        // Inicializa la solicitud del Ad.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // Carga el mBottomBanner con la Request Ad.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty, so ad events cause no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The null checks guard against lifecycle calls made before onCreate assigned mBottomBanner.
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
     * Cancelling here stops ticks from updating views and prevents onCountdownFinish from starting
     * another activity after this one is gone; the banner is then destroyed.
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
