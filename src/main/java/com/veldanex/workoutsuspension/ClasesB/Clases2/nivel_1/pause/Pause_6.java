/*
 * Runs a 60-second rest before the next exercise. It shows that exercise's name and looping GIF
 * and counts down on a text view and a reversed progress bar. When time runs out it whistles and
 * speaks the name if the "pito" and "voz" preferences allow, then opens MainActivity6 and clears
 * the task. Every button writes the shared flags isPaused and isCanceled, and every timer callback
 * reads them: a tick that sees either flag cancels its timer, and onFinish then does nothing.
 * Resuming starts a fresh timer from timeRemaining. Left and right jump to MainActivity5 or
 * MainActivity6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Passed to the AdRequest builder in setUpBottomBanner as a test-device id; nothing else in
     * this class reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, always 60 after onCreate; it sizes the first timer (60 × 1000 =
     * 60,000 ms) and is the base of the progress divisor in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by leaving through the close dialog; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as written by the last tick that ran unpaused; the continue button starts
     * its new timer from this value, so it is still 0 if the screen is paused before the first
     * tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Shown as the screen title and spoken when the rest ends or the right button is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Read aloud when the left button goes back to MainActivity5.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfo = findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause so the countdown halts on its next tick while
                // the info dialog is built; nothing here clears the flag afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel1(Pause_6.this);
            }
        });

        // trx_03 names the exercise before this rest and trx_04 the one after it; the description
        // reuses the same trx_04 string.
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        // Video identifier handed to DetailActivityClases under the "video" extra.
        ejercicioVideo = "YydaGr2-88o";

        TextView mEjercicioName = findViewById(R.id.titulo);
        mEjercicioName.setText(ejercicioName);

        // Copied into effectively final locals so the info click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view, which starts
            // animating at once.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView mEjercicio6 = findViewById(R.id.ejer6);
        mEjercicio6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        mEjercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        LinearLayout l = findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends title, description, GIF file name and video id as extras; the countdown is
                // already flagged, so coming back here leaves it paused.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides indicators ejer11 through ejer15 of the shared layout.
        ImageView mEjercicio11 = findViewById(R.id.ejer11);
        mEjercicio11.setVisibility(View.GONE);
        ImageView mEjercicio12 = findViewById(R.id.ejer12);
        mEjercicio12.setVisibility(View.GONE);
        ImageView mEjercicio13 = findViewById(R.id.ejer13);
        mEjercicio13.setVisibility(View.GONE);
        ImageView mEjercicio14 = findViewById(R.id.ejer14);
        mEjercicio14.setVisibility(View.GONE);
        ImageView mEjercicio15 = findViewById(R.id.ejer15);
        mEjercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView mPausa = findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 60 here.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it drains from the other side as the
        // rest runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised once here and reused for every spoken cue on this screen.
        ttsManager.init(this);

        // duration * 1000 is int arithmetic, which is fine for 60.
        long milliseconds = duration * 1000;

        // Ticks every 100 ms over the full duration; the continue button builds a timer with the
        // same onTick and onFinish logic.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, info, share, close and navigation only set the flags, and the next tick
                // (within 100 ms) cancels the timer. Until that tick runs, timeRemaining keeps the
                // last value written while running.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 59,950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progess = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 30,000 ms left gives 50 and the full
                    // 60,000 gives 100.
                    progressBar.setProgress(progess);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the callback is how pause and exit actually stop this
                    // countdown; outside it, only the continue button and onDestroy call cancel.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a finish that arrives after a pause or exit flag from opening
                // MainActivity6.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when their keys are absent, so whistle and
                // voice are on until turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                    progressBar.setProgress(0);
                    // Opens the next exercise screen with no transition animation.
                    Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity clears this task's stack, so back from MainActivity6 does not
                    // return to this pause or to earlier screens.
                    finishAffinity();


            }
        }.start();

        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing this dialog with its close or continue buttons leaves isPaused true,
                // so the countdown stays stopped until the screen's continue button is used.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page link as plain text through the system chooser; the
                // pause stays in effect after returning.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps unless paused, so a running countdown is never restarted or
                // doubled.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;
                long timeReseume = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer outright in case it has not yet had a tick that saw
                    // the pause, so two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Starts from the saved time: a pause at 42,300 ms resumes with 42,300 ms. The
                // divisor still uses the full 60 s, so the bar resumes at 70 instead of refilling.
                countDownTimer = new CountDownTimer(timeReseume, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progess = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progess);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                    }
                }.start();

            }
        });

        ImageView mPausar = findViewById(R.id.pausa);
        mPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops on its next tick, and the spoken pause cue
                // follows if "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself on its next tick and
                // does not later fire onFinish and open MainActivity6 on top of this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name0 = ejercicio0Name;
                    ttsManager.initQueue(name0);
                }
                // Goes back to the previous exercise screen; finish removes only this rest from
                // the back stack.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mRight = findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the pause. The flags stop the timer so that its onFinish
                // cannot launch MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier screens of the task stay below
                // MainActivity6.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds; the
        // countdown is not touched.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation while hidden; the countdown is left alone.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown the way
        // the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background lets the layout draw its own shape without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick, so leaving the routine cannot
                    // be followed by an automatic jump to MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this rest and opens Clase2ActivityNivel_1.
                    Pause_6.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; isPaused stays true, so the countdown resumes only
                    // through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device; the listener attached after loadAd adds no
        // behavior on load or close.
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner so it follows the screen's
            // lifecycle.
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
        // Cancels whichever timer is current as the screen is destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
