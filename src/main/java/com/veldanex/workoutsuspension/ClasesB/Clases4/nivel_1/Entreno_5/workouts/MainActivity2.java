/*
 * Runs one timed exercise step. It shows a title, an animated GIF from assets and a 40-second
 * countdown as text and a progress bar, with spoken cues and a whistle when the preferences allow.
 * The controls pause by setting isPaused, and also isCanceled when leaving. The running timer
 * checks both flags on each tick and cancels itself, keeping timeRemaining for play to restart
 * from. When the countdown ends, or the right button is pressed, the next exercise is announced
 * and Pause_3 opens; the left button opens Pause_2. Back and close open DialogCerrarRutina, whose
 * exit button calls finishAffinity and opens Clase4Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, parsed as 40 in onCreate. It also sets the progress divisor,
     * duration * 10.
     */
    private int duration;
    /**
     * The controls that interrupt the exercise set this flag. The timer reads it on every tick and
     * then cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set with isPaused by the left button, the right button and the exit button, so that no later
     * tick or onFinish can open Pause_3. Only play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds stored by an unpaused tick, and play resumes from this value.
     * Finishing leaves the screen, so nothing here resets it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Spoken after the pause cue by the right button and by onCountdownFinish, both of which lead
     * to Pause_3.
     */
    String ejercicioNext;
    String ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the info dialog is constructed and stays paused
                // until play is pressed.
                new DialogInfoClases4Nivel1Entreno5(MainActivity2.this);
            }
        });

        // Name and description come from the same string resource. The gif file and the video id
        // travel with them to the detail screen.
        ejercicioName = this.getResources().getString(R.string.trx_15);
        ejercicioDesc = this.getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = this.getResources().getString(R.string.trx_02);

        ImageView newImage = (ImageView) findViewById(R.id.image);
        newImage.setImageResource(R.drawable.clases_b_04);

        TextView dynamicText = (TextView) findViewById(R.id.titulo);
        dynamicText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read into memory whole. An IOException is swallowed, which leaves the
        // view empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the detail-screen listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String detail = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout layout3 = (LinearLayout) findViewById(R.id.info);
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens DetailActivityClases with the extras "titulo", "desc", "gif" and "video".
                // The countdown was paused just before.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", detail);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str_duration = "40";
        // 40 seconds, which gives 40,000 ms for the first timer and a progress divisor of 400.
        duration = Integer.parseInt(str_duration);



        // Identificar y mostrar anuncio.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored while the countdown is running; it only acts when isPaused is
                // true.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled and a fresh one is built from timeRemaining. For
                // example, a pause at 15,800 ms resumes with 15,800 ms and shows 15.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself on the first tick after a pause or cancel.
                        // timeRemaining then keeps the last value for the next resume.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 15,800 / 400 = 39, on the same scale as the first timer, where
                            // 40,000 ms gives 100.
                            int calc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(calc);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The resume cue is spoken only when "voz" is on, which is also the case when it
                // is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });


        ImageView button_para = (ImageView) findViewById(R.id.pausa);
        button_para.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set. The timer cancels itself at its next tick, and
                // timeRemaining keeps its last stored value for play.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                isPaused = true;
            }
        });


        ImageView ButtonL = (ImageView) findViewById(R.id.left);
        ButtonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick. Without them
                // it could still reach onFinish and open Pause_3 after this screen has gone to
                // Pause_2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String prox = ejercicioName;
                    ttsManager.initQueue(voz + prox);
                }

                // Pause_2 opens without a transition. Because this screen finishes, back from
                // Pause_2 does not return here.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView ButtonR = (ImageView) findViewById(R.id.right);
        ButtonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer, so onCountdownFinish cannot start Pause_3 a
                // second time after this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String prox = ejercicioNext;
                    ttsManager.initQueue(voz + prox);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina is enough to show it. The countdown pauses, and
                // Continuar does not restart it.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the other side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // An int product widened to long: 40 * 1000 = 40000.
        long totalDurationMs = duration * 1000;
        countDownTimer = new CountDownTimer(totalDurationMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, truncated: 39,950 ms shows 39 and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    int calc = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(calc);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };
        // Started only after the views that its ticks write to, and ttsManager, have been
        // assigned.
        countDownTimer.start();
    }

    /**
     * The GIF restarts each time the screen becomes visible and stops when it is hidden,
     * independently of the countdown flags.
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
     * Back is routed to the exit dialog instead of super, and it also pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when the timer ends with neither flag set. It announces the next exercise,
     * opens Pause_3 without a transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is on, which is the default when it is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String prox = ejercicioNext;
            ttsManager.initQueue(voz + prox);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Exit confirmation, built and shown in the constructor. Close and Continuar only dismiss it,
     * while Salir leaves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from acting later. finishAffinity finishes
                    // this activity and those below it in the task that share its affinity, and
                    // then Clase4Nivel1Entreno5 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown last, after all three listeners are attached.
            dialog.show();
        }
    }


    /*PUBLICIDAD*/

    private void setUpBottomBanner() {

        // The request carries the test device id. The listener set below has only empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
     * The banner is resumed, paused and destroyed along with the activity, as AdView expects.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling the timer here keeps its callbacks from touching views or opening Pause_3
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
