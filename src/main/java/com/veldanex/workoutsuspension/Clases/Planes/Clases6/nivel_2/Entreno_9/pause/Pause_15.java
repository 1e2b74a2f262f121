/*
 * Runs the rest countdown before the exercise z64, showing that exercise's name and GIF, a
 * draining progress bar and the seconds left, and then opens the exercise screen MainActivity15. A
 * CountDownTimer ticking every 100 ms drives the screen. The shared flags isPaused and isCanceled
 * make a running timer cancel itself on its next tick, and timeRemaining keeps the last ticked
 * time so the resume button can start a new timer from that point. Info, detail, share, pause,
 * close and back all set isPaused, while left and right set both flags and jump to the previous or
 * next screen. The whistle and speech follow the "pito" and "voz" preferences, which default to
 * on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Used only when building the ad request, where it registers one device as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    /**
     * ejercicio0Name is the exercise before this pause and is spoken when left is pressed.
     * ejercicioName is the upcoming one: it is shown as the title and spoken on finish or on
     * right.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The progress formula below divides by duration*10 to turn
     * milliseconds into a percent, so it depends on this unit.
     */
    private int duration;
    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9;
    /**
     * Either flag makes a running timer cancel itself on its next tick and makes its onFinish
     * return early. Only the resume button clears them, and it clears both.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is set only by ticks that run while neither flag is set.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so a rotation never recreates the activity or
        // starts a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pausing before the dialog opens means the timer stops on its next tick instead of
        // running out behind the dialog. Closing the dialog does not resume it; the user must
        // press the resume button.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(Pause_15.this);
            }
        });

        // z32 is the previous exercise and z64 the next, the same as rows 9 and 10 of the info
        // dialog. The GIF asset name follows the same key.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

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

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Row 10's marker is tinted red to show the current place in the plan. SRC_IN keeps the
        // icon's shape and replaces only its color.
        ImageView image10 = (ImageView) findViewById(R.id.ejer10);
        image10.setImageResource(R.drawable.ic_ejercicios);
        image10.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clase =(ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // These are copied into finals so the anonymous listener can capture them. They travel to
        // DetailActivityClases as the extras titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout information = (LinearLayout) findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_info = new Intent(Pause_15.this, DetailActivityClases.class);
                intent_info.putExtra("titulo", titulo);
                intent_info.putExtra("desc", desc);
                intent_info.putExtra("gif", gif);
                intent_info.putExtra("video", video);
                startActivity(intent_info);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 50, so the rest lasts 50 000 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the progress value falls it empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // One TTSManager is set up here and reused for every spoken cue, each of which is queued
        // through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDuration = (long) (duration * 1000);

        // A tick that finds either flag set cancels this same timer. This is how pause and
        // navigation stop it without touching countDownTimer.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 500, so 50 000 ms left gives 100 and 25 000 ms gives
                    // 25000/500 = 50. The value is the percent of the rest still to go.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                    }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause or navigation does nothing, so the next
                // screen is not opened behind a dialog or a second time.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                    }

                if (sharedPref.getBoolean("voz",true)) {
                    final String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                    }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the exercise screen starts without a back stack.
                // overridePendingTransition(0,0) removes the switch animation.
                Intent activity = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(activity);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // Opens the same exit-confirmation dialog as the back key, and pauses the countdown.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before the system share chooser opens with a plain-text link to the app's store
        // page, so the rest does not run out while another app is in front.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsGreet = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsGreet);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long currentTimeRemaining = timeRemaining;

                // This cancel is needed because the flags were just cleared. An old timer that has
                // not ticked since the pause would otherwise keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time but keeps the 50-second duration in its
                // progress formula. A pause at 31 400 ms therefore gives a 31 400 ms timer whose
                // bar continues from 62 instead of refilling.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                            }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            final String ttsGreet = ejercicioName;
                            ttsManager.initQueue(ttsGreet);
                        }

                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(activity);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // This only sets the flag, so the timer stops on its next tick, at most 100 ms later, and
        // timeRemaining keeps the last live value.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsGreet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsGreet);
                }
            }
        });

        // Goes back to the previous exercise screen, MainActivity9, and speaks its name. Both
        // flags are set so this timer neither ticks nor finishes while the activity closes.
        // finish() closes only this activity, unlike the finishAffinity used on the timer's finish
        // path.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsGreet = ejercicio0Name;
                    ttsManager.initQueue(ttsGreet);
                }
                Intent activity = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(activity);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips the rest and opens MainActivity15 at once. The target is the same as on the
        // timer's finish, but there is no whistle and finish() is used instead of
        // finishAffinity().
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                }
                Intent activity = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(activity);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // onStop halts only the GIF; the countdown keeps going while the screen is hidden.
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: it asks through the close dialog and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner, non-static class so its buttons can set isCanceled and call finish and
     * startActivity on the enclosing activity. The X and continue buttons only dismiss the dialog,
     * and the countdown stays paused until the resume button is pressed.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // isCanceled is set before finishing so that a pending tick or finish from the
                // timer does nothing. The workout's plan screen, Clase6Nivel2Entreno9, is then
                // opened.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });

            dialog.show();
        }
    }

    /******************************************Ads***************************************************/

    private AdView mBottomBanner;

    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device. The listener only passes through to
        // the default callbacks.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is paused and resumed with the activity's lifecycle. Each call checks for null
     * because the banner is set only partway through onCreate.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from ticking into destroyed views or opening the next
        // screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
