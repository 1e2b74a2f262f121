/*
 * Runs one timed exercise in a fixed sequence. It shows the exercise's name and a looping GIF read
 * from assets, counts down 35 seconds with a number and a progress bar, and then hands off to a
 * pause screen. Every button handler and both countdown timers share two flags, isPaused and
 * isCanceled. Handlers never stop a timer directly: they only set the flags, and the timer
 * callbacks check them. The remaining time is kept in timeRemaining so the start button can
 * rebuild a timer from it. The "pito" and "voz" preferences (both default true) gate the whistle
 * and the spoken prompts.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate. Every spoken prompt goes through initQueue
     * and is skipped when the "voz" preference is false.
     */
    private TTSManager ttsManager = null;

    /**
     * Set true by pause, info, detail, share, close and back, and set back to false only by the
     * start button. While it is true, any running timer cancels itself and its onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this exercise (previous, skip, or exit in the close dialog), so no
     * later tick or onFinish can act. The start button resets it.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor in the
     * progress calculation.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last tick that updated the screen. The start button builds its
     * replacement timer from this value, so a resume continues where the display stopped.
     */
    private long timeRemaining = 0;

    /**
     * Filled once in onCreate. ejercicioNext is announced when moving forward and ejercicioName
     * when going back.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also pauses the countdown, which stays paused until the start
        // button is pressed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity4.this);

            }
        });


        // Data for this step: display name, description, the asset file name of the GIF, and a
        // video value that is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);


        //Imagen Clase

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        // The whole GIF asset is read into memory and handed to the view. If opening or reading
        // fails, the IOException is ignored and onCreate carries on.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Copied into locals so the anonymous listener below can capture them; Java only lets a
        // listener capture locals that are effectively final.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info = findViewById(R.id.info);

        // Pauses the countdown and opens DetailActivityClases. The extras use the keys "titulo",
        // "desc", "gif" and "video", which the receiving screen must read under the same names.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Start new activity
                Intent startIntent = new Intent(MainActivity4.this, DetailActivityClases.class);

                // Send title & detail text to detail activity
                startIntent.putExtra("titulo", titu);
                startIntent.putExtra("desc", des);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);

                // Calling detail activity
                startActivity(startIntent);

            }


        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");


        	// Banner Bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard means only a paused screen can resume, so a second timer is never
                // started next to one that is still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer before its reference is replaced. The flags were just
                // cleared, so the old timer would otherwise keep ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time with 100 ms ticks. For example, paused at 8300 ms,
                // the new timer runs 8300 ms and the display continues at 8.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        // This timer stops itself here, on its next tick, within about 100 ms of
                        // the flag being set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration×10 = 350, mapping the run onto 100 down to 0:
                            // 35000 ms gives 100, 7000 ms gives 20, 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume prompt after the new timer has started.
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF, speaks, and sets the flag; the running timer notices
                // the flag on its own tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot open Pause_5 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.pausa);
                    // Announces the current exercise before going back to Pause_4.
                    ttsManager.initQueue(text+ ejercicioName);
                }

                // Previous leads to Pause_4, while skip and a finished countdown both lead to
                // Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Turns off the transition animation. finish then removes this activity, so going
                // back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSkip = (ImageView) findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same departure as the previous button, but the prompt names the next exercise
                // instead of the current one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text+ ejercicioNext);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown. Only the dialog's exit button leaves the
                // workout.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a fixed plain-text message through the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, and clicks are delivered only
        // after onCreate returns, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run starts as soon as the screen opens: duration × 1000 ms, ticking every 100
        // ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division shows whole seconds rounded down: 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Returning when flagged means a paused or abandoned exercise never advances.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Back shows the close dialog and pauses instead of finishing the activity.
     */
    public void onBackPressed() {


        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared end of an exercise: the progress bar is cleared, then the optional whistle and voice
     * prompt play, then Pause_5 opens.
     */
    private void onCountdownFinish() {
        // Clears the bar because the last tick can leave it nonzero: for example, 400 ms gives
        // 400/350 = 1.
        progressBar.setProgress(0);

        // Whistle unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }


        if (sharedPref.getBoolean("voz",true)){
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text+ ejercicioNext);
        }

        // Opens the next pause screen with no animation and removes this activity.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device and loads it into the
        // banner. The listener callbacks do nothing.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    @Override
    public void onResume() {
        super.onResume();

        // Resume ad.
        if (mBottomBanner != null) {
            // Passes the activity lifecycle to the banner. The null check covers a banner that was
            // never assigned.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Built only for its side effect of showing the dialog. As an inner class it can set
     * isCanceled and call activity methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);


            // No title bar, can be dismissed with back, and a transparent window background so
            // only the layout's own drawing shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView btn_image = dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon only dismisses; the countdown stays paused.
            btn_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled first so no timer callback can navigate. finishAffinity then
                    // finishes this activity and those below it in the task that share its
                    // affinity, and Clase6Nivel3Entreno15 is started.
                    isCanceled = true;


                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));


                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // start button is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();


        }


    }
}
