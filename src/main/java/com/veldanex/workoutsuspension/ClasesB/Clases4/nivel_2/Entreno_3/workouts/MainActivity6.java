/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a still image and a GIF
 * loaded from assets, counts down 20 seconds on a label and a progress bar, then opens the Pause_7
 * screen. The isPaused and isCanceled flags are shared by every click handler and both countdowns;
 * a running countdown cancels itself on its next tick once either flag is set, and timeRemaining
 * keeps the last live value so the continue button can start a new countdown from there. The
 * arrows jump to Pause_6 or Pause_7, and back or close opens an inner dialog that either leaves to
 * Clase4Nivel2Entreno3 or just dismisses. Spoken cues and the end whistle depend on the "voz" and
 * "pito" preferences, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Stays null until the end of onCreate; the handlers that use it can only run after onCreate
     * has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; read by both countdowns on each tick, and
     * the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so a countdown that has stopped can never reach
     * onCountdownFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; also the divisor that turns milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that updated the views; stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID     = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set screen orientation to portrait

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView btn_info =  findViewById(R.id.buttonInfoClases);

        //onClick button info
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag, so the countdown cancels itself on its next tick and
                // the user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(MainActivity6.this);
            }
        });

        // Declaration of variables
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        // Sent to the detail screen as the "video" extra.
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView ejercicioAntes = (ImageView) findViewById(R.id.image);
        ejercicioAntes.setImageResource(R.drawable.clases_b_04);

        // Set Text
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Display Gif
        InputStream inputStream = null;

        // The whole GIF asset is read into memory; an IOException is swallowed, so the screen
        // still works, only without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // To show UI
        final String title = ejercicioName;
        // Final locals give the anonymous listener below fixed values to put into the intent.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // On Click info exercise
        LinearLayout info_exercise = findViewById(R.id.info);
        info_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pause pattern as the info button; the detail screen opens on top, and this
                // screen stays paused on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, so the first countdown runs 20000 ms.
        duration = Integer.parseInt("20");

        // Show banner ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the countdown runs does not restart it
                // from the last stored value.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining; // Resume from the stored remaining time
                // If pause and continue both happen before the old countdown ticks again, it never
                // sees isPaused and would keep running next to the new one; cancelling it first
                // leaves one countdown driving the views.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the stored value: paused at 12400 ms, the new countdown starts at
                // 12400 and the label shows 12.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors: 19999 ms shows 19, and 999 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200: 20000 ms gives 100, 12400 gives
                            // 62 and 150 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // A missing "voz" key counts as true, so spoken cues are on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeech);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is not cancelled here; it stops on its next tick, and
                // timeRemaining keeps the value from the tick before the pause.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeech);
                }
                isPaused = true;
            }
        });

        ImageView ejerAnt = (ImageView) findViewById(R.id.left);
        ejerAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops on its next tick and cannot fire
                // onCountdownFinish after this screen has finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.pausa);
                    // The exercise name is appended directly to the spoken phrase, with no
                    // separator added here.
                    textSpeech += ejercicioName;
                    ttsManager.initQueue(textSpeech);
                }
                Intent irAntes = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(irAntes);
                // A zero transition swaps screens with no animation, and finish removes this one
                // so back does not return to a stopped countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejerSig = (ImageView) findViewById(R.id.right);
        ejerSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.pausa);
                    textSpeech += ejercicioNext;
                    ttsManager.initQueue(textSpeech);
                }
                // Same target as the natural end of the countdown, but without the whistle.
                Intent irDespues = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(irDespues);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens while the flag stops the countdown, so time does not run out
                // while the user decides.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // A chooser lists the apps that accept plain text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half a turn makes the bar drain toward the opposite end from its default direction.
        progressBar.setRotation(180);

        //TextView
        textView = (TextView) findViewById(R.id.timer);

        //Initialize TTS
        ttsManager = new TTSManager();
        // Initialized with this activity as context before the countdown starts, so later cues
        // have a ready manager.
        ttsManager.init(this);

        // CountdownTimer for the exercise duration
        long countDownInterval = 100;

        // 20 * 1000 = 20000 ms with a 100 ms interval; the label changes once a second while the
        // bar moves on each tick.
        timer = new CountDownTimer(duration * 1000, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation when the screen becomes visible; isPaused is untouched, so a
        // stopped countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog and pauses instead of closing
        // the screen.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set, so it runs at most once per screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Reset the progress bar
        // A missing "pito" key counts as true, so the whistle plays by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textSpeech = getResources().getString(R.string.pausa);
            textSpeech += ejercicioNext;
            ttsManager.initQueue(textSpeech);
        }
        // Moves on to the rest screen after this exercise; finish keeps this screen out of the
        // back stack.
        Intent irDespues = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(irDespues);
        overridePendingTransition(0, 0);
        finish();
    }

    // Show banner ads
    private void setUpBottomBanner() {
        // Requests are built with DEVICE_ID marked as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so the listener changes nothing about how the banner behaves.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the banner only if it was found in the layout.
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
        // Cancelling stops ticks from updating views of a destroyed screen and keeps onFinish from
        // opening Pause_7 after it has gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds and shows the dialog and keeps no reference; all later behaviour
     * lives in the button listeners, which reach the activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it and leaves isPaused true, as the close and
            // continue buttons do.
            dialog.setCancelable(true);

            final Window window = dialog.getWindow();
            // A transparent window background lets the dialog layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; that only happens through the
                    // continue button on the screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so a pending onFinish cannot open Pause_7.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity; the exercise list screen is then started fresh.
                    finishAffinity();
                    Intent salir = new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class);
                    startActivity(salir);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog appears as soon as the constructor runs, so creating the object is all a
            // caller needs to do.
            dialog.show();
        }
    }
}
