/*
 * Runs one 45-second timed exercise. It shows the exercise's name and looping GIF, counts down
 * with a text timer and a progress bar, and then moves on to Pause_14. Two flags control the
 * countdown. The info, detail, pause, close, share and arrow controls and the back key set
 * isPaused, and the running timer cancels itself on its next tick once isPaused or isCanceled is
 * set. timeRemaining keeps the last ticked value so the start button can resume from it. Spoken
 * cues go through TTSManager and the whistle through SoundPool, each gated by a preference that
 * defaults to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo are filled in onCreate and
     * passed to the detail screen. ejercicioNext is only spoken in cues, because the next screen
     * is fixed by the Pause_14 class.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Hex key passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Read by every tick and by onFinish. The start button is the only control that clears it.
     */
    private boolean isPaused =  false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when leaving the exercise through an arrow or the dialog's exit button. The onFinish
     * guard then keeps a timer that reaches zero from opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick. The start button uses it as the length of its
     * new timer.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Registers all click handlers first and only then creates the TTS manager, finds the bar and
     * timer text, and starts the countdown. This order works because the handlers read those
     * fields only when clicked, after onCreate has assigned them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so the layout is never rebuilt for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises the pause flag. The countdown itself stops on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno1 alert = new DialogInfoClases5Nivel3Entreno1(MainActivity13.this);

            }
        });

        // The name and description come from string resources. The GIF value is a file name inside
        // the app's assets.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView clasesFoto = findViewById(R.id.image);
        clasesFoto.setImageResource(R.drawable.clases_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to GifImageView. If the asset
        // cannot be opened, the IOException is caught, nothing animates, and onCreate carries on.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView exerciseImg = findViewById(R.id.ejer13);
        exerciseImg .setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoPlan = findViewById(R.id.info);
        infoPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four values under the keys titulo, desc, gif
                // and video. On return the countdown is still paused until the start button is
                // pressed.
                Intent intent = new Intent(getApplicationContext(), DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed text "45" parsed to the int 45. Non-numeric text here would make
        // parseInt throw NumberFormatException.
        String secsForEachExercise = "45";
        duration = Integer.parseInt(secsForEachExercise);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while the timer runs does nothing, so a second timer can never tick
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =  false;
                // Resumes from the last ticked value. For example, a pause at 30400 ms shows "30"
                // and restarts a 30400 ms timer.
                final long remaining = timeRemaining;
                // Cancels the old instance before replacing the reference, so only one timer
                // updates the views.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels the timer directly; the first tick after a flag is
                        // set calls cancel(). That tick leaves timeRemaining at the previous
                        // tick's value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44999 ms shows 44.
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // With duration 45 the divisor is 450, so 45000 ms gives 100 and 22500
                            // ms gives 50. The bar falls from 100 toward 0 over the exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that ends after a pause or a cancel must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue when the voz preference is on, and it defaults to on.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF, speaks a cue and sets the flag. The timer notices on its
                // next tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the old timer cancels on its next tick
                // and its onFinish cannot open a second screen. The cue joins the pausa string
                // with the current exercise name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String currentExercise = ejercicioName;
                    ttsManager.initQueue(pause + currentExercise);
                }
                // The left arrow goes back to Pause_13, and the right arrow goes forward to
                // Pause_14. overridePendingTransition(0, 0) turns off the switch animation.
                Intent i = new Intent(getApplicationContext(), Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow, but the cue names ejercicioNext, the same text
                // onCountdownFinish speaks.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pause + nextExercise);
                }
                Intent i = new Intent(getApplicationContext(), Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses. Whichever way the dialog is dismissed without
                // exiting, the countdown stays stopped until the start button is pressed.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the countdown does not run while the chooser is open. It then
                // sends a fixed plain-text message through the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking value drains the bar from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is created here, so any spoken cue needs onCreate to have run this far.
        ttsManager.init(this);
        // 45 × 1000 = 45000 ms in total, with a tick every 100 ms.
        int secsInMilli = duration * 1000;
        // Same tick and finish logic as the resume timer in the start handler. Keep the two in
        // step when changing either.
        mCountDownTimer = new CountDownTimer(secsInMilli, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible; onStop halts it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so the back key never leaves the exercise directly. It opens the close
     * dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown reaches zero. It moves on to the pause screen before the next
     * exercise, Pause_14, the same screen the right arrow opens.
     */
    private void onCountdownFinish() {
        // The last tick can stop short of zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays when the pito preference is on, and it defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pause + nextExercise);
        }
        Intent i = new Intent(getApplicationContext(), Pause_14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // finish() after startActivity drops this exercise from the back stack.
        finish();
    }

    /**
     * Registers DEVICE_ID as a test device and loads a request into the bottom banner. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no pending tick or finish touches views or opens a screen after
        // destruction.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog inside its constructor, so creating an instance is
     * all a caller does. Close and continue only dismiss it, while exit abandons the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) { //constructor
            final Dialog paused = new Dialog(context);
            paused.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside the dialog dismisses it just like
            // continue.
            paused.setCancelable(true);
            // A transparent window background lets the layout's own shape define the dialog's
            // look.
            paused.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            paused.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = paused.findViewById(R.id.buttonCerrar);
            Button buttonSalir = paused.findViewById(R.id.buttonSalir);
            Button buttonContinuar = paused.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paused.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from ever finishing into the next screen.
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the plan screen opens.
                    isCanceled = true;
                    paused.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paused.dismiss();
                }
            });
            paused.show();
        }
    }
}
