/*
 * Shows a 35-second get-ready countdown before the exercise whose name, description, animation
 * asset and video id are set in onCreate, then opens the next workout screen. onCreate wires every
 * button and starts a CountDownTimer that each tick writes the seconds left, the progress bar and
 * timeRemaining. Pause, info, share, close and back set isPaused, which stops the running timer at
 * its next tick. The continue icon builds a fresh timer from timeRemaining. Left and right jump to
 * the neighbouring workout screens and set isCanceled, so a timer still running never fires its
 * finish step.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single-screen activity; all state lives in its fields and is read by the anonymous timers and
 * click listeners created in onCreate.
 */
public class Pause_8 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the timers turn it into milliseconds and also use it to scale
     * the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    // Text To Speech
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is held; the timers check it on every tick and in onFinish, and
     * only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving through left, right or the close dialog's exit, so a timer that is
     * still live neither updates views nor navigates.
     */
    private boolean isCanceled = false;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so a pause loses at most one 100 ms tick interval.
     */
    private long timeRemaining = 0;

    /**
     * Texts spoken and passed on by the handlers: ejercicio0Name is announced when going back,
     * ejercicioName when moving forward or finishing.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon holds the countdown while the info dialog is open; the user resumes it
        // with the continue icon.
        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(Pause_8.this);
            }
        });


        //Clases 5

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes for GifImageView; if the read fails the view is
        // left without an animation and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Step 8 of the routine's progress icons is tinted red to mark the current position.
        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer8);
        ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePortada = (ImageView) findViewById(R.id.image);
        imagePortada.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener can capture them for the detail screen
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the countdown; onStart restarts the GIF on return, but
        // isPaused stays true, so the timer waits for continue.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // mBottomBanner must be assigned before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);



        // Default preferences hold the "pito" (whistle) and "voz" (spoken text) switches; both are
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String timer = "35";
        // duration = 35 seconds.
        duration = Integer.parseInt(timer);

//      Countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // 35 * 1000 = 35000 ms total, ticking every 100 ms.
        long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is acted on inside the next tick: the timer cancels itself
                // there, and timeRemaining keeps the value written on the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // One progress unit per duration*10 ms: with 35 s that is 350 ms, so 35000 ms
                    // left gives 100 and 17500 ms gives 50, while the text shows 17500/1000 = 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guard for the case where pause or cancel was set after the last tick, so a held
                // or abandoned countdown does not navigate on its own.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String playText = ejercicioName;
                    ttsManager.initQueue(playText);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next workout does not return to this countdown.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finishAffinity();
            }

        }.start();



        ImageView cancel = (ImageView) findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause, which keeps a second timer from being started while one
                // runs.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String playText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(playText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before its replacement is built, so just one timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder but keeps scaling the bar by the full
                // duration, so e.g. 17500 ms left resumes the bar at 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String playText = ejercicioName;
                            ttsManager.initQueue(playText);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        // Pause stops the animation and sets the flag; the timer stops at its next tick, and the
        // "voz" switch decides whether the pause prompt is spoken.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String playText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(playText);
                }
            }
        });

        // Going back to the previous workout sets both flags, so the live timer stops and its
        // onFinish returns before starting another screen.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String playText = ejercicio0Name;
                    ttsManager.initQueue(playText);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        // Skips the remaining countdown and opens the next workout at once; finish() only closes
        // this activity, unlike the timer's finishAffinity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String playText = ejercicioName;
                    ttsManager.initQueue(playText);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });


        // The interstitial is loaded up front and shown only when the user leaves through the
        // close dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later show has a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // Begin loading your interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it holds the countdown and asks through the close dialog.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its constructor, which creates and shows the close-routine dialog; the close
     * icon and back both create one and set isPaused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the cross and continue
            // buttons; all three leave isPaused true, so the countdown waits for the continue
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cross = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cross.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit clears the task, opens the routine's plan screen and marks the countdown
            // cancelled so a live timer cannot navigate afterwards.
            exit.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Banner Bottom
    private AdView mBottomBanner;
    /**
     * Passed as the test device in every ad request built here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the bottom banner once in onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // banner will receive same AdRequest as interstitial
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

    //Pause onResume / onPause
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling here keeps a timer from ticking or starting the next screen after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Used for both the first load and every reload after the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

};
