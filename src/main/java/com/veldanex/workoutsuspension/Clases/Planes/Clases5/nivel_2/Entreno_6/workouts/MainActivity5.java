/*
 * Runs one timed exercise step: a GIF read from assets, a 40-second countdown shown as text and a
 * progress bar, voice and whistle cues controlled by preferences, and a bottom ad banner. The
 * flags isPaused and isCanceled coordinate the parts. Controls set the flags, each countdown tick
 * checks them and cancels its timer, and onFinish navigates only while both are false. Resuming
 * creates a new timer from timeRemaining. Leaving goes to Pause_5 or Pause_6 and finishes this
 * activity, while the close dialog's exit button clears the task and opens Clase5Nivel2Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Exercise data filled once in onCreate. ejercicioNext is announced when moving forward, and
     * ejercicioName when moving back.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;
    /**
     * Countdown length in seconds. The progress math divides by it times 10, so it must stay above
     * zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set true by every control that stops or hides the exercise. Ticks cancel their timer when it
     * is set, and the continuar button does nothing while it is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set true when the screen is being left. Like isPaused, it blocks both ticks and onFinish,
     * and only a later resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views, used as the start length of the
     * next resumed timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Marks this device as a test device in ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set portrait screen rotation (1)
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the local reference is not used
                // after this line.
                DialogInfoClases5Nivel2Entreno6 dialogInfo = new DialogInfoClases5Nivel2Entreno6(MainActivity5.this);
            }
        });

        // The shown exercise comes from resources z28 and Desc_z28, and ejercicioNext from z11.
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView imageEjercicio = (ImageView) findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_05);

        final TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF asset is read fully into memory. If it cannot be opened, the exception is
            // dropped and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e) {

        }

        // These copies are never reassigned, so they are effectively final and the anonymous
        // listener below may capture them.
        String EjercicioName = ejercicioName;
        String EjercicioDesc = ejercicioDesc;
        String EjercicioGif = ejercicioGif;
        String EjercicioVideo = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", EjercicioName);
                intent.putExtra("desc", EjercicioDesc);
                intent.putExtra("gif", EjercicioGif);
                intent.putExtra("video", EjercicioVideo);
                startActivity(intent);
            }
        });

        // Preferences are read under the keys voz (speech) and pito (whistle), each counting as
        // true when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed text "40" into a 40-second duration.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses while the run is active, so only one timer can exist at a time.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // This local shadows the ImageView named start. It holds the milliseconds to
                // resume from, for example 12700 after pausing with about 12.7 s left.
                long start = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any remaining timer before a new one replaces it.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(start, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 30000 ms left sets 75, and
                            // 399 ms or less sets 0.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            // When either flag is set, the tick draws nothing and cancels the
                            // timer. A pause therefore takes effect within one 100 ms interval and
                            // keeps the last saved timeRemaining.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // When voice is on, speaks the sn_weiter text on resuming.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF, optionally speaks sn_pause, and sets the flag. The
                // running timer notices the flag on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are set first, so a running timer cannot finish and also start Pause_6
                // while this screen is being replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Going back announces the current exercise name, because Pause_5 leads back
                    // into it.
                    ttsManager.initQueue(voz + next);
                }

                // Back skips to Pause_5 and forward skips to Pause_6. The natural end of the
                // countdown also goes to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);

                // A zero transition animation makes the screen switch instant. finish() drops this
                // screen so Back from the pause screen does not return to it.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    // The forward skip announces the following exercise, matching what the natural
                    // end announces.
                    String next = ejercicioNext;
                    ttsManager.initQueue(voz + next);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView stop = (ImageView) findViewById(R.id.buttonClose);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog, then pauses. Its dismiss buttons do not resume, so the
                // user restarts with continuar.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then opens the system chooser with a fixed plain-text message to share.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created after every listener is attached. Those listeners use it
        // only when clicked, after onCreate ends.
        ttsManager = new TTSManager();

        ttsManager.init(this);

        // This local shadows the field and holds milliseconds, 40 * 1000 = 40000. Inside the
        // timer, the field is reached as MainActivity5.this.duration, so the progress math still
        // divides by seconds * 10.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    // At the start of the 40000 ms run the divisor is 400, so the bar shows about
                    // 100 and falls by 1 every 400 ms.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or a skip must not open Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again. The countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an onFinish that saw neither flag set. It clears the bar, whistles if pito
     * is on, and announces ejercicioNext if voz is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(voz + next);
        }
        // The activity is finished right after the pause screen starts, so this countdown cannot
        // be returned to.
        startActivity(new Intent(this, Pause_6.class));

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builds a single banner request that includes DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog and leaves the run paused, the same as Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run canceled before finishAffinity finishes this activity and
                    // those below it in the task with the same affinity. Clase5Nivel2Entreno6 is
                    // then opened in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy, as the mobile ads AdView
        // lifecycle expects.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no callback updates the views or navigates after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
