/*
 * Runs one timed exercise screen: it plays the exercise GIF from the app assets, counts 30 seconds
 * down on a label and a progress bar, and gives spoken cues and a whistle when the "voz" and
 * "pito" preferences allow. Every button handler and every timer callback share isPaused and
 * isCanceled. A tick cancels its own timer once either flag is set, and timeRemaining lets the
 * continue button build a new timer from the last tick. Left opens Pause_6, while right and a
 * finished countdown open Pause_7, each replacing this screen. Close and Back open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 30 in onCreate. It also scales the bar, because
     * duration * 10 is the number of milliseconds that make one progress step.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is held. It is set by pause, info, share, close, Back and the
     * left/right buttons. The next tick then cancels the timer, and the continue button acts only
     * while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit button). A timer that
     * is still running then neither updates the views nor calls onCountdownFinish. The continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button uses this as the
     * length of the replacement timer. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Filled once in onCreate. ejercicioName is shown as the title and spoken by the left button.
     * ejercicioNext is spoken by the right button and when the countdown ends.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in the banner request and in every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // This listener uses gifImageView, which is only assigned further down. That works because
        // clicks are delivered after onCreate has returned.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused stays true after the info dialog opens, so the countdown remains
                // stopped until the continue button is pressed.
                new DialogInfoClases5Nivel2Entreno8(MainActivity6.this);
            }
        });

        //Variables para Ejercicio
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Asset file name. It is read below into the GifImageView and also sent to the detail
        // screen as the "gif" extra.
        ejercicioGif="trx_04.gif";
        // Sent unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo="YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into a byte array before it goes to the view. If opening or
            // reading fails, the IOException is ignored and the screen runs without an animation.
            byte[] byteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final local copies that the info listener below sends as the "titulo", "desc", "gif" and
        // "video" extras of DetailActivityClases.
        final String titu = ejercicioName;
        final String Des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer6 = findViewById(R.id.ejer6);
        // Of the exercise slots in the shared layout, this screen gives ejer6 the ic_tool_8
        // drawable.
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", Des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView nueve = findViewById(R.id.ejer9);
        // Slots ejer9 to ejer15 of activity_clase_ejercicio are hidden one by one.
        nueve.setVisibility(View.GONE);

        ImageView diez = findViewById(R.id.ejer10);
        diez.setVisibility(View.GONE);

        ImageView once = findViewById(R.id.ejer11);
        once.setVisibility(View.GONE);

        ImageView doce = findViewById(R.id.ejer12);
        doce.setVisibility(View.GONE);

        ImageView trece = findViewById(R.id.ejer13);
        trece.setVisibility(View.GONE);

        ImageView catorce = findViewById(R.id.ejer14);
        catorce.setVisibility(View.GONE);

        ImageView quince = findViewById(R.id.ejer15);
        quince.setVisibility(View.GONE);

        // Default preferences are read for "voz" (spoken cues) and "pito" (whistle), and both
        // count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 30 seconds, so the first timer runs for 30 * 1000L = 30000 ms.
        duration = Integer.parseInt("30");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Setup and load bottom banner
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while the countdown is running does nothing, so repeated taps never start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the field is replaced. Otherwise, once
                // isPaused is cleared, both timers would keep ticking and either could reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement starts from the last ticked value. Paused at 12400 ms, it runs
                // about 12.4 s more, and its first ticks show 12 and progress 41 (12400 / 300).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps the remaining time onto 0..100 for a 30 s
                            // duration: 30000 / 300 = 100, 15000 / 300 = 50, and anything under
                            // 300 ms gives 0.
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
                }.start();

                // The resume cue is spoken only when "voz" is on. The timer restarts either way.
                if (sharedPref.getBoolean("voz", true)){
                    String text = MainActivity6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. Its next tick sees isPaused, cancels
                // it and leaves timeRemaining at the previous tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the cue, but only the next tick reads it, so the order
                // within this handler does not change the countdown.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving. The running timer then cancels itself at its
                // next tick and cannot also open a pause screen from onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity6.this.getResources().getString(R.string.pausa);
                    // Left goes to Pause_6 and announces this exercise's name; right and the
                    // natural end go to Pause_7 and announce ejercicioNext.
                    String next = ejercicioName;
                    ttsManager.initQueue(text+next);
                }

                // The pause screen starts without a transition animation, and this activity is
                // finished, so it does not stay on the back stack.
                Intent i = new Intent (MainActivity6.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same exit path as the left button, but it speaks ejercicioNext and leads to
                // Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity6.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text+next);
                }

                Intent i = new Intent (MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor. Pausing here keeps the
                // countdown stopped while it is open.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its filled part drains from the opposite
        // side as progress falls from 100 to 0.
        progressBar.setRotation(180.0f);

        // Initialize the TextView for showing the countdown
        textView = findViewById(R.id.timer);


        // Initialize the TTSManager class
        ttsManager = new TTSManager();
        // Initialised before the first timer starts. The handlers and onCountdownFinish queue
        // their cues on this instance.
        ttsManager.init(this);


        // Create a new CountDownTimer for the specified duration in seconds
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped through the flags must not end the exercise, so
                // onCountdownFinish runs only when neither flag is set.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The first timer starts only after textView and progressBar are assigned, because its
        // tick callback writes to them.
        countDownTimer.start();

        //Google Fullscreen Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so the exit dialog has a fresh
        // ad to show later.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        // First interstitial load, made when the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart even if isPaused is true. The countdown is not
        // affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly. It opens the exit
        // dialog and pauses, like the close button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Callers keep no reference to it.
     * The close and continue buttons only dismiss it and leave the screen paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back also dismisses it with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Control the buttons of the dialog
            ImageView buttonOk = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonYes = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = dialog.findViewById(R.id.buttonContinuar);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close activity
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, and then the routine screen is started. isCanceled then keeps
                    // any remaining timer from opening a pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            // Start dialog
            dialog.show();
        }
    }


    /**
     * Runs only when a timer reaches zero without being cancelled. It resets the bar, optionally
     * plays the whistle ("pito", default true) and announces the next exercise, then replaces this
     * screen with Pause_7.
     */
    private void onCountdownFinish() {
        // reset the progress bar when the timer finishes
        progressBar.setProgress(0);

        // play sound when the Timer finishes
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        // Same cue as the right button: the pause phrase followed by the next exercise's name.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }

        // Like the right button, this ends on Pause_7 and finishes the current screen.
        Intent i = new Intent (MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Setup and load the bottom banner ad
     */
    private void setUpBottomBanner() {

        // Banner request tagged with DEVICE_ID through addTestDevice. The listener set below has
        // empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Advertisement listener
        mBottomBanner.setAdListener(new AdListener() {

            // When banner is loaded
            public void onAdLoaded() {
            }

            // When a banner is closed
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity.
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
        // Only the timer currently held in the field is cancelled. Earlier ones were already
        // cancelled when the continue button replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Ads
    private void requestNewInterstitial() {
        // Called from onCreate and after each interstitial closes. Each call loads a new ad into
        // the same InterstitialAd.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
