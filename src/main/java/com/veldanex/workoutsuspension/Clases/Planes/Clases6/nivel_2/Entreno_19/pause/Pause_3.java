/*
 * Runs the 40-second rest countdown shown before MainActivity3, then opens MainActivity3 when it
 * reaches zero. onCreate sets up the following exercise's title, GIF and detail link. It then
 * starts a 100 ms CountDownTimer that drives the seconds text and a percentage progress bar, and
 * wires the controls. The timers and buttons communicate only through isPaused, isCanceled and
 * timeRemaining: a flagged timer cancels itself on its next tick, and Continue rebuilds a timer
 * from the last remaining time. The left arrow leads back to MainActivity2, the right arrow skips
 * ahead to MainActivity3, and the exit dialog returns to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, fixed at 40. Progress is always scaled against it, even for a timer
     * resumed with less time.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True after pause, info, detail, share, close or back. Ticks then cancel the timer and
     * onFinish exits early; Continue is the only thing that resets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when leaving through the arrows or the exit dialog. It has the same effect on
     * ticks and onFinish as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in ms seen by a tick, used as the length of the timer Continue creates;
     * 0 before any tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Test device identifier added to each ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Showing the info dialog pauses the countdown and the GIF; closing the dialog does not
        // resume them.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
       new DialogInfoClases6Nivel2Entreno19(Pause_3.this);
            }
        });

        // This is the name of the exercise before the rest; it is spoken when the left arrow goes
        // back to MainActivity2.
        ejercicio0Name = getResources().getString(R.string.z33);

        // Data for the exercise after this rest. The name is the title and the spoken cue for
        // moving forward, and all four values are sent to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF asset as bytes. On IOException nothing is shown and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Highlights the ejer3 indicator: SRC_IN paints colorRojo over the icon's opaque pixels
        // only.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals captured by the detail listener below.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        // The detail screen is opened with the countdown paused, so Continue is needed after
        // coming back.
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                startActivity(i);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textViewRest = (TextView) findViewById(R.id.textPausa);
        textViewRest.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is hard-coded to 40 seconds; the preferences only switch the whistle and the
        // voice.
        String restDuration = "40";

        duration = Integer.parseInt(restDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so the remaining percentage shrinks toward the
        // other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is ready before the timer and buttons that queue speech.
        ttsManager.init(this);

        int duration1 = duration * 1000;

        // 40000 ms total with a tick every 100 ms; the text shows whole seconds truncated, so
        // 12800 ms reads 12.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);

                    // 40 * 10 = 400, so 40000 ms maps to 100, 10000 ms to 25, and anything under
                    // 400 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // A flagged tick stops this timer, and timeRemaining keeps the value from the
                    // previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ends silently when paused or leaving, so only a countdown that ran through opens
                // MainActivity3.
                if (isPaused || isCanceled) return;

                // Each cue is on by default; the spoken text is the name of the exercise starting
                // next.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {

                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity3 does not reach this rest or earlier screens.
                finishAffinity();
            }
        }.start();

        // Close pauses the countdown and asks for confirmation through the exit dialog.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers a fixed plain-text message through the system chooser.
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Speaks the resume cue if voice is on, restarts the GIF and clears both flags
                // ahead of building the new timer.
                if (sharedPref.getBoolean("voz", true)) {

                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long progress = timeRemaining;

                // A pause followed by Continue within one 100 ms tick would leave the old timer
                // unflagged and running, so it is cancelled here before the replacement starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(progress, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still 400, so a timer resumed at 22000 ms shows 55,
                            // matching where the bar stopped.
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

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText = ejercicioName;
                            ttsManager.initQueue(speakText);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer: whistle, voice cue, then MainActivity3
                        // with finishAffinity.
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause stops the GIF and flags the timer, which cancels on its next tick; the pause cue
        // is spoken only with voice on.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any running timer cancels on its next tick
                // and does not open MainActivity3 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String speakText = ejercicio0Name;
                    ttsManager.initQueue(speakText);
                }
                // Back to the previous exercise's screen with no transition; only this activity is
                // finished.
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead flags the timer like the left arrow, then opens MainActivity3
                // immediately.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every return to the foreground, regardless of isPaused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Only the GIF stops here; the flags and timer are untouched.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
   // Back never leaves directly: it shows the exit dialog and pauses as Close does.
   new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Request with DEVICE_ID as a test device loaded into the bottom banner, with an empty
        // listener.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer keeps ticks and onFinish from running after destruction;
        // the banner is then destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The exit dialog is built and shown in the constructor. Only Salir leaves; the X, Continue
     * and cancelling just dismiss it, so the countdown remains paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Removes the default window background so the dialog layout alone is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops the timer from firing onFinish and
                    // opening MainActivity3 after the user has left for the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Runs after finish(), which does not stop the method, and opens the plan
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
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
}
