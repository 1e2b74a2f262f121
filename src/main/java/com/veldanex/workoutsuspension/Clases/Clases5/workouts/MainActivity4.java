/*
 * Runs the next timed exercise step of the routine. It loads the exercise title and GIF, counts
 * down 35 seconds with a whole-second readout and a progress bar, and then moves on to Pause_5.
 * The pause, info, share, close and Back actions set isPaused, and the timer callbacks cancel
 * themselves on a tick while that flag or isCanceled is set. Continuar starts a new timer from the
 * stored timeRemaining. The left arrow opens Pause_4 and the right arrow opens Pause_5, and both
 * finish this activity. The exit dialog returns to Clase5Activity and shows an interstitial ad,
 * which is reloaded whenever one is closed. Voice prompts and the whistle follow the "voz" and
 * "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Clases.Clases5.DialogInfoClases5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases5.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases5.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fields assigned in onCreate are read later by the click listeners, the timer callbacks and the
 * exit dialog, so all of them must be set before onCreate returns.
 */
public class MainActivity4 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    /**
     * Used as the test device id in both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    /**
     * Created in onCreate and first loaded there; it is shown only by the exit dialog's leave
     * button.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds. It sets the starting time (35 becomes 35000 ms) and the progress
     * divisor (35*10 = 350).
     */
    private int duration;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Updated only by ticks that run with neither flag set; continuar restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    /**
     * Set by pause, info, share, close, Back and the arrows. A running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by either arrow or the leave button, so that onFinish
     * never also opens Pause_5.
     */
    private boolean isCanceled = false;

    /**
     * Fixed per step in onCreate. ejercicioName titles the screen and is spoken on the left arrow,
     * and ejercicioNext is spoken on the right arrow and on a natural finish.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotation does not recreate the activity, which would run onCreate
        // again and start a new timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z75);

        // The shared layout has slots ejer9 to ejer15, and this step hides all of them.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and passed to the GIF view, which starts
        // animating at once.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the screen simply shows no animation.
        }

        // Final copies of the fields, which the anonymous listener below captures and passes as
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView mImageView_herramienta = findViewById(R.id.ejer4);
        mImageView_herramienta.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout_ver_info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown. On return the flag is still set, so the
        // user resumes with continuar.
        layout_ver_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent (MainActivity4.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", titu );
                mainIntent.putExtra("desc", des );
                mainIntent.putExtra("gif", g );
                mainIntent.putExtra("video", v );
                MainActivity4.this.startActivity(mainIntent);
            }
        });

        // Default preferences are read at each use, so a change to "voz" or "pito" applies from
        // the next prompt.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 35 for this step.
        int seconds = Integer.parseInt("35");
        duration = seconds;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Stops the GIF and sets isPaused before showing DialogInfoClases5NoEquip, so the timer
        // halts while the dialog is open.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5NoEquip(MainActivity4.this);
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Rebuilds the countdown from timeRemaining with the same callbacks as the first timer,
        // then speaks the resume prompt if "voz" is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a running timer is never replaced.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled explicitly in case it has not yet ticked since
                // isPaused was set.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by 350. For example, 20000 ms gives
                            // 57 after integer division, and at 349 ms or less the value is 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the hand-off if the user paused or left, so Pause_5 opens only
                        // from an uninterrupted countdown.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken only while "voz" is on, and a missing key counts as
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and announces it. The timer ends itself on its next tick and
        // keeps timeRemaining for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags first so the timer cannot reach onFinish and open Pause_5 while this
        // activity is closing.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Speaks the pausa text joined directly to the current exercise name, with no
                // separator added here.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa+name);
                }

                // Skipping back goes to Pause_4. The transition is suppressed and this activity is
                // finished, so it is not left on the back stack.
                Intent mainIntent = new Intent (MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(mainIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward sets both flags so no further tick or finish logic runs.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left button, but it skips forward to Pause_5, which is also where a
                // natural finish leads.
                isPaused = true;
                isCanceled = true;

                // Announces the upcoming exercise, the same text that a natural finish speaks.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextname = ejercicioNext;
                    ttsManager.initQueue(pausa+nextname);
                }

                Intent mainIntent = new Intent (MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(mainIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses behind it. Its close and continue buttons only dismiss
        // it, so the countdown stays paused until continuar is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and opens the system chooser with a fixed plain-text link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can be handled, because listeners cannot fire until onCreate
        // has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, the starting value of the first timer.
        long durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick with no flag set shows whole seconds, so 34999 ms shows 34, then
                // updates the bar and stores timeRemaining. Otherwise the timer cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns without moving on if the user paused or left before time ran out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created with the application context and given its ad unit id. Its
        // listener reloads it on close, so a new ad is requested after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load so an ad can be ready when the leave button is
        // pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while isPaused is set;
        // onStop stops it.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen itself. It opens the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It plays the whistle unless "pito" is false, announces the
     * next exercise, and then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        // Sets the bar to zero before the hand-off to Pause_5.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String nextname = ejercicioNext;
            ttsManager.initQueue(pausa+nextname);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request tagged with DEVICE_ID, loads it into the banner, and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Cancelling here stops any live timer, so no tick or finish logic runs for this activity
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request tagged with DEVICE_ID and loads it into mInterstitialAd. It is called once
     * from onCreate and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit confirmation dialog. As an inner class, it can
     * reach mInterstitialAd, isCanceled and finish on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back also dismisses the dialog, which leaves the countdown paused
            // just like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView image_cierre = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Leaving opens Clase5Activity, shows the interstitial, sets isCanceled so any
            // remaining tick or finish does nothing, then dismisses the dialog and finishes this
            // screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent (MainActivity4.this.getApplicationContext(), Clase5Activity.class);
                    MainActivity4.this.startActivity(mainIntent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Close and continue only dismiss the dialog. isPaused stays set, so the user resumes
            // the countdown with continuar.
            image_cierre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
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

}
