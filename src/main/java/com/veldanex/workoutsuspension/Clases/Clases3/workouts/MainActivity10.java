/*
 * Runs one timed exercise of a workout. It shows the exercise title, a GIF loaded from assets, and
 * a 50-second countdown with a text readout, a progress bar and optional spoken cues through
 * TTSManager. A CountDownTimer drives the screen and reads the shared flags isPaused and
 * isCanceled on every tick to stop itself, while timeRemaining keeps the last tick so the Continue
 * button can start a fresh timer from there. When the countdown ends or the next button is
 * pressed, the screen announces the next exercise and replaces itself with Pause_11; the previous
 * button goes to Pause_10. The back and close buttons open a confirm dialog that can return to
 * Clase3Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Passed to the AdRequest builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. A running timer cancels itself on its
     * next tick while this is true, and only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. It keeps a timer's onFinish from calling onCountdownFinish a
     * second time after navigation has already started. The Continue button clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sets the initial timer length and is also the divisor
     * base for the progress value in onTick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that was not paused. Continue restarts from this value,
     * so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z72);
        ejercicioDesc = getResources().getString(R.string.Desc_z72);
        ejercicioGif = "z72.gif";
        ejercicioVideo = "WG-n88Uwyls";
        // Name of the following exercise. It is spoken before the Pause_11 screen, from both the
        // next button and onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z75);

        // Image
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_03);

        //titulo
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, which leaves the GIF view empty. The later
        // startAnimation calls still run against it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the info button's anonymous listener captures for the
        // DetailActivityClases extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer1= findViewById(R.id.ejer10);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        // Info Button
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the timer on its next tick. After returning from the detail
                // screen, the user must press Continue to resume.
                isPaused  = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //tiempo
        String seconds = "50";
        // The duration is fixed at 50 seconds, giving 50000 ms for the first timer below.
        duration = Integer.parseInt(seconds);

        // Info Button
        ImageView buttonInfoClases3 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(MainActivity10.this);
            }
        });

        mBottomBanner =
                (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BUTTON CONTINUE
        ImageView buttonCo = findViewById(R.id.continuar);
        buttonCo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps Continue from stacking a second timer when the countdown is
                // already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar la variable isCanceled

                // Cancelling the old timer explicitly matters because a paused timer only cancels
                // itself once it reaches its next tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a share of the full duration. For 50
                            // s the divisor is 500, so 25000 ms left gives 50 and 50000 ms gives
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //leer texto recibido
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can be
                    // delivered. The spoken cue is skipped when the "voz" preference is false, and
                    // it defaults to true.
                    ttsManager.initQueue(nextText);
                }
            }
        });
        //BUTTON PAUSE
        ImageView buttonPa = findViewById(R.id.pausa);
        buttonPa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                // The timer keeps running until its next tick sees this flag. timeRemaining then
                // holds the value the Continue button resumes from.
                isPaused = true;
            }
        });
        //BUTTON PREVIOUS
        ImageView buttonP = findViewById(R.id.left);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and blocks its onFinish, so leaving through
                // this button cannot also trigger onCountdownFinish.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tex);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so the pause screen
                // replaces it rather than sitting on top of it.
                finish();
            }
        });
        //BUTTON NEXT
        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same shutdown as the previous button, but this one announces ejercicioNext and
                // goes to Pause_11, the same target as a finished countdown.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tex);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close Button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The exercise stays paused
                // whichever dialog button is chosen, unless the user leaves.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed plain-text message through the system chooser. The timer is
                // paused first, like the other interrupting buttons.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TexttoSpeech
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);

        // Integer seconds times 1000, here 50000 ms, widened to long for the timer.
        long durationInMilis = duration * 1000;
        // CountDown
        countDownTimer = new CountDownTimer(durationInMilis, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if isPaused is true. The
        // countdown itself stays stopped until Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // BackButton
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds a transparent, untitled dialog from a layout. No reference to the object is kept
         * once the dialog is shown.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing, like the Continuar button, leaves isPaused true, so the
                    // countdown stays stopped until the Continue button on the screen is used.
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the exercise cancelled first keeps a pending timer callback from
                    // starting Pause_11 after this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It clears the bar, optionally
     * whistles ("pito") and speaks ("voz"), and then hands over to Pause_11 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String tex = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tex);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //BAnner
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad load and close events do not change the
        // exercise state.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This null check guards lifecycle calls made before the banner field is assigned in
        // onCreate.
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
        // Cancels the active timer so it cannot tick against views of a destroyed activity. Only
        // the most recent timer is referenced here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
