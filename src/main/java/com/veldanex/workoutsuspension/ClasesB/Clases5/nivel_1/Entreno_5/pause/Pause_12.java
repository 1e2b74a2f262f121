/*
 * Runs the 60-second rest before MainActivity12 and shows the upcoming exercise's title, its GIF
 * from assets, a seconds counter and a rotated progress bar. When the countdown finishes unpaused,
 * it may whistle and speak the exercise name according to the "pito" and "voz" preferences, then
 * opens MainActivity12. Pausing works through the shared isPaused flag: any interrupting control
 * sets it, and the running timer cancels itself on its next tick, keeping timeRemaining. Play then
 * starts a new timer from timeRemaining, and left or right skip the wait by going to
 * MainActivity11 or MainActivity12 with isCanceled set.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Bottom ad banner; set up in setUpBottomBanner and paused, resumed and destroyed along with
     * the activity.
     */
    private AdView mBottomBanner;
    /**
     * Handed to addTestDevice in setUpBottomBanner; used as given.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; progress uses duration * 10 ms of remaining time per step.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * True after any interrupting control; only play sets it back to false. While true, ticks
     * cancel the timer and onFinish returns at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through left, right or the dialog's exit button; stops the
     * timer like isPaused, and only play clears it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /**
     * Remaining milliseconds recorded by the last unpaused tick, used by play as the new timer
     * length; 0 until a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is the previous exercise, used by the left button's speech; ejercicioName is
     * the upcoming exercise, used for the title and forward speech.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opens the info dialog after pausing; the countdown waits for play once the dialog is
        // gone.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_12.this);
            }
        });

        // Previous exercise trx_09 and upcoming trx_10, with that exercise's GIF asset and video
        // id; Pause_11 uses trx_08 and trx_09.
        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        // Snapshots of the values set above, captured by the detail listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array for the view; an IOException is ignored
        // and leaves the view without bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // Tints ejer12 with colorRojo; SRC_IN keeps the icon's outline and replaces its colors.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        LinearLayout rlGo2Dos = (LinearLayout)findViewById(R.id.info);
        // Pauses, then starts DetailActivityClases with the "titulo", "desc", "gif" and "video"
        // extras, whose keys must match the ones that activity reads.
        rlGo2Dos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // init Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is always 60 s, so the first timer gets 60 * 1000 = 60 000 ms.
        String szTime= "60";
        duration = Integer.parseInt(szTime);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties toward the opposite end from the unrotated view.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity before the timer or any button queues speech.
        ttsManager.init(this);

        long time = duration*1000;

        // A tick shows millisUntilFinished / 1000 as seconds and sets progress to
        // millisUntilFinished / 600. For example, 30 000 ms shows "30" at 50, and 1 200 ms shows
        // "1" at 2.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here rather than updating is how a pause or exit freezes the
                    // counter and timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                // Rechecked so that a timer ending after a pause or exit plays no sound and opens
                // nothing.
                if (isPaused || isCanceled) return;

                // Both preferences are read with a default of true, so a fresh install whistles
                // and speaks.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // The next exercise's name is queued before switching, so it announces what
                    // MainActivity12 shows.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task. Back from
                // MainActivity12 therefore does not return to this pause or to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose2 = (ImageView) findViewById(R.id.buttonClose);
        // Pauses and shows the exit dialog; leaving for Clase5Nivel1Entreno5 happens only through
        // its exit button.
        buttonClose2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // The share chooser is opened after pausing, and the countdown stays paused when the
            // user comes back.
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView)findViewById(R.id.continuar);
        // Ignored unless paused, which prevents a second timer while one is running. Otherwise it
        // speaks sn_weiter, clears both flags and starts from timeRemaining. For example, if the
        // last tick recorded 12 800 ms, the new timer runs 12 800 ms and shows "12" next.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause and, with the flags cleared,
                // would count on beside the new one, so it is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's callbacks, so later pause and play cycles behave the
                // same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        // Sets the flag and speaks sn_pause; the timer itself stops on its next tick, and each
        // extra tap speaks again.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before leaving so the running timer cancels on its next tick.
                // Without it, its onFinish could still open MainActivity12 after this screen has
                // closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same as the left button: the old timer is stopped so that only one
                // MainActivity12 is started.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts whenever the screen comes back into view, but isPaused is not cleared, so
     * the countdown still waits for play.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * No call to super, so back opens the exit dialog and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one ad request built with DEVICE_ID as a test device; the listener methods only
     * delegate to super.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * On destruction, cancels the current timer and destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation whose constructor builds and shows the dialog at once; the instance is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses the dialog, and the countdown stays paused afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close, like continue below, only dismisses; play is still needed to resume.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing so that a timer that has not ticked since the pause
                    // cannot open MainActivity12 after the switch to Clase5Nivel1Entreno5.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
