/*
 * Runs one 40-second exercise step in the same way as MainActivity6, but for another exercise,
 * with Pause_9 behind it, Pause_15 ahead, and no interstitial ad. A GIF from assets plays while a
 * CountDownTimer updates a seconds readout and a progress bar, and when time runs out
 * onCountdownFinish moves on to Pause_15. The isPaused and isCanceled flags are shared by all
 * handlers and timers: the running timer checks them on each tick to stop itself and on finish to
 * decide whether to navigate. timeRemaining carries the time left across a pause, and the continue
 * button starts a fresh timer from it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Assigned in onCreate before onStart, which restarts its animation.
     */
    private GifImageView gifImageView;
    private TextView textView;
    private ImageView ejer9, ejer8, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    /**
     * Created near the end of onCreate; the handlers that call initQueue run only after that.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Seconds; 40 gives a 40 000 ms first run and a progress divisor of 400.
     */
    private int duration;
    /**
     * Set by the info, detail, pause, close, share and back actions and by both arrows; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and the dialog's exit button so no timer acts afterwards; the continue
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; 0 before the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog sets isPaused, so the countdown halts at its next tick until
        // continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        // ejercicioNext is used only in spoken cues, by the right arrow and onCountdownFinish, and
        // both lead to Pause_15.
        ejercicioNext = getResources().getString(R.string.z99);

        // This screen hides the ejer11 to ejer15 views of the activity_clase_ejercicio layout.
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

        ImageView imageRutina = findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_06);

        TextView titleRutina = findViewById(R.id.titulo);
        titleRutina.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for GifImageView; if opening fails, the empty catch
        // lets the screen run on without animation.
        try
        {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex){}

        // Final copies captured by the detail handler below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Puts ic_tool_8 on the ejer9 slot.
        ImageView icon9 = findViewById(R.id.ejer9);
        icon9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClases = findViewById(R.id.info);
        // Pauses, then opens the detail screen with the exercise data under the keys titulo, desc,
        // gif and video.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // Must be assigned before setUpBottomBanner, which loads into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        // Acts only while paused. For example, paused with 12 850 ms left, it starts a 12 850 ms
        // timer that first shows 12 and sets progress to 12850 / 400 = 32.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces the timer cancelled just above, with the same 100 ms interval as the
                // first run.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing sets a flag and the running timer cancels itself on its next
                        // tick, within about 100 ms, so timeRemaining keeps the value from the last
                        // tick.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer division by 400: 40 000 ms gives 100 and 20 000 ms gives 50.
                        int pr = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(pr);
                        timeRemaining = millisUntilFinished;
                    }
                    @Override
                    public void onFinish() {
                        // Skipping navigation when a flag is set stops a late finish from opening
                        // Pause_15 after an arrow press or an exit.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless voz is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechIntro = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechIntro);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        // A pause while already paused repeats the spoken cue but changes nothing else.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseVoice);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Both flags are set before finish, so neither a tick nor the finish of the live timer
        // acts on this screen again.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioLast = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioLast);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // The left arrow goes to the pause screen before this exercise (Pause_9) and
                // announces the current exercise; the right arrow goes to Pause_15 and announces
                // the next one.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Same steps as the left arrow, but it announces ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioLast = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioLast);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The DialogCerrarRutina constructor builds and shows the dialog. Dismissing it leaves
        // isPaused set, so the user resumes with the continue button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through a system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String meinText= "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, meinText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink toward the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication before widening to long; 40 × 1000 = 40 000 fits easily.
        long startTime = duration * 1000;

        // First run, started as soon as the screen is created; its callbacks follow the same rules
        // as the continue handler's timer.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int pr = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(pr);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility; the countdown and the flags are left alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog and pauses instead of leaving.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a countdown runs to zero without being paused or cancelled. It always
     * leads to Pause_15, the same screen as the right arrow.
     */
    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave a small value showing.
        progressBar.setProgress(0);
        // The whistle plays unless pito is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioLast = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioLast);
        }
        // finish removes this screen, so it does not stay behind Pause_15.
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner request that registers DEVICE_ID as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that could otherwise keep ticking and call
        // onCountdownFinish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        /**
         * As an inner class, its handlers reach isCanceled and the activity's methods. The
         * constructor builds, wires and shows the dialog, so creating it is all a caller does.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can dismiss it; like the close and continue buttons,
            // that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button volver = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set first so the timer cannot open Pause_15. finishAffinity closes
            // this activity together with the activities below it in the task that share its
            // affinity, and the routine screen is then started.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                    startActivity(intent);
                }
            });

            volver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // show is called last, once every handler is attached.
            dialog.show();
        }
    }
}
