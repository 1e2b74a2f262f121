/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's name, animated GIF
 * and icons, counts down a fixed 40 seconds with a progress bar and a seconds label, and then
 * opens the following pause screen. A shared isPaused/isCanceled pair controls every timer:
 * pausing or leaving sets the flags, the running timer cancels itself on its next tick, and
 * resuming builds a fresh timer from the saved timeRemaining. Side arrows jump to either pause
 * screen, while the close button and Back open a confirmation dialog. Voice and whistle cues
 * depend on the "voz" and "pito" preferences, and a bottom ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    // test device id
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; also the base of the divisor that maps remaining milliseconds to
     * a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every action that stops the exercise; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, so a tick or onFinish arriving afterwards does not
     * advance to a pause screen again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uncancelled tick; the resume button starts its new timer
     * from this value, so the exercise continues where it stopped.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Data of the shown exercise: display name, description, GIF asset file name, video id handed
     * to the detail screen, and the name of the following exercise, which is spoken when moving
     * on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing before the dialog opens keeps the countdown from running out while the
        // information is shown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(MainActivity2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because the view takes raw bytes; if the
            // asset cannot be opened the view stays empty and the countdown still runs.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the click listener below can capture them.
        final String titulo2 = ejercicioName,desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        ImageView eq2 = findViewById(R.id.ejer2);
        eq2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise's title, description, GIF and video id
                // as extras; the countdown stays paused meanwhile.
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is a fixed 40 seconds parsed from text; sharedPref is read later
        // only for the voice and whistle switches.
        String valueString = "40";
        duration = Integer.parseInt(valueString);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming is ignored unless the exercise is paused, so a second press cannot
                // start a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long INTERVAL = 100;
                // Any earlier timer is cancelled first, so only one timer updates the label and
                // progress bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the saved timeRemaining; for example, paused at 23,400 ms, the new
                // timer counts 23,400 ms down to zero.
                timer = new CountDownTimer(timeRemaining, INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0–100: with duration 40 the divisor is 400,
                            // so 40,000 ms gives 100, 20,000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Voice prompts default to on when the "voz" preference is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the timer notices on its next tick, cancels itself and keeps the
            // last timeRemaining for resume.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so a timer still running cancels on its next
                // tick instead of reaching onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The left arrow announces the current exercise name, while the right arrow
                    // and the normal finish announce ejercicioNext.
                    String ejercicioNext_voz = ejercicioName;
                    ttsManager.initQueue(text + ejercicioNext_voz);
                }

                // Opens Pause_2 without a transition animation and finishes this activity, so it
                // is not left on the back stack.
                startActivity(new Intent(MainActivity2.this.getApplicationContext(),Pause_2.class));
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNext_voz = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNext_voz);
                }

                // Same route as a finished countdown: Pause_3 with no transition.
                startActivity(new Intent(MainActivity2.this.getApplicationContext(),Pause_3.class));
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Opens the exit confirmation and pauses the exercise; dismissing the dialog
                // leaves it paused until resume is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text through the system chooser while the exercise stays paused.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as its value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above use ttsManager, progressBar and textView, which are assigned only
        // here; this works because clicks arrive only after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long INTERVAL = 100;
        // 40 seconds becomes 40,000 ms; each 100 ms tick refreshes the label and the progress bar.
        long MAX_TIME = duration * 1000;

        CountDownTimer countDownTimer = new CountDownTimer(MAX_TIME,INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Whole seconds, truncated: 39,950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // onFinish still fires for a timer that no tick has cancelled, so the flags are
                // checked again before moving on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Stored so a later resume or onDestroy can cancel it.
        timer = countDownTimer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; returning to it restarts the
        // animation whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // Cleared explicitly because the last tick can leave a small value, e.g. a tick at 450 ms
        // sets 1.
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" is unset.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNext_voz = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNext_voz);
        }
        // After the cues, moves on to Pause_3 and removes this screen.
        startActivity(new Intent(MainActivity2.this.getApplicationContext(),Pause_3.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Exit confirmation; constructing it shows the dialog at once. Closing or continuing only
     * dismisses it, leaving the exercise paused.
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

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer from advancing; finishAffinity closes this task's
                    // activities, and Clase6Nivel2Entreno16 is started in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity2.this.getApplicationContext(),Clase6Nivel2Entreno16.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Both callbacks are empty, so the listener changes nothing about loading or display.
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };

        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume mirror the activity lifecycle; the null checks guard against a
        // banner that was never assigned.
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
        // Cancelling the current timer stops ticks from touching views of a destroyed activity;
        // the first timer is covered because it was stored in timer, and each resume cancels the
        // old one before replacing it.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
