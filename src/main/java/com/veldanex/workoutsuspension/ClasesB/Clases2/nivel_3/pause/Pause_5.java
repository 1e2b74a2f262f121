/*
 * Runs a 35-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF while a seconds counter and progress bar run down. Pause, info, detail, share,
 * close and back all stop the animation and set isPaused, and a running timer reacts to that flag
 * on its next tick by cancelling itself while timeRemaining keeps the last value it recorded.
 * Continue builds a fresh timer from timeRemaining. When a timer finishes unpaused and
 * uncancelled, it may whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences, then opens MainActivity5. The arrows jump straight to MainActivity4 or
 * MainActivity5, setting isCanceled so no pending callback acts afterwards.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device ID in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is spoken when the left arrow goes back; the other four describe the upcoming
     * exercise and feed the title, the GIF asset, the spoken announcement and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, set once in onCreate. Both timers also divide by it to scale
     * the progress bar, so a resumed timer keeps the same scale.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown and checked by the timers on each tick
     * and in onFinish; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit button in the dialog), so a late tick or
     * onFinish does nothing; Continue resets it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; starts at 0 and is the length
     * Continue restarts from.
     */
    private long timeRemaining = 0;

    private com.google.android.gms.ads.AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer stops itself on its next tick.
                isPaused = true;
                final DialogInfoClases2Nivel3 dialogInfoClases = new DialogInfoClases2Nivel3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        // Description and name come from the same string resource, so the detail screen receives
        // the title as its description.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory before being handed to the view; if reading
            // throws, the exception is dropped and startAnimation is never reached.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Copies captured by the detail listener below, which sends them under the keys titulo,
        // desc, gif and video.
        final String titulo_send = ejercicioName;
        final String desc_send = ejercicioDesc;
        final String gif_send = ejercicioGif;
        final String video_send = ejercicioVideo;

        LinearLayout info_ejercicio_linear = findViewById(R.id.info);
        info_ejercicio_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown stays paused after returning from the detail screen until Continue
                // is tapped, although onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent_description = new Intent(Pause_5.this, DetailActivityClases.class);
                intent_description.putExtra("titulo", titulo_send);
                intent_description.putExtra("desc", desc_send);
                intent_description.putExtra("gif", gif_send);
                intent_description.putExtra("video", video_send);
                startActivity(intent_description);
            }
        });

        final ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With the formula in onTick the bar starts at 35000 / 350 = 100 and loses one step every
        // 350 ms.
        duration = 35;

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic gives 35 * 1000 = 35000 ms before widening to long.
        long millisRoutine = duration * 1000;

        // Ticks every 100 ms. The same tick and finish bodies are repeated in the timer built by
        // Continue, so a change to one must be made to both.
        countDownTimer = new CountDownTimer(millisRoutine, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 34999 ms shows 34 and the final
                    // second shows 0.
                    textView.setText("" + millisUntilFinished/1000);
                    // Maps remaining time onto 0 to 100: halfway, 17500 / (35 * 10) = 50.
                    int progress = (int) (millisUntilFinished/(duration *10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it holds the value from the
                    // last tick before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The buttons only set flags, so the timer cancels itself on the first tick
                    // that sees one of them.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or exit that lands after the last tick but before finish; without
                // it the screen would still advance.
                if (isPaused || isCanceled) return;

                // Both sound preferences count as on when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from the next exercise does not return to them.
                Intent intent4 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the countdown stays paused until the screen's
                // Continue button is tapped, whatever the dialog does short of exiting.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue does nothing while the countdown runs, so only one timer counts down.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, since its first tick
                // checks them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes where the last running tick left off: paused with 20000 ms left, the new
                // timer runs 20000 ms and the bar picks up at 20000 / 350 = 57.
                long millisRoutine = timeRemaining;

                // The old timer may not yet have seen the pause flag, so it is cancelled before
                // its reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisRoutine, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished/(duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            final String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent4 = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent4);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only announces the pause; stopping the timer is left to its next tick.
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so neither a pending tick nor onFinish acts after this
                // navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the previous exercise before returning to MainActivity4; plain
                    // finish() removes only this screen, unlike onFinish.
                    final String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }

                Intent intent4 = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Skips the rest of the pause, announcing and opening the upcoming exercise as
                    // onFinish does, but without the whistle and with finish() instead of
                    // finishAffinity().
                    final String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                Intent intent4 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, even though the countdown
        // may still be paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while hidden; the countdown is not touched here.
        gifImageView.stopAnimation();

    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request; both listener callbacks below are
        // empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // findViewById returns null if the banner id is missing from the layout, hence the checks
        // in each lifecycle call.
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
        // Cancelled so a timer still running cannot reach onFinish and start MainActivity5 after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses,
        // as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as a side effect of construction; callers create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also closes it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so the layout's own shape shows without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar only dismiss the dialog; isPaused stays set, so the
            // countdown resumes only through the screen's Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled so no later tick or onFinish opens the next
                    // exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Starts the level screen through the application context after finishing this
                    // activity. The dialog is dismissed before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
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
