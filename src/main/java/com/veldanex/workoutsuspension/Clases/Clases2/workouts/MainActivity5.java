/*
 * Runs one timed exercise in a sequence of exercises. It fills the shared exercise layout with
 * this step's title, its GIF animation from assets and its tool icon, then counts down 40 seconds
 * and updates a seconds label and a reversed progress bar every 100 ms. The flags isPaused and
 * isCanceled are shared by every click handler and by both timers. Pausing makes the running timer
 * cancel itself on its next tick, and continue starts a new timer from timeRemaining. When the
 * countdown ends, or an arrow is pressed, optional whistle and speech prompts play, a pause screen
 * opens and this activity finishes.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer state is kept in fields so that the anonymous listeners and timers created in onCreate can
 * read and change it.
 */
public class MainActivity5 extends AppCompatActivity {
    /**
     * Passed to the ad request so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set once in onCreate. ejercicioNext is the name spoken when the user moves forward.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds (40). It is also the scale for progress, which is milliseconds
     * left divided by duration * 10.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the ticks and is cleared only by continue. isCanceled marks that the activity
     * is leaving, so a pending onFinish will not navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise length in seconds, which becomes the duration field below.
        int intValue = 40;

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name read just below, and also handed to the detail screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view. If opening or reading it fails, the
        // exception is swallowed: no animation plays, but the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into final locals so that the anonymous click listener can capture them.
        final String titleString = ejercicioName;
        final String descString = ejercicioDesc;
        final String gifString = ejercicioGif;
        final String videoString = ejercicioVideo;

        final ImageView imageViewImplements = findViewById(R.id.ejer5);
        imageViewImplements.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen for this exercise. The GIF is stopped and isPaused is set first,
        // so the running timer cancels itself on its next tick and time does not run out while the
        // user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titleString);
                detailIntent.putExtra("desc", descString);
                detailIntent.putExtra("gif", gifString);
                detailIntent.putExtra("video", videoString);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Round-trips the int through a string, which leaves duration at 40.
        duration = Integer.parseInt(String.valueOf(intValue));

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the timer before the info dialog is created, the same as the
        // other overlays do.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2NoEquip dialogInfoClases2NoEquip = new DialogInfoClases2NoEquip(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call because setUpBottomBanner uses it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses while the timer is running, so a second timer is never started
                // next to a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field and holds milliseconds left.
                // MainActivity5.this.duration below is still the full length in seconds.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer. Continue does nothing before a pause and the
                // earlier timer is cancelled above, so only one reaches onCountdownFinish.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the exercise left. With duration 40 the divisor is
                            // 400, so 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or an exit is dropped, and the
                        // paused state is left for continue to resume.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts play unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag. The running timer notices it at its next tick, within about 100 ms,
        // and cancels itself.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Steps back. Both flags are set first so that the timer neither ticks nor reaches
        // onCountdownFinish once this activity is replaced. The spoken prompt uses this exercise's
        // name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(pausa + text);
                }
                Intent mIntent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(mIntent);
                // Zero resources mean no transition animation, so the screens swap without a
                // visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to the same pause screen that a finished countdown opens, and announces the
        // next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(pausa + text);
                }
                Intent mIntent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. If the dialog is dismissed without leaving,
        // isPaused stays set, so the user resumes with continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a fixed store link as plain text through the system chooser, and pauses the
        // workout while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is set up before the first timer starts. Every handler that speaks runs only
        // after onCreate returns, so ttsManager is set by the time it is used.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For the first run, 40 s * 1000 gives 40000 ms, ticking every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // A first tick near 39900 ms gives 39900 / 400 = 99 after integer division, so
                    // the bar starts nearly full. onCountdownFinish sets it to 0.
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after the detail
        // screen. The timer stays paused until continue is pressed.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing, because super.onBackPressed is not
        // called.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End-of-exercise path. It empties the bar, plays the whistle unless "pito" is false,
     * announces the next exercise, then opens the following pause screen and finishes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pausa + text);
        }
        Intent mIntent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(mIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor. Exit returns to the class
     * screen; the other two buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog cerrar = new Dialog(context);
            cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, which has the same effect
            // as the continue button.
            cerrar.setCancelable(true);
            cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = cerrar.findViewById(R.id.buttonCerrar);
            Button btnsalir = cerrar.findViewById(R.id.buttonSalir);
            Button btncontinuar = cerrar.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrar.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marked cancelled before finishing, so no timer callback that arrives later
                    // can open a pause screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
                    cerrar.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrar.dismiss();
                }
            });
            cerrar.show();
        }

    }

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device and loads it into the
        // banner. Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the ad view so that it can pause and resume its work.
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
        // Cancels the timer so that no tick or finish runs against the destroyed activity, then
        // releases the ad view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
