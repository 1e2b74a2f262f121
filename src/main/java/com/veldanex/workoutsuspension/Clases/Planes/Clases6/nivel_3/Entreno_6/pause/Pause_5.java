/*
 * Shows one timed rest screen in a workout sequence: a 40-second countdown with an animated
 * exercise GIF, a progress bar, a banner ad and spoken or whistle cues. The countdown ticks every
 * 100 ms and updates the timer text and progress bar. When it ends, it moves on to MainActivity5
 * and clears the task. Pause, info, share, close and back all set the shared isPaused flag; the
 * next tick then cancels the running timer and keeps the last remaining time in timeRemaining. The
 * continue button builds a fresh timer from that saved time. The left and right arrows set both
 * flags and jump straight to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown, its listeners and the close dialog all share the mutable flags below, so their
 * order of reads and writes matters.
 */
public class Pause_5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Read on every tick: once true, the running timer cancels itself on the next tick and
     * onFinish will not navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves the screen by the arrows or the exit dialog; it stops the old
     * timer even if isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    /**
     * Total rest length in seconds; also the divisor base for the progress bar scale.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Spoken by text-to-speech when the left arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF and the countdown are paused together; the info dialog does not resume
                // them, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(Pause_5.this);

            }
        });

        // ejercicioName is the title shown, the text spoken when the countdown ends, and the title
        // passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z07);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifFileIO;
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // while the rest of the screen still works.
        try {
            gifFileIO = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifFileIO);
            gifImageView.startAnimation();
        }catch (IOException e) {
        }

        // ejer5 is tinted with the red color, among the step icons in the layout.
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerImage = findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_06);


        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoimageView = findViewById(R.id.info);
        infoimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;



                // Opens the detail screen with the title, description, GIF asset name and video id
                // as string extras; the countdown stays paused on return.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);


                intent.putExtra("titulo", (title));
                intent.putExtra("desc", (desc));
                intent.putExtra("gif", (gif));
                intent.putExtra("video", (video));



                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink in the opposite visual direction as the
        // count falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; this branch cancels it on the first
                // tick after a flag is set, so timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100: for example
                    // 20000 / 400 gives 50, and 40000 / 400 gives 100.
                    int count = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a timer that ran out while paused or after leaving would
                // still whistle, speak and navigate.
                if (isPaused || isCanceled) return;


                // Sound
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Tts
                if(sharedPref.getBoolean("voz", true)) {

                    String message = ejercicioName;
                    ttsManager.initQueue(message);

                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity5 does not return to this pause.
                Intent nextStage = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(nextStage);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the local reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                        Pause_5.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while running does not start a
                // second timer.
                if (!isPaused) return;

                // Play sound tts
                if(sharedPref.getBoolean("voz", true)) {
                    // Speak text
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored tick; if no active tick has stored a value yet,
                // timeRemaining is still 0 and the new timer has zero length.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int count = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same guard and finish steps as the first timer, repeated because
                        // this is a new anonymous timer.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);

                        Intent nextStage = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(nextStage);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer actually stops on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                // Play sound tts
                if(sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the old timer cancels and its onFinish
                // does nothing after this activity closes.
                isPaused = true;
                isCanceled = true;

                // Play sound tts
                if(sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }


                // Unlike the countdown's end, this uses finish rather than finishAffinity, so
                // earlier activities in the task stay.
                Intent nextStage = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(nextStage);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes on to MainActivity5 at once, speaking
                // the next exercise name.
                isPaused = true;
                isCanceled = true;

                // Play sound tts
                if(sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }


                Intent nextStage = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(nextStage);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after onStop, even when the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden; the countdown itself is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly; it pauses and asks through the dialog, which
        // shows itself.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Bottom Banner Ad
     */

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the ad request with the DEVICE_ID constant registered as a test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels any timer left running so it cannot fire onFinish after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shows a cancelable confirm dialog as soon as it is constructed; it uses the outer activity's
     * isCanceled flag and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // The layout must contain buttonCerrar as an ImageView and buttonSalir and
            // buttonContinuar as Buttons, or the casts and listeners fail.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog
                    .findViewById(R.id.buttonCerrar);

            Button buttonBack = dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled so that no later tick or finish call can
                    // move on to the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this screen and opens Clase6Nivel3Entreno6 in its place.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));

                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only through the continue button.
                    dialog.dismiss();

                }
            });

            // Called from the constructor, so creating a DialogCerrarRutina is enough to display
            // it.
            dialog.show();

        }
    }
}
