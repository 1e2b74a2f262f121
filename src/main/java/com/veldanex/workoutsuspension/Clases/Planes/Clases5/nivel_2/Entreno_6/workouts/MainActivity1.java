/*
 * Runs one timed exercise screen of a workout. It loads the exercise name, description, looping
 * GIF and next-exercise name, then counts down 40 seconds on a text label and a progress bar. The
 * timer, the Continue and Pause buttons and the navigation buttons share the isPaused, isCanceled
 * and timeRemaining fields. Pausing only raises a flag: the next tick cancels the timer and keeps
 * the remaining milliseconds, and Continue builds a fresh timer from them. When a timer ends
 * unpaused, onCountdownFinish whistles and speaks if the preferences allow, then opens Pause_2. A
 * bottom banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Test device identifier added to both ad requests, the banner one in setUpBottomBanner and
     * the interstitial one in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Raised by every control that interrupts the exercise. A tick that sees it true cancels its
     * timer, and onFinish then skips navigation. Only the Continue handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving for the pause screen or the plan screen. Like isPaused it halts the
     * running timer at its next tick and blocks onFinish. Only Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It sets the first timer's total in milliseconds and also the
     * divisor duration*10 that scales the remaining milliseconds into the progress value.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by a running tick, which Continue uses as the new timer's
     * length. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Exercise texts filled in onCreate. Name, description, GIF and video go to the detail screen;
     * ejercicioNext is appended to the spoken phrase when moving to the pause screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is locked before the layout is inflated, so the screen is built only in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused makes the countdown halt at its next tick
                // while the info dialog is open; it stays halted until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno6(MainActivity1.this);


            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, used both to read the animation below and as the "gif" extra sent to
        // the detail screen.
        ejercicioGif  = "z01.gif";

        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z02);

        ImageView image = findViewById(R.id.image);
        int imageResId = R.drawable.clases_05;
        image.setImageResource(imageResId);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes = null;

        try {
            // The whole asset is read into a byte array and handed to the view before the
            // animation starts. If the asset can't be opened, the IOException is swallowed and the
            // screen carries on without frames.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {  }

        //Pasar los datos del ejercicio a DetailActivityClases
        final String finalTitulo = ejercicioName;
        // Final local copies let the anonymous click handler below read the values as they stand
        // at this point in onCreate.
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;

        final String finalVideo = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        int imagen = R.drawable.ic_tool_8;
        ejer1.setImageResource(imagen);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the extra keys "titulo", "desc",
                // "gif" and "video"; renaming a key changes what it is sent under.
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Obtener datos preferenciales
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtener duracion del progressbar
        String durationString = "40";
        // The literal "40" parses to 40 seconds, which gives a 40000 ms first timer.
        duration = Integer.parseInt(durationString);

        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19950 ms left shows "19" and the last
                            // partial second shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400. So 40000 ms gives 100, 20000
                            // gives 50 and anything under 400 gives 0. The value is always
                            // measured against the full 40 s, even after a resume.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only while running, so after a pause it holds the value last
                            // shown on screen.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ran out while paused or cancelled must not open the pause
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on until the user saves it
                // as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speadOut = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speadOut);
                }
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pause does not cancel the timer itself; the next tick sees isPaused and cancels,
                // and the Continue handler later restarts from timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speadOut = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speadOut);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina is enough to show it, because its constructor
                // calls dialog.show().
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are raised so the running timer cancels on its next tick and its
                // onFinish cannot open Pause_2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speadOut = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(speadOut + nextExercise);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to Pause_2 happen with no
                // transition.
                overridePendingTransition(0, 0);

            }
        });

        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share sent through the system chooser titled "Share with".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensionapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation draws the fill from the opposite end of the bar.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // The speech helper is created only after the click handlers are registered. Those
        // handlers run only after onCreate returns, by which time ttsManager is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CountDownTimer convencional
        long durationMillis = (long) duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //INTERSTITIAL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested, so the next show() has a
        // fresh ad to load.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                MainActivity1.this.requestNewInterstitial();
            }
        });

        // First interstitial load; after this, loads happen only from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, for example after
        // returning from the detail screen. isPaused is not cleared here, so the countdown still
        // waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving, and pauses the exercise while it is
        // shown.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Forces the bar empty whatever value the last tick left. The "pito" preference gates the
        // whistle and defaults to true.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speadOut = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(speadOut + nextExercise);
        }
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen so Back from Pause_2 does not return to a spent countdown.
        finish();
    }

    /**
     * Exit confirmation. Its constructor builds and shows a title-less dialog with a transparent
     * background. The close icon and "continuar" only dismiss it, leaving the exercise paused
     * until the screen's Continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. The plan screen is then started, the interstitial shown,
                    // and isCanceled raised so the timer cannot navigate afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request carries the test device id, and the listener's two callbacks do
        // nothing.
        final AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ar);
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
        // The banner view is paused, resumed and destroyed along with the activity. The null
        // checks cover a layout without that view.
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
        // Cancelling here stops ticks and onFinish from running against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a request with the test device id and starts loading it. It is called once from
     * onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
