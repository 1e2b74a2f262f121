/*
 * Counts down a fixed rest period on the shared exercise layout and then opens MainActivity14,
 * clearing the task behind it. onCreate fills in the exercise title, GIF and details link, starts
 * a CountDownTimer and attaches the click handlers. The timers and the handlers communicate only
 * through isPaused, isCanceled and timeRemaining. Pausing handlers set isPaused and the timer
 * cancels itself on its next tick, while continue builds a new timer from timeRemaining. The
 * arrows and the exit dialog set isCanceled before leaving, and a banner ad follows the activity's
 * resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Texts and asset names for the exercise shown here; they feed the title, the GIF, the details
     * screen and the spoken name.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Initialised in onCreate before the countdown starts, since the finish steps and the buttons
     * queue speech on it.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Default preferences, read for "pito" and "voz"; a missing value counts as on.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds and the base of the progress divisor, so it must stay above zero.
     */
    private int duration;
    /**
     * Any halting handler sets it; each tick and onFinish check it, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so a leftover timer cannot run its finish steps;
     * continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick; it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Read aloud only by the previous button.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also pauses the countdown, which then waits for continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(Pause_14.this);
            }
        });

        // Resource strings and asset names for this screen; ejercicio0Name is spoken by the left
        // arrow and the others describe the exercise shown.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // View Exercise animate
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view; an IOException is
        // caught, and the screen then shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // View Icon Exercise
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's outline and paints it in colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // View Exercise Picture
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies captured by the details listener below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // View Detail Exercise
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown; coming back does not resume it.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Pause text
        TextView textPausa = findViewById(R.id.textPausa);
        // The label above the timer comes from the preparate resource.
        textPausa.setText(R.string.preparate);

        // Preferences and countdown
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the rest length, 55 seconds.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation reverses the direction in which the bar visibly changes.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, counted down with 100 ms ticks.
        long duration2 = duration * 1000;

        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer calls cancel() from its own tick, so a pause takes
                // effect within about 100 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the time left to 0 to 100: 55000 / 550 = 100, 11000 / 550 = 20.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that ended while paused or cancelled from opening MainActivity14 a
                // second time or after the user left.
                if (isPaused || isCanceled) return;

                // The whistle and the spoken name each depend on their own preference, and both
                // default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exeName = ejercicioName;
                    ttsManager.initQueue(exeName);
                }
                // Reset progress bar
                progressBar.setProgress(0);
                // End Activity
                Intent goMainActivity = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(goMainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task's affinity, so back from
                // MainActivity14 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        // Cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first and then the countdown is paused; dismissing the
                // dialog leaves it paused.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and sends a plain-text store link through the system
                // chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue Exercise
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless a pausing handler has run, so pressing it twice cannot start
                // a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String exeName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exeName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Covers the case where no tick has run since the pause, so the old timer may not
                // have cancelled itself yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each continue builds a new timer from timeRemaining. The paused timer is
                // cancelled first, so only the new one keeps running.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resume at 22000 ms
                            // shows 22000 / 550 = 40 instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and finish steps as the first timer, so a resumed countdown
                        // ends identically.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String exeName = ejercicioName;
                            ttsManager.initQueue(exeName);
                        }
                        // Reset progress bar
                        progressBar.setProgress(0);
                        // End Activity
                        Intent goNextExe = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(goNextExe);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause Screen Voice
        ImageView pausa = findViewById(R.id.pausa);
        // Sets only isPaused, so continue can resume the countdown later; the cue is spoken only
        // when "voz" is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exeName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exeName);
                }
            }
        });

        // Previous Button
        ImageView previousButton = findViewById(R.id.left);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the running timer stops on its next
                // tick. The next screen can then open without this countdown also finishing and
                // opening MainActivity14.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name names the exercise that the previous button returns to, and
                    // is read aloud before going back to MainActivity13.
                    String nextExe = ejercicio0Name;
                    ttsManager.initQueue(nextExe);
                }
                // Opens MainActivity13 and finishes just this activity, unlike the timer, which
                // clears the task.
                Intent goPause = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(goPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next Button
        ImageView nextButton = findViewById(R.id.right);
        // Jumps straight to MainActivity14, speaking the same name the countdown would speak at
        // its end.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExe = ejercicioName;
                    ttsManager.initQueue(nextExe);
                }
                Intent goPause = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(goPause);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, after both flags were set so the old timer
                // stops on its next tick.
                finish();
            }
        });

    }

    // Anuncio
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Restarts the GIF whenever the screen becomes visible again; the countdown keeps its paused
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

    }

    // Animation
    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();

    }

    // Dialog
    private class DialogCerrarRutina {
        /**
         * Constructing the dialog also shows it; it has no title and a transparent window
         * background.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or back closes it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; neither resumes the countdown.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The flag is set first so the paused timer cannot finish into MainActivity14
                    // after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules closing, so the startActivity call after it still
                    // runs from this activity; only this screen is closed, not the whole task.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Back Button
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Banner
    private void setUpBottomBanner() {
        // The banner request names DEVICE_ID as a test device, and the listener below reacts to
        // nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the banner with the activity; the null checks guard each call.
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
        // Cancels the timer so no tick or finish step runs after the screen is destroyed, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
