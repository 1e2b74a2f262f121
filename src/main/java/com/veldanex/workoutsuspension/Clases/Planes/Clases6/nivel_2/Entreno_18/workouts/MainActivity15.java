/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF from assets and a
 * countdown of 35 seconds with a progress bar, and speaks or whistles cues according to the "voz"
 * and "pito" preferences. The countdown is driven by the isPaused, isCanceled and timeRemaining
 * fields, which every button handler and both timer instances share. Pausing only sets isPaused;
 * the running timer notices it on its next tick and cancels itself, and the play button later
 * builds a fresh timer from timeRemaining. Leaving goes either to Pause_15 through the back arrow
 * or to the plan screen through a confirm dialog, which also shows an interstitial ad loaded at
 * creation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Created and initialised near the end of onCreate; the button handlers that use it only run
     * after onCreate returns, so it is ready by then.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True while the user has stopped the exercise; the timers check it on every tick and in
     * onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen, so neither timer callback touches the views or speaks
     * afterwards.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left at the last tick that ran while not paused; 0 before the first tick and
     * after the countdown ends, which makes the play button do nothing.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the class info dialog pauses both the GIF and the countdown.
        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno18 cuadroDialogoInfo = new DialogInfoClases6Nivel2Entreno18(MainActivity15.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z79);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; if the asset
        // cannot be opened, the view stays empty and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture the exercise data.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        LinearLayout buttonExerciseInfo = findViewById(R.id.info);
        buttonExerciseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The detail screen receives the exercise data under the keys "titulo", "desc",
                // "gif" and "video", and the countdown stays paused while it is shown.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setImageResource(com.veldanex.workoutsuspension.R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timers and the progress formula both derive from it.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        MainActivity15.this.setUpBottomBanner();

        ImageView btnPlay = findViewById(com.veldanex.workoutsuspension.R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming needs a paused state with time still left; after onCountdownFinish sets
                // timeRemaining to 0, the button has no effect.
                if (!isPaused || timeRemaining == 0) return;
                // Continue the exercise and resume counting down timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any older timer is cancelled first, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, with a 100 ms tick. For example,
                // pausing at 20000 ms restarts a 20 s countdown whose first progress value is
                // 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percentage of the full duration:
                            // with duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the exercise is paused or canceled, cancel the timer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not announce the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The spoken cue is on by default when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView btnPausar = findViewById(com.veldanex.workoutsuspension.R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the exercise and stop counting down timer
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                // Only the flag changes here; the running timer cancels itself at its next tick,
                // within about 100 ms, and timeRemaining keeps the last value written.
                isPaused = true;
            }
        });

        ImageView buttonBack = findViewById(com.veldanex.workoutsuspension.R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the exercise and go to the pause activity
                isPaused = true;
                // Marking the screen as cancelled keeps any pending tick or finish callback from
                // touching the views after the activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String ej_name = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name.
                    ttsManager.initQueue(tts + ej_name);
                }

                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(i);
                // Passing 0 and 0 turns off the switch animation, so the pause screen replaces
                // this one without a visible transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(com.veldanex.workoutsuspension.R.id.right);
        // This screen hides the forward arrow, so the only ways to leave it are the back arrow,
        // the close button and the system back key.
        buttonNext.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so no reference to it has to be
                // kept.
                DialogCerrarRutina cuadroDialogoCerrarRutina = new MainActivity15.DialogCerrarRutina(MainActivity15.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(com.veldanex.workoutsuspension.R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so it shrinks the other way as
        // the remaining time falls.
        progressBar.setRotation(180);
        textView = findViewById(com.veldanex.workoutsuspension.R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convierte la duración de segundos a milisegundos
        long durationInMillis = duration * 1000;
        // The first timer starts at once in onCreate; it has the same tick and finish logic as the
        // timer that the play button builds.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the exercise is paused or canceled, cancel the timer
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(("ca-app-pub-0000000000000000/0000000000"));
        mInterstitialAd.isLoaded();

        //Listener de anuncio
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            // Loading a new interstitial after each close keeps one ready for the next exit
            // through the dialog.
            @Override
            public void onAdClosed() {
                // Load the interstitial ad.
                MainActivity15.this.requestNewInterstitial();

            }
        });

        MainActivity15.this.requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back key does not leave straight away; it opens the exit confirmation and
        // pauses the exercise like the close button.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new MainActivity15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Puts the screen into its finished state: empty progress bar, end text, still GIF, and
     * timeRemaining set to 0 so the play button cannot restart the countdown.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays by default when the "pito" preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);
        }
    }

    /**
     * Requests built with this id are marked as test requests for that device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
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
        // Cancelling the timer here stops its callbacks from reaching views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation built on a plain Dialog; it can be dismissed by its close button, by its
     * continue button or by touching outside it, and each of these leaves the exercise paused
     * until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialogo = dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog1.findViewById(R.id.buttonContinuar);
            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the plan screen, shows the interstitial on top of it, marks
                    // the countdown as cancelled and then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    MainActivity15.this.mInterstitialAd.show();
                    isCanceled = true;

                    dialog1.dismiss();
                    finish();
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }
}
