/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, image and looping
 * GIF from assets, then counts down 45 seconds with a text and a rotated progress bar. When the
 * countdown completes it plays a whistle and a spoken cue, then opens Pause_7. The isPaused and
 * isCanceled flags are shared by every button and by the timer callbacks: setting either makes the
 * running timer cancel itself on its next tick, and Continue later builds a new timer from
 * timeRemaining. Left and right skip to Pause_6 or Pause_7 and finish this activity, while Close
 * and Back open a dialog that can leave for Clase6Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it sets the starting milliseconds and is also the base of the
     * progress divisor, so changing it rescales the bar as well.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise; the timers check it on each tick and in
     * onFinish, so a pause takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Unlike isPaused, set only when the activity is being left (left, right, or the exit dialog);
     * Continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue restarts from this value,
     * and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView cuadroInfoClases = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and pauses before showing the info dialog; isPaused is cleared only by the
        // Continue button, so the countdown stays stopped after the dialog closes.
        cuadroInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif  = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView exercise = findViewById(R.id.titulo);
        exercise.setText(ejercicioName);

        // The GIF is read from assets into a byte array because this view is given raw bytes
        // rather than a resource id.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //DATOS EJERCICIOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView tool6 = findViewById(R.id.ejer6);
        tool6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry the final copies made above, which this anonymous listener
                // can capture because they are final; they hold the values as of onCreate.
                Intent intent = new Intent( MainActivity6.this, DetailActivityClases.class );
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });



        // Initialisations
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, giving a 45000 ms countdown below.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Resume the countdown
                isCanceled = false; // Reset the cancel state

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining; // Continue from the stored remaining time

                // The old timer is cancelled explicitly because clearing isPaused above would
                // otherwise let a timer that has not yet ticked since the pause keep counting
                // alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate, but starting from
                // timeRemaining; both copies must be changed together.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the immediate timer if isPaused or isCanceled becomes true
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto a 0 to 100 scale: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50, with
                            // integer division truncating.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start(); // Start the immediate timer

                // The voice preference reads as on when it has never been stored; the same key
                // gates every spoken cue in this activity.
                boolean enableAudio = sharedPref.getBoolean("voz", true);
                if (enableAudio) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing pause again while already paused only repeats the spoken cue; the flag
                // is already set.
                gifImageView.stopAnimation();
                boolean enableAudio = sharedPref.getBoolean("voz", true);
                if (enableAudio) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Pause the countdown
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onFinish from also opening Pause_7 after this navigation.
                isPaused = true; // Pause the countdown
                isCanceled = true; // Set the cancel state

                boolean enableAudio = sharedPref.getBoolean("voz", true);
                if (enableAudio) {
                    String text = getResources().getString(R.string.pausa);
                    // Speaks the current exercise name, while the right button and the finish path
                    // speak the next exercise's name.
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }

                // finish() drops this activity from the back stack, and
                // overridePendingTransition(0, 0) suppresses the switch animation.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the countdown
                isCanceled = true; // Set the cancel state

                boolean enableAudio = sharedPref.getBoolean("voz", true);
                if (enableAudio) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Same destination as a completed countdown, so skipping ahead and finishing take
                // the same path.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog does not clear isPaused, so the countdown stays stopped
                // until Continue is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share of the app's store link through the
                // system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored while its progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, which is enough because clicks are only
        // delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplied in int arithmetic, 45 * 1000 = 45000, then widened to long.
        long durationInMillis = duration * 1000; // Convert duration to milliseconds
        // Ticks every 100 ms; once a flag is set the timer cancels itself instead of updating the
        // views, leaving timeRemaining at the last unpaused value.
        timer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the immediate timer if isPaused or isCanceled becomes true
                } else {
                    // Whole seconds, truncated: 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or exit was requested must not navigate,
                // or Pause_7 would open on top of the screen the user chose.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start(); // Start the immediate timer

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, regardless of isPaused;
        // the countdown stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it does not close the activity directly; the user has to
        // confirm in the exit dialog.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish of a timer that was neither paused nor cancelled.
     */
    private void onCountdownFinish() {
        // Update UI and handle countdown completion
        progressBar.setProgress(0);

        // Reproducir sonido para indicar el final del temporizador
        boolean soundEnabled = sharedPref.getBoolean("pito", true);
        // The whistle has its own preference key, separate from the voice cue; both read as on
        // when unset.
        if (soundEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean enableAudio = sharedPref.getBoolean("voz", true);
        if (enableAudio) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent =
                new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction; callers
     * discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); // Cerra el cuadro de dialogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true; // Set the cancel state
                    dialog.dismiss();
                    // Setting isCanceled first stops a still-ticking timer instead of letting it
                    // finish into Pause_7; finishAffinity then closes the task's activities before
                    // the plan screen is started fresh.
                    finishAffinity(); // Cierra todas las activitys
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class)); // Intenta devolverte al Menu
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

    /**
     * Builds an ad request with DEVICE_ID registered as a test device, loads it into the bottom
     * banner, and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the lifecycle so its ads pause and resume along with the screen.
        if (mBottomBanner  != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner  != null) {
            mBottomBanner .pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps further ticks from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner  != null) {
            mBottomBanner .destroy();
        }
    }
}
