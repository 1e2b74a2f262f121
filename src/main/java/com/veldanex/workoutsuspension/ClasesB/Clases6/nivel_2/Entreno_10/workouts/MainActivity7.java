/*
 * Runs one timed exercise screen. It shows a title, a GIF read from assets and a 20-second
 * countdown drawn as text and a progress bar. When the countdown ends it can sound a whistle and
 * speak the next exercise's name, then it replaces itself with Pause_15. The pause, resume, back
 * and forward buttons share the isPaused, isCanceled and timeRemaining fields: a tick that sees
 * either flag cancels the timer, and resume builds a new timer from timeRemaining. Closing opens a
 * confirm dialog that can leave to Clase6Nivel2Entreno10 and show an interstitial ad. A bottom
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, set once in onCreate before either timer is built. Both timers
     * derive their millisecond total and progress divisor from it.
     */
    private int duration;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that halts or leaves the screen, and cleared only by the resume button.
     * A running timer checks it on each 100 ms tick, so a pause takes effect on the next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by a skip or by the exit dialog. Like isPaused, it makes
     * the next tick cancel the timer and makes onFinish skip navigation, so a timer that is still
     * pending cannot start a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick that was not paused. It is the start value for
     * the timer that the resume button builds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown, which stays paused until the
                // resume button is tapped.
                isPaused = true;

                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards.
                DialogInfoClases6Nivel2Entreno10 cdd = new DialogInfoClases6Nivel2Entreno10(MainActivity7.this);

            }
        });

        ejercicioName = this.getResources().getString(R.string.trx_05);
        ejercicioDesc = this.getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = this.getResources().getString(R.string.trx_06);

        ImageView imageView=findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titleView=findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
        // cannot be opened, the view stays empty and the rest of the screen still starts.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException e)
        {
        }

        // we want to redeclare these as "final" so that we can use them with onClick below
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7=findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the same four values under fixed keys. The
                // countdown is paused first so it does not run out while the user is away.
                Intent detailIntent = new Intent(MainActivity7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);




            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed as seconds, so 20 becomes a 20000 ms timer below.
        duration = Integer.parseInt("20");

        // Init Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming only makes sense after a pause. Without this guard, a tap while running
                // would stack a second timer on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer object before a new one is built from timeRemaining,
                // so only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restart the countdown timer from where it left off paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // duration * 10 equals the initial timer's progress divisor (200 for
                            // 20 s). A resumed countdown therefore continues on the same scale,
                            // for example 7400 ms left gives 37.
                            int progress = (int) (millisUntilFinished /
                                    (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or skip after the last tick must not fire the end-of-exercise
                        // transition.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //  TTS is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = MainActivity7.this.getResources().getString(R.string.sn_weiter);

                    // Speaks the resume cue only when the "voz" preference is on; a missing key
                    // counts as on.
                    ttsManager.initQueue(weiter);
                }

            }
        });

        //When user pauses exercise, pause the countdown timer
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only sets the flag. The running timer notices it on its next tick, cancels
                // itself and keeps the last timeRemaining for resume.
                gifImageView.stopAnimation();
                //  TTS is enabled, read the cue
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;

            }
        });

        //When user presses left button, start this exercise over
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer cancels on its next tick and
                // its onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                //  TTS is enabled, read the cue
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity7.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Goes to Pause_7 with no transition animation and finishes this screen, so Back
                // does not return to it.
                Intent main7= new Intent(MainActivity7.this,Pause_7.class);
                MainActivity7.this.startActivity(main7);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();

            }
        });

        //When user presses right button, start this next exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //  TTS is enabled, read the cue
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity7.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Skipping forward goes to the same Pause_15 screen as a natural finish and
                // announces ejercicioNext rather than the current name.
                Intent main8= new Intent(MainActivity7.this,Pause_15.class);
                MainActivity7.this.startActivity(main8);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();


            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor shows the exit dialog at once. The countdown is paused here and
                // is not resumed when the dialog is dismissed.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser and pauses the exercise while the
                // share target is open.
                Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareAppIntent.setType("text/plain");
                shareAppIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareAppIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar's drawing direction; the code sets it once, before any
        // progress value is given.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize Text-to-speech
        ttsManager = new TTSManager();
        // Initialised before the first timer starts. The onFinish path and the button handlers
        // call initQueue on this instance.
        ttsManager.init(this);

        // For 20 s: 20000 ms total and a divisor of 200. Progress runs from 100 at the start down
        // toward 0, for example 15000 ms left gives 75.
        final long millisecondsForTimer = duration * 1000;
        final long millisecondsForProgressBar = duration * 10;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisecondsForTimer, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused )
                {
                    cancel();

                }else if (isCanceled )
                {
                    cancel();

                }
                else
                {
                    // Integer division truncates, so 19950 ms shows "19" and the final sub-second
                    // ticks show "0".
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    int progress = (int) (millisUntilFinished /
                            (millisecondsForProgressBar));
                    progressBar.setProgress(progress);

                    // Stored only on ticks that were not stopped, so after a pause it holds the
                    // value shown last.
                    timeRemaining = millisUntilFinished; // Save the time left
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Set up the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener below reloads an ad after each one is closed, so a later show has a fresh
        // request behind it.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Handle an ad event.

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Starts the first load now, so an ad may be ready by the time the exit dialog's leave
        // button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. The counterpart is onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the confirm dialog and pauses the
        // countdown.
        DialogCerrarRutina cdd=new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set. It resets the bar, gives the
     * optional whistle and voice cues, and hands off to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //  Whistle is enabled, sound the whistle
        if (sharedPref.getBoolean("pito", true)) {
            // Controlled by the "pito" preference, which counts as on when missing, just like
            // "voz".
            SoundPool.playWhistle(getApplicationContext());
        }

        //  TTS is enabled, read the cue
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = MainActivity7.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent main7= new Intent(MainActivity7.this,Pause_15.class);
        MainActivity7.this.startActivity(main7);
        MainActivity7.this.overridePendingTransition(0, 0);
        MainActivity7.this.finish();

    }

    /**
     * Builds and shows the exit confirmation inside its constructor; callers only create it. It
     * reaches the activity's ad and flags through the outer instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog =  new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with Back or an outside touch; that path, like the close
            // and continue buttons, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the level screen first, then shows the interstitial, then sets
                    // isCanceled so the paused timer cannot trigger onCountdownFinish, and finally
                    // finishes this activity.
                    MainActivity7.this.startActivity(new Intent(MainActivity7.this.getApplicationContext(),Clase6Nivel2Entreno10.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void setUpBottomBanner() {
        AdRequest bottomBannerAdRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(bottomBannerAdRequest);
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
        // Forwards resume and pause to the banner so it follows the activity's state.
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
        // Cancels the current timer on teardown so no tick updates views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new interstitial ad
    private void requestNewInterstitial() {
        // Builds a new request for each load; it is called once from onCreate and again after
        // every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
