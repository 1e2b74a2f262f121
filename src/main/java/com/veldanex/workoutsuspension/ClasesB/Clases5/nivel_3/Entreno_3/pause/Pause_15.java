/*
 * Runs the 10-second get-ready countdown before an exercise, showing that exercise's name and GIF
 * with a text timer and a reversed progress bar. When the countdown ends, it whistles and/or
 * speaks the name, depending on the "pito" and "voz" preferences, then opens MainActivity15 and
 * finishes the task's activity stack. Every listener shares two flags: isPaused makes the running
 * timer cancel itself and lets continuar rebuild a timer from timeRemaining, while isCanceled
 * marks that the user is leaving, so a stopping timer never runs the finish step. The arrows jump
 * to MainActivity7 or MainActivity15, and both the close icon and the back key open the inner exit
 * dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    // Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Banner view that the lifecycle methods resume, pause and destroy; each of them checks for
     * null first.
     */
    private AdView mBottomBanner;
    //

    private SharedPreferences sharedPref;

    // TimerTask
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the progress
     * divisor for every timer, including resumed ones, so the bar keeps the same 10-second scale
     * after a resume.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back and the arrows. Only continuar clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away (arrows or exit). It stops the timer just as isPaused does,
     * but it is meant to be final.
     */
    private boolean isCanceled = false;
    /**
     * The last remaining time in milliseconds seen on an unpaused tick, which continuar resumes
     * from. It stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when the left arrow goes back, and ejercicioName is spoken on
     * finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes both the GIF and the countdown, and they stay
                // frozen until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(Pause_15.this);

            }
        });

        // All of this screen's text and media come from these fixed values; the activity reads no
        // intent extras.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        ImageView icon = (ImageView) findViewById(R.id.ejer8);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints its visible pixels in colorRojo, marking this
        // step in the row of step icons.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // These are final local copies of the fields, and the anonymous click listener captures
        // them for the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets its title, description, GIF asset name and video id as
                // string extras under these four keys.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //

        TextView textoPause = (TextView) findViewById(R.id.textPausa);
        textoPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a constant, so duration is always 10 and millisInFuture below is 10 * 1000 =
        // 10000.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visibly drain from the other end as progress
        // drops toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Ini Voice
        ttsManager = new TTSManager();
        // TTS starts here so it has time to get ready before the first initQueue call, which
        // happens at the earliest on a button press or at the end of the countdown.
        ttsManager.init(this);
        // Fin Voice

        long millisInFuture = duration*1000;
        // Ticks every 100 ms. A timer stops itself on its next tick once isPaused or isCanceled is
        // set.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long l) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so a tick at 9950 ms shows 9 and the last ticks
                    // under 1000 ms show 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is the remaining time over duration * 10. For example, 10000 / 100
                    // = 100 at the start and 4500 / 100 = 45 with 4.5 s left, so the value runs
                    // from 100 down to 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }


            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;


                // Both preferences default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String completeMessage = ejercicioName;
                    ttsManager.initQueue(completeMessage);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from the next exercise does not return to this pause.
                finishAffinity();

            }
        }.start();

        // Fin Pause

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only built and shown here; the countdown is stopped by isPaused on
                // its next tick. Leaving the routine is decided inside the dialog.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // Sharing image and text more apps
        ImageView icoShare = (ImageView) findViewById(R.id.buttonShare);
        icoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses first, because the chooser covers the screen while the countdown
                // would otherwise keep running toward the next exercise.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView icoContinuar = (ImageView) findViewById(R.id.continuar);
        icoContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeInMilis;
                // If the pause came before any tick had stored a value, timeRemaining is 0 and the
                // new timer starts with 0 ms.
                timeInMilis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly before it is replaced, instead of
                    // waiting for its next tick to see the flags.
                    countDownTimer.cancel();
                }
                // Resume the countdown from the remaining time
                countDownTimer = new CountDownTimer(timeInMilis,100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // This finish step is the same as the first timer's: whistle, voice,
                        // progress reset, then MainActivity15 with no transition and a
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String completeMessage = ejercicioName;
                            ttsManager.initQueue(completeMessage);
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

        // Pause
        ImageView icoPause = (ImageView) findViewById(R.id.pausa);
        icoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops on its next tick, leaving
                // timeRemaining at that tick's last unpaused value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        // Fin


        ImageView icoLeft = (ImageView) findViewById(R.id.left);
        icoLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer and makes its onFinish return early,
                // so it cannot open MainActivity15 after the user chose to go back.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String completeMessage = ejercicio0Name;
                    ttsManager.initQueue(completeMessage);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish step, this closes only this activity with finish, not the
                // whole affinity stack.
                finish();
            }
        });

        ImageView icoRight = (ImageView) findViewById(R.id.right);
        icoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The right arrow skips the rest of the countdown and goes straight to
                // MainActivity15, with the timer stopped the same way as on the left arrow.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String completeMessage = ejercicioName;
                    ttsManager.initQueue(completeMessage);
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
        // The GIF restarts every time the activity becomes visible, even if the countdown is still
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
        // super is not called, so back never leaves directly. It pauses and asks through the exit
        // dialog instead.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


//--------------------------------------------------AD-------------------------------------------
    private void setUpBottomBanner(){

        // Registers DEVICE_ID as a test device, so ad requests from that device are served test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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


    public  void onResume() {
        super.onResume();  // Always call the superclass method first

        if (mBottomBanner != null) {
            //bottom
            mBottomBanner.resume();
        }
    }

    public  void onPause() {
        super.onPause();  // Always call the superclass method first
        if (mBottomBanner != null) {
            //bottom
            mBottomBanner.pause();
        }
    }

    public  void onDestroy() {
        super.onDestroy();  // Always call the superclass method first
        // Cancelling here means a timer still counting cannot reach onFinish and launch the next
        // exercise after this screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            //bottom
            mBottomBanner.destroy();
        }
    }
//-----------------------------------------------------------------------------------------------

    // Dialog cerrar rutina
    private class DialogCerrarRutina{

        /**
         * Builds and shows the exit dialog. Because it is an inner class, its buttons can set the
         * activity's flags and finish it directly.
         */
        private DialogCerrarRutina(Context context){

            //Declare
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // Logic
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the stopped timer's onFinish return early before the
                    // activity is replaced by the workout's start screen, Clase5Nivel3Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(Pause_15.this.getApplicationContext(), Clase5Nivel3Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only closes the dialog. isPaused stays true, so the countdown resumes
                    // only when the continuar icon is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
