/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a looping GIF read from
 * assets, and a 35-second countdown with a progress bar and a seconds label, plus a banner ad and
 * an interstitial ad. onCreate wires every button and starts the first CountDownTimer. The info,
 * pause, share and close actions set isPaused, which makes the running timer cancel itself on its
 * next tick. The continue button then builds a new timer from the last recorded timeRemaining.
 * When a timer runs out undisturbed, onCountdownFinish resets the display and, depending on the
 * "pito" and "voz" preferences, plays a whistle and speaks through TTSManager.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set once in onCreate; the info button sends them to the detail screen through final local
     * copies.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it gives both the timer's total milliseconds and the
     * divisor that scales ticks to progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by every timer's onTick and onFinish, so any listener can stop the countdown just by
     * setting this flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It is 0 before the first tick and after the countdown
     * ends, and the continue button treats 0 as nothing to resume.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity15.this);
            } });

        ejercicioName = getResources().getString(R.string.z77);

        ejercicioDesc = getResources().getString(R.string.Desc_z77);

        ejercicioGif = "z77.gif";

        ejercicioVideo = "1uZfCPPS5Hk";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating. If the asset cannot be opened, the
        // exception is swallowed and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused=true;
                Intent detailIntent = new Intent(MainActivity15.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            } });

        ImageView je15 = findViewById(R.id.ejer15);
        je15.setImageResource(R.drawable.ic_tool_8);

        // Must be set before any button handler or timer callback reads the "voz" or "pito" flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the timer is running or before any tick was
                // recorded. For example, pausing within the first 100 ms leaves timeRemaining at
                // 0, so continue is ignored.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long timeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer only cancels itself on a tick that sees isPaused. Because
                    // isPaused is now false again, an old timer that has not ticked since the
                    // pause would keep running, so it is cancelled here to stop two timers from
                    // updating the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis,100){
                    @Override
                    public void onTick(long l){
                        // Each timer checks the flags on every 100 ms tick and cancels itself, so a
                        // pause takes effect within about one tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34950 ms shows as 34.
                            textView.setText(String.valueOf(l/1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (l/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish(){
                        // A pause or cancel that lands just before the end suppresses the finish
                        // sound, speech and display reset.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech defaults to on when the "voz" preference has never been saved.
                if(sharedPref.getBoolean("voz",true)){
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
                // Only the flag is set, so the timer stops at its next tick and timeRemaining
                // keeps the value that continue resumes from.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any timer still scheduled cancels itself and skips
                // onFinish after this screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String cadena1 = getResources().getString(R.string.pausa);
                    String cadena2 = ejercicioName;
                    String cadena = cadena1 + cadena2;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // A zero transition swaps to the pause screen without animation; finish removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This step offers no forward button.
        right.setVisibility(View.GONE);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused while the exit dialog is open. Choosing to continue in the
                // dialog only dismisses it, so the user must still press the continue button to
                // resume.
                new MainActivity15.DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                startActivity(Intent.createChooser(intent, "Share with"));
            } });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // duration * 1000 is computed in int and then widened to long: 35 * 1000 = 35000.
        long timeInMillis = duration*1000;
        countDownTimer = new CountDownTimer(timeInMillis,100){
            @Override
            public void onTick(long l){
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l/1000));
                    // With l = 17500 and duration = 35, this gives 17500 / 350 = 50, half of the
                    // full bar.
                    int progress = (int) (l/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish(){
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another one is requested so that one can be loaded
        // for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(); }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the timer.
        new MainActivity15.DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; no reference to it is kept afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close icon.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button1 = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button button2 = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button button3 = (Button) dialogo.findViewById(R.id.buttonContinuar);

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the plan screen, shows the interstitial and sets isCanceled
                    // so that any pending timer callback stops, then ends this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. Setting timeRemaining to 0
     * makes the continue button ignore further presses.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle defaults to on when the "pito" preference is unset.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String cadena = getResources().getString(R.string.end);
            ttsManager.initQueue(cadena);
        }
    }

    /**
     * Loads the interstitial with the test device registered; it is called at startup and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest); }

    /**
     * The banner is loaded once in onCreate. Its listener callbacks are empty, so loading and
     * closing trigger nothing here.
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
        });  }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity; the null check covers the case
        // where it was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }   }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops tick callbacks from updating views after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
