/*
 * Runs one timed exercise screen: it loads the exercise's GIF from the app assets, shows its
 * title, and counts down 35 seconds with a numeric label and a progress bar, with optional spoken
 * cues. Pause, info, share, close and back only raise the isPaused flag, and the running timer
 * cancels itself on its next tick when it sees that flag; resume builds a fresh timer from the
 * last recorded remaining time. When the countdown ends, or a side arrow is tapped, the screen
 * starts a rest activity (Pause_4 going forward, Pause_3 going back) and finishes itself. Banner
 * and interstitial ads follow the activity lifecycle, and the interstitial is shown when the user
 * leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise; the timer callbacks read it to stop
     * themselves, and the resume button does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving through a side arrow or the exit dialog; only resume clears
     * it, and while it is set a late onFinish cannot start another rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resume starts its new timer from
     * this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Exercise indicator images from the shared layout; this screen hides the last five of them.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Data for the current exercise, passed to the detail screen and spoken; ejercicioNext is the
     * name announced before the forward rest screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btn = findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise the same way as the pause button,
                // but without the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases14(MainActivity3.this);
            }
        });

        // The title and description come from string resources, the GIF from an asset file name
        // and the video from an id, all fixed for this screen.
        ejercicioName = getResources().getString(R.string.trx_21);
        ejercicioDesc = getResources().getString(R.string.trx_21);
        ejercicioGif = "trx_21.gif";
        ejercicioVideo = "WNcOTAtM6n4";
        ejercicioNext = getResources().getString(R.string.trx_07);

        // GONE removes these five slots from the layout entirely, so unlike INVISIBLE they take no
        // space.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_10);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into a byte array because the view takes raw bytes; if the asset
        // cannot be opened or read, the exception is dropped and the rest of the screen is still
        // set up.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Final copies let the anonymous click listener below read the exercise data, holding the
        // values as they are at this point.
        final String titu= ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise data under the keys titulo, desc, gif
                // and video; isPaused is set first so the timer stops on its next tick while that
                // screen is open.
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                MainActivity3.this.startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text 35, so the countdown lasts 35 000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only on a paused screen; otherwise a tap would restart the countdown
                // from the last recorded remaining time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer here means only one timer writes to the label, bar and
                // timeRemaining, even if the paused one has not yet reached a tick that would
                // cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume from the remaining time of the paused countdown
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: a timeRemaining of 17 500 ms over
                            // duration*10 = 350 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // The voz preference gates every spoken cue and counts as on when it was never
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled directly; its next tick sees isPaused and cancels
                // itself, leaving timeRemaining at the last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView exIzq = findViewById(R.id.left);
        exIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps its onFinish from starting the
                // forward rest screen after this one has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise's name, while the right arrow
                    // announces ejercicioNext.
                    String next= ejercicioName;
                    ttsManager.initQueue(pausa+next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(intent);
                // Zero animations make the switch immediate, and finish removes this screen from
                // the back stack, so back from the rest screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView exDer = findViewById(R.id.right);
        exDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next= ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                // Pause_4 is also where the countdown leads when it ends, so skipping forward and
                // finishing reach the same rest screen.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCancel = findViewById(R.id.buttonClose);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and system back share this path: both open the exit dialog and
                // pause, so the timer stops while the user decides.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise because the chooser covers the screen; the shared
                // content is fixed plain text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its filled part shrinks toward the opposite
        // end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The speech helper is created before any click can reach the listeners above, since they
        // only run after onCreate returns; every spoken cue goes through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s × 1000 = 35 000 ms, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or exit stops the timer only when this tick sees a flag and cancels it,
                // so every pause, exit or navigation path must set isPaused or isCanceled.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining time as a share of duration: 35 000 / (35 × 10) = 100
                    // at the start, 17 500 / 350 = 50 halfway, and integer division reaches 0 in
                    // the last 350 ms; the label likewise shows whole seconds, so 34 999 ms shows
                    // 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Without this check, a timer that was paused or left could still start the rest
                // screen when it runs out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();


        // The interstitial is created once per activity and reloaded after each close, so an ad
        // can be ready whenever the exit dialog's leave button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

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
        // The GIF animation follows the activity's visibility through onStart and onStop; the
        // countdown is not touched by these callbacks.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is forced to 0 because the last tick may have left it at a small value above
        // zero.
        progressBar.setProgress(0);
        // The whistle, under the pito preference, and the spoken cue are independent, and both
        // count as on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa= getResources().getString(R.string.pausa);
            String ejer= ejercicioNext;
            ttsManager.initQueue(pausa+ejer);
        }
        // The forward rest screen is started and this activity finished, so a completed exercise
        // cannot be returned to with back.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        MainActivity3.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request registers DEVICE_ID as a test device; the listener's callbacks are empty.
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
        // Banner pause and resume mirror the activity's own pause and resume.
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
        // Cancelling here stops a running timer from ticking or firing onFinish into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time, used at creation and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; every caller also sets
     * isPaused, so the countdown stays stopped however the dialog ends.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside tap, the X button and the continue button only close
            // the dialog; the screen stays paused until resume is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Leaving opens the class overview, then shows the interstitial, sets
                    // isCanceled so no timer callback navigates afterwards, and finishes this
                    // screen.
                    MainActivity3.this.startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase14Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
