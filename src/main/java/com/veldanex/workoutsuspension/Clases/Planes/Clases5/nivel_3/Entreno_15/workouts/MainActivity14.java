/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * animation, counts down its duration on a text view and a progress bar, and then opens the next
 * rest screen. The pause, continue, info, share and close controls all work by setting the shared
 * isPaused and isCanceled flags. Each timer tick checks these flags and cancels itself once either
 * is set, keeping the last remaining time in timeRemaining so that continue can start a fresh
 * timer from that point. Voice cues are spoken through TTSManager when the "voz" preference is on,
 * and a whistle plays at the end when "pito" is on.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it scales both the first timer (duration
     * * 1000 ms) and the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a tick that sees it cancels the timer,
     * and onFinish ignores completion while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving (back, next, exit), so a late tick or finish cannot start
     * onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and pauses the countdown before constructing the info
                // dialog, so time does not run while it is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(MainActivity14.this);
            }
        });

        // Initialize variables
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        //set image
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        //set title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //set gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array and handed to the view; if the asset cannot be
        // opened, the view simply shows no animation.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // read the gif into a byte array
            byte[] bytearray = IOUtils.toByteArray(ims);
            // Set the array as the source of the GifView.
            gifImageView.setBytes(bytearray);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //datos info
        final String titu = ejercicioName;
        // Final copies so the anonymous click listener below can put them into the detail Intent.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //imagen tool
        ImageView iconoTool = findViewById(R.id.ejer14);
        iconoTool.setImageResource(R.drawable.ic_tool_8);

        //buton info
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF and video id as extras, after
        // pausing so the countdown does not advance behind it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Get SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("35");
        // init bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner once here; the lifecycle overrides below resume, pause and destroy it.
        setUpBottomBanner();

        //button continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause; otherwise a second timer would run alongside
                // the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started because the old one cancelled itself on the first tick
                // after the pause; it runs for timeRemaining with the same tick handling as the
                // initial timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the exercise left: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the Timer if paused or canceled
                            cancel();
                        }
                    }

                    // Reached only if no pause or cancel happened since this timer started, and
                    // then hands over to the shared finish step.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //buton pause
        ImageView pausar = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the animation; the running timer stops itself on its
        // next tick, and timeRemaining keeps the value from the tick before.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //buttom back
        final ImageView back = findViewById(R.id.left);
        // Going back cancels the countdown, announces the current exercise name, and opens
        // Pause_14 with no transition animation; finish() removes this screen from the back stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String entrenoNex = ejercicioName;
                    ttsManager.initQueue(text + entrenoNex);
                }
                Intent i = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //button next
        ImageView next = findViewById(R.id.right);
        // Skipping ahead does the same as finishing the countdown, going to Pause_15 and
        // announcing the next exercise, but it plays no whistle.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String entrenoNex = ejercicioNext;
                    ttsManager.initQueue(text + entrenoNex);
                }
                Intent i = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Option Toolbar**/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The exit dialog opens over a paused countdown; closing it without leaving keeps isPaused
        // true, so the user must press continue to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonShare = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed plain-text message through the system share chooser.
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initialize ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        // Initialize TextView
        textView = findViewById(R.id.timer);

        // Start Text to Speech
        ttsManager = new TTSManager();
        // Created before the first timer starts, because the button handlers above call
        // ttsManager.initQueue and can only run after onCreate returns.
        ttsManager.init(this);

        //Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The first run covers the full duration; ticks update the seconds shown (millis /
            // 1000, rounded down) and record timeRemaining until a pause or cancel stops them.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage formula as the resumed timer, so the bar continues from
                    // where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the Timer if paused or canceled
                    cancel();
                }
            }

            // Natural completion advances only when the countdown was not interrupted.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts only the animation when the screen becomes visible again; the countdown and
     * isPaused are left as they were.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is hidden; the countdown flags are not changed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The system back key does not call super, so it never leaves directly: it opens the exit
     * dialog and pauses like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction, so callers
     * only need to write new DialogCerrarRutina(context).
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving cancels the countdown, finishes this task's activities with finishAffinity,
            // and then opens the workout's overview screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class));
                }
            });

            // Dismisses the dialog only; resuming is left to the continue button on the main
            // screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end-of-exercise step: it empties the bar, plays the whistle if "pito" is on (default
     * on), announces the next exercise, and moves to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String entrenoNex = ejercicioNext;
            ttsManager.initQueue(text + entrenoNex);
        }
        // Opens the rest screen with no transition, and finish() keeps this exercise off the back
        // stack.
        Intent i = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds one ad request that includes the test device id and loads it into the bottom banner;
     * the listener callbacks perform no action.
     */
    private void setUpBottomBanner() {
        // init ad request
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    // <editor-fold desc="Admob overrides">

    @Override
    public void onResume() {
        // Resumes the banner together with the activity; the null check covers a banner that has
        // not been set up.
        super.onResume();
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

    /**
     * Cancels any live timer so no tick or finish callback runs after the screen is gone, then
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // </editor-fold>
}
