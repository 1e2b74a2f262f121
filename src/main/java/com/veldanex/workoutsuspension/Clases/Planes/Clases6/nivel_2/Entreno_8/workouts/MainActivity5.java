/*
 * A single timed exercise screen within a workout plan that plays an exercise GIF from the app
 * assets, counts down 25 seconds on a progress bar and text label, and then hands off to a pause
 * screen. A shared `isPaused` / `isCanceled` pair, together with `timeRemaining`, lets the pause
 * and continue buttons stop the running `CountDownTimer` and later rebuild it from the last tick.
 * Navigation buttons, the end of the countdown and the close dialog each leave the screen, and the
 * voice preference decides whether a spoken cue is queued first. Banner and interstitial ads are
 * requested in `onCreate` and tied to the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in seconds, set in onCreate; also the divisor base that scales remaining
     * milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked by each timer tick; setting it makes the next tick cancel the timer, which is how
     * every pause, dialog or detail view freezes the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left; unlike isPaused it is only cleared again by the continue
     * button.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisecond value seen by a tick, used by the continue button as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /* Anuncio  */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Exercise data shown here, passed to the detail screen and spoken in the voice cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        /* Dialogo Ejercicio */
        ImageView buttonInfoClases =  (findViewById(R.id.buttonInfoClases));
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; the user must press continue to resume the
                // countdown.
                gifImageView.stopAnimation();isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView fotoEntrenoImage =  findViewById(R.id.image);
        fotoEntrenoImage.setImageResource(R.drawable.clases_06);

        TextView titulo = (findViewById(R.id.titulo));
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is ignored, leaving the GIF view empty while the countdown still
        // runs.
        byte[] bytes1 = null;
        try {
            bytes1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into locals so the listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        /* Equipamiento Id */
        ImageView ejerEquiImage =  findViewById (R.id.ejer5);
        ejerEquiImage.setImageResource(R.drawable.ic_tool_8);

        /* Layout Card Detalle del entrenamiento */
        LinearLayout info = findViewById (R.id.info);
        // Opens the detail screen with the exercise data under the keys titulo, desc, gif and
        // video, pausing first so time does not run out while it is shown.
        info.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        /* Equipamiento Id */
        ImageView ejer9 =  findViewById(R.id.ejer9);ejer9.setVisibility(View.GONE);
        ImageView ejer10 =  findViewById(R.id.ejer10);ejer10.setVisibility(View.GONE);
        ImageView ejer11 =  findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ImageView ejer12 =  findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ImageView ejer13 =  findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ImageView ejer14 =  findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ImageView ejer15 =  findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        /* Preferences  */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Rutina */
        duration = Integer.parseInt("25");

        /* -------------------------------- AdMob -------------------------------  */

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the bottom banner is loaded here; the interstitial is set up at the end of
        // onCreate.
        setUpBottomBanner();

        /* Botón Continuar */
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so a second press can't start a second timer
                // alongside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();isPaused = false;isCanceled = false;

                // Start a new countdown timer with the remaining time
                long remaining = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate; a change to one must be
                        // mirrored in the other.
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 turns milliseconds into a share of the whole, e.g.
                            // 12500 / 250 = 50, so the bar runs from 100 at the start down toward
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A cancelled timer must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                /* Voz - OnOff */
                if(sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voz preference is on, which is its default.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
            }
        });

        /* Botón Pausa */
        ImageView pausa = (findViewById(R.id.pausa));
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation();
                /* Voz - OnOff */
                if(sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is queued before the pause takes effect; the timer stops at
                    // its next tick, within 100 ms.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Neither pausa nor continuar changes isCanceled, so only the leaving actions set
                // it.
                isPaused = true;
            }
        });

        /* Botón Left */
        ImageView left = (findViewById(R.id.left));
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the old timer neither ticks nor finishes after this screen
                // starts leaving.
                isPaused = true;isCanceled = true;
                /* Voz - OnOff */
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text+name);
                }
                // The left arrow goes to Pause_5 and finishes this screen without an animation.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /* Botón Right */
        ImageView right = (findViewById(R.id.right));
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown and follows the same path as
                // onCountdownFinish, announcing the next exercise.
                isPaused = true;isCanceled = true;
                /* Voz - OnOff */
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text+next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonDetener = (findViewById(R.id.buttonClose));
        buttonDetener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at construction, and the exercise is paused behind it.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();isPaused = true;
            }
        });

        /*  Share App */
        ImageView share = (findViewById(R.id.buttonShare));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise so the countdown doesn't expire while the chooser is
                // open.
                gifImageView.stopAnimation();isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties from the opposite side as the countdown falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        /* Voces Tts/Cola*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown, e.g. 25 * 1000 = 25000 ms with a tick every 100 ms.
        timer = new CountDownTimer(duration * 1000, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside a tick stops further ticks; timeRemaining keeps the last
                // value written before the pause.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Reached only when the timer ran out uninterrupted.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        /* Anuncio Intersticial */
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // Loaded on the application context so the ad outlives the finishing activity when shown
        // from the close dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial each time one is closed, so the next show call has an ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; until it completes, show() in the close dialog has no ad ready.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Resumes the GIF whenever the screen becomes visible, whatever the value of isPaused.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while hidden; the countdown is unaffected and keeps running.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't call super, so it never leaves the screen directly; the close dialog
        // decides instead.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();isPaused = true;
    }

    /**
     * Called only from onFinish of either timer; it resets the bar, optionally whistles and
     * speaks, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        // The whistle and the voice are separate preferences, both on by default.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        /* Voz - OnOff */
        if(sharedPref.getBoolean("voz", true)) {

            String text=getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }

        // finish removes this screen so back from the pause does not return to a spent countdown.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /* -------------------------------- AdMob -------------------------------  */

    private void setUpBottomBanner() {
        // Test-device request; the same builder pattern is used for the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, with empty callbacks.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Banner pause and resume follow the activity so the ad view stops work while the screen
        // is hidden.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Only the banner is paused here; the countdown keeps running in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks or finish callback from touching views after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*  Intersticial  */

    private void requestNewInterstitial() {

        // Built fresh on every load, with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* Dialog Cerrar Rutina */

    private class DialogCerrarRutina {
        /**
         * Builds and shows a quit prompt: the close icon and continue button only dismiss it,
         * while salir leaves the workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing leaves the exercise paused; the user resumes with the continue button on
            // the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting clears this task's activity stack and opens the workout overview.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                    // The interstitial is shown over the overview, and its close listener loads
                    // the next ad.
                    mInterstitialAd.show();
                    // Keeps the cancelled timer from ever reaching onCountdownFinish, so no pause
                    // screen is opened after quitting.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown at the end of the constructor, so building a DialogCerrarRutina is enough to
            // display it.
            dialog.show();

        }
    }
}
