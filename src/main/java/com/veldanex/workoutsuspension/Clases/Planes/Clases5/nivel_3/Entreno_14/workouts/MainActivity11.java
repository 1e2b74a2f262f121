/*
 * Shows one timed exercise and moves the workout on from it. onCreate loads the exercise text,
 * image and gif asset, wires the controls and starts a 35-second countdown that updates the
 * seconds label and progress bar every 100 ms. The controls share two flags: setting isPaused or
 * isCanceled makes the running timer cancel at its next tick, and continuar clears both and starts
 * a new timer from timeRemaining. Leaving for a rest screen speaks a cue when the 'voz' preference
 * allows and finishes this screen. The natural end also whistles when 'pito' allows.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen of the workout with a fixed-length countdown. Its left button goes to
 * Pause_11, and its right button or the end of the countdown goes to Pause_12.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Exercise length in seconds, parsed from "35". It fixes the first timer at 35000 ms and the
     * progress divisor at 350.
     */
    private int duration;
    /**
     * Looked up in onCreate. The lifecycle methods null-check it before pausing, resuming or
     * destroying it.
     */
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created after the click listeners are set. The listeners only use it when clicked, by which
     * time it is assigned.
     */
    private TTSManager ttsManager = null;
    /**
     * Every tick and every onFinish read these flags. Only continuar sets them back to false.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * The single live countdown. It is replaced on resume, but only after the previous one has
     * been canceled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the remaining milliseconds of the last unpaused tick and is the starting length for a
     * resumed timer. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Every banner request from this screen carries this value as the test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The dialog instance is not kept. The exercise stays paused after it closes until
        // continuar is pressed.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(MainActivity11.this);
            }
        });

        //Información del ejercicio
        ejercicioName = this.getResources().getString(R.string.z22);
        // Name, description and next are string resources, while the gif names an asset file that
        // is read below.
        ejercicioDesc = this.getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = this.getResources().getString(R.string.z74);
        //Otros
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole asset is read into memory and handed to the view as bytes.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin gif si no se puede leer el asset
        }

        // Final copies that the info click listener can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView images = findViewById(R.id.ejer11);
        images.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown does not keep running behind
        // it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // 'voz' gates every spoken cue and 'pito' gates the whistle. Both are read with a default
        // of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Start loading the ad
        setUpBottomBanner();
        ImageView continuarGO = findViewById(R.id.continuar);
        continuarGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resumes from a paused state, so a press while running changes nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still be alive if no tick has run since the pause. Canceling
                // it leaves one timer writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time: pausing at 12400 ms left starts a 12400 ms timer,
                // which first shows 12 and a progress value of 35.
                countDownTimer = new CountDownTimer((timeRemaining), 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, and the running timer cancels itself on its next
                        // tick, at most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer seconds, truncated: 999 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // 0 to 100 scale of the full 35000 ms: the divisor is 35 * 10 = 350,
                            // so 7000 ms left gives 20.
                            int progress = ((int) (millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards the move to Pause_12 so that only an uninterrupted countdown
                        // triggers it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue comes after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String requestedTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(requestedTTS);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the gif and sets the flag. The timer notices the flag at its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String requestedTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(requestedTTS);
                }
                isPaused = true;
            }
        });

        //Volver (Descanso anterior)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and its onFinish cannot also open
                // a rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back names this exercise (ejercicioName) in the cue, not the next one.
                    String requestedTTS = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(requestedTTS);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Saltar (Descanso antes del siguiente ejercicio)
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping names the following exercise, matching the cue spoken at the
                    // natural end.
                    String requestedTTS = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(requestedTTS);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                // No transition animation, and finish drops this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Al cerrar Rutina
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses without setting isCanceled. Staying and
                // pressing continuar resumes from timeRemaining.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir en Redes Sociales
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise, like the pause button, before the share chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties in the reverse direction as the value falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms with a 100 ms tick. The tick and finish rules are the same as in
        // the resumed timer.
        countDownTimer = new CountDownTimer((duration * 1000), 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = ((int) (millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Runs on every return to the foreground, regardless of isPaused. The countdown is not
        // restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving at once.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when the countdown runs out. It follows the same path as the skip button: whistle,
     * voice cue, then Pause_12 with no transition animation.
     */
    private void onCountdownFinish() {
        // Empties the bar no matter what value the last tick left on it.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistles through the shared SoundPool helper, using the application context.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String requestedTTS = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(requestedTTS);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows its dialog from the constructor alone. The close and continue buttons only
     * dismiss it, which leaves the exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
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
                @Override
                public void onClick(View v) {
                    // Sets isCanceled first so a pending tick cancels the timer and onFinish does
                    // nothing. finishAffinity closes this activity and those below it in the task
                    // with the same affinity, and the plan screen is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //now that the dialog is set up, it's time to show it
            dialog.show();

        }
    }

    /**
     * Sends one banner request tagged with the test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        AdRequest request = adRequestBuilder.build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner alongside the activity, provided onCreate has found it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no callback touches views or starts a rest screen after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
