/*
 * Runs a 10-second "get ready" countdown that shows the next exercise's title, animated GIF and
 * description link, then moves on to MainActivity2. When the countdown ends, it plays a whistle
 * and speaks the exercise name, each only if its preference ("pito", "voz") is on. Pausing relies
 * on two shared flags, isPaused and isCanceled, which every timer callback checks: a tick that
 * sees either flag cancels its timer, and the continue button starts a new timer from the last
 * saved timeRemaining. The left and right buttons jump straight to MainActivity1 or MainActivity2,
 * and the close button or back key opens a confirmation dialog that can leave the workout. Banner
 * and interstitial ads are requested in onCreate, and the banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress bar in every onTick, including
     * ticks of timers restarted by the continue button.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, share, pause and close actions and by the back key; a timer's next tick
     * then cancels that timer, and onFinish skips navigation while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left/right buttons, dialog exit) so that a still-running
     * timer neither updates views nor launches MainActivity2 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * ejercicioName is the upcoming exercise, spoken on finish or on the right button;
     * ejercicio0Name is spoken only when going back with the left button.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Registered as a test device on every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno4 dialog = new DialogInfoClases4Nivel1Entreno4( Pause_2.this);
            }
        });

        // Exercise data for this screen is fixed here; the GIF name is an asset file name, and all
        // four values are later passed to DetailActivityClases.
        ejercicio0Name=getResources().getString(R.string.z63);
        ejercicioName=getResources().getString(R.string.z33);
        ejercicioDesc=getResources().getString(R.string.Desc_z33);
        ejercicioGif="z33.gif";
        ejercicioVideo="R4repvKqAmw";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before animating; if it cannot be opened, the
        // view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Highlight the current exercise icon
        ImageView ejer2=findViewById(R.id.ejer2);
        // Tints the second step icon red so the progress row marks which step this pause belongs
        // to.
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final copies let the info listener below capture the values as they are at creation.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opening the details screen pauses the countdown; it resumes only when the user taps
        // continue.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 10 seconds, so the first timer runs for 10000 ms.
        duration =  Integer.parseInt("10") ;

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its fill draw from the opposite end as progress
        // drops.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0..100: duration*10 is 100 ms, so 7450 ms left
                        // gives 74 and 10000 ms gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    } else {
                        // Pausing only sets a flag; the timer is actually stopped here, and the
                        // value from the previous tick stays in timeRemaining.
                        cancel();
                    }
                }

                public void onFinish() {
                    // Guards against a finish that arrives after pause or navigation, which would
                    // otherwise open MainActivity2 twice or over another screen.
                    if (isPaused || isCanceled) return;

                    // Preferences default to true, so sound and voice are on until the user turns
                    // them off.
                    if(Pause_2.this.sharedPref.getBoolean("pito", true) ){   //boolean pito

                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if(Pause_2.this.sharedPref.getBoolean("voz", true) ){  //boolean voz

                        String textToBeSpoken = ejercicioName;
                        ttsManager.initQueue(textToBeSpoken);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so back from MainActivity2 does not return here.
                    Pause_2.this.finishAffinity();
                }
            };
        countDownTimer.start();






        //close activity with a dialog
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused while the dialog is up; dismissing the dialog leaves it
                // paused until continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser for plain-text sharing; the countdown is paused first.
                Intent intentShere = new Intent(android.content.Intent.ACTION_SEND);
                intentShere.setType("text/plain");
                String APP_URL = "https://play.google.com/store/apps/details?id=com.example.app";
                intentShere.putExtra(android.content.Intent.EXTRA_TEXT, APP_URL);
                startActivity(Intent.createChooser(intentShere, "Share with"));

            }
        });

        //continue
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while running cannot start a second timer.
                if (!isPaused) return;

                if(Pause_2.this.sharedPref.getBoolean("voz", true) ){  //boolean voice
                    String textToBeSpoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeSpoken);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so it cannot call onFinish
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, for example 6300 ms after a pause at 6.3
                // s; progress still uses the full 10-second scale, so the bar resumes at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // Same completion steps as the first timer: guard, whistle, voice, reset bar,
                    // then open MainActivity2.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToBeSpoken = ejercicioName;
                            ttsManager.initQueue(textToBeSpoken);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        //pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if(Pause_2.this.sharedPref.getBoolean("voz", true) ){
                    String textToBeSpoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeSpoken);
                }


            }
        });


        //left
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish does nothing
                // after leaving.
                isPaused = true;
                isCanceled = true;

                if(Pause_2.this.sharedPref.getBoolean("voz", true) ){

                    String textToBeSpoken = ejercicio0Name;
                    ttsManager.initQueue(textToBeSpoken);
                }

                // Plain finish, unlike the timeout path, so only this screen is removed.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_2.this.finish();
            }
        });



        //right
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise, stopping the
                // timer the same way as the left button.
                isPaused = true;
                isCanceled = true;

                if(Pause_2.this.sharedPref.getBoolean("voz", true) ){

                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }


                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_2.this.finish();
            }
        });


        //START ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit id for the interstitial that is shown when the user exits through the close
        // dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so the next show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //END ADS
    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen directly; it pauses and asks for
        // confirmation instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself
     * holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons.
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
                    // Clears this workout's stack and returns to the Clase4Nivel1Entreno4 screen.
                    Pause_2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));

                    // The interstitial requested in onCreate is shown while leaving the workout.
                    mInterstitialAd.show();
                    // Keeps the paused timer from ever completing and launching MainActivity2
                    // after the exit.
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






    //INTERSTITIAL
    private void requestNewInterstitial() {
        // Interstitial request that marks DEVICE_ID as a test device; it is called once at startup
        // and again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {

        //START BANNER
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded once here; later refreshes are left to the AdView.
        mBottomBanner.loadAd(adRequest);
        //END BANNER

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //ON PAUSE
    @Override
    public void onPause() {
        super.onPause();
        // Null checks guard lifecycle calls if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //ON RESUME
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any live timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
