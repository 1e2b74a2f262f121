/*
 * Runs one timed exercise screen: it shows the exercise name and its looping animation, counts
 * down 40 seconds on a progress bar and a text label, and at zero plays an optional whistle and
 * spoken cue before replacing itself with Pause_7. Pausing never stops the timer directly; click
 * handlers set the shared isPaused or isCanceled flags, and the running timer cancels itself on
 * its next tick when it sees either one. Resuming builds a fresh timer from the milliseconds saved
 * by the last unpaused tick. The left and right arrows jump to Pause_6 or Pause_7, and back or
 * close opens a dialog that can leave to Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity{

    /**
     * Total exercise length in seconds; it is set once in onCreate and used both to build the
     * first timer and as the divisor that turns remaining milliseconds into progress.
     */
    private int duration; //seconds
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Read on every tick; once it is true the current timer cancels itself, so any handler that
     * wants the countdown to halt only needs to set this flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still running neither updates the views nor
     * triggers onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume handler starts its new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise text, animation asset and video id are fixed for this screen, and
        // ejercicioNext is the name announced when moving on.
        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView helpTitle = findViewById(R.id.titulo);
        helpTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, which leaves the animation view empty while
        // the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool2 = findViewById(R.id.ejer6);
        tool2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Opening the detail screen halts the animation and, through isPaused, the
                // countdown; on return the user resumes it with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent nueva = new Intent(MainActivity6.this, DetailActivityClases.class);
                nueva.putExtra("titulo", titulo);
                nueva.putExtra("desc", desc);
                nueva.putExtra("gif", gif);
                nueva.putExtra("video", video);
                startActivity(nueva);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string parses to 40 seconds, which the first timer turns into 40000 milliseconds.
        String seconds = "40";
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClasesM7NoEquip(MainActivity6.this);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Ignored unless paused, so a tap while counting cannot start a second timer
                // alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining = MainActivity6.this.timeRemaining;

                // Any earlier timer is cancelled before its reference is replaced, so only the new
                // one keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from the saved
                // remaining time; for example, pausing with 23400 ms left restarts at 23400 and
                // the label shows 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            long timeRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(timeRemaining));

                            // Dividing by duration*10 gives the share left in hundredths: with 40
                            // seconds the divisor is 400, so 40000 ms gives 100 and 10000 ms gives
                            // 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Skips navigation if the user paused or left after the last tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken cues play unless the voz preference is false; ttsManager is assigned
                // later in onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {

                    String getWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getWeiter);

                }

            }

        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String getPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getPausa);

                }

                // The running timer sees this flag on its next tick and cancels itself, keeping
                // the last remaining time for the resume handler.
                isPaused = true;

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Both flags are set before leaving so the timer stops and its finish cannot also
                // start Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String getPausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioName;
                    ttsManager.initQueue(getPausa + Name);
                }

                Intent nuevaPantalla = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(nuevaPantalla);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so going back from the pause screen does not
                // return to a stopped timer.
                finish();

            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // The right arrow leads to Pause_7, the same screen reached when the countdown
                // ends, and announces the next exercise rather than this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String getPausa = getResources().getString(R.string.pausa);
                    String Next = ejercicioNext;
                    ttsManager.initQueue(getPausa + Next);
                }

                Intent nuevaPantalla = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(nuevaPantalla);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // The dialog shows itself in its constructor; pausing here means that closing or
                // continuing in it leaves the countdown stopped until the continue button is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Shares a fixed plain-text store link through the system chooser, with the
                // countdown paused first.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity6.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as its value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are wired but before the first timer starts, so both the
        // click handlers and the finish path find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds become 40000 ms, with a tick every 100 ms so the label and bar update
        // smoothly.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    long timeRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(timeRemaining));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity6.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation plays only while the screen is visible and is restarted each time it comes
        // back into view.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never closes the screen directly; it pauses and asks through
     * the close dialog instead.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers need to keep
     * no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            // Leaving sets isCanceled so the timer can never finish into Pause_7, then returns to
            // Clase1ActivityMusculo1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }

            });

            // Continue and the close icon only dismiss; isPaused stays true, so the countdown
            // waits for the on-screen continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }

    }

    /**
     * Reached only from an unpaused, uncanceled timer; it empties the bar, plays the whistle
     * unless the pito preference is false, announces the next exercise, then swaps to Pause_7 with
     * no transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String getPausa = getResources().getString(R.string.pausa);
            String Next = ejercicioNext;
            ttsManager.initQueue(getPausa + Next);

        }

        Intent nuevaPantalla = new Intent(this, Pause_7.class);
        startActivity(nuevaPantalla);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // The request lists DEVICE_ID as a test device; the listener only forwards to the default
        // callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed along with the activity lifecycle; the null
     * checks cover a banner that was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();}
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that would otherwise keep ticking against the views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();}
    }

}
