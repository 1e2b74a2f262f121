/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets and
 * counts down 40 seconds with a reversed progress bar and a seconds label. When the countdown
 * ends, or the user skips forward, it optionally plays a whistle and a spoken cue, then replaces
 * itself with Pause_2. The pause, info, detail, share, back and close controls all set isPaused.
 * The live CountDownTimer sees that flag on its next tick and cancels itself, and Continue then
 * builds a new timer from timeRemaining. A bottom banner and an interstitial ad are loaded at
 * creation, and the interstitial is shown when the user exits through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Reversed bar showing the remaining time as a value from 0 to 100. It is looked up in
     * onCreate after the listeners are registered and is updated on each unpaused tick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, fixed at 40 in onCreate. It sets the first timer's length (40 *
     * 1000 = 40000 ms) and the progress divisor (40 * 10 = 400).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and cleared only by Continue. While it is
     * true, a running timer cancels itself on its next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good, by skipping forward or by exiting from the close
     * dialog. Continue clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue starts its new timer from this value,
     * so the countdown resumes where it stopped instead of from 40 s.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Loaded at creation and reloaded each time it is closed. It is shown only from the exit
     * button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Only the Continue button clears isPaused, so after this info dialog the countdown stays
        // stopped until Continue is pressed.
        ImageView buttonInfoRutina = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity1.this);
                }
        });


    // Fixed data for this exercise. The name and description come from the same string resource.
    // The GIF is an asset file name, the video id is passed on to the detail screen, and
    // ejercicioNext is the next exercise's name used in the spoken cue.
    ejercicioName = getResources().getString(R.string.trx_11);
    ejercicioDesc = getResources().getString(R.string.trx_11);
    ejercicioGif = "trx_11.gif";
    ejercicioVideo = "Fk57kheTfgQ";
    ejercicioNext = getResources().getString(R.string.trx_15);

    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_05);

    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets. If the asset cannot be opened or read,
        // the view stays empty and the rest of the screen still works.
        try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);

        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    // Final copies so the anonymous click listener below can capture the values.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
    ejer1.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Coming back restarts only the GIF in
        // onStart, not the timer, which waits for Continue.
        info.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        }
    });

        // Preferences are read at each use. 'voz' turns on spoken cues and 'pito' turns on the
        // whistle, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40"); // Seconds

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            // Continue is ignored unless paused. Otherwise it restarts the GIF and clears both
            // flags so the new timer's ticks are not cancelled at once. For example, if paused
            // with 23400 ms left, the new timer counts those 23400 ms down to 0.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;


            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Continue does nothing while the countdown runs, so only one timer counts down.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    // The pause and exit buttons never stop a CountDownTimer directly; each tick
                    // checks the flags and cancels itself, so a pause takes effect on the next
                    // tick, within about 100 ms.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Shows whole seconds rounded down, so 23999 ms reads 23 and the last
                        // second reads 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Remaining time as a percentage of the full run, millis / (duration *
                        // 10). With duration 40, 20000 ms gives 20000 / 400 = 50 and 40000 ms
                        // gives 100.
                        int progressToSet = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progressToSet);
                        // Saved only on unpaused ticks, so it is the value the next Continue
                        // resumes from.
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                    // A timer stopped by a pause or by leaving the screen must not move on to the
                    // pause screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            if (sharedPref.getBoolean("voz", true)) {
                String reanudarLabel = getResources().getString(R.string.sn_weiter);
                String speechString = reanudarLabel;
                ttsManager.initQueue(speechString);
            }
        }
    });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag and speaks the pause word. The running timer stops on its
        // next tick and keeps timeRemaining for Continue.
        pause.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                String speechString = text;
                ttsManager.initQueue(speechString);
            }

            isPaused = true;
        }
    });

        ImageView left = (ImageView) findViewById(R.id.left);
        // The left arrow behaves like the close button: it opens the exit dialog and pauses.
        left.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            new DialogCerrarRutina(MainActivity1.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            // Both flags are set before leaving, so the old timer cancels on its next tick and its
            // onFinish cannot open Pause_2 a second time. The spoken cue is the same as
            // onCountdownFinish's, but no whistle plays.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {

                String pausa = getResources().getString(R.string.pausa);
                String speechString = pausa + ejercicioNext;
                ttsManager.initQueue(speechString);
            }

            Intent intent = new Intent(MainActivity1.this, Pause_2.class);
            startActivity(intent);
            // Turns off the switch animation, and finish() removes this screen so Back does not
            // return to it.
            overridePendingTransition(0, 0);
            finish();
        }
    });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            new DialogCerrarRutina(MainActivity1.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            // Sharing pauses the exercise like the other interruptions. The chooser sends a fixed
            // store link as plain text.
            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        }
    });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the percentage falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered. The click handlers that call it run only
        // once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown of duration * 1000 = 40000 ms, ticking every 100 ms and started at once
        // on creation.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressToSet = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressToSet);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Reloading in onAdClosed keeps a fresh ad ready for the next show. The first load starts
        // right away with requestNewInterstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again. isPaused is left as it is, so a
        // paused countdown still waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. super is not called, so the exit dialog is shown and the
        // exercise pauses instead.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from the onFinish of a timer that is neither paused nor canceled. It empties the
     * bar, then plays the whistle and the cue (pausa label plus next exercise name) if they are
     * enabled. Finally it replaces this screen with Pause_2 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String achtungLabel = getResources().getString(R.string.pausa);
            String speechString = achtungLabel + ejercicioNext;
            ttsManager.initQueue(speechString);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Every banner request carries DEVICE_ID as a test device, and the listener callbacks are
        // empty.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        this.mBottomBanner.loadAd(request);
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is paused and resumed with the activity here and destroyed with it in
        // onDestroy.
        if (this.mBottomBanner != null)
            this.mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null)
            this.mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null)
            this.mBottomBanner.destroy();
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Este método debe llamarse sobre el evento apropiado.
     */
    private void requestNewInterstitial() {
        // Builds a new request with the test device each time. It is called at creation and from
        // onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows the exit dialog, and the instance itself is not kept.
     * The close and continue buttons only dismiss it, so the exercise stays paused until the
     * screen's Continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. Then Clase5Nivel1Entreno5 is started and the interstitial is
                    // shown. isCanceled is set so the countdown can never resume.
                    finishAffinity();
                    startActivity(new Intent(MainActivity1.this.getApplicationContext(), Clase5Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Per-exercise data, set once in onCreate and read by the listeners and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
}
