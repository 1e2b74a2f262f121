/*
 * Runs the next 20-second timed exercise: it loads an exercise GIF from assets, shows a countdown
 * as a seconds readout and a rotated progress bar, and when time runs out it plays optional cues
 * and replaces itself with Pause_6. Pause state lives in isPaused and isCanceled, which every tick
 * reads. A paused or cancelled timer cancels itself, and the continue button starts a new timer
 * from timeRemaining. The left and right buttons jump to Pause_5 or Pause_6, and the close dialog
 * can return to the plan screen. Only a bottom banner ad is loaded here.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, fixed at 20. The progress formula divides by duration * 10, so
     * it must stay non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Cleared only by the continue button. While it is true, ticks cancel the timer and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, and cleared by continue. It keeps a late onFinish from
     * navigating a second time.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Remaining milliseconds at the last unpaused tick. It is 0 until that tick runs, and continue
     * resumes from it.
     */
    private long timeRemaining = 0;

    /**
     * Test device id added to the banner request.
     */
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";

    /**
     * Views are looked up and listeners wired before the first timer starts. The timer's ticks use
     * progressBar, textView and duration, so it has to start last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog shows itself when constructed. isPaused is set just before, so
                // the countdown stops on its next tick.
                DialogInfoClases6Nivel3Entreno10 cuadro = new DialogInfoClases6Nivel3Entreno10(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name read into the GIF view below and passed on to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Following exercise, announced when moving forward or when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.z73);

        //Nameplan
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // An unreadable asset leaves the GIF view empty; the exception is dropped and setup
        // continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //tool
        ImageView tool = findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info_workout = findViewById(R.id.info);
        info_workout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens over this paused activity, which stays paused until
                // continue is pressed.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //timer
        String temp = "20";
        // Parsed to 20, so the first timer gets 20 * 1000 = 20000 ms.
        duration = Integer.parseInt(temp);

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Buttons
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the timer already runs does nothing, which keeps two
                // timers from running at once.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Remaining time recorded by the last unpaused tick. For example, a pause at 8300
                // ms resumes with an 8300 ms timer.
                long temp = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0..100 against the full 20 s: 8300 /
                            // 200 = 41 with integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling inside the tick is how a pause or a leave takes effect;
                            // timeRemaining keeps the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Only a run that was never paused or cancelled reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken unless the "voz" preference was set to false; a missing
                // key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String temp2 = getResources().getString(R.string.sn_weiter);
                    final String text = temp2;
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String temp2 = getResources().getString(R.string.sn_pause);
                    final String text = temp2;
                    ttsManager.initQueue(text);
                }

                // Set after the cue is queued; the timer then cancels itself on its next tick.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer, so nothing fires after this screen switches to
                // Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String temp2 = getResources().getString(R.string.pausa);
                    final String text2 = ejercicioName;
                    final String text = temp2 + text2;
                    // Speaks the pausa string followed by this exercise's name.
                    ttsManager.initQueue(text);
                }

                // Going back leads to Pause_5, while going forward or finishing the countdown
                // leads to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // As with the left button, cancelling here stops the timer before this screen
                // hands over to Pause_6.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String temp2 = getResources().getString(R.string.pausa);
                    final String text2 = ejercicioNext;
                    final String text = temp2 + text2;
                    ttsManager.initQueue(text);
                }

                // Same destination as a finished countdown, reached without the whistle.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, and the countdown is paused while it
                // is open.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through a chooser; the screen stays paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Timer
        progressBar = findViewById(R.id.progressBar);

        // Rotated half a turn, so the fill is anchored at the opposite end of the bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be ready before the timer starts, since onCountdownFinish queues speech through it.
        ttsManager.init(this);

        // 20 seconds in milliseconds: 20000.
        final int temp3 = duration * 1000;

        // First countdown, with the same pause and cancel rules as the timer the continue button
        // builds.
        countDownTimer = new CountDownTimer(temp3, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // Restarts the GIF when the screen becomes visible again; the countdown still needs
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the timer meanwhile.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Three-button dialog built and shown in its constructor: close and continue only dismiss it,
     * and exit leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, leaving the activity paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first, so a pending onFinish does nothing. finishAffinity
                    // then closes this activity and the ones below it with the same affinity in
                    // the task, and the plan screen is started afresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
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

    /**
     * Called when the countdown ends: it resets the bar, plays the optional whistle and voice cue,
     * then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" preference switches the whistle and counts as on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Spoken cue naming the next exercise, the same text the right arrow uses.
        if (sharedPref.getBoolean("voz", true)) {
            String temp2 = getResources().getString(R.string.pausa);
            final String text2 = ejercicioNext;
            final String text = temp2 + text2;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Banner request marked for the test device. Its listener callbacks only call the base
     * implementations.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Forwards the activity's resume and pause to the banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick updates views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
