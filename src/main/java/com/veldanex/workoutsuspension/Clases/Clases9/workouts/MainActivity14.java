/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from the
 * app assets, counts down 45 seconds with a text readout and a progress bar, then moves on to the
 * Pause_15 screen. The button handlers and the timer callbacks share two flags, isPaused and
 * isCanceled. A handler sets a flag, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked value, so continuar can start a fresh timer from that point.
 * Spoken cues go through TTSManager when the "voz" preference is on, and a confirmation dialog
 * handles both the close button and the back key.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Default preferences, read on each use for the "voz" (speech) and "pito" (whistle) switches;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the starting countdown and is the scale for the progress
     * bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise; a timer that sees it on a tick cancels
     * itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good; like isPaused, it stops ticks, and it also keeps
     * onFinish from starting the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen; 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Display name, description, asset file, video id and the name of the following exercise; the
     * last is spoken before moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z45);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF asset is read fully into a byte array and handed to the view. A missing or
        // unreadable asset leaves the view without animation while the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final local copies that the info listener below captures for the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen and pauses. On return, onStart restarts only the GIF; the
        // countdown stays stopped until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent irMain = new Intent(MainActivity14.this, DetailActivityClases.class);
                irMain.putExtra("titulo", titu);
                irMain.putExtra("desc", des);
                irMain.putExtra("gif", g);
                irMain.putExtra("video", v);
                startActivity(irMain);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The interval is fixed at "45" rather than taken from sharedPref, so duration is 45 and
        // the first timer runs 45000 ms.
        String interval = "45";
        duration = Integer.parseInt(interval);
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is enough to show it; the reference is not kept.
                new DialogInfoClases9NoEquip(MainActivity14.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps while running cannot stack extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the last value stored by whichever timer ticked last.
                // Any earlier timer still running is cancelled directly before the new one starts.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress scales the remaining time to 0–100 of the full duration:
                            // with duration 45 the divisor is 450, so 45000 ms gives 100 and 22500
                            // ms gives 50.
                            int position = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(position);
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
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager, textView and progressBar are assigned near the end of onCreate.
                    // This is fine because listeners only fire after onCreate has returned.
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer stops itself on its next tick, and
                // timeRemaining keeps that moment for continuar.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick that still arrives cancels and
                // onFinish does not also open Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String todo = text + nombre;
                    // Speaks the pause prompt followed by the current exercise's name, since this
                    // goes back to Pause_14.
                    ttsManager.initQueue(todo);
                }
                Intent i = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(i);
                // Passing 0, 0 turns off the transition animation so the screens swap directly.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String todo = text + nombre;
                    // Forward skip: announces the next exercise and goes to Pause_15, the same
                    // target as a natural finish.
                    ttsManager.initQueue(todo);
                }
                Intent i = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown first, then the GIF stops and the flag pauses the timer.
                // Dismissing the dialog leaves the exercise paused.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the exercise
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar draws from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds become 45000 ms; the timer is built with that length and 100 as its tick
        // interval.
        int durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the readout, so 44999 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int position = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(position);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Skipped when the timer was paused or the screen was left, so a late finish does
                // not start the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the timer state.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it opens the same exit
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private GifImageView gifImageView;

    /**
     * Builds and shows its dialog from the constructor. Only "salir" leaves the exercise; the
     * close icon and "continuar" just dismiss it and leave the paused state as it is.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any further ticks and blocks onFinish before returning to
                    // Clase9Activity and finishing this screen.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase9Activity.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Sets the bar to 0, because the last tick may have left it above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String todo = text + nombre;
            ttsManager.initQueue(todo);
        }
        // The natural end of the countdown always leads to Pause_15, as the right arrow does.
        Intent i2 = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(i2);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the Mobile Ads builder before the
        // banner loads.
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
        // Forwards lifecycle changes to the banner, which may be null if onCreate did not reach
        // its assignment.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the timer that countDownTimer currently refers to; continuar has already
        // cancelled any earlier one before replacing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
