/*
 * Runs the short get-ready countdown before one exercise of a workout, then moves on to that
 * exercise's screen. onCreate fills the header with the upcoming exercise's name and GIF, starts a
 * 10-second timer and wires the buttons. The timers and every button share the isPaused and
 * isCanceled flags and timeRemaining. Pausing sets a flag so the next tick cancels the timer,
 * resuming builds a new timer from timeRemaining, and finishing or skipping opens another
 * activity. Whistle and speech cues depend on the "pito" and "voz" preferences, both on when
 * unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class Pause_15 extends AppCompatActivity {

     /**
      * Passed to the ad request as a test device id in setUpBottomBanner.
      */
     public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is spoken when the left button goes back, and ejercicioName is used for the
     * title and spoken when moving forward. ejercicioDesc, ejercicioGif and ejercicioVideo are
     * forwarded to the detail screen, and the GIF name is also loaded into the header.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer at its next tick and makes onFinish return early. It also gates the
     * continue button, which does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog. Like isPaused, it makes onTick
     * cancel the timer and onFinish return early.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a running tick. The timer built on resume starts from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in whole seconds, also used as the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(Pause_15.this);

            }
        });

        // These strings are rows 7 and 8 of the info dialog. Left leads to MainActivity7 and right
        // to MainActivity15.
        ejercicio0Name = getResources().getString(R.string.trx_19);
        ejercicioName = getResources().getString(R.string.trx_10);
        // The description passed to the detail screen is the same string as the title.
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        final TextView mTextoEjercicios = findViewById(R.id.titulo);
        mTextoEjercicios.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // An unreadable GIF asset is ignored, which leaves the header without animation. The
        // countdown still starts.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and paints its pixels in the red color.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView mImageEjercicios = findViewById(R.id.image);
        mImageEjercicios.setImageResource(R.drawable.clases_b_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Stops the GIF and pauses the countdown before opening the detail screen. Coming
                // back does not resume it; the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent DetailActivityClases = new Intent(Pause_15.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titulo);
                DetailActivityClases.putExtra("desc", desc);
                DetailActivityClases.putExtra("gif", gif);
                DetailActivityClases.putExtra("video", video);

                startActivity(DetailActivityClases);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read once here, and the timer callbacks and buttons below all query this same instance.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String SecsCompletadas = "10";
        // duration is 10, so the first timer runs for 10 * 1000 = 10000 ms with a 100 ms tick.
        duration = Integer.parseInt(SecsCompletadas);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so as progress falls toward 0 it shrinks
        // from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up before the timer starts, so speech exists by the time onFinish queues the
        // exercise name.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 9999 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so progress is the remaining milliseconds divided by
                    // 100. For example, 10000 ms gives 100, 4550 ms gives 45, and anything under
                    // 100 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not cancel the timer directly. The first tick after isPaused or
                    // isCanceled becomes true cancels it here, so timeRemaining keeps the last
                    // running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise open the exercise screen anyway.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity. Back from the exercise screen therefore does not
                // return to this countdown.
                finishAffinity();
            }

        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The exit dialog is built first, then the GIF and timer pause. Dismissing that
                // dialog with close or continue leaves them paused until this screen's continue
                // button is used.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent (Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Pressing continue while the timer is already running is ignored, so a second
                // timer is not started alongside the first.
                if (!isPaused) return;

                // Resuming cancels the earlier timer and starts a fresh one from timeRemaining. The
                // progress formula still uses the full duration, so the bar continues from where it
                // stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    String Continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Continue);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time recorded by the last tick before the pause becomes the new
                // timer's full length. For example, 6300 ms left shows 6 and a bar at 63.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the paused timer explicitly in case it has not yet reached a tick
                    // that cancels itself, so two timers do not update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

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

                        // Same finish sequence as the first timer: whistle, speak the upcoming
                        // exercise, then open its screen and call finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Only sets the flag; the running timer stops itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pausa);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Setting both flags stops the timer at its next tick and keeps its onFinish from
                // opening the forward screen after this jump back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String Go = ejercicio0Name;
                    ttsManager.initQueue(Go);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the countdown finish, which calls
                // finishAffinity.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Skips the rest of the countdown and goes straight to the same screen the timer
                // would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String Go = ejercicioName;
                    ttsManager.initQueue(Go);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The countdown is not resumed
        // here, so isPaused still decides whether the timer runs.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses the countdown, and only
     * that dialog's exit button leaves.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * An inner class, so its listeners can set isCanceled and finish the enclosing activity. Like
     * the info dialog, constructing it builds and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context activityContext) {

            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // isCanceled is set before leaving so that late timer callbacks do nothing.
                    // The activity then finishes and starts Clase6Nivel2Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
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

    /**
     * Loads a banner into the bottom ad view. Both listener callbacks are empty, so load results
     * have no effect on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity, and the null checks skip this
        // if the view was not set.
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
        // Cancelling here stops a timer still running when the activity is destroyed, so no
        // further callbacks reach its views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
