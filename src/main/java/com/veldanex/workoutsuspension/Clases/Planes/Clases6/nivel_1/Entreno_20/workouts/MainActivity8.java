/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * title and a countdown in seconds with a draining progress bar, and can announce state changes by
 * speech. Pause, info, share and close all set the shared isPaused flag so the running
 * CountDownTimer cancels itself; the continue button builds a new timer from timeRemaining.
 * Navigation sets isCanceled so a late timer callback cannot start a second transition. When the
 * countdown ends, or on skipping forward, it opens Pause_9 and finishes; skipping back opens
 * Pause_8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise whose texts, GIF asset and video id are fixed in onCreate, and whose
 * countdown length is fixed at 35 seconds.
 */
public class MainActivity8 extends AppCompatActivity {

    /**
     * Exercise data read from resources in onCreate; ejercicioNext is spoken when moving forward,
     * ejercicioName when moving back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioNext, ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Full exercise length in seconds, used for the first timer and as the scale of the progress
     * bar.
     */
    private int duration ;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Slots in the shared layout; this screen hides ejer11 to ejer15 and sets an icon on ejer8.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the workout; both timers check it on each tick and cancel
     * themselves while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so onFinish does nothing and no second Pause activity starts.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was shown; the continue button uses it as the new
     * timer length.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only pauses; the countdown stays stopped until continue is pressed.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(MainActivity8.this);
            }
        });

        // All of this exercise's content is chosen here, so reusing the activity for another
        // exercise means changing these values.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z38);

        // These exercise slots are unused in this workout and are hidden so they take no room.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView  titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets; if it cannot be read, the screen runs
        // without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Final copies so the anonymous click listener below can put them into the intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen over this one and pauses; coming back does not resume the timer
        // by itself.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Default preferences, read each time with "voz" for speech and "pito" for the whistle,
        // both defaulting to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string; a non-numeric value here would throw NumberFormatException inside
        // onCreate.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something paused the workout, so a second timer
                // never starts while one is running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // Cleared as well so the new timer's callbacks are not cut off by a cancel flag
                // left from earlier.
                isCanceled = false;

                // Resumes from the last shown tick; for example, paused at 12400 ms, the new timer
                // runs 12400 ms, and the bar keeps its scale because it still divides by the full
                // 35 s.
                long duration = timeRemaining;
                // Cancels the old timer in case it has not yet seen the pause flag on its next
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long l) {

                        if (isPaused || isCanceled ) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // remaining time as a percentage of the full exercise duration
                            int i = (int) (l / (MainActivity8.this.duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Guards against a timer that reaches its end after a pause or navigation,
                        // which would otherwise open Pause_9 twice or against the user's choice.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when speech is enabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentence);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag; the running timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);

                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels and its onFinish
                // returns early.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sentence1 = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by the current exercise name, since this
                    // button moves back.
                    String sentence2 = ejercicioName;
                    ttsManager.initQueue(sentence1 + sentence2);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);

                // Zero animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                // Finishing keeps the back stack from filling with exercise screens.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sentence1 = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise, the same text as when the
                    // countdown ends.
                    String sentence2 = ejercicioNext;
                    ttsManager.initQueue(sentence1 + sentence2);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows at once from its constructor; pausing here keeps the countdown
                // stopped while it is open.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses because the chooser covers this screen and the timer would keep
                // running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so as the value falls the bar drains toward
        // the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, since onFinish and the click handlers speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds: 35 becomes 35000 ms, with a tick every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A timer cancels itself on its next tick, at most 100 ms later, once pause or
                // cancel is flagged. timeRemaining therefore keeps the last value shown, which is
                // where a resume starts from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows 34 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a percentage: 35000 / 350 = 100 at the
                    // start, 17500 / 350 = 50 halfway.
                    int i = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                    progressBar.setProgress(i);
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
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer is governed only by the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it asks through the close dialog and pauses meanwhile.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class whose constructor builds, wires and shows the close dialog; it reads and sets
     * the activity's flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside closes it like the close icon, leaving the workout
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the user must press continue to resume the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer canceled so a final callback cannot start a pause screen
                    // after leaving.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity and those below it in the same affinity before
                    // starting the plan screen, so back does not return into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);
                }
            });

            // Despite its name, this button only closes the dialog; the countdown resumes through
            // the continue control.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    /**
     * Runs only from a timer's onFinish when neither flag is set, moving to the same screen as the
     * forward button.
     */
    private void onCountdownFinish() {
        // Zeroes the bar because the last tick may have shown a value above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and speech are each controlled by their own preference.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sentence1 = getResources().getString(R.string.pausa);
            String sentence2 = ejercicioNext;
            ttsManager.initQueue(sentence1 + sentence2);
        }
        // The natural end of the exercise leads to Pause_9, the same as the forward button.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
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
        // Null checks guard the lifecycle calls in case the banner view was not found.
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
        // Cancels the timer so that no callback runs against a destroyed activity or starts a
        // pause screen after leaving.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
