/*
 * Runs the first exercise of this routine as a 40-second countdown with an animated gif, a seconds
 * label and a progress bar. When the countdown ends, onCountdownFinish can whistle and speak the
 * pause word with the next exercise's name, then opens Pause_2 and finishes. The isPaused and
 * isCanceled flags are shared by the timers and the buttons: a pause, dialog, share or detail
 * click only sets a flag, and the timer stops itself. Resume cancels any old timer and starts a
 * new one from timeRemaining. There is no earlier exercise, so the left button opens the quit
 * dialog like close and back. An interstitial ad loads at startup, reloads after each close, and
 * is shown when the user quits the routine.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Created and first loaded at the end of onCreate. It is shown only from the dialog's leave
     * button.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only while a timer is running. A paused tick leaves it unchanged, so resume
     * continues from the last shown time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The following exercise's name, spoken after the pause word both when the countdown ends and
     * when the right button is pressed.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Por defecto en vertical

        setContentView(R.layout.activity_clase_ejercicio);

        // The title, detail extras and asset name all come from these fields. ejercicioNext is
        // only spoken.
        ejercicioName = getResources().getString(R.string.z20);//Este está enlazado al string
        ejercicioDesc = getResources().getString(R.string.Desc_z20);//Este está enlazado al string
        ejercicioGif = "z20.gif";
        ejercicioVideo = "cGd6TOb4q1I";
        ejercicioNext = getResources().getString(R.string.z24);//Este está enlazado al string

        ImageView myImageView =  findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText( ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole gif asset is read into a byte array for GifImageView. On failure the exception
        // is ignored and the countdown runs without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // These final copies are captured by the detail listener and passed to
        // DetailActivityClases as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 =  findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout pro = (LinearLayout) findViewById(R.id.info);
        pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick while the detail screen is open, and only the
                // resume button restarts it.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo",  title);
                intent.putExtra("desc",  desc);
                intent.putExtra("gif",  gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // The length is fixed at 40 seconds. It is used for the 40000 ms start and in the progress
        // divisor, duration × 10 = 400.
        duration = Integer.parseInt(durationStr);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              gifImageView.stopAnimation();
              // Opening the info dialog pauses the countdown as well.
              isPaused = true;
              new DialogInfoClasesM4NoEquip(MainActivity1.this);
          }
        });

        mBottomBanner = (AdView) findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flags are cleared before the new timer starts, since its first tick would
                // cancel it if either were still set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Timer.
                long timeTemp = timeRemaining;
                // Each resume stops the previous timer and starts a new one from the last
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeTemp, 100) {
                    public void onTick(long millisUntilFinished) {
                        // isPaused acting as a pause button.
                        if (isPaused || isCanceled) {
                            // The pause flags are checked on each 100 ms tick and at the start of
                            // onFinish, so a paused timer stops itself at its next tick instead of
                            // being stopped by the button. A resume cancels the old timer before
                            // starting a new one.
                            this.cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Ticks 100 ms apart: 40000 ms gives progress 100 and label "40", and
                            // 12345 ms gives 30 and "12".
                            int time = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished ;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // onFinish returns at once if isPaused or isCanceled is set, so a timer
                        // that reaches zero without a tick in between does not move on to the pause
                        // screen.
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume word is spoken only if the "voz" preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextAnnounce = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextAnnounce);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
                pausar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Pausing halts the gif and queues speech before setting the flag. The
                        // timer notices the flag within one interval.
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextAnnounce = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(nextAnnounce);
                        }
                        isPaused = true;
                    }
                });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first exercise has no previous screen, so left offers to quit the routine
                // and pauses like close.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Setting up proceed to next phase or exercise
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before Pause_2 opens, so the timer that is still running
                // cannot call onCountdownFinish and open it a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaAnnounce = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    // The pause word and the next name are joined with no separator and queued as
                    // one utterance.
                    ttsManager.initQueue(pausaAnnounce + nextName);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is set up here, after the listeners are attached but still within
        // onCreate, so it exists before any click or tick uses it.
        ttsManager.init(this);

        // This is int arithmetic: 40 × 1000 = 40000 fits easily before widening to long.
        long timeTemp = duration * 1000;
        // This is the first timer. Its body matches the one the resume button builds, and both end
        // in onCountdownFinish.
        countDownTimer = new CountDownTimer(timeTemp, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps an ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first load is requested here, so an ad can be ready by the time the user quits.
        requestNewInterstitial();

    }

    //Cargar el gifImage al iniciar la actividad.
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, pairing with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    //Parar el gifImage al detener la actividad.
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the quit dialog and pauses meanwhile.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer only when neither flag is set. It resets the bar, plays the sound
     * and speech the preferences allow, then moves on to the pause screen.
     */
    private void onCountdownFinish() {
        // Setting the progress value to 0
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausaAnnounce = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(pausaAnnounce + nextName);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        // Only this screen is finished, so Pause_2 opens above whatever started the routine.
        finish();
    }

    private void setUpBottomBanner() {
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
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Every ad request, banner or interstitial, is built with the device ID held in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    private class DialogCerrarRutina {

        /**
         * Builds and shows a quit dialog with no title and a transparent window; the created
         * object is not kept. Touching outside dismisses it, and the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            // hide the title of the dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine's start screen is started before the interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    // The countdown is cancelled here, then the dialog is dismissed and this
                    // activity finishes. The ad is shown over the next screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown continues only after the
                    // resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
