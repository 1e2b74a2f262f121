/*
 * Shows a timed rest before MainActivity14, with a fixed exercise title and a looping GIF read
 * from assets. One CountDownTimer at a time drives the seconds text and the progress bar. The
 * shared flags isPaused and isCanceled let the other controls stop that timer, and timeRemaining
 * lets the continue button start a fresh timer from where the last one stopped. When the countdown
 * ends, it signals with the whistle and the spoken exercise name, then opens MainActivity14.
 * Banner and interstitial ads are requested in onCreate, and the exit dialog shows the
 * interstitial while returning to Clase7ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between exercises 13 and 14: it counts down the pause, then opens MainActivity14 and
 * clears the task. The arrows jump to the previous or next exercise, and the close button and back
 * press ask before leaving.
 */
public class Pause_14 extends AppCompatActivity {
    /**
     * Passed to addTestDevice for both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. It gives the timer length (times 1000 ms) and the progress divisor
     * (times 10), so both scale together.
     */
    private int duration;
    /**
     * isPaused and isCanceled are checked inside onTick and at the start of onFinish, so a running
     * timer stops on its next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen on an unpaused tick, and continue builds its new
     * timer from it. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName is the title and is spoken on finish and by the right arrow. ejercicio0Name is
     * spoken by the left arrow.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfoClases = findViewById(R.id.buttonInfoClases);
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only raises isPaused. The timer cancels on its next
                // tick, and nothing in the dialog restarts it, so the continue button must be
                // used.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_14.this);
            }
        });

        // All exercise data here is fixed to the trx_01 string and asset, whatever the routine
        // position.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory. If the asset can't be opened, the IOException is
            // swallowed, startAnimation is skipped and the view stays blank.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it colorRojo, which marks this slot in the
        // routine strip.
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before leaving for DetailActivityClases, so coming back resumes nothing.
                // onStart restarts the GIF, but the countdown waits for continue.
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        String textoToast = getResources().getString(R.string.preparate);
        TextView textoToastPreparate = findViewById(R.id.textPausa);
        textoToastPreparate.setText(textoToast);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);
        // The rest length comes from this fixed string, not from sharedPref, so it is always 60
        // seconds.
        String time = "60";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors its fill, so the bar drains from the opposite
        // end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is set up before the timer starts because onFinish and the buttons may speak through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);

        // 60 × 1000 = 60000 ms, ticking every 100 ms. The text floors to whole seconds, so 59950
        // ms shows "59".
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the pause still remaining
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds either flag set stops this timer and leaves timeRemaining
                    // at the last unpaused value. For example, pausing near 42300 ms keeps about
                    // 42300.
                    cancel();
                }
            }

            public void onFinish() {
                // The guard is needed because the finish can arrive without any tick having seen
                // the flag. Without it, a paused or left screen would still jump to
                // MainActivity14.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                progressBar.setProgress(0);

                Intent nextgif = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextgif);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the earlier activities of its affinity,
                // so pressing back in MainActivity14 does not return to the rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the flags are set. Either way the countdown stops on
                // its next tick while the user decides.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the countdown does not run out behind the chooser.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is ignored unless something has paused the screen.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ms = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ms);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a flagged tick.
                    // Cancelling here covers a timer that has not ticked since the flag changed.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // the same percentage instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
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
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);

                        Intent nextgif = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(nextgif);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and GIF change here. The timer cancels itself on its next 100 ms
                // tick, and TTS announces the pause when "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the running timer and makes its
                // onFinish return early, so leaving cannot trigger a second jump to
                // MainActivity14.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                Intent nextgif = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(nextgif);
                overridePendingTransition(0, 0);
                // Unlike the automatic finish, the arrows call only finish(), so activities below
                // this one stay in the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                // The right arrow skips the rest of the pause and opens MainActivity14 at once.
                Intent nextgif = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(nextgif);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener requests a new ad after each close, so another interstitial loads for a
        // later exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is true. The
        // countdown is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. Only the dialog's exit
        // button leaves.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void setUpBottomBanner() {
        // The banner is requested once in onCreate, and its listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The AdView is tied to the activity lifecycle: it is paused and resumed with the
            // screen and destroyed in onDestroy.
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
        if (countDownTimer != null) {
            // Cancelling stops a timer that is still running from reaching onFinish and starting
            // MainActivity14 after this screen is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Constructing an instance builds and shows the dialog. Callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, like the X and Continuar buttons. None
            // of these resumes the countdown, because isPaused stays set until the continue button
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonclose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonclose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The exit clears the affinity's activities, opens the level's class list and
                    // shows the interstitial. isCanceled then stops any timer still running.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
