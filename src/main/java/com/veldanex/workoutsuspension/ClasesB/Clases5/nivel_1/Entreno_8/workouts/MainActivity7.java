/*
 * Runs one timed exercise screen of a workout: it shows the exercise image, title and looping GIF,
 * counts down 25 seconds on a progress bar and timer text, and then moves on to a rest screen.
 * Pause, resume, skip, close and back share two flags, isPaused and isCanceled, which every timer
 * tick and finish callback read. Pausing only sets a flag and the next tick cancels the timer,
 * while resuming builds a new timer from timeRemaining. The preferences "voz" and "pito", both
 * true by default, turn the spoken cues and the whistle on. A bottom banner and an interstitial ad
 * are loaded, and the interstitial is shown only when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity  {

    /**
     * Passed to both ad request builders as a test device, so the banner and the interstitial
     * requests share it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. The progress math divides by duration * 10, so it must stay
     * above zero.
     */
    private int duration;
    /**
     * Set by every control that leaves, pauses or covers the screen. The running timer reads it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good. onFinish checks it so a timer that is still
     * running cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Resume starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    private AdView mBottomBanner;
    String ejercicioVideo;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait, so a rotation never recreates the activity and resets
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown. Only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno8 dialog = new DialogInfoClases5Nivel1Entreno8(MainActivity7.this);
            }
        });

        // The name is used as the title, as the "video" extra's companion in the detail screen,
        // and in the spoken cue when skipping back.
        ejercicioName = getResources().getString(R.string.trx_05);   //NAME
        ejercicioDesc = getResources().getString(R.string.trx_05);   //NAME
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);         //NAME
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);             //IMAGEN
        TextView title = findViewById(R.id.titulo);                 //TITULO
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);             //GIF
        // The GIF is read from the app assets as raw bytes. If the asset cannot be opened, the
        // exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies into locals so the anonymous click listener below can capture them, since it
        // reads locals and not the fields.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView tools = findViewById(R.id.ejer7);
        tools.setImageResource(R.drawable.ic_tool_8);
        LinearLayout d = findViewById(R.id.info);
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets its title, description, GIF file name and video id as
                // string extras under these four keys.
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });
        // Only the tool icon set above stays visible. The remaining equipment slots in the shared
        // layout are hidden.
        ImageView equipment1 = findViewById(R.id.ejer9);
        equipment1.setVisibility(View.GONE);
        ImageView equipment2 = findViewById(R.id.ejer10);
        equipment2.setVisibility(View.GONE);
        ImageView equipment3 = findViewById(R.id.ejer11);
        equipment3.setVisibility(View.GONE);
        ImageView equipment4 = findViewById(R.id.ejer12);
        equipment4.setVisibility(View.GONE);
        ImageView equipment5 = findViewById(R.id.ejer13);
        equipment5.setVisibility(View.GONE);
        ImageView equipment6 = findViewById(R.id.ejer14);
        equipment6.setVisibility(View.GONE);
        ImageView equipment7 = findViewById(R.id.ejer15);
        equipment7.setVisibility(View.GONE);

        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds
        duration = Integer.parseInt("25");

        // Initialize ad bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as its view is found. Its pause, resume and destroy calls
        // follow the activity lifecycle further down.
        setUpBottomBanner();

        // Continuar button
        ImageView continuar = findViewById(R.id.continuar);
        // Resume. A fresh CountDownTimer is built because a cancelled one is not restarted here.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so pressing it while the timer runs does not start a
                // second, overlapping timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer object first, so only one timer drives the text and
                // the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining at a 100 ms tick interval. For example, pausing at
                // 12,300 ms resumes with 12 shown and about 49 % progress.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause works by having each tick check the flags and cancel the timer; the
                        // next resume starts a fresh timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress as a percentage of the full exercise: with duration 25 the
                            // divisor is 250, so 25,000 ms gives 100 and 12,500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        // Pause button
        ImageView button = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks the cue and sets the flag. The timer cancels itself on
        // its next tick, at most 100 ms later.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                // The flag is set after the speech is queued, and timeRemaining keeps the value
                // from the last tick that ran.
                isPaused = true;
            }
        });

        // Exercise Left button
        ImageView left = findViewById(R.id.left);
        // Skip back: goes to the rest screen Pause_7 and speaks this exercise's own name after the
        // pause phrase.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving, so any tick or finish callback still pending
                // cancels instead of starting Pause_15.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(ready+ siguiente);
                }
                // overridePendingTransition(0, 0) and finish() swap screens with no animation and
                // drop this screen from the back stack.
                Intent intent = new Intent(getApplicationContext(), Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Exercise Right button
        ImageView right = findViewById(R.id.right);
        // Skip forward goes to the same Pause_15 screen that a normal finish reaches, and
        // announces the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(ready+ siguiente);
                }
                Intent intent = new Intent(getApplicationContext(), Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Close asks for confirmation in DialogCerrarRutina and pauses while the dialog is open.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing also pauses the countdown, since the chooser covers the screen.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Activity time
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as the progress value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS helper is created before the first timer starts, so the cues in
        // onCountdownFinish and in the click handlers can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For duration 25 this gives 25,000 ms, with the first tick showing 24 or 25 depending on
        // timer latency.
        long total = duration * 1000;
        // The first countdown starts from the full length. Its tick body matches the resume
        // timer's, so changes to one must be made in both.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that was paused or cancelled may still reach onFinish. This return keeps
                // it from navigating a second time.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Initialize ad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Once an interstitial is closed, another one is requested right away, so a loaded ad is
        // ready for the next close.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here. show() in the close dialog only displays an ad if one has
        // finished loading.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden. The countdown is not stopped here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it asks for confirmation and pauses instead of leaving
        // at once.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set. It plays the cues, then
     * replaces this screen with the Pause_15 rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Play notification sound
        if (sharedPref.getBoolean("pito",true)){
            // Whistle cue, on only while the "pito" preference is true.
            SoundPool.playWhistle(getApplicationContext());
        }
        // The spoken cue joins the pause phrase with the next exercise's name, the same text the
        // forward skip speaks.
        if (sharedPref.getBoolean("voz",true)){
            String ready = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(ready+ siguiente);
        }
        // Start next activity
        Intent intent = new Intent(getApplicationContext(), Pause_15.class);
        // Same screen swap as the skip buttons: no transition and this activity finished.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A helper whose constructor builds, wires and shows the confirmation dialog. Callers only
     * need to create it.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. Like the close icon
            // and the continue button, that leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button button1 = dialog.findViewById(R.id.buttonSalir);
            Button button2 = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leave: clears this task's activities, opens the workout overview
            // Clase5Nivel1Entreno8, then shows the interstitial.
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close exercise
                    dialog.dismiss();
                    // finishAffinity() closes this activity and the ones below it in the task, so
                    // back from the overview does not return to the exercise.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class);
                    startActivity(intent);
                    // Show ad interstitial
                    mInterstitialAd.show();
                    // Marks the exercise as cancelled, so a countdown that has not yet been
                    // cancelled stops on its next tick instead of starting a rest screen.
                    isCanceled = true;
                }
            });
            // Continue only closes the dialog. The user must press the resume button to restart
            // the countdown.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the banner request with the test device and loads it. The listener's callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // The null check guards the case where the view was not found in the layout.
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
        // Cancels the last timer created, so no tick touches the views or starts another screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Load a new interstitial ad
    private void requestNewInterstitial() {
        // Each call builds a new request. It runs once in onCreate and again after each
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
