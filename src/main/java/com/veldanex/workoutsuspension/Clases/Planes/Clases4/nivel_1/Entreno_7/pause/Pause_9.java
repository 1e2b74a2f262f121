/*
 * Runs a 40-second countdown for one exercise, showing its GIF, name and a progress bar that falls
 * from 100 to 0, then whistles, speaks the exercise name and opens MainActivity9 when the time
 * runs out. Every tick and finish of the timer reads the shared isPaused and isCanceled flags.
 * Pausing only sets a flag; the running timer then cancels itself on its next tick, and the play
 * button builds a new timer from the timeRemaining that the last tick stored. The left and right
 * buttons jump to MainActivity8 or MainActivity9, while back and close open an exit dialog that
 * leads to the plan screen. A bottom banner and an interstitial ad are loaded in onCreate and
 * follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen for one workout step: counts down before MainActivity9 opens, and can be paused,
 * resumed or skipped to either neighbouring step.
 */
public class Pause_9 extends AppCompatActivity {
    /**
     * Read by both timers' finish and by the click handlers: the "pito" key gates the whistle and
     * "voz" gates speech, and both count as true when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds. It also appears in the progress divisor, so both timers must
     * see the same value.
     */
    private int duration;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Every tick and finish checks this flag, but setting it does not stop a timer directly; the
     * timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left so that a timer still pending cannot also open MainActivity9;
     * the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds written by the last tick. Resume restarts from this value, so the
     * time since that tick is counted again.
     */
    private long timeRemaining = 0;

    /**
     * Name, description, GIF asset file and video value of the exercise shown here. ejercicio0Name
     * is the text the left button speaks.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown stays paused after the info dialog closes, until the play button
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(Pause_9.this);
            }
        });

        // Captured as titulo0 and spoken by the left button before it opens MainActivity8.
        ejercicio0Name = getResources().getString(R.string.z37);

        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89" + ".gif";
        ejercicioVideo = "io7QFa_4zgk";

        // These five indicator icons are hidden on this screen.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is silently ignored, which leaves the GIF view empty while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9Icon = findViewById(R.id.ejer9);
        ejer9Icon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the red colour.
        ejer9Icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        // Copied into locals so the anonymous listener below can capture them; they must stay
        // effectively final.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The countdown is paused before DetailActivityClases opens, and it does not
                // resume by itself on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // mBottomBanner is a field declared further down; it must be assigned before
        // setUpBottomBanner loads into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed value; parseInt would throw NumberFormatException in onCreate if this string
        // were not numeric.
        String timer = "40";
        duration = Integer.parseInt(timer);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end as the progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts because onFinish and the button handlers queue speech on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed as an int and then widened: 40 * 1000 = 40000 ms, ticked every
        // 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12900 ms shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A timer that cancels itself here never restarts; resuming always creates a
                    // new one.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause, skip or exit must not open
                // MainActivity9.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                } if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                } progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the left and right buttons, which call finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final String titulo0 = ejercicio0Name;

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the user leaves or continues in the dialog, the flag keeps the countdown
                // paused until the play button is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused above before the share chooser covers the screen.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer next to one
                // that is running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks run. An old timer that has not
                // yet cancelled itself is cancelled below, so only one ticks at a time.
                isCanceled = false;

                // The restart point: with timeRemaining at 25300 the new timer runs 25.3 s, and
                // the display continues from 25.
                long countdown = timeRemaining;
                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdown, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same formula as the first timer: 25300 / (40 * 10) = 63, so the bar
                            // stands at 63 of 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer notices it on its next tick,
                // cancels itself and keeps the last timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // also launch MainActivity9 after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in titulo0, not this screen's exercise.
                    ttsManager.initQueue(titulo0);

                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                // finish closes only this screen, so the activities below it stay in the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same flags as the left button, then opens MainActivity9 as a finished
                // countdown would, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is shown only from the exit dialog; the listener reloads it after each
        // close so that a later exit has a new ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The constructor builds and shows the exit confirmation; no reference to the instance is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog just like Continuar, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // startActivity still launches the plan screen after finishAffinity, and
                    // isCanceled then stops any pending timer from opening MainActivity9.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the play button
                    // is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: it shows the exit dialog and pauses instead of
        // leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Every request registers DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(request);
    }


    /**
     * Called once from onCreate; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    private AdView mBottomBanner;
    /**
     * Test device id added to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passes the activity's resume and pause on to the banner.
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
        if (countDownTimer != null) {
            // Cancels the current timer so that it does not tick after the screen is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
