/*
 * Runs one timed exercise screen. It shows an exercise GIF from the assets and counts down 35
 * seconds on a text label and a progress bar, then on completion or skip opens Pause_2 and
 * finishes. Every button handler and both timer callbacks share the isPaused and isCanceled flags;
 * a timer updates only while both are false. The resume button builds a new timer from
 * timeRemaining, the last value a tick recorded. Spoken cues and the whistle depend on the "voz"
 * and "pito" preferences, and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in the fields below. onCreate wires everything, and all later behaviour comes
 * from the click handlers, the lifecycle overrides and the timer callbacks.
 */
public class MainActivity1 extends AppCompatActivity{

    /**
     * Exercise data set once in onCreate: the display name, the description, the GIF asset file
     * name, and a video identifier sent as an extra to DetailActivityClases. It also holds the
     * name of the following exercise, which is appended to the spoken pause cue.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Passed to addTestDevice in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true when the pause button, a dialog, the info or share buttons or the back key halt
     * the workout; the resume handler is the only code here that sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the run is being abandoned or skipped, so a pending timer callback neither updates
     * the views nor reaches onCountdownFinish. The resume handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest accepted tick; the resume handler starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in whole seconds. It is also the base of the progress divisor: millis /
     * (duration * 10) maps the full span to 100 and the end to 0.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);

        // The info icon halts the animation and marks the run paused before constructing
        // DialogInfoClases6Nivel3Entreno19 with this activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno19(MainActivity1.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);
        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        image.setImageResource(R.drawable.clases_06);
        titulo.setText(ejercicioName);

        // Must be assigned before the asset load below and before onStart, which calls
        // startAnimation on it.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array and hands it to the view. If opening or
        // reading fails, the exception is swallowed and the view gets no bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies read by the info-row listener and sent as the titulo, desc, gif and video
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen marks the run paused first, so the next timer tick cancels
        // instead of updating while DetailActivityClases is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds; the text is parsed into duration.
        String str_seconds = "35";
        duration = Integer.parseInt(str_seconds);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        // Resume handler, ignored unless the run is paused, so repeated presses during a running
        // countdown never create a second timer. Any existing timer is cancelled before a new one
        // starts from timeRemaining, ticking every 100 ms, with the same callbacks as the first
        // timer.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Progress example: with duration 35 the divisor is 350, so 35000 ms
                            // gives 100, 17500 gives 50 and 349 gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled, the tick calls cancel() instead of
                            // touching the views, leaving timeRemaining at its last accepted
                            // value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish reached while paused or cancelled is ignored, so only an
                        // uninterrupted countdown moves on to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so voice cues play unless false has been
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the animation, hands the pause cue to ttsManager and sets isPaused; the
        // running timer reacts on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        // The left arrow opens the exit dialog and sets both flags. Even if the dialog is
        // dismissed, the old timer cannot finish the exercise; pressing resume clears the flags
        // and starts a fresh timer.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }

        });

        ImageView right = findViewById(R.id.right);
        // Skip forward. Both flags are set before leaving so the current timer cannot also call
        // onCountdownFinish. Pause_2 then starts with no transition animation, and this activity
        // finishes so back does not return to it.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textoPausa + next);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close icon acts like the back key: it pauses but leaves isCanceled false.
        ImageView imageView2 = findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {

                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView imageView3 = findViewById(R.id.buttonShare);

        // Sharing pauses the run and offers, through the system chooser, a plain-text message
        // holding the app's store page address built from the package name.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String appPackageName = "com.veldanex.workoutsuspension";
                String text = "https://play.google.com/store/apps/details?id=" + appPackageName;
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The progress bar and timer label are bound before the first timer starts, because its
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end as the value falls toward
        // 0.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are set; none of them can run before onCreate returns,
        // so they always see it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Example: duration 35 gives 35000 ms with a tick every 100 ms. The label shows whole
        // seconds, so 34950 ms reads 34.
        long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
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



        // Loaded now so an ad is available when the exit dialog calls show(). After each close,
        // the listener loads a fresh one for the next use.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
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
        // Restarts the GIF whenever the activity becomes visible, including on return from the
        // detail or share screens; onStop halts it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from an uninterrupted timer's onFinish. It empties the progress bar and plays
     * the whistle when "pito" is on (default true). When "voz" is on, it hands the pause text
     * followed by the next exercise name to ttsManager. Then it opens Pause_2 with no transition
     * and finishes.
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

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        this.finish();

    }

    /**
     * The constructor builds and shows the confirm-exit dialog, and creating an instance is its
     * whole use. The close and continue buttons only dismiss it and leave isPaused set, so the
     * workout stays paused until the resume icon is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)

        {
            // Se crea el Objeto Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as the close button does.
            dialog.setCancelable(true);
            // A transparent window background, so only the cuadro_dialogo_cerrar_rutina layout is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Se obtienen las vistas a modificar
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This returns to the workout overview, shows the interstitial ad and marks
                    // the timer as cancelled. The dialog is then dismissed and this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(intent);

                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Se muestra el cuadro de diálogo
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Banner requests mark DEVICE_ID as a test device; both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the lifecycle to the banner so it resumes and pauses with the activity.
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
        // Cancels any live timer so the countdown does not outlive the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device and loads it into mInterstitialAd. It is called
     * once from onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
