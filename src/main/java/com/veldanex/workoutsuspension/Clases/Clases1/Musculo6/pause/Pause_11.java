/*
 * Runs a 40-second rest screen between two exercises of a routine. It shows the title and GIF of
 * the exercise that comes next, and a CountDownTimer ticking every 100 ms updates a seconds label
 * and a reversed progress bar. When the time runs out it may whistle and speak the exercise name,
 * depending on preferences, and then opens MainActivity11. The buttons set the shared flags
 * isPaused and isCanceled, which every tick and onFinish read, while timeRemaining lets the
 * continue button start a fresh timer from where the stopped one left off. The left and right
 * buttons jump straight to MainActivity10 or MainActivity11, and closing asks for confirmation in
 * a dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    //BANNER
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Found in onCreate just before setUpBottomBanner runs; the lifecycle overrides still check it
     * for null before forwarding calls.
     */
    private AdView mBottomBanner;

    /**
     * Holds the "pito" and "voz" switches, each read with a default of true, so whistle and speech
     * are on unless a stored value turns them off.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken only when going left to MainActivity10; the other four describe the
     * exercise shown after this pause and feed the title, GIF and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Rest length in seconds, set once in onCreate; the progress formula divides by it, so the bar
     * stays scaled to the whole rest whatever value it holds.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Once true, the running timer cancels itself on its next tick and onFinish does nothing; only
     * the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit dialog), so a timer that is still live
     * cannot also open the next activity.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z91);
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory; if opening or reading throws IOException,
        // the view stays empty and the rest of the screen still works.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch (IOException ignored)
        {
        }

        ImageView ejer=findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer11 icon with colorRojo using SRC_IN, which keeps the icon's shape and
        // replaces its colours.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Copies into locals that the anonymous click listener captures; the detail screen gets
        // them as extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before leaving for the detail screen, so the rest does not run out while
                // it is open; the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_11.this,DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTVIEW PREPARATE!!!
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //PAUSE
        duration = Integer.parseInt("40");

        progressBar =  findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);

        //PROGRESSBAR Y TIMER
        textView = (TextView) findViewById(R.id.timer);

        // Started before the timer, because onFinish and several buttons queue speech through this
        // manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed as int and then widened to long; with 40 it is 40000, far below
        // int overflow.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog object shows it; the flag makes the countdown stop behind
                // it.
                new DialogInfoClasesM6NoEquip(Pause_11.this);

            }
        });

        countDownTimer = new CountDownTimer(millisInFuture,100) {
            public void onTick(long millisUntilFinished) {

                // The flags are checked on every 100 ms tick, so a pause from any button takes
                // effect within about one tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished /1000));

                    // Gives values on a 0–100 scale: 40000 / (40 * 10) = 100 at the start, 20000 /
                    // 400 = 50 at halfway, and anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a paused or left screen from whistling, speaking or navigating.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String speakOut = ejercicioName;
                    // Announces the exercise that comes next, which MainActivity11 shows.
                    ttsManager.initQueue(speakOut);
                }

                // Empties the bar explicitly, because the last tick can leave it at a value above
                // 0.
                progressBar.setProgress(0);

                Intent go = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, unlike the left and right buttons, which close only this one.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is built before the flag is set; both happen in this same click,
                // before the next tick checks the flag.
                new Pause_11.DialogCerrarRutina(Pause_11.this);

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

                Intent shareIntent =new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com." +
                        "veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sharing also pauses the countdown, so it needs continue to resume.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while the countdown runs are ignored; continue only acts after something
                // set isPaused.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String speakOut = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakOut);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; if the pause came before any tick ran, this
                // is still 0 and the new timer starts with no time left.
                long millisInFuture = timeRemaining; // Remaining time till stop

                if (countDownTimer != null) {
                    // Cancels the old timer, so only one timer drives the shared label, bar and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished /1000));

                            // Still divides by the full duration, so a resume at 12000 ms draws
                            // the bar at 12000 / 400 = 30, not back at full.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            String speakOut = ejercicioName;
                            ttsManager.initQueue(speakOut);
                        }

                        progressBar.setProgress(0);

                        Intent go = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only raises the flag; the running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining at the last shown value.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speakOut = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakOut);
                }
            }
        });

        ImageView buttonLeft= findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the live timer stops and its onFinish cannot open
                // MainActivity11 on top of the screen chosen here.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speakOut = ejercicio0Name;
                    ttsManager.initQueue(speakOut);
                }

                // Goes left to MainActivity10 and finishes only this activity.
                Intent go = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight= findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard as the left button, so the skip and a late onFinish cannot both start
                // MainActivity11.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speakOut = ejercicioName;
                    ttsManager.initQueue(speakOut);
                }

                Intent go = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {



        // super is not called, so back never leaves directly; it shows the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_11.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * An inner class whose constructor builds and shows the dialog; its listeners reach this
     * activity's isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it with no action and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarCuadro = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing the dialog leaves isPaused true; the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing, so a timer still pending cannot open MainActivity11
                    // after the user chose to exit.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // The routine's start screen, Clase1ActivityMusculo1, is opened after this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // Shown at the end, after every listener is attached.
            dialog.show();

        }

    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Resumes the banner together with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the active timer, so its ticks stop writing to views of a destroyed activity and
        // onFinish cannot launch MainActivity11 afterward.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
