/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF read from
 * assets, and a 35-second countdown that drives a text timer, a progress bar and optional spoken
 * and whistle cues. Two flags, isPaused and isCanceled, are shared by every click handler and by
 * the timers. Setting either flag makes the next tick cancel its timer, while timeRemaining keeps
 * the last ticked time so the continue icon can start a fresh timer from there. onCountdownFinish
 * runs only when a timer ends with neither flag set. Leaving goes either to the pause screen or,
 * through the close dialog, back to the workout screen with an interstitial ad shown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also scales the progress bar, so changing it changes both the
     * timer and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    /**
     * Replaced by a new timer each time the countdown is continued after a pause.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it is zero before the first tick and
     * after the countdown ends.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and sets isPaused, so the next tick cancels the running timer before the
        // info dialog opens.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 dialogInfoClases = new DialogInfoClases5Nivel2Entreno14(MainActivity15.this);
            }
        });


        //--------------------------------
        //Aqui pones el nombre de tu ejercicio exactamente igual a como la pusiste en strings de la carpeta values
        ejercicioName = getResources().getString(R.string.z79);

        //Aquí pones un pequeño texto explicatíco con las indicaciones de como realizar el ejercicio separados por puntos.
        ejercicioDesc = getResources().getString(R.string.Desc_z79);

        //Aquí pones el nombre de tu video.gif exactamente igual que como lo pusiste en Assets, hay que tener cuidado con las mayusculas, minusculas y la extensión '.gif'
        ejercicioGif = "z79.gif";

        //Aquí pones el ID del video exactamente como le id de tu video de youtube.
        ejercicioVideo = "p4_2zLcvmLY";

        //-------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageExercise = findViewById(R.id.image);
        imageExercise.setImageResource(R.drawable.clases_05);


        gifImageView = findViewById(R.id.gifImageView);


        try {

            // Reads the whole asset into memory. On an IOException the view gets no bytes, and the
            // rest of the screen is still set up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        //Informacion de los ejercicios y video instructional
        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoBtn = findViewById(R.id.info);


        infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {   //información y videos

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // The countdown stays stopped after the detail screen returns, until the continue
                // icon is pressed.
                isPaused = true;



                Intent myIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video",video);

                startActivity(myIntent);


            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
        // 35 seconds, so the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView iconStart = findViewById(R.id.continuar);
        iconStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Continue does nothing unless the countdown is paused and has time left. This
               // keeps a second timer from starting while one is running, and it blocks a restart
               // after the finish sets timeRemaining to 0.
               if (!isPaused || timeRemaining == 0) return;

               gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The paused timer has usually already cancelled itself on its last tick;
                // cancelling again makes sure only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Continue does nothing unless the countdown is paused and has time left,
                        // so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full length: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after the user paused or left must not
                        // whistle or announce the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so spoken cues are on unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)){
                    String voz = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView iconPause= findViewById(R.id.pausa);
        iconPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last unpaused value for the continue icon.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView iconLeft = findViewById(R.id.left);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set so that any running timer cancels itself and its onFinish
                // does nothing once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = MainActivity15.this.getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(texto + ejer);
                }

                Intent intent=new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Disables the transition animation, and finish removes this screen so going back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView iconRight = findViewById(R.id.right);
        iconRight.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, and the countdown is paused behind it until the user
                // chooses.
                new DialogCerrarRutina(MainActivity15.this);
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



                Intent shareapp = new Intent(Intent.ACTION_SEND);
                shareapp.setType("text/plain");
                shareapp.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareapp, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips which end it drains toward.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before onCreate returns, so it already exists when any click handler or finish
        // callback calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // The first countdown starts as soon as the screen is created, with a 100 ms tick
        // interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        //Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //Request new Ad from Google
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, even while the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it shows the same close dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Setting timeRemaining to 0 here makes the continue icon ignore later presses, so a finished
     * exercise cannot be resumed.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);

        gifImageView.stopAnimation();


        // The "pito" preference defaults to true, which turns the whistle on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity15.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String end = MainActivity15.this.getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }


    /**
     * Its constructor builds and shows the close dialog. The created object is not kept, so
     * nothing else needs to hold a reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout screen, shows the interstitial and sets isCanceled so
                    // no pending timer callback acts after finish.
                    Intent intent = new Intent(MainActivity15.this.getApplicationContext(), Clase5Nivel2Entreno14.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog, so the countdown stays paused until the continue
                    // icon is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the
     * interstitial. It is called once at creation and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. The listener callbacks are empty,
     * so loading and closing the banner trigger nothing else.
     */
    private void setUpBottomBanner() {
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
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity lifecycle, so the banner only works
            // while the screen is in the foreground.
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
        // Cancelling here stops further ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
