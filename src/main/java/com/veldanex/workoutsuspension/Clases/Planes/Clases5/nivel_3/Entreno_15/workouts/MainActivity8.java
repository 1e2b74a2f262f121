/*
 * Runs the next 35-second exercise step of the same sequence. It loads the exercise data and GIF,
 * then counts down with a 100 ms timer that drives a seconds label and a progress bar. When the
 * time runs out, it whistles, announces the next exercise and hands over to Pause_9. Every action
 * that covers or leaves the screen sets isPaused, and the live timer cancels itself on its next
 * tick. The continue button replaces it with a new timer sized from timeRemaining. The left and
 * right buttons also set isCanceled and navigate at once to Pause_8 or Pause_9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.DialogInfoClases5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: it counts down, shows the exercise animation, and on finish or skip
 * moves to a pause screen. Pause_8 is behind it and Pause_9 is ahead.
 */
public class MainActivity8 extends AppCompatActivity {
    /**
     * Label for whole seconds remaining, updated by each live tick.
     */
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It feeds both the first timer and the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Read only by setUpBottomBanner, which adds it to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Null until onCreate nearly finishes. Every use is in a listener or timer callback, and those
     * run only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Marks the countdown as halted. Several buttons set it, and only continue resets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving, so no timer callback may navigate. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * The remaining time at the latest live tick, which continue restarts from. It is 0 before any
     * tick.
     */
    private long timeRemaining = 0;
    /**
     * This step's data. ejercicioNext names the exercise that comes after it.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the step: the animation stops now, and the countdown
                // stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(MainActivity8.this);
            }
        });

        // Fixed data for this exercise, also forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);


        ImageView image3 = findViewById(R.id.image);
        image3.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF asset fully into memory before animating. An IOException is swallowed and
        // leaves the view without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final locals captured by the info listener and sent as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Marks slot ejer8 with the icon, showing this step's place in the sequence.
        ImageView icon1 = findViewById(R.id.ejer8);
        icon1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise data to the detail screen under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step always lasts 35 seconds.
        String time = "35";
        duration = Integer.parseInt(time);

        // The banner is looked up before loading because setUpBottomBanner uses the field
        // directly.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, a press during a running countdown would create a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeLeftInMillis = timeRemaining;

                                // The previous timer is cancelled before the field is reassigned,
                                // so only one instance stays live.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Continues from the saved remaining time. For example, a pause at
                                // 12000 ms restarts a 12000 ms countdown.
                                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // The pause and cancel flags are checked here and at the
                                        // start of onFinish. A paused or cancelled timer keeps
                                        // running until its next tick, up to 100 ms later, then
                                        // stops itself.
                                        if (isPaused || isCanceled) {
                                            cancel();
                                            return;
                                        }
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Still divides by the full-length divisor, so a resumed
                                        // bar starts from its old level: 12000 / 350 = 34.
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);


                                        // Saved so that another pause and continue picks up from
                                        // this point.
                                        timeRemaining = millisUntilFinished;
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Drops a finish that comes after a pause or navigation,
                                        // so only an uninterrupted countdown reaches Pause_9.
                                        if (isPaused || isCanceled) return;
                                        onCountdownFinish();
                                    }
                                }.start();

                                // Announced only if "voz" is on, and it counts as on when never
                                // stored.
                                if (sharedPref.getBoolean("voz", true)) {
                                    String weiter = getResources().getString(R.string.sn_weiter);
                                    ttsManager.initQueue(weiter);
                                }
                    }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation at once. The timer cancels itself on the next tick, once it
                // sees the flag.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

                            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so a finish that fires in the gap cannot
                // also open Pause_9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                // Going back leads to Pause_8. The cancel flag is set first, so the running timer
                // cannot call onCountdownFinish and open a second screen.
                Intent intent1 = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ends the step early and speaks the next exercise's name. No whistle plays on this path.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                // Skipping forward leads to Pause_9, the same target as a natural finish.
                Intent intent2 = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAbbrechen = findViewById(R.id.buttonClose);
        buttonAbbrechen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Closing the dialog leaves isPaused set, so the
                // countdown only resumes through continue.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first keeps the countdown from running while the chooser is on screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, so prompts from timer callbacks have a manager to
        // use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long time2 = duration * 1000;


        // The first countdown, following the same tick and finish rules as any timer continue
        // creates.
        countDownTimer = new CountDownTimer(time2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Floors to whole seconds, so 34999 ms shows 34 and the final second shows 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // remaining time as a percentage of the full duration
                int progress = (int) (millisUntilFinished / (duration * 10));
                // With duration 35 the divisor is 350: a full 35000 ms gives 100, 7000 gives 20,
                // and under 350 ms gives 0.
                progressBar.setProgress(progress);


                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Same guard as the resumed timer: a paused or cancelled countdown never leaves
                // the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only the animation. If the step was paused, the countdown still waits for
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden and leaves the timer flags unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        // The whistle belongs only to a natural finish.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        // A completed countdown goes to Pause_9, the same target as the right button.
        Intent intent2 = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Constructing it displays the exit dialog right away. No reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it just like the close icon. In every dismiss case
            // the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar Dialogo
            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags cancellation first, so a pending finish cannot open Pause_9 while the
                    // screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, then starts the plan
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class));
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here keeps timer callbacks from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
