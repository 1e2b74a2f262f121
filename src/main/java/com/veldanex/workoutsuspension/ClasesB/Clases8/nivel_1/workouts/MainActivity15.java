/*
 * Runs one timed exercise screen. onCreate shows the exercise title, loads its GIF from assets,
 * hides five icon views and starts a 30-second countdown that rewrites a seconds label and a
 * reversed progress bar every 100 ms. The timers, click handlers and onCountdownFinish share the
 * isPaused, isCanceled and timeRemaining fields. A handler that interrupts the exercise only sets
 * a flag, the next tick then cancels its own timer, and timeRemaining keeps the last ticked value
 * so the resume button can start a new timer from it. On completion the screen shows the end text
 * and, per the "pito" and "voz" preferences, whistles and speaks; the back arrow leads to
 * Pause_15, while close and system back open a quit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Created only near the end of onCreate; the handlers that speak through it run on clicks,
     * which arrive after onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is interrupted; running timers check it on each tick and cancel
     * themselves, and onFinish uses it to skip the end sequence.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for the pause screen or the quit path, so no pending timer
     * callback acts; resuming clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first tick and
     * is reset to 0 by onCountdownFinish, which the resume guard reads as nothing to resume.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it sets both the timer length (seconds × 1000) and the progress
     * divisor (seconds × 10).
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity, which would
        // run onCreate and start a new countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoRight = findViewById(R.id.buttonInfoClases);
        infoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused is all it takes to stop the countdown: the running timer
                // cancels itself on its next tick.
                isPaused = true;
                DialogInfoClases8Nivel1 dialogInfo = new DialogInfoClases8Nivel1(MainActivity15.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo ="zo6UENcKIsg";


        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_08);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the file cannot be opened or
            // read the exception is dropped and the view has nothing to animate.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id as
                // string extras under these keys; the timer is paused first so it does not run out
                // while that screen is in front.
                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //herramientas
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);

        // 30 seconds: the countdown below runs 30 × 1000 = 30000 ms and progress is divided by 30
        // × 10 = 300.
        String Sec = "30";
        duration = Integer.parseInt(Sec);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Only the first tool icon is used on this screen; the remaining slots are removed from
        // the layout so they take no space.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only from a pause with time left; timeRemaining is 0 before the first
                // tick and after the finish, so a press in either state does nothing. Example:
                // paused with 12400 ms recorded, the new timer runs 12400 ms.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long timeLeft = timeRemaining;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a fresh timer from the last saved timeRemaining. The earlier
                // timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeLeft, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is in seconds, so millis / (duration * 10) scales to
                            // 0..100. For example, 30 s gives 30000 / 300 = 100 at start and 0 at
                            // the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Recorded only on unpaused ticks, so after a pause it holds the value
                            // from the last tick before the flag was seen.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops here instead of continuing to tick
                            // in the background.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit does not run the end
                        // sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken confirmation only when the "voz" preference is on; a missing preference
                // counts as on.
                if(sharedPref.getBoolean("voz", true)) {
                    String strtext = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strtext);
                }

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Announcement follows the "voz" preference; the countdown is not cancelled here
                // but stops at its next tick once isPaused is set.
                if(sharedPref.getBoolean("voz", true)) {
                    String strtext = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strtext);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels and onFinish is
                // skipped; finish() then removes this screen, and the zero arguments to
                // overridePendingTransition suppress the switch animation.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String strtext = MainActivity15.this.getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // Spoken text is the "pausa" string followed directly by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(strtext + text);
                }
                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no forward step, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class shows the quit dialog; the exercise is paused
                // while it is open and stays paused after it is dismissed.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing opens the system chooser with a plain-text store link; the exercise is
                // paused first.
                isPaused = true;
                Intent Shareintent = new Intent(Intent.ACTION_SEND);
                Shareintent.setType("text/plain");
                Shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(Shareintent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the other end as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 s gives 30000 ms; the timer ticks every 100 ms.
        int durationinmillis = duration * 1000;

        // First run of the countdown; the resume handler replaces this object with a new timer
        // built the same way.
        countDownTimer = new CountDownTimer(durationinmillis, 100) {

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
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh load, so another one is requested for the next
        // time the quit path shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts here so an ad can be ready before the quit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GIF animation follows the visible lifetime: started in onStart, stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // System back does not leave directly; it opens the quit dialog and pauses the countdown,
        // like the close button.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once the countdown ends unpaused: bar to 0, timeRemaining to 0 so resume is refused,
     * end text shown and GIF stopped; this screen stays open with no automatic navigation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // sound

        if( sharedPref.getBoolean("pito", true)){
            // Whistle and voice each follow their own preference, both on when unset.
            SoundPool.playWhistle(MainActivity15.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strtext = MainActivity15.this.getResources().getString(R.string.end);
            ttsManager.initQueue(strtext);
        }
    }

    private void setUpBottomBanner() {

        // The banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has completed an ad
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity's own onPause and onResume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps its callbacks from updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Constructing this class builds and shows the quit dialog; nothing keeps a reference to it,
     * and the dialog's buttons do all the work.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in its task with
                    // the same affinity, then the level screen is started fresh; isCanceled stops
                    // any pending timer callback from acting.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the exercise remains paused until the resume button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device and starts loading the interstitial; called at start
     * and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
