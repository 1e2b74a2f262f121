/*
 * Runs a 40-second countdown before the next exercise starts, showing that exercise's animated
 * GIF, a draining progress bar and the seconds left. The timer shares the isPaused, isCanceled and
 * timeRemaining fields with the pause, info, share, close and back controls. Any of these sets
 * isPaused, the next tick cancels the timer, and the continue control builds a fresh timer from
 * timeRemaining. When the countdown ends it can whistle and speak the exercise name, then opens
 * MainActivity4 and finishes the workout activities. The arrow controls jump straight to
 * MainActivity3 or MainActivity4, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Texts for the exercise that follows this pause; ejercicio0Name is spoken only when the user
     * steps back with the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the countdown; while true, each tick cancels
     * the running timer and onFinish returns early. Only the continue control sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through the arrows or the exit dialog, so a timer callback
     * that still arrives cannot also start MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value,
     * which was recorded up to one 100 ms tick before the pause.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Added to every ad request so that this device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not recreate the activity and restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The GIF stops and a pause is flagged before the info dialog opens; the
                        // countdown halts on its next tick and resumes only through the continue
                        // control.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases4Nivel1Entreno6(Pause_4.this);
                    }
                });

        // ejercicio0Name is the previous exercise and the others describe the upcoming one; the
        // gif value names an asset file, and the video value is only passed on to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // view stays without an animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses in the same way as the info button, then passes the title, description,
                // GIF asset name and video to DetailActivityClases as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //countdown
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //set current duration for countdown
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains in the opposite direction from its default
        // layout.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initialize text-to-speech engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds become 40000 ms; ticks every 100 ms refresh the seconds label and the bar.
        final long millis = duration * 1000;

        //coutdown
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect here on the next tick, not when the button is
                // pressed; the timer cancels itself and timeRemaining keeps its last running
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39 and the label reads 0 for
                    // the whole last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress falls linearly: with duration 40 the divisor is 400, so 40000 ms
                    // gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Checked again here because a pause during the final tick interval would
                // otherwise still move on to the next exercise.
                if (isPaused || isCanceled) return;


                // The whistle and the voice each follow a preference that counts as on when it is
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = ejercicioName;
                    ttsManager.initQueue(String.valueOf(text));
                }

                progressBar.setProgress(0);

                // Moves on with no transition animation; finishAffinity also finishes the earlier
                // workout activities below this one in the task, so back cannot return to them.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //no continuar entrenamiento
        ((ImageView) findViewById(R.id.buttonClose))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(Pause_4.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //compartir app
        ((ImageView) findViewById(R.id.buttonShare))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        //continuar entrenamiento
        ((ImageView) findViewById(R.id.continuar))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPaused) return;

                        if (sharedPref.getBoolean("voz", true)) {
                            CharSequence text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(String.valueOf(text));
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Only the timer object currently stored is cancelled, whether it is the
                        // first one or one from an earlier resume, before it is replaced.
                        long timeRemainingMilliSeconds = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        countDownTimer = new CountDownTimer(timeRemainingMilliSeconds, 100) {

                            // Uses the same tick logic as the first timer, but progress still
                            // divides by the full duration, so resuming at 20000 ms puts the bar
                            // back at 50 rather than 100.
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

                            // Same finish path as the first timer: optional whistle and voice,
                            // then MainActivity4 with finishAffinity.
                            public void onFinish() {
                                if (isPaused || isCanceled) return;

                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                CharSequence text = ejercicioName;
                                if (sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(String.valueOf(text));
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                                startActivity(intent);

                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        //ir a pausa
        ((ImageView) findViewById(R.id.pausa))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only flags the pause and optionally announces it; the running timer
                        // stops itself on its next tick.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            CharSequence text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(String.valueOf(text));
                        }

                    }
                });

        //ir a pausa anterior y anterior rutina
        ((ImageView) findViewById(R.id.left))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set so that a timer callback arriving before this
                        // activity is gone neither updates the views nor starts MainActivity4.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            CharSequence text = ejercicio0Name;
                            ttsManager.initQueue(String.valueOf(text));
                        }

                        // Returns to the previous exercise screen; finish() closes only this pause
                        // screen and leaves the activities below it in place.
                        Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //ir a main4 y siguiente rutina
        ((ImageView) findViewById(R.id.right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the rest of the countdown with the same cancellation as the left
                        // arrow, then opens the exercise that onFinish would have opened.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            CharSequence text = ejercicioName;
                            ttsManager.initQueue(String.valueOf(text));
                        }

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // One interstitial is created per screen and loaded at once, so it can be shown when the
        // user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so the next call to show can find one loaded.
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
        // When the user returns from the detail or share screens, the GIF moves again, but the
        // countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner with the test-device request; both listener callbacks are empty.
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
        // Forwards the activity lifecycle to the banner, which this file declares as a nullable
        // field.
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
        // Cancels the latest timer so that no tick or onFinish reaches the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the exit dialog. Callers have already paused, and the
     * close and continue buttons only dismiss it, so the countdown still needs the on-screen
     * continue control to resume.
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
                    dialog.dismiss();
                    // Finishes the workout activities, opens the class overview and shows the
                    // interstitial; isCanceled stops any late timer callback from moving on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Builds a request with the test device and loads it into the shared interstitial; it runs
     * once at startup and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
