/*
 * Runs a timed 35-second exercise screen with the exercise GIF, name, progress bar and spoken
 * cues, and with the forward arrow hidden. When the countdown ends, the screen stays put: it shows
 * the end text, stops the GIF and optionally whistles and speaks. Pause, continue, Back and the
 * exit dialog share isPaused, isCanceled and timeRemaining with the timer, whose ticks cancel it
 * once either flag is set. Continue starts a new timer from the saved remainder. A bottom banner
 * and an interstitial ad are loaded in onCreate; the interstitial is reloaded after each close and
 * shown when the user exits through the dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    // Implement TextToSpeech
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated by each unpaused tick and reset to 0 by onCountdownFinish; continue will not start
     * while it is 0.
     */
    private long timeRemaining = 0;
    /**
     * Holds the "voz" and "pito" switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;
    String  ejercicioDesc,ejercicioName,ejercicioGif,ejercicioVideo;
    /**
     * Used as the test-device id in both the banner request and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate, reloaded whenever it is closed, and shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the info dialog opens means the countdown stops at its next tick
                // and waits for the continue control.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno21(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc =  getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Set RutinaImage
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the GIF asset fully into memory; if it fails to open, the exception is ignored and
        // the view is left without an image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Captured by the anonymous details listener; they are effectively final, which Java
        // requires for that capture.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // DetailS Exercises
        LinearLayout datalleEjer = findViewById(R.id.info);
        datalleEjer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Get TTS sharedPreferences
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The details screen receives the exercise under the keys titulo, desc, gif and
                // video while the countdown stays paused.
                Intent i = new Intent(MainActivity15.this , DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //************************Set Ejercicios************************

        ImageView  ejer7 = findViewById(R.id.ejer7);
        // Indicator seven gets the ic_tool_8 image; ejer8 to ejer15 are hidden below.
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Get TTS sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the timer runs for 35000 ms and the progress divisor in onTick is 350.
        String durationString = "35"; // Tu valor TIEMPO:
        duration = Integer.parseInt(durationString);

        ImageView Ejer8 = findViewById(R.id.ejer8);
        Ejer8.setVisibility(View.GONE);
        ImageView Ejer9 = findViewById(R.id.ejer9);
        Ejer9.setVisibility(View.GONE);
        ImageView Ejer10 = findViewById(R.id.ejer10);
        Ejer10.setVisibility(View.GONE);
        ImageView Ejer11 = findViewById(R.id.ejer11);
        Ejer11.setVisibility(View.GONE);
        ImageView Ejer12 = findViewById(R.id.ejer12);
        Ejer12.setVisibility(View.GONE);
        ImageView Ejer13 = findViewById(R.id.ejer13);
        Ejer13.setVisibility(View.GONE);
        ImageView Ejer14 = findViewById(R.id.ejer14);
        Ejer14.setVisibility(View.GONE);
        ImageView Ejer15 = findViewById(R.id.ejer15);
        Ejer15.setVisibility(View.GONE);

        // Start loading Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner loads into it.
        setUpBottomBanner();

        //************************CONTROLS************************

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            String str;
            public void onClick(View v) {
                // Returns unless the countdown is paused. It also returns while timeRemaining is
                // 0: before the first tick has saved a value, and after onCountdownFinish has
                // cleared it, so a finished exercise cannot be restarted here.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation(); //Reanudar animación

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the saved remainder and replaces the cancelled one.
                // Progress still divides by the full duration: 14000 ms left gives 14000 / 350 =
                // 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the countdown if the pause button was pressed
                            cancel();
                        }
                    }

                    // Cuenta regresiva completa
                    public void onFinish() {
                        // If the user paused or left before the end, this returns before the end
                        // sequence runs.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is queued only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation(); //Pausar animación

                String str;
                if (sharedPref.getBoolean("voz", true)) {
                    str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // The timer sees this flag within one 100 ms tick and cancels itself;
                // timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;
            }
        });
        // Pause Activity
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer before this screen is replaced by Pause_15.
                isPaused = true;
                isCanceled = true;

                String str , name;
                if (sharedPref.getBoolean("voz", true)) {
                    str = getResources().getString(R.string.pausa);
                    name = ejercicioName;
                    // The pausa string and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(str  + name);
                }
                Intent i = new Intent(MainActivity15.this , Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Hidden, so this screen offers no forward arrow.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //************************SHARE************************
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out while the share chooser is
                // open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //************************Counter************************

        progressBar = findViewById(R.id.progressBar);
        // Voltear el ProgessBar
        progressBar.setRotation(180);

        // Initialize the TextView for displaying the countdown value
        textView = findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // Initialize the countdown timer
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division: 34999 ms shows 34, and the bar starts at 35000 / 350 =
                    // 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the countdown if the pause button was pressed
                    cancel();
                }
            }

            // Cuenta regresiva completa
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onCountdownFinish opens no other activity, so the user stays on this screen.
                onCountdownFinish();
            }
        }.start();


        //************************Interstitial Ad************************

        mInterstitialAd = new InterstitialAd(MainActivity15.this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is dismissed, so one can be ready for
                // a later exit.
                requestNewInterstitial();
            }
        });
        // First load; until it completes, nothing is ready for the exit dialog to show.
        requestNewInterstitial();
    }

    // Reproducir animación cargada
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); //Reanudar animación
    }

    // Stop animation GIF
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; Back pauses and opens the exit confirmation instead.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing by tapping outside, the cross or continue leaves isPaused
            // true until the continue control is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cross = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this screen and those below it that share its
                    // affinity; then Clase6Nivel2Entreno21 starts and the interstitial is shown.
                    // isCanceled is set last, so the stopped timer stays inert.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    // CountDownFinish
    private void onCountdownFinish(){
        // Empties the bar, clears timeRemaining, which also blocks continue, and replaces the
        // number with the end text.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        String str;

        gifImageView.stopAnimation();

        // Sound Pool Whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            str = getResources().getString(R.string.end);
            ttsManager.initQueue(str);
        }
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        // Marks the banner request as coming from the test device in DEVICE_ID.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so banner events change nothing here.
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
        // The banner gets the resume, pause and destroy calls from this activity's lifecycle
        // methods.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is stored now, the original or the latest one made by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh AdRequest; it runs once at start and again from onAdClosed.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}
