/*
 * Runs the next timed exercise in the same sequence, with the same parts: asset GIF, controls, a
 * 50-second countdown shared through isPaused, isCanceled and timeRemaining, and spoken
 * announcements. Stepping left goes to Pause_8; stepping right or finishing the countdown goes to
 * Pause_9, each time finishing this screen. Besides the lifecycle-bound banner, an interstitial ad
 * is loaded in onCreate, reloaded each time it closes, and shown when the user confirms leaving
 * the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends  AppCompatActivity {

    /**
     * Read only for the voz and pito switches, each defaulting to true when unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds. It sets both the first timer's 50 000 ms and the tick's progress divisor
     * of 500.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Any control that leaves the countdown stopped sets this. The next tick cancels the timer,
     * and onFinish then returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set on left, right or confirmed exit, and cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each running tick and used by Continue as the new timer's start. It stays 0 until
     * a first tick has run.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Ads
    private AdView mBottomBanner;

    /**
     * Created and first loaded at the end of onCreate, reloaded after each close, and shown only
     * from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton info
        ImageView idInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
        idInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses through the flag only. The running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(MainActivity8.this);
            }
        });

        //Ejercicio
        ejercicioName= getResources().getString(R.string.z93);
        ejercicioDesc= getResources().getString(R.string.Desc_z93);
        ejercicioGif= "z93.gif";
        ejercicioVideo="Q2eWSg5oHZw";
        ejercicioNext= getResources().getString(R.string.z88);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF asset as bytes. A failed read is ignored, and the view then never gets
        // data or an animation start.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        // Final copies for the listener, passed to the detail screen under titulo, desc, gif and
        // video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }});


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 50 seconds.
        duration= Integer.parseInt("50");

        //Anucios
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Continuar
        final ImageView idContinuar= (ImageView) findViewById(R.id.continuar);
        idContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a pause, so a running countdown is never doubled.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The saved time is read before the old timer is canceled and replaced. For
                // example, 18 700 ms left restarts with label 18 and progress 37.
                long remainingTime = timeRemaining;
                // Cancels the previous timer directly, covering a Continue pressed before that
                // timer's next tick has canceled it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division of the time left by duration * 10 gives the
                            // percentage of the full 50 s, for example 40 000 / 500 = 80.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
            });

        //Boton Pausa
        final ImageView idPausa= (ImageView) findViewById(R.id.pausa);
        idPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause leaves the timer to cancel itself on the next tick, at most about 100 ms
                // later.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
            });


        //Left
        final ImageView idLeft= (ImageView) findViewById(R.id.left);
        idLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags first keeps a queued tick or onFinish from starting Pause_9
                // while Pause_8 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String s5 = speak + ejercicioName;
                    ttsManager.initQueue(s5);
                }
                // Going back leads to the pause screen before this exercise.
                Intent anterior = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
            });

        //Right
        final ImageView idRight= (ImageView) findViewById(R.id.right);
        idRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // The announcement names the following exercise, taken from ejercicioNext.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String text = speak + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent siguiente = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
            });

        //Boton Cerrar
        ImageView idButtonClose= (ImageView) findViewById(R.id.buttonClose);
        idButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Dismissing the dialog keeps the
                // countdown stopped until Continue.
                new DialogCerrarRutina (MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
            });

        //Boton Share
        ImageView idButtonShare= (ImageView) findViewById(R.id.buttonShare);
        idButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses, then offers a fixed plain-text message through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
            });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation makes the fill shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the countdown starts, so the callbacks can use it.
        ttsManager.init(this);

        // Contador
        long remainingTime = duration * 1000;
        // Initial countdown of duration * 1000 ms with 100 ms ticks. Its tick and finish logic
        // match Continue's timer.
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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

        //AD Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The boolean result is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a fresh ad whenever one is closed, so a later show has content to
                // display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown still waits
        // for Continue if paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation rather than leaving the screen.
        new DialogCerrarRutina (MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish only when the countdown ran out without pause or cancel. It resets the
     * bar, may whistle, announces the next exercise, opens Pause_9 without animation and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
        String speak = getResources().getString(R.string.pausa);
        String s5 = speak + ejercicioNext;
        ttsManager.initQueue(s5);
    }
    Intent siguiente = new Intent(MainActivity8.this, Pause_9.class);
    startActivity(siguiente);
    overridePendingTransition(0, 0);
    finish();
}

    //AD Banner
    private void setUpBottomBanner() {
        // Builds a request that lists the test device, then loads the banner. Its listener does
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's resume and pause follow the activity's own.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still running when the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor shows the dialog at once. The close icon and Continuar only dismiss it,
     * leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then opens the plan
                    // screen, so the workout sequence is not left on the back stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                    // AD Interstitial
                    mInterstitialAd.show();
                    // Keeps any remaining timer callback from opening Pause_9 after the user has
                    // chosen to leave.
                    isCanceled = true;
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            dialog.show();
        }
    }

    /**
     * Builds a request that lists the test device and loads the interstitial. It is called once
     * from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
