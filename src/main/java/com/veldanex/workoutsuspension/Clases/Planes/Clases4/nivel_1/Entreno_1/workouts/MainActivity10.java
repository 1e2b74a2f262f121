/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a GIF loaded from
 * assets, counts down 35 seconds on a text view and progress bar, then opens Pause_11 with an
 * optional whistle and spoken cue. A helper CountDownTimer ticking every 100 ms shares the flags
 * isPaused and isCanceled with the buttons: any handler that pauses or leaves sets a flag, and the
 * running timer cancels itself on its next tick. timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. A bottom ad banner follows the activity's
 * resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity  {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created only near the end of onCreate, but click handlers cannot run before onCreate
     * returns, so they always find it set.
     */
    private TTSManager ttsManager = null;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView ;
    /**
     * Whole seconds. It sets the starting milliseconds of the first timer and is also the divisor
     * that scales ticks to progress values.
     */
    private int duration;
    /**
     * Set by the pause, info, share and close buttons and by Back. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a still-running timer neither updates views nor fires
     * onFinish. Cleared again by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    // Your Device ID goes here
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);





        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Stopping the GIF and flagging a pause makes the running timer cancel itself on
                // its next tick, within 100 ms, before the info dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialogInfoClases4Nivel1Entreno1 = new DialogInfoClases4Nivel1Entreno1(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // The next exercise's name is spoken when this screen moves on, either at the end of the
        // countdown or through the right button.
        ejercicioNext = getResources().getString(R.string.z33);
        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole asset is read into a byte array, because the GIF view takes its data as
            // bytes rather than as a stream.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        }
        catch (IOException ex) {
            // Without the GIF asset the view simply stays empty
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        ImageView ejertut =  (ImageView) findViewById(R.id.ejer10);
        ejertut.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);


        // Opens the detail screen with the extras titulo, desc, gif and video. The count is paused
        // first. On return onStart restarts the animation, but isPaused stays true, so the
        // countdown resumes only through the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity10.this, DetailActivityClases.class);

                i.putExtra("titulo",titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer starts at 35000 ms.
        duration =  Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when paused. Without this guard a second tap would replace a live
                // timer and restart it from a stale remaining time.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A local snapshot of the field taken at tap time, because the new timer's onTick
                // overwrites the field.
                long timeRemaining = MainActivity10.this.timeRemaining;
                // Cancels the old timer before the field is reassigned, so no orphaned timer keeps
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Integer division scales the remaining time against the full
                            // duration, not against the time left at resume. For example, 17500 /
                            // (35 * 10) = 50, and a fresh 35000 ms gives 100.
                            int progress = (int) ((millisUntilFinished / (duration*10)));
                            progressBar.setProgress(progress);
                            MainActivity10.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or exit flag seen here stops this timer, so timeRemaining
                            // keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ran out after the screen was paused or left must not
                        // navigate a second time.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the voz preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textvalue0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textvalue0);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike the other pausing handlers, this one speaks a cue before setting the
                // flag. The timer still stops on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textvalue0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textvalue0);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer stops and cannot finish after this
                // activity has closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textvalue0 = getResources().getString(R.string.pausa);
                    String textvalue1 = ejercicioName;
                    ttsManager.initQueue(textvalue0 + textvalue1);
                }
                // Opens Pause_10 with no transition animation and closes this screen. The spoken
                // cue uses this exercise's name.
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit as a finished countdown (Pause_11 with the next exercise's name), but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textvalue0 = getResources().getString(R.string.pausa);
                    String textvalue1 = ejercicioNext;
                    ttsManager.initQueue(textvalue0 + textvalue1);
                }
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();


            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);


        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first and the count is paused after it. Closing the dialog
                // does not resume the count.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);


        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Shares a fixed plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its fill is drawn from the opposite end.
        progressBar .setRotation(180);
        textView = (TextView) findViewById (R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms with the current duration.
        long millisInFuture = duration*1000;


        // The first countdown starts as soon as the screen is created, and every tick refreshes
        // the seconds label and the bar.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    MainActivity10.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop, so the GIF animates only while the activity is visible.
        this.gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Runs only from an uncancelled, unpaused timer. The bar is zeroed because the last tick can
     * leave it above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle depends on the pito preference, which defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textvalue0 = getResources().getString(R.string.pausa);
            String textvalue1 = ejercicioNext;
            ttsManager.initQueue(textvalue0+textvalue1);
        }
        Intent i = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();

    }

    /**
     * Its constructor builds and shows the exit dialog. Callers pause the workout themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();
                }
            });
            // Marks the workout as cancelled so a stopped timer cannot navigate. It then clears
            // this task's activities and starts Clase4Nivel1Entreno1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));

                }
            });
            // Only closes the dialog. The count stays paused until the continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    // BOTTOM BANNER
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);


        // Set an AdListener that ignores ad events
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
        // Null checks match those in onPause and onDestroy.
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
        // Stops any timer still ticking so it does not touch views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
