/*
 * Runs the rest screen between two exercise screens. It shows the upcoming exercise's name and GIF
 * and counts down 35 seconds on a text label and a progress bar. When the countdown ends, it
 * optionally whistles and speaks the exercise name, then opens MainActivity10. Pausing works
 * through two shared flags, isPaused and isCanceled, which every running timer checks on each
 * tick, so a timer stops itself rather than being frozen. Continue then builds a fresh timer from
 * the last recorded timeRemaining. Left and right buttons jump straight to MainActivity9 or
 * MainActivity10. An exit dialog can leave the workout, showing an interstitial ad, and a bottom
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Read only for the "pito" (whistle) and "voz" (speech) switches, both defaulting to true when
     * unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It sets the first timer's length and also scales every progress
     * value, including after Continue.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by Continue. While true,
     * any timer cancels itself on its next tick and its onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the exit dialog, and cleared again by Continue.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last active tick. Continue restarts from this value, so it is the
     * only record of progress once a timer has cancelled itself.
     */
    private long timeRemaining = 0;

    /**
     * Previous exercise's name, spoken when the left button goes back.
     */
    String ejercicio0Name;
    /**
     * Next exercise's name: the title, the speech at the end of the pause, and the right button's
     * announcement.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // Código de ID para los dispositivos de prueba de AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(Pause_10.this);
            }
        });

        // These string ids match rows 9 and 10 of DialogInfoClases5Nivel3Entreno11.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "BCW8kgr8D9c";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // A failed asset read is swallowed, leaving the GIF view blank while the countdown still
        // runs.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the ejer10 indicator red with SRC_IN, so the icon keeps its shape but takes the
        // single color.
        ImageView img = findViewById(R.id.ejer10);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        // These locals take the field values at this point for the info listener below to capture.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Opens the detail screen and leaves the countdown paused. Returning to this screen does
        // not restart the timer, so the user must press Continue.
        LinearLayout i = (LinearLayout) findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_10.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause Duration
        String pref_pausecount = "35";
        duration = Integer.parseInt(pref_pausecount);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // A 35 s pause gives a 35000 ms timer ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused timer is never resumed; it cancels itself on the next tick, within 100
                // ms. Continue starts a fresh timer from timeRemaining, so the old one must stop
                // here or both would drive the view and both would open MainActivity10.
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 34999 ms shows "34" and the last 999 ms show "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0–100: 35000/350 = 100
                    // at the start, 17500/350 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen and the activities below it in the task,
                // so MainActivity10 becomes the root and back cannot return here.
                finishAffinity();
            }
        };
        countDownTimer.start();
        {
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing here stops the countdown while the exit dialog is open. The dialog's
                    // own Continuar button does not clear isPaused.
                    new DialogCerrarRutina(Pause_10.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });
            ImageView buttonShare = findViewById(R.id.buttonShare);

            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Sharing leaves the countdown paused after the chooser closes; only Continue
                    // resumes it.
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });
            ImageView buttonCont = findViewById(R.id.continuar);
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignoring Continue while not paused prevents a second timer from being
                    // started alongside one that is still running.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true)) {
                        String Text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(Text);
                    }
                    gifImageView.startAnimation();

                    isPaused = false;
                    isCanceled = false;

                    // The old timer may not have ticked yet since it was paused. Cancelling it
                    // here ensures it cannot reach onFinish.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resumes from the last recorded time. For example, paused at 20400 ms, the
                    // new timer runs 20400 ms and its first progress is 20400/350 = 58, continuing
                    // the same 0–100 scale because duration is unchanged.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String Text = ejercicioName;
                                ttsManager.initQueue(Text);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };
                    countDownTimer.start();
                }
            });
            ImageView buttonPause = findViewById(R.id.pausa);
            buttonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Only the flag is set. The running timer cancels itself on its next tick, and
                    // timeRemaining keeps the value of its last active tick.
                    isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String Text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(Text);
                    }
                }
            });
            ImageView buttonLeft = findViewById(R.id.left);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting both flags stops the running timer on its next tick, so its onFinish
                    // cannot start MainActivity10 after this screen has already moved back to
                    // MainActivity9.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String Text = ejercicio0Name;
                        ttsManager.initQueue(Text);
                    }
                    Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            ImageView buttonRight = findViewById(R.id.right);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both flags keep the running timer from also opening MainActivity10 after
                    // this button has already done so.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String Text = ejercicioName;
                        ttsManager.initQueue(Text);
                    }
                    Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike the timer's onFinish, which calls finishAffinity, this finishes only
                    // this activity, leaving any activities below it in the task.
                    finish();
                }
            });
        }

        // The interstitial is shown only by the exit dialog's Salir button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next exit.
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
        // Restarts the GIF on every return to the screen even while isPaused is true, so the
        // animation can run while the countdown stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not navigate. It asks for confirmation and pauses, exactly like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Publicidad intesticial
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // BANNER
    private void setUpBottomBanner(){
        AdRequest adRequestBB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBB);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner is resumed and paused together with the activity.
     */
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
        // Cancelling the timer here stops any onFinish from opening MainActivity10 after this
        // activity is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation popup shown by the close button and by back. Salir leaves the workout, while
     * the close icon and Continuar only dismiss it. In both dismiss cases the countdown stays
     * paused until the Continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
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
                    // finishAffinity closes this screen and the activities below it before the
                    // workout's start screen Clase5Nivel3Entreno11 is opened, so back from there
                    // cannot return into the pause.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                    mInterstitialAd.show();
                    // The timer was already stopped by the pause that opened this dialog; this
                    // flag also blocks its onFinish.
                    isCanceled = true;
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
}
