/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets, and a 35-second countdown with a progress bar and a seconds label, plus
 * banner and interstitial ads. The pause, continue, info, share and navigation controls share two
 * flags, isPaused and isCanceled, which every running timer checks on each tick; setting either
 * one stops the countdown and keeps its finish from firing. When the countdown ends or the right
 * arrow is pressed, the screen can whistle and speak a cue, then replaces itself with Pause_4; the
 * left arrow replaces it with Pause_3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {


    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;


    // Preferencia
    private SharedPreferences sharedPref;
    // Timer
    private int duration;
    // Text to speech
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Set by pause, info, detail, share, close and back; each timer cancels itself on its next 100
     * ms tick while this is true, and continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or exit), so a timer still running cannot fire
     * onCountdownFinish after navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue builds a new timer from this value.
     * The tick callbacks' parameter shadows this field, so they write it through
     * MainActivity3.this.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data fixed in onCreate; ejercicioNext is spoken when moving forward, ejercicioName
     * when going back.
     */
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is inflated, so the screen is built in its final
        // orientation.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog also freezes the GIF and the countdown; only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3Nivel2 dialogInfoClases3Nivel2 = new DialogInfoClases3Nivel2(MainActivity3.this);
            }
        });

            ejercicioName = getResources().getString(R.string.trx_02);
        // The description uses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened or read, the view stays blank and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the detail listener below, which sends them as the extras
        // titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });


        // otros....

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Slots ejer9 to ejer15 are hidden; ejer3 is the only slot this screen fills.
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);


        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // SET UP BOTTON BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before this call, which loads an ad into it.
        setUpBottomBanner();




        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only after a pause, so pressing it during a live countdown starts
                // no second timer.
                if (!isPaused) return;

                 
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The paused timer may not have reached its next tick yet, so it is cancelled
                    // here before the replacement starts.
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time with the same 100 ms tick and the
                // same tick and finish logic as the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + timeRemaining / 1000);
                            // Maps remaining milliseconds to a 0–100 scale: at 35000 ms, 35000 /
                            // (35 * 10) = 100; at 17500 ms it gives 50.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this only runs on a click,
                    // after setup has finished.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 
                // Pause only raises the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value continue will resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 
                // Both flags are set so the running timer cancels on its next tick and cannot also
                // start Pause_4 through onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioName;
                    // The name is appended straight after the pause phrase, with no separator
                    // added.
                    ttsManager.initQueue(text + nextEx);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the swap to the pause screen instant; finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Going forward speaks the next exercise's name, as the natural end of the
                    // countdown does.
                    String nextEx =   ejercicioNext ;
                    ttsManager.initQueue(text + nextEx);
                }
                // Same destination as onCountdownFinish, so skipping forward equals letting the
                // time run out, minus the whistle.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 
                // The dialog shows itself from its constructor; the reference is not kept.
                DialogCerrarRutina r = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out while the share chooser is in
                // front.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill and drain from the opposite end of its usual
        // direction.
        progressBar.setRotation(180);
        // The bar and label must be assigned before the first timer starts below, because every
        // tick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // set Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, started as soon as the screen is built: it ticks every 100 ms, showing
        // whole seconds (34999 ms shows 34).
        countDownTimer = new CountDownTimer(duration * 1 * 1000, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + timeRemaining / 1000);
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity3.this.timeRemaining = timeRemaining;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }


        }.start();


        //AD ADMOB
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each closed interstitial immediately triggers loading the next one, so a later show()
        // has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, including on return from the
        // detail or share screens; isPaused stays as it was, so the countdown still waits for
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the exit dialog instead, since
        // super is not called.
        DialogCerrarRutina r = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation; building it shows it at once. Closing and continuing only dismiss it,
     * leaving the exercise paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back cancels the dialog the same way as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     
                    dialog.dismiss();
                    // finishAffinity() removes this screen and the activities below it in the task
                    // before the class overview is started as the new screen.
                    finishAffinity();

                    Intent clase = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(clase);
                    mInterstitialAd.show();
                    // Set last so that any timer tick still pending cancels the countdown rather
                    // than opening Pause_4 after the exit.
                    isCanceled = true;
                }
            });

           buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end-of-exercise path, reached only from a timer's onFinish while neither flag is set.
     */
    private void onCountdownFinish() {
        // The last tick before finishing leaves a small value on the bar, so it is cleared
        // explicitly.
        progressBar.setProgress(0);

        // Play a sound
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext ;
            ttsManager.initQueue(text + nextEx);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request carries the same test-device registration as the interstitial
        // requests.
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
        // Forwards pause and resume to the banner so ad refresh follows the screen's foreground
        // state.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops ticks from reaching views of a destroyed screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Loads a new interstitial; called once at startup and again after each ad is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


}
