/*
 * Drives one timed exercise of a workout sequence. It displays the exercise title and animated
 * GIF, runs a 20-second countdown on a timer label and a flipped progress bar, and then moves on
 * to Pause_7. Handlers never stop the timer themselves: they set isPaused or isCanceled, and the
 * timer cancels itself on its next tick when it sees either one. Resuming creates a fresh timer
 * that starts from timeRemaining. Spoken cues and the whistle follow the "voz" and "pito"
 * preferences, which default to on, while banner and interstitial ads are set up alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * True while the exercise is frozen. Info, detail, pause, share, close and back all set it,
     * and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through prev, next or exit. It stops any live timer
     * from navigating when it finishes.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisecond count from the latest tick that ran unpaused. It starts at 0, and
     * continue counts down from it.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    private TextView textView;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Seconds per exercise. It feeds both the first countdown and the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before showing the plan info dialog. Continue must be pressed to go on
        // afterwards, because no code here clears isPaused.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(MainActivity6.this);

            }
        });


        // Name, description, GIF asset and video id belong to this exercise. ejercicioNext is used
        // only in the spoken cue for moving forward.
        ejercicioName = this.getResources().getString(R.string.z73);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = this.getResources().getString(R.string.z102);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);


        TextView textviewTitulo;
        textviewTitulo = (TextView) findViewById(R.id.titulo);
        textviewTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // bytes starts as an empty array but is handed to the view only after the asset read
        // succeeds. On failure the GIF stays unset and the timer still runs.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final locals are needed so the anonymous listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.ejer6);
        // Sets the icon of the ejer6 view in the layout to the tool drawable.
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);
        // Pauses before opening the detail screen, passing this exercise's title, description, GIF
        // name and video id as extras.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 20 seconds: 20 * 1000 = 20000 ms for the first run, and 20 * 10 =
        // 200 as the progress divisor.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns unless paused, so continue pressed during a live countdown never creates
                // a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has stored a value yet, this is 0, and the new timer finishes almost
                // at once and moves straight to Pause_7.
                long timeToCountDown = timeRemaining;

                // The previous timer is cancelled before the field is overwritten, so two timers
                // cannot drive the label and bar together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With divisor 200, 15000 ms left gives 75 and 400 ms gives 2, so the
                            // bar tracks the percentage of time remaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips navigation if the exercise was paused or left before the finish
                        // arrived.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume phrase is spoken only when "voz" is on, which is the case when the
                // preference is missing.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(continuar);
                }
            }
        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausad = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausad);
                }

                // Setting the flag is all pause does to the timer: the next tick cancels it and
                // keeps the last stored timeRemaining.
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags go up before leaving, so the old timer cancels itself and its finish
                // cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String enpausa = getResources().getString(R.string.pausa);
                    // Going back announces this same exercise and opens Pause_6. Going forward
                    // announces the next one and opens Pause_7.
                    String next = ejercicioName;

                    ttsManager.initQueue(enpausa + next);
                }

                // Opens Pause_6 with no transition animation and finishes this activity so it is
                // not kept on the back stack.
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView rigth = (ImageView) findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String enpausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;

                    ttsManager.initQueue(enpausa + next);
                }

                // Pause_7 is also where the countdown goes when it runs out, so skipping forward
                // and finishing the time lead to the same screen.
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView button1 = (ImageView) findViewById(R.id.buttonClose);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses. The dialog's stay and close buttons only
                // dismiss it, so the countdown stays frozen.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView button2 = (ImageView) findViewById(R.id.buttonShare);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the store listing link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so that progress falling from 100 toward 0 empties in the mirrored
        // direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration * 1000 is computed in int and then widened to long: 20 * 1000 = 20000 ms.
        long timeToCountDown = duration * 1000;


        // The first countdown starts right away in onCreate and uses the same tick and finish
        // rules as the one continue builds.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Prepared and loaded now so that the exit button in the dialog has an ad ready to show.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new interstitial each time one is closed.
                requestNewInterstitial();

            }
        });


        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is redirected to the exit dialog instead of finishing the activity, and the
        // exercise is paused meanwhile.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {

        // The last tick may have stored a value above zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            // This local hides the field of the same name and holds the next exercise's name, so
            // the cue is the pause phrase followed by what comes next.
            String ejercicioName = this.ejercicioNext;

            ttsManager.initQueue(pausa + ejercicioName);
        }

        // Natural end of the countdown: opens Pause_7 with no animation and finishes this screen.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device. The listener callbacks
        // below do nothing.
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
        // The banner is paused, resumed and destroyed together with the activity.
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
        // Stops the countdown so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Reused for the first load and for each reload after an interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The constructor builds, wires and shows the dialog. No instance is stored by the callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog just like the stay button. The window background
            // is made transparent so the custom layout's own shape shows.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Finishes this activity and those under it in the task, starts the workout
                    // overview and shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));

                    mInterstitialAd.show();
                    // Marks the screen as left so that a timer still alive cannot later open
                    // Pause_7 through onCountdownFinish.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
