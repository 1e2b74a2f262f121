/*
 * A rest screen shown between two exercises of a workout: it shows the next exercise's name and
 * looping animation, counts down 35 seconds on a text label and a progress bar, then optionally
 * whistles and speaks the exercise name before opening MainActivity2. The countdown, the pause and
 * continue buttons, the skip arrows and the exit dialog share three fields: isPaused, isCanceled
 * and timeRemaining. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick; continuing starts a fresh timer from the last remaining time it recorded. Banner and
 * interstitial ads are loaded alongside and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then reused by every spoken prompt so all speech goes
     * through one queue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Interval length in seconds; it also sets the progress scale, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown; while true, each tick cancels its timer
     * and onFinish does nothing, so the screen stays put until the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves the screen (arrows or the exit dialog), so a timer still
     * ticking cannot navigate a second time after the user has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; continue resumes from this
     * value. If pause is pressed before the first tick it is still 0, and the resumed timer starts
     * from 0 ms.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the exercise behind the left arrow; the other four describe the exercise
     * that comes after this rest.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc,ejercicioVideo;

    // AdMob banner
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom banner ad; paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;

    /**
     * Interstitial ad shown when the user confirms leaving the workout; it is reloaded each time
     * one is closed.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView iconInfo = findViewById(R.id.buttonInfoClases);
        iconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the rest screen while the
                // info dialog is open; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //------------------------------------------------------------------------------------------
        TextView tituloTexto = findViewById(R.id.titulo);
        tituloTexto.setText(ejercicioName);

        //------------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because the view plays from a byte array. If
            // the asset cannot be read the exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //------------------------------------------------------------------------------------------
        ImageView rutinasIcon = findViewById(R.id.ejer2);
        rutinasIcon.setImageResource(R.drawable.ic_ejercicios);
        rutinasIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied to final locals so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout b2 = findViewById(R.id.info);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before leaving, so the timer does not jump to the next
                // exercise while the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise's title, description, GIF asset name and
                // video id through these four extras.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // The shared layout holds indicator icons up to ejer15; ejer9 through ejer15 are hidden
        // here.
        ImageView ic_ejer9 = findViewById(R.id.ejer9);
        ic_ejer9.setVisibility(View.GONE);
        ImageView ic_ejer10 = findViewById(R.id.ejer10);
        ic_ejer10.setVisibility(View.GONE);
        ImageView ic_ejer11 = findViewById(R.id.ejer11);
        ic_ejer11.setVisibility(View.GONE);
        ImageView ic_ejer12 = findViewById(R.id.ejer12);
        ic_ejer12.setVisibility(View.GONE);
        ImageView ic_ejer13 = findViewById(R.id.ejer13);
        ic_ejer13.setVisibility(View.GONE);
        ImageView ic_ejer14 = findViewById(R.id.ejer14);
        ic_ejer14.setVisibility(View.GONE);
        ImageView ic_ejer15 = findViewById(R.id.ejer15);
        ic_ejer15.setVisibility(View.GONE);

        //------------------------------------------------------------------------------------------
        // AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //------------------------------------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duration of the interval
        duration = Integer.parseInt("35");  //in seconds

        //Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes it visibly drain in the reverse direction as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Started here so the engine can be ready before onFinish or a button needs to speak.
        ttsManager.init(this);

        {
            //Load the interval as millisec
            int durationMillisec = duration * 1000;

            // Ticks every 100 ms for 35000 ms. The label shows whole seconds by integer division
            // (34999 ms shows 34). Progress is millis / 350, so 35000 ms gives 100 and 17500 ms
            // gives 50.
            countDownTimer = new CountDownTimer(durationMillisec, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A pause or skip cannot stop this timer directly, so each tick checks the
                    // flags and cancels the timer itself; up to one 100 ms tick can pass before it
                    // stops.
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
                    // Returns early if the user paused or left during the final tick, so a stale
                    // timer never opens the next screen.
                    if (isPaused || isCanceled) return;
                    // Both preferences default to true, so the whistle and the voice play unless
                    // the user has turned them off.
                    if (sharedPref.getBoolean("pito", true))  //if pito is checked
                    {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {   //if voz is checked
                        String exerciseTTS = ejercicioName;
                        ttsManager.initQueue(exerciseTTS);
                    }
                    progressBar.setProgress(0);
                    Intent i = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    // finishAffinity removes this rest screen together with the activities below
                    // it in the task that share its affinity, so Back from the next exercise
                    // cannot return to an earlier stage of this workout.
                    finishAffinity();
                }
            }.start();
        }

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation; the countdown is paused while the dialog is open,
                // and dismissing it leaves the screen paused.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the rest, then opens the system chooser with a plain-text share of the
                // store page.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect unless something has paused the screen, so repeated taps cannot
                // start extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {   //if voz is checked
                    String exerciseTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer cancels itself only on its next tick after isPaused was set, so
                // it is cancelled directly here before the new one starts.
                long pauseTimeRemaining = timeRemaining;
                {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resume the countdown from the remaining time
                    countDownTimer = new CountDownTimer(pauseTimeRemaining, 100) {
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
                            // Same guard as the first timer: a pause or exit during the last tick
                            // stops navigation.
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String exerciseTTS = ejercicioName;
                                    ttsManager.initQueue(exerciseTTS);
                            }

                            progressBar.setProgress(0);
                            Intent i = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the continue button, this handler does not cancel the timer; the next
                // tick sees isPaused and cancels it, while timeRemaining keeps the value continue
                // needs.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {   //if voz is checked
                    String exerciseTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exerciseTTS);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer at its next tick and makes its
                // onFinish return early, so only this handler navigates.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {   //if voz is checked
                    // Going back announces the previous exercise, ejercicio0Name, and opens
                    // MainActivity1. Only this activity is finished, unlike the finishAffinity
                    // used when the timer ends.
                    String exerciseTTS = ejercicio0Name;
                    ttsManager.initQueue(exerciseTTS);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the timer is disarmed and the next exercise is
                // announced and opened at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {   //if voz is checked
                    String exerciseTTS = ejercicioName;
                    ttsManager.initQueue(exerciseTTS);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //------------------------------------------------------------------------------------------
        //AdMob Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, the next one is requested, so one is normally
        // loaded before the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //----------------------------------------------------------------------------------------------
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; this does not resume the
        // countdown, which keeps its own state.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden. The countdown is not paused here and
        // keeps running.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {    //Pop-up on back
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request with the DEVICE_ID test device and loads it into the banner.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards lifecycle changes to the banner view so it pauses and resumes with the
        // activity.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still running so its onFinish cannot open the next screen after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial with the same test-device request as the banner. It is called once
     * from onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown as soon as it is constructed; the instance itself
     * is not kept. The close icon and continue button only dismiss it, leaving the countdown
     * paused until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout define the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this workout's activities, opens the workout's overview screen and
                    // shows the interstitial. isCanceled ensures that any tick still pending
                    // cannot navigate as well.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
