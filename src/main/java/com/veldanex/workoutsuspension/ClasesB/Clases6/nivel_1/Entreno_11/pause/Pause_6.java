/*
 * Runs a 45-second countdown before an exercise: it shows the exercise's gif and name and a
 * progress bar that drains, then whistles, speaks the name, opens MainActivity6 and clears the
 * task. The fields isPaused, isCanceled and timeRemaining tie the parts together. Pause-type
 * actions set isPaused, the running timer cancels itself on its next tick and keeps the last
 * remaining time, and only the continue button builds a new timer from that value. The left and
 * right arrows set both flags and jump straight to MainActivity5 or MainActivity6. The close
 * button and back open a dialog whose exit button returns to Clase6Nivel1Entreno11 and shows an
 * interstitial ad, while a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All behaviour is wired up in onCreate as listeners and anonymous timers that share the fields
 * below, so changing one flag changes how every button and timer acts.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Shown only from the exit button of the close dialog, and reloaded after each close so a
     * fresh one is ready.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it builds the first timer and is the divisor that turns
     * remaining milliseconds into bar progress for every timer.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, details, share, close, back and the arrows; only continue clears it, and
     * continue returns early unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button so a still-running timer cancels itself
     * instead of opening the next screen; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, in milliseconds; continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken only by the left arrow; ejercicioName is the title and is spoken
     * whenever the screen moves on to MainActivity6.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Opening the info dialog pauses the countdown like the pause button does, but with no
        // spoken cue.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        assert info != null;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(Pause_6.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        // The gif is read from the app's assets by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "trx_12.gif";
        ejercicioVideo ="0ClPx1LCoBg";

        TextView ejercicioNombre = (TextView) findViewById(R.id.titulo);
        assert ejercicioNombre != null;
        ejercicioNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed: the screen shows no animation
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);

        // Final copies let the listener below capture the values for the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // The detail screen gets title, description, gif file and video id under the keys titulo,
        // desc, gif and video; on return the countdown stays paused until continue is pressed.
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        assert info1 != null;
        info1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        assert pausa != null;
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String todo = "45";
        // The fixed string parses to 45, so the countdown lasts 45 seconds.
        duration = Integer.parseInt(todo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        assert progressBar != null;
        // Turning the bar 180 degrees reverses its fill direction, so the falling progress value
        // drains from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        assert textView != null;

        // One TTS manager is set up here and reused for every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 45 seconds becomes 45000 ms.
        int durationInMillis = duration * 1000;
        // Ticks every 100 ms so the bar moves smoothly; the label still shows whole seconds. The
        // timer keeps running after onStop.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels, so the label and timeRemaining keep the values from the last unpaused
                // tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With 22500 ms left, progress is 22500 / (45 * 10) = 50 and the label shows
                    // 22500 / 1000 = 22.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a paused or cancelled timer that still reaches its end from
                // moving on.
                if (isPaused || isCanceled) return;

                // Both the "pito" and "voz" preferences default to true, so the whistle and voice
                // play unless they have been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);

                }
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not return to this countdown.
                finishAffinity();


               }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        assert cerrar != null;
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both dismiss buttons in the dialog leave isPaused set, so the user must press
                // continue to resume the countdown.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        assert compartir != null;
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown as well, then offers the store text through the
                // system chooser.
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


        ImageView siguiente = (ImageView) findViewById(R.id.continuar);
        assert siguiente != null;
        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Continue announces itself with the sn_weiter string before it restarts the gif
                // and timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);

                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the saved remaining time, and continue cancels
                // the paused one first. If the initial timer never ticked, timeRemaining is
                // still 0 and this one finishes almost at once.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic but still divides by
                // the full duration, so the bar resumes where it stopped: resuming at 22500 ms
                // starts it at 50, not 100.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so pausing again before the end stops
                        // this timer too.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }

        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        assert pause != null;
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike info and share, the pause button also speaks a cue (sn_pause) when voice
                // is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);

                }

            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        assert izquierda != null;
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the still-running timer cancel on its next tick, so it
                // cannot open MainActivity6 after leaving; finish() closes only this screen,
                // unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent nextActivity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The right arrow reaches the same screen as the end of the countdown without waiting, but
        // with no whistle and with finish() instead of finishAffinity().
        ImageView derecha = (ImageView) findViewById(R.id.right);
        assert derecha != null;
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent nextActivity = new Intent(Pause_6.this,
                        MainActivity6.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        // The listener requests a new ad after each close, so a later exit still has one to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext()) ;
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
        // Coming back to the screen restarts the gif; the countdown flags are not touched here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog used by the close button and by back; building one shows it at once, and
     * both callers set isPaused so the countdown stays stopped while it is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it also closes on an outside tap or back, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            assert buttonCerrar != null;

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            assert buttonSalir != null;

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            assert buttonContinuar != null;


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit ends this task stack, opens Clase6Nivel1Entreno11, shows the
                    // interstitial and marks the countdown cancelled so the stopped timer can
                    // never move on.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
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

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the same dialog as the close button and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every interstitial request is built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded once here, and the callbacks of its listener are empty.
     */
    private void setUpBottomBanner()  {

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
        // The null checks here and in onPause guard against the banner being absent; when it
        // exists, it is resumed and paused along with the activity.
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
        // Cancelling here stops timer callbacks from updating this screen's views or starting the
        // next activity after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
