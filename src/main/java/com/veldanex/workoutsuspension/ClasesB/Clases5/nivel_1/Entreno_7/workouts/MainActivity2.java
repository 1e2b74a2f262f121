/*
 * Runs one timed exercise in a routine: it shows the exercise's GIF and title and counts down 35
 * seconds, with optional spoken cues and a whistle. It then opens the Pause_3 screen. onCreate
 * binds the views and wires every button, then starts the first CountDownTimer. The timer's
 * callbacks and the buttons share isPaused, isCanceled and timeRemaining: any button that pauses
 * or leaves sets a flag, the running timer cancels itself on its next tick, and "continuar" builds
 * a new timer from timeRemaining. The left and right arrows leave for Pause_2 or Pause_3, and the
 * close dialog can end the whole task.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sets the first timer's length (seconds × 1000) and is
     * the divisor in the progress formula (duration × 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick. Once it is true, the next tick cancels the timer, and onFinish
     * will not move on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (left or right arrow, or "salir" in the close dialog), so a
     * timer that is still running neither updates the UI nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as last reported by an active tick. The resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown. Only the "continuar" button
                // restarts it.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity2.this);
            }
        });

        // Exercise data for this screen. The name and description read the same string resource.
        // ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_07);


        // Slots ejer11 to ejer15 are hidden on this screen.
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

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to GifImageView. On
            // IOException the view is left empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies of the exercise fields, so the anonymous info listener below can capture
        // them for the detail screen's extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout layout_info = (LinearLayout) findViewById(R.id.info);
        layout_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String segundos = "35";
        // Parses the fixed "35", so duration is 35 seconds.
        duration = Integer.parseInt(segundos);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume only acts after a pause. Without this check, a second tap while the timer
                // runs would replace a live timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left. For example, a pause at 20 s left gives
                // a timer of about 20000 ms.
                long durationAux = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer before the field is overwritten, so only one timer
                    // drives the UI.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationAux, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the shared flags and the timer cancels itself; a paused
                        // timer therefore stops within about 100 ms, and the next resume builds a
                        // fresh timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto a 0–100 scale: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The flag alone pauses the countdown: the timer sees it on its next tick and
                // cancels itself, keeping the last timeRemaining.
                isPaused = true;
            }
        });

        ImageView button3 = (ImageView) findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer neither ticks again nor fires
                // onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }

                // The left arrow goes back to Pause_2 and announces the current exercise. Unlike
                // the right arrow, it does not announce the next one.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button4 = (ImageView) findViewById(R.id.right);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                // The right arrow goes to the same Pause_3 screen that the end of the countdown
                // opens, skipping the remaining time.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Dismissing the dialog does not resume
                // the timer.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees, so it is drawn mirrored as the value falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts and before any click can run, because the handlers and
        // onCountdownFinish call ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 gives 35000 ms, ticking every 100 ms.
        final long durationAux = duration * 1000;
        // Started last, once progressBar, textView and ttsManager are all bound, because onTick
        // and onFinish use them.
        countDownTimer = new CountDownTimer(durationAux, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0–100 mapping as in the resume timer: the divisor is 350 for 35
                    // seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Finishing is ignored while paused or canceled, so only a countdown that ran out
                // uninterrupted opens the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible. The countdown is not touched
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden. The timer keeps its own state.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen. Like the close button, it opens the exit confirmation
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // Reached only from onFinish after a full, uninterrupted countdown. It empties the bar,
        // plays the whistle and/or speaks the next exercise (depending on the "pito" and "voz"
        // preferences), then replaces this screen with Pause_3.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }
        // The transition animation is disabled and this activity is finished, so Back from Pause_3
        // does not return here.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Builds the ad request with the test device id and loads the banner. The listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onResume () {
        super.onResume();
        // The null checks guard the banner calls in these lifecycle methods.
        if (mBottomBanner!= null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed, so it cannot tick against views that
        // no longer exist.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner!= null)
            mBottomBanner.destroy();
    }

    /**
     * Exit confirmation with three buttons. Its constructor builds and shows the dialog at once,
     * and its buttons write to the outer activity's isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with Back or an outside tap. Either way it
            // only dismisses, leaving the countdown paused.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing with the icon only dismisses. isPaused stays true until "continuar"
                    // is pressed.
                    dialogo.dismiss();
                }

            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the timer as canceled, then finishAffinity() closes this task's
                    // activities before the routine screen Clase5Nivel1Entreno7 is started from
                    // the application context.
                    isCanceled = true;
                    dialogo.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class);
                    startActivity(intent);
                }

            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Despite its label, this button only dismisses the dialog. The countdown
                    // stays paused until the main "continuar" button is pressed.
                    dialogo.dismiss();
                }

            });

            // show() is called last, after the layout and all three listeners are set.
            dialogo.show();

        }
    }
}
