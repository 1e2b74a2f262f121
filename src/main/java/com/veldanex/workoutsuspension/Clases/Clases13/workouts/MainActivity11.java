/*
 * Runs one timed exercise screen of the workout flow. A 40-second countdown ticking every 100 ms
 * drives the seconds label and progress bar while an asset GIF animates. Every control and both
 * timer callbacks share isPaused and isCanceled. A set flag makes the running timer cancel itself
 * on its next tick and makes its onFinish do nothing, and continuar restarts from the saved
 * timeRemaining. Left and right go straight to the neighbouring pause screens, Pause_11 and
 * Pause_12, finishing this one; natural completion also goes to Pause_12. Only a banner ad is
 * loaded here.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases13.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Test-device id added to the banner request.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Seconds per exercise, set to 40 in onCreate; the progress divisor duration * 10 is then 400
     * ms per step.
     */
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Read by every tick and both onFinish callbacks. It is set by pause, info, share, close, back
     * and the arrows, and only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit confirmation. It stops timers the same way isPaused does,
     * and continuar clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran with both flags clear; the starting value
     * for a resumed timer.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * ejercicioName is spoken when stepping back to Pause_11, and ejercicioNext when moving
     * forward to Pause_12 or finishing.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        ejercicioGif = "z101.gif";
        ejercicioVideo = "zZxMxLtjVgI";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_13);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset. On IOException the view is left without an animation, and
            // the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Final copies for capture by the info listener, sent as the extras titulo, desc, gif and
        // video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img1 = findViewById(R.id.ejer11);
        final int resImage1 = R.drawable.ic_tool_8;
        img1.setImageResource(resImage1);


        LinearLayout Linearinfo = findViewById(R.id.info);
        Linearinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail screen opens with the countdown paused.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String abstand1 = "40";
        // Parsed from a fixed string: 40 seconds, so the first timer runs 40 000 ms.
        duration = Integer.parseInt(abstand1);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after this dialog until continuar is pressed.
                new DialogInfoClases13NoEquip(MainActivity11.this);
            }
        });


        //banner ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer runs, so it cannot start a second one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If pause was pressed less than a tick ago, the old timer has not yet cancelled
                // itself; cancelling it here leaves one timer in charge.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Configurar y empezar un nuevo CountDownTimer con el tiempo restante guardado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, 31 200 / 400 = 78; a full 40 000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer within about 100 ms of a pause or cancel;
                            // timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken resume cue while voz is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag below stops the countdown, on the timer's next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that no later tick or onFinish can start a
                // second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(sn + text);
                }
                // Left goes back to the pause before this exercise (Pause_11) and announces this
                // exercise's name. Right and natural completion go to Pause_12 and announce the
                // next one.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(sn + text);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. isCanceled keeps its value, so continuar
                // resumes as after a normal pause.
                DialogCerrarRutina cdp = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the countdown and offers the text through the system chooser.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //ProgressBar, TextView, und TTSManager initialisieren
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Ready before the first timer starts, since onCountdownFinish and the handlers speak
        // through it.
        ttsManager.init(this);

        // Konvertieren Sie die Abstandszeit in Milliseconds
        int initialAbstandTime = duration * 1000;

        // CountDownTimer initialisieren und starten
        countDownTimer = new CountDownTimer(initialAbstandTime, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 12 700 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or cancel was flagged does not advance the flow.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Animation restarts whenever the screen is visible again, even while the countdown is paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly, since super is not called; it pauses and asks through the
        // exit dialog.
        DialogCerrarRutina cdp = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The bar is reset, the whistle and voice cues play according to the "pito" and "voz"
     * preferences (both on by default), and then the flow moves to Pause_12 with no transition
     * animation. finish() removes this exercise from the back stack.
     */
    private void onCountdownFinish() {
        // Reached only from an onFinish with both flags clear.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(sn + text);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Banner request built with the test-device id; its listener callbacks do nothing.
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

    //Banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's pause and resume.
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
        // Cancels whichever timer is current; an earlier one was cancelled when continuar replaced
        // it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing the object builds and shows the dialog at once. Close and continuar only
     * dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina(Context aContext) {
            final Dialog dialog = new Dialog(aContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it like close, with the countdown still paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The class screen opens after this one is finished; unlike the leave path in
                    // MainActivity1, no interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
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
}
