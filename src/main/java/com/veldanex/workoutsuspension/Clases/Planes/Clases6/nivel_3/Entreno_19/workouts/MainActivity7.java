/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title and a looping GIF
 * read from assets, counts 35 seconds down on a label and a progress bar, and moves on to Pause_8
 * when time runs out. The pause, info, detail, share and close actions do not stop the timer
 * themselves: they set isPaused, and the running CountDownTimer sees the flag on its next tick and
 * cancels itself. Continue starts a new timer from the stored timeRemaining. The back and forward
 * buttons set both flags, may speak a cue through TTSManager, and replace this screen with Pause_7
 * or Pause_8. A bottom banner ad is loaded once and follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True while the countdown should stand still. Several controls and the back key set it. Only
     * the continue button clears it, and that button also starts a new timer at the same time.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Like isPaused, it makes the timer cancel itself and keeps
     * onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which is where continue resumes from. It stays
     * 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It gives the start time (duration * 1000 ms) and the progress
     * scale (duration * 10 ms per percent).
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Current exercise data, filled in onCreate. ejercicioNext is only used in spoken cues.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * The listeners set up here use progressBar, textView and ttsManager, which are assigned near
     * the end of this method. They therefore depend on clicks arriving only after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoBtn = findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown while the info dialog is open.
                // Continue has to be pressed to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(MainActivity7.this);
            }
        });

        // Name, description and next name come from string resources. The GIF asset name and the
        // video id are fixed and only passed on.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc =  getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imgInfo = findViewById(R.id.image);
        imgInfo.setImageResource(R.drawable.clases_06);


        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for the view. An IOException is swallowed,
            // so a missing asset leaves the view empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the detail listener below to capture.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        ImageView nombreEjer = findViewById(R.id.ejer7);
        nombreEjer.setImageResource(R.drawable.ic_tool_8);



        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the extras titulo, desc, gif and video. The
                // countdown was paused just above and stays paused on return until continue is
                // pressed.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoName);
                startActivity(intent);
            }
        });

        // Holds the switches read later: voz for spoken cues and pito for the whistle, each
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, parsed from text. A value that is not a whole number would
        // throw NumberFormatException here.
        String duration_tiempo = "35";
        duration = Integer.parseInt(duration_tiempo);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the stored time, taken at click time. Example: pausing at 21 400
                // ms left resumes with 21 400 ms, so the label shows 21 and the bar shows 21 400 /
                // 350 = 61.
                long timeRemaining = MainActivity7.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every tick checks the flags and the timer cancels itself. A pause
                        // therefore takes effect within one 100 ms tick. The last remaining time
                        // kept in the field is what a resume starts from.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full time. With duration 35, each point is 350 ms, so
                            // 35 000 ms gives 100 and 17 500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A flag set during the last interval stops the move to Pause_8 here,
                        // because no later tick exists to catch it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken resume cue, skipped when voz is off.
                if(sharedPref.getBoolean("voz", true)){
                    String str6 = MainActivity7.this.getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(str6);}
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops and the cue is spoken at once, while the timer only halts on its
                // next tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String str6 = MainActivity7.this.getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(str6);}
                isPaused = true;
            }
        });


        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the old timer neither updates views nor
                // reaches onFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String str6 = MainActivity7.this.getResources().getString(R.string.pausa);
                    // Announces this exercise's own name after the pausa string, while the forward
                    // button announces ejercicioNext.
                    String ejercicio = MainActivity7.this.ejercicioName;
                    ttsManager.initQueue(str6 + ejercicio);}
                // Going back leads to Pause_7 and going forward leads to Pause_8. Both skip the
                // transition animation and finish this screen, so it is not left on the back
                // stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String str6 = MainActivity7.this.getResources().getString(R.string.pausa);
                    String ejercicio = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(str6 + ejercicio);}
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows while the countdown pauses. Its close and continue buttons
                // only dismiss it, so the timer stays paused until continue on this screen is
                // pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends a fixed plain-text message through the system share
                // chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created only here, after every listener is set. All spoken cues go through this
        // instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run: 35 * 1000 = 35 000 ms with a tick every 100 ms. This local shadows the field,
        // which the first tick writes.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 34 999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF runs only while the activity is visible. These calls leave the countdown alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back no longer leaves directly. Instead the countdown pauses and the exit dialog
        // decides.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance shows the exit dialog. Callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            //Create the Dialog here
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
            // Cancelable, so back or a tap outside dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            // Color value 0 is fully transparent, so only the layout's own background shows.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSigDía = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left, then closes this activity and those below it in
                    // the task with the same affinity, and opens Clase6Nivel3Entreno19.
                    MainActivity7.this.isCanceled = true;
                    dialog.dismiss();
                    MainActivity7.this.finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(intent1);

                }
            });

            buttonSigDía.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            dialog.show();

        }

    }

    /**
     * Runs when the timer reaches zero without being paused or cancelled. It plays the whistle and
     * announces the next exercise according to the "pito" and "voz" settings, which both default
     * to on, and then moves to Pause_8 as the next button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz", true)){
            String str6 = MainActivity7.this.getResources().getString(R.string.pausa);
            String ejercicio = MainActivity7.this.ejercicioNext;
            ttsManager.initQueue(str6 + ejercicio);}

        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Sends one request marked with DEVICE_ID as a test device. The listener's callbacks are
        // empty, so load results change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the banner with the activity stops its work while the screen is in
        // the background.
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
        // Cancelling here keeps a late callback from touching the views or starting Pause_8 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
