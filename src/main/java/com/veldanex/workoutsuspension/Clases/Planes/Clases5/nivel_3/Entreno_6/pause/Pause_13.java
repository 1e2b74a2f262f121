/*
 * Counts down a 35-second rest before the next exercise, showing that exercise's name, animated
 * GIF and a draining progress bar. The countdown runs on a CountDownTimer ticking every 100 ms,
 * and two shared flags steer it: isPaused and isCanceled make the next tick cancel the timer and
 * make onFinish do nothing. Pressing continue builds a fresh timer from the last saved
 * timeRemaining. When a timer runs out it can whistle and speak the exercise name, depending on
 * the "pito" and "voz" preferences, then opens MainActivity13. The left and right arrows jump
 * straight to MainActivity12 or MainActivity13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen for one step of a workout; the layout, GIF asset and navigation targets are all
 * fixed in onCreate.
 */
public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it sets the timer length (duration * 1000 ms) and the
     * progress scale (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the rest; a running timer sees it on its next tick and
     * cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Marks that the user left this screen, so a late tick or finish must not navigate or speak.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts from this value,
     * so time that passed while paused is not counted.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes both the GIF and the countdown; nothing here
                // resumes them, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        // Video identifier handed on to the detail screen, together with the GIF asset name.
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory for GifImageView; if the asset can't be
        // opened, the exception is swallowed and the screen runs without animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints this step's icon in the step row, marking it as the current position in the
        // workout.
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Copies into final locals that the click listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Going to the detail screen leaves isPaused true, so after returning the
                // countdown stays halted until continue is pressed.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 35 s becomes 35000 ms, and the timer fires onTick every 100 ms.
        long timerValue = duration * 1000;
        mCountDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34900 ms shows "34" and the last second shows
                    // "0".
                    long timeToDisplay = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(timeToDisplay));
                    simulateProgress(millisUntilFinished);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how pause is done; timeRemaining keeps
                    // the value from the previous tick.
                    this.cancel(); // Pause the timer if isPaused or isCanceled is true
                }
            }

            @Override
            public void onFinish() {
                // If a pause or cancel came in after the last tick, the finish is ignored, so no
                // whistle, speech or navigation happens.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsString = ejercicioName;
                    // Announces the exercise that comes next, which MainActivity13 then shows.
                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise won't return to this rest.
                finishAffinity();
            }

            private void simulateProgress(long millisUntilFinished) {
                // Scales the time left to 0..100: the divisor is 35 * 10 = 350, so 35000 ms gives
                // 100, 17500 ms gives 50 and 349 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
            }
        };
        mCountDownTimer.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and then the countdown is marked paused; what happens
                // next depends on which dialog button is chosen.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuarTimer = findViewById(R.id.continuar);
        continuarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue works only after a pause, so a second timer can't be started over one
                // that is already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Saved before the old timer is cancelled, so the new timer begins at the last
                // value shown.
                long remainingTime = timeRemaining;

                // Cancels the old timer in case it hasn't ticked since the pause, so only one
                // timer can drive the display.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // The restarted timer uses the same progress scale, based on the full duration and
                // not on remainingTime, so the bar goes on from where it stopped instead of
                // refilling.
                mCountDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long timeToDisplay = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(timeToDisplay));
                            simulateProgress(millisUntilFinished);
                            timeRemaining = millisUntilFinished; // Update the timeRemaining variable
                        } else {
                            this.cancel(); // Pause the timer if isPaused or isCanceled is true
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                    private void simulateProgress(long millisUntilFinished) {
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                    }
                };
                mCountDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and continue later builds a new one.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any tick still pending stops without
                // further effect.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous step's name, since this button returns to
                    // MainActivity12.
                    final String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }
                Intent i = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, the arrows use finish(), so only this activity is
                // closed.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise, announcing
                // it the same way the timer does when it runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the activity becomes visible again; the countdown is not changed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the timer is left untouched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it opens the exit dialog and pauses the countdown, just
        // like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as a side effect of its constructor; it has no other
     * members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back just closes the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button reanudar = dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog does not resume the countdown; continue must be pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the rest as canceled stops any pending tick or finish from starting
                    // the next exercise after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the Clase5Nivel3Entreno6 screen, which leaves the exercise
                    // flow.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                }
            });

            // Like the close icon, resume only dismisses the dialog; the countdown restarts only
            // through the continue button.
            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request that includes the test device identifier and loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener methods are empty, so ad load and close events change nothing on this
        // screen.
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
        // Passes the activity's resume and pause on to the banner, guarded in case it was never
        // found.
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
        // Cancels the timer so no tick or finish runs against a destroyed activity, then releases
        // the banner.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
