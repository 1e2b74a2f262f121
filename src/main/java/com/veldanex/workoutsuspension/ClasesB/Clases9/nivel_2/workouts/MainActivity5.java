/*
 * Runs one timed exercise screen in a workout: it loops a GIF read from assets, counts down 30
 * seconds with a text readout and a progress bar, and on finishing opens the Pause_6 screen. The
 * fields isPaused and isCanceled are shared by both timer objects and all the buttons. Buttons
 * that interrupt or leave the exercise set these flags, and the running timer cancels itself on
 * its next tick while saving the remaining milliseconds in timeRemaining. The continue button then
 * starts a fresh timer from that value. Spoken cues go through TTSManager and a whistle through
 * SoundPool, each controlled by a preference, while banner and interstitial ads are loaded in
 * onCreate and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step whose name, texts, GIF asset and next-step label are fixed
 * in onCreate; the neighbouring screens are Pause_5 before it and Pause_6 after it.
 */
public class MainActivity5 extends AppCompatActivity {

    //Gif Var
    private GifImageView gifImageView;

    /**
     * Shows the whole seconds left and is written only by ticks of a timer that is running.
     */
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Its value falls from 100 toward 0, because progress is the remaining milliseconds divided by
     * duration times ten.
     */
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; the initial timer length and the progress formula both
     * use it, so a zero value would make the onTick division throw.
     */
    private int duration;

    /**
     * ejercicioNext is spoken with the pause prompt when moving forward, and ejercicioName when
     * moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Created near the end of onCreate; click handlers that speak rely on it, which holds because
     * clicks arrive only after onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the info, pause, close, share, back, previous and next handlers, and cleared only by
     * continuar; every tick reads it and cancels its timer when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left; it stops ticks like isPaused and also keeps onFinish from
     * navigating, and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by a running tick; continuar starts its new
     * timer from this value, so the countdown resumes where the final tick before a pause left it.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Info Rutina
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the timer paused before showing the info dialog; the countdown
        // halts on its next tick and resumes only through continuar.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(MainActivity5.this);
            }
        });

        //IMAGEN Y TITULO DE LA RUTINA
        ejercicioName = getResources().getString(R.string.trx_01);
        // The description and next-step label reuse the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name, opened below from the app's assets folder.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF is read into a byte array before the view animates it.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e2) {
            // GIF stays empty if the asset cannot be read
        }

        //INFO EJERCICIO
        final String titu = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g  = ejercicioGif;
        final String v  = ejercicioVideo;

        ImageView ee5 = (ImageView) findViewById(R.id.ejer5);
        ee5.setImageResource(R.drawable.ic_tool_8);

        //INFO EJERCICIO
        final LinearLayout info = findViewById(R.id.info);
        // Pauses this screen, then opens the detail screen with the title, description, GIF name
        // and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this,DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACION RUTINA
        duration = Integer.parseInt("30");

        // Hides the image slots ejer9 to ejer15, which this step does not use.
        ImageView ee6 = (ImageView) findViewById(R.id.ejer9);
        ee6.setVisibility(View.GONE);
        ImageView ee7 = (ImageView) findViewById(R.id.ejer10);
        ee7.setVisibility(View.GONE);
        ImageView ee8 = (ImageView) findViewById(R.id.ejer11);
        ee8.setVisibility(View.GONE);
        ImageView ee9 = (ImageView) findViewById(R.id.ejer12);
        ee9.setVisibility(View.GONE);
        ImageView ee10 = (ImageView) findViewById(R.id.ejer13);
        ee10.setVisibility(View.GONE);
        ImageView ee11 = (ImageView) findViewById(R.id.ejer14);
        ee11.setVisibility(View.GONE);
        ImageView ee12 = (ImageView) findViewById(R.id.ejer15);
        ee12.setVisibility(View.GONE);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requests the banner ad straight away; see setUpBottomBanner.
        setUpBottomBanner();

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second tap cannot start another timer alongside the
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                final long REFRESH_INTERVAL_MS = 100;
                isCanceled = false;

                long startTime = timeRemaining;
                // Cancels the previous timer object before replacing it, so only the new one keeps
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate, but it starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(startTime, REFRESH_INTERVAL_MS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Integer division truncates, so 29,950 ms shows as 29.
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // With duration 30 the divisor is 300, so 30,000 ms gives 100, 15,000
                            // ms gives 50 and anything under 300 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick is what actually stops the countdown
                            // on pause or skip; the flags on their own only suppress the updates.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that ends while paused or canceled from moving on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                //SONIDO
                if(sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

            }
        });

        //PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the timer stops itself on its next tick, up to 100
        // ms later, and timeRemaining keeps the last running value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                isPaused = true;
            }
        });

        //PREVIEUS
        ImageView lleft = findViewById(R.id.left);
        lleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot fire
                // onFinish after this activity has finished.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(txt + ejercicioName);
                }

                // Opens the previous pause screen with no transition animation and finishes this
                // activity, so Back does not return here.
                Intent i = new Intent(MainActivity5.this, Pause_5.class) ;
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //NEXT
        ImageView rright = findViewById(R.id.right);
        rright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(txt + ejercicioNext);
                }

                // Mirrors the navigation in onCountdownFinish, letting the user skip the rest of
                // the countdown.
                Intent i = new Intent(MainActivity5.this, Pause_6.class) ;
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR RUTINA
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the inner class shows the dialog at once; the created object is not
                // kept.
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

        //PROGRESS
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);

        //TIMER
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // For the initial run, duration 30 gives 30,000 ms, refreshed every 100 ms.
        final long REFRESH_INTERVAL_MS = 100;
        final long startTime = duration * 1000;

        // Starts at once; textView and progressBar, which onTick writes, and ttsManager, which
        // onCountdownFinish uses, are all assigned above it.
        countDownTimer = new CountDownTimer(startTime, REFRESH_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
                    int progress = (int) (millisUntilFinished / (duration*10));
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


        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a later show has a
        // freshly loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates while the activity is visible and stops in onStop; neither method
        // touches the countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //BOTON ATRAS
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses, just like
        // the close button.
        new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows a dialog with no title and a transparent background; closing it
         * with the cross or the continue button leaves the exercise paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    dialog.dismiss();
                    // Clears this task's activities, opens the level screen and shows the
                    // interstitial; isCanceled keeps the timer from navigating if it ticks again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    mInterstitialAd.show();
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

    /**
     * Reached only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle and speaks the next exercise when those preferences are on (both default to true),
     * then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //SONIDO
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        //VOZ
        if(sharedPref.getBoolean("voz", true)){
            String txt = getResources().getString(R.string.pausa);
            ttsManager.initQueue(txt + ejercicioNext);

        }

        //AC NEXT EJER
        Intent i = new Intent(this, Pause_6.class) ;
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    //BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener overrides are empty, so loading the banner triggers nothing else.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it resumes and pauses with the activity.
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
        // Cancels the timer so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after each interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }
}
