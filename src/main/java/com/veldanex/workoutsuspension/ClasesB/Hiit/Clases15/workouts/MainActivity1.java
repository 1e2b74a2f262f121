/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a tool icon and an
 * animated GIF, counts down 35 seconds on a progress bar and timer text, then opens Pause_2 and
 * closes itself. The click handlers and the countdown share three fields. Buttons and dialogs set
 * isPaused and isCanceled, and each tick checks them and cancels the timer. timeRemaining keeps
 * the last ticked value so Continue can build a new timer from it. Voice prompts go through
 * TTSManager and the whistle through SoundPool, each gated by the "voz" and "pito" preferences,
 * which default to true when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.DialogInfoClases15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All step state lives in fields so the anonymous listeners and timer callbacks created in
 * onCreate can read and change it after onCreate returns.
 */
public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Exercise data set once in onCreate; title, description, GIF asset name and video id are
     * copied into the detail screen's intent extras, and ejercicioNext is spoken when this
     * exercise ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Eight tool slots of the shared layout; onCreate hides all of them, and this screen gives an
     * icon only to ejer1.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the first timer's length and is also the base of the
     * progress divisor, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, left, right, close, share and back actions; only Continue
     * clears it. A tick that sees it true cancels the timer, so pausing takes effect at the next
     * tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good, by the right arrow or the exit button of the close
     * dialog; like isPaused it makes ticks cancel and onFinish return early, and Continue clears
     * it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue starts its new timer from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to the banner's AdRequest as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait; onCreate builds the layout and starts a fresh countdown, so a
        // recreation would begin the 35 seconds again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the countdown paused before the info dialog appears; the
                // user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused =  true;
                new DialogInfoClases15(MainActivity1.this);

            }
        });

        // Name and description read the same string resource; the GIF name is an asset path and
        // the video id is passed unchanged to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_17);

        // Hiding slots ejer8 through ejer15 leaves only the earlier tool slots of the shared
        // layout on screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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
        image.setImageResource(R.drawable.clases_b_10);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view. On IOException the catch
        // is empty, the view gets no bytes, and the rest of onCreate, including the countdown,
        // still runs.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView herramienta1 = findViewById(R.id.ejer1);
        herramienta1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses, then opens the detail screen; on return the countdown stays paused until
        // Continue is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =  true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35, so the first timer runs 35000 ms and the progress divisor is 350.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner only loads an ad and has no effect on the countdown.
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless paused, so Continue is ignored while the countdown is
                // running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemainingInMillis = timeRemaining;

                // The previous timer is cancelled before it is replaced, since it may not yet have
                // reached the tick where it cancels itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 21400 ms left, the new timer starts at 21400, the text
                // shows 21 and the bar 61 (21400 / 350, truncated).
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself at its next tick, so
                            // timeRemaining keeps the value of the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after pausing or leaving must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Spoken only while the "voz" preference is on, which is the default when it is
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels at its next tick and timeRemaining
                // keeps the value for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow does not step back; it shows the close dialog and pauses, and
                // dismissing the dialog leaves the exercise paused.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as onCountdownFinish, but triggered by hand: both announce ejercicioNext
                // and open Pause_2.
                isPaused = true;
                // Both flags are set before leaving, so the current timer cancels at its next tick
                // and its onFinish cannot open Pause_2 again; unlike the timed end, no whistle is
                // played and the bar is not reset.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch instant, and finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a plain-text share of the app's store page through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String mShare2 = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, mShare2);
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value shrinks the bar from the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached, but clicks are only delivered after onCreate
        // returns, so ttsManager is set before any handler uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is int arithmetic widened to long: 35 * 1000 = 35000 ms.
        long timeInMillis = duration * 1000; // Convert duration to milliseconds

        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 350, so progress falls from 100 at 35000 ms to 0; for
                    // example, 17500 ms left gives 50 and the text shows 17.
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
                onCountdownFinish();
            }
        };

        // Counting starts as soon as onCreate runs, with no button press needed.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including on return from the
        // detail screen; the paused countdown is left as it is.
        gifImageView.startAnimation();

    }
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the same close dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when an unpaused timer ends: clears the bar, whistles if "pito" is on, speaks the pause
     * phrase plus ejercicioNext if "voz" is on, then opens Pause_2 without animation and finishes
     * this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creating an instance shows the dialog at once, and the object is not kept. The close icon
     * and the Continue button only dismiss it, so the exercise stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the countdown from reaching onCountdownFinish;
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the class screen starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));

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

    /**
     * Builds one request with the test device id and loads it into the banner; the listener only
     * calls the default callbacks.
     */
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the Banner Ad
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    public void onResume() {
        super.onResume();

        // Resume the Banner Ad
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
            // destroyed in onDestroy.
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        // Pause the Banner Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops the countdown from driving onCountdownFinish once the activity
            // is gone.
            countDownTimer.cancel();
        }

        // Destroy the Banner Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
