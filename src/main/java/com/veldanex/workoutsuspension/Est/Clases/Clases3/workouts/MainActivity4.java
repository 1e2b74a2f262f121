/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from the app assets and
 * a 25-second countdown with a seconds label and a progress bar. The isPaused and isCanceled flags
 * are shared by every listener and by the timer callbacks, and a running timer cancels itself on
 * the first tick that sees either flag set. The continuar button builds a fresh timer from
 * timeRemaining, the value saved by the last running tick. When the countdown ends, or when right
 * is tapped, the screen can speak the next exercise name and then opens Pause_5 and finishes; left
 * opens Pause_4 instead. Close and back open a dialog that can return to Clase3Activity, and a
 * bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.pause.Pause_4;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Describe the current exercise; the first four are sent to the detail screen, and
     * ejercicioNext is the name spoken when moving on to the next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Length of the countdown in seconds; it sets both the timer length (times 1000 ms) and the
     * divisor that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;


    /**
     * Set by pause, info, close and back; it stops the timer only at the next tick, and only
     * continuar clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen so that a pending tick or onFinish does nothing;
     * continuar clears it.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Fijar orientación vertical o portrait.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_27);
        ejercicioDesc = getResources().getString(R.string.Desc_est_27);
        ejercicioGif = "est_27.gif";
        ejercicioVideo = "Qb6Ysp9v7Wg";
        ejercicioNext = getResources().getString(R.string.est_47);

        //Opciones

        ejer8 = (ImageView) findViewById(R.id.ejer8);
            // The shared layout holds option images ejer8 through ejer15, and this screen hides
            // all eight.
            ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
            ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
            ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);



        ImageView im = findViewById(R.id.image);
        im.setImageResource(R.drawable.est_clases_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; an IOException is
        // swallowed, so a missing asset leaves the view blank and the screen still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ej = findViewById(R.id.ejer4);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout con = findViewById(R.id.info);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the workout, so after returning the timer stays
                // stopped until the user taps continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed exercise length: 25 seconds.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView bn = findViewById(R.id.continuar);
        bn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the timer is running, so a second tap cannot start a parallel
                // countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;


                // Stops the old timer object before a new one replaces the reference.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //TIMER
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides the remaining milliseconds by duration*10 to get a 0–100
                            // value; with duration 25 the divisor is 250, so 25000 ms gives 100
                            // and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause it holds the time
                            // left at the last tick before the flag was seen.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Keeps a paused or abandoned countdown from moving on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
            }
        });

        ImageView bn2 = findViewById(R.id.pausa);
        bn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
                // The timer is not cancelled here; the next tick, within about 100 ms, sees the
                // flag and cancels itself.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that no tick or onFinish of the running timer acts after
                // this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.pausa);
                    String tit = ejercicioName;
                    ttsManager.initQueue(myString + tit);
                }

                Intent myIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(myIntent);
                // Zero animation resources switch screens without a transition; finish removes
                // this screen from the back stack.
                MainActivity4.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same navigation as a finished countdown but without the whistle and without
                // waiting for the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.pausa);
                    String tit = ejercicioNext;
                    ttsManager.initQueue(myString + tit);
                }

                Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(myIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the pause below keeps the timer
                // stopped while the dialog is open and after it is dismissed.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity4.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // set the rotation to 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners above are set, but still inside onCreate, so it exists
        // before any click can reach those listeners.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds gives 25000 ms; with a 100 ms interval the first timer ticks about ten times
        // per second.
        long timerDuration = duration * 1000;

        //TIMER



        countDownTimer = new CountDownTimer(timerDuration, 100) {
            // Cancels itself on the first tick after a pause or cancel; otherwise it updates the
            // seconds label, the progress bar and timeRemaining.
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible; the timer and isPaused are left
        // unchanged, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves the screen directly; leaving goes
        // through the dialog's exit button.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from onFinish when neither flag is set; it clears the bar, because the last
     * tick can leave it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is on by default when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String myString = getResources().getString(R.string.pausa);
            String tit = (ejercicioNext);
            ttsManager.initQueue(myString + tit);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        MainActivity4.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so ad loading and closing do not change the workout state.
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
        // The banner is paused and resumed together with the activity.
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
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. The close and continuar
     * buttons only dismiss it and leave isPaused set, while exit ends the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close =  dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled blocks any pending tick or onFinish before the screen
                    // returns to Clase3Activity and finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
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
            // The dialog can also be cancelled with back or an outside touch, which leaves the
            // workout paused just like continuar.
            dialog.show();
        }
    }
}
