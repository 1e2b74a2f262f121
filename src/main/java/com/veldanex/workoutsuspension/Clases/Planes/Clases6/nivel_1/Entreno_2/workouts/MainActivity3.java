/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's name and animated GIF,
 * counts down 35 seconds with a draining progress bar, speaks cues when the "voz" preference is
 * on, and moves to Pause_4 when time runs out. The controls set the isPaused and isCanceled flags,
 * and each countdown tick reads them and cancels its own timer once either is set. timeRemaining
 * carries the leftover time into the new timer that continue builds. The arrows jump to Pause_3 or
 * Pause_4, back and close open an exit dialog, and banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Test device id passed to addTestDevice by both the banner request and the interstitial
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It seeds the first timer and also scales the progress
     * value, so changing it changes both.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and the arrows. A running timer sees it on
     * its next tick and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through the arrows or the exit button, so that neither the tick nor the
     * finish callback acts afterwards. Continue resets it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags the pause before the dialog opens, so the
                // countdown halts on its next tick while the info is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView ima = findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_06);

        TextView titul = findViewById(R.id.titulo);
        titul.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise animation stays empty if the asset can't be read
        }

        // Final copies for the anonymous listener below, which can only capture effectively final
        // locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ima1 = findViewById(R.id.ejer3);
        ima1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_e = findViewById(R.id.info);
        info_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pause as the info button. The timer is not resumed on return, so the user
                // has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Only one exercise icon is used on this screen, so the spare slots are removed from the
        // layout.
        ImageView img11 = findViewById(R.id.ejer11);
        img11.setVisibility(View.GONE);

        ImageView img12 = findViewById(R.id.ejer12);
        img12.setVisibility(View.GONE);

        ImageView img13 = findViewById(R.id.ejer13);
        img13.setVisibility(View.GONE);

        ImageView img14 = findViewById(R.id.ejer14);
        img14.setVisibility(View.GONE);

        ImageView img15 = findViewById(R.id.ejer15);
        img15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        // Parsed from text, giving 35 seconds; the first timer then starts at 35 * 1000 = 35000
        // ms.
        String dur = "35";
        duration = Integer.parseInt(dur);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView i = findViewById(R.id.continuar);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after something set isPaused, so pressing it while the
                // countdown runs does nothing and starts no second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerMillis = timeRemaining;
                // isPaused was just cleared, so an old timer that has not ticked since the pause
                // would otherwise keep counting beside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, but counting down
                // from timeRemaining at a 100 ms interval.
                timer = new CountDownTimer(timerMillis, 100) {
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
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Speaks the resume cue only when the "voz" preference is on; it counts as true
                // when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text.toString());
                }
            }
        });

        ImageView i2 = findViewById(R.id.pausa);
        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text.toString());
                }
                isPaused = true;
            }
        });

        ImageView i3 = findViewById(R.id.left);
        i3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the current timer cancel on its next
                // tick and keeps its onFinish from also opening Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.pausa);
                    CharSequence next = ejercicioName;
                    // The spoken cue joins the pause phrase directly to the current exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(text.toString() + next.toString());
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the next screen replaces this
                // one without a visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView i4 = findViewById(R.id.right);
        i4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but the cue names the following exercise and the target
                // is Pause_4, the same screen the countdown reaches on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.pausa);
                    CharSequence next = ejercicioNext;
                    ttsManager.initQueue(text.toString() + next.toString());
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser opens, since sharing puts this activity in the
                // background.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created here, after the listeners that use it are registered; they
        // read it only on clicks, which come after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // Ticks every 100 ms. Each tick either updates the seconds, the bar and timeRemaining, or
        // cancels this timer once a flag is set.
        timer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates; for example, 34999 ms left shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 350 maps the remaining time to a percentage:
                    // 35000 ms gives 100, 17500 ms gives 50, and anything below 350 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out after a pause or a navigation does nothing, so only a
                // countdown that ran uninterrupted opens Pause_4.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loading the next ad when one closes keeps an ad ready for the following show call.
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
        // Restarts the animation whenever the screen becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; like the close button, it opens the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers create it only
     * for that effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing by the close icon or the continue button leaves isPaused set, so the
            // countdown stays paused until the screen's continue button is pressed.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task's activity stack, then opens the workout overview screen
                    // and shows the interstitial. isCanceled keeps any late timer callback from
                    // acting.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of the countdown. It zeroes the bar, plays the whistle if "pito" is on, and
     * announces the next exercise if "voz" is on. It then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence text = getResources().getString(R.string.pausa);
            CharSequence next = ejercicioNext;
            ttsManager.initQueue(text.toString() + next.toString());
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request built with the same test-device registration as the interstitial
        // requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner's load and close events need no handling here.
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
        // Forwards the activity's lifecycle to the banner, pausing it with the activity and
        // resuming it afterward.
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
        // Cancelling here stops callbacks from updating views or opening Pause_4 after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at startup and again each time the interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
