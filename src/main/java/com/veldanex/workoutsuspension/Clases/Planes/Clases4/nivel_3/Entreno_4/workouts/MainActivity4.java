/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * loaded from assets, counts down a fixed 20 seconds with a text readout and a progress bar, and
 * then moves on to the Pause_5 screen. Every button handler and both timer callbacks share the
 * isPaused and isCanceled flags. The timer checks those flags on each tick and cancels itself when
 * either is set. timeRemaining keeps the last ticked value, so the continue button can start a new
 * timer from there. The left and right arrows, the timer's end and the exit dialog each leave this
 * screen, and spoken cues are queued only when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close, back and arrow handlers. A set flag makes the next
     * tick cancel the running timer and makes onFinish do nothing, and only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving. Like isPaused it stops the timer at its next tick and
     * blocks onFinish, and it is cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. The continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;

    /**
     * Exercise length in seconds. It also sets the divisor that scales remaining milliseconds into
     * progress bar units.
     */
    private int duration;

    /* INFO */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /* DIALOGO INFO 1 */
        ImageView info1 = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown. Nothing here resumes it, so the user
        // resumes with the continue button.
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(MainActivity4.this);
            }
        });

        /* ---------------------------------------------------------------------------------- */

        /* -------------- *
         * VALORES INICIO *
         * -------------- */

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name that is read into bytes for the GIF view below and also passed on to the
        // detail screen.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        // Name of the following exercise, spoken when moving on by the right arrow or by the
        // timer's end.
        ejercicioNext = getResources().getString(R.string.z43);

        /* -------------- *
         * AJUSTES INICIO *
         * -------------- */

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view is left without an
        // animation; the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        /* ---------------------------------------------------------------------------------- */

        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below pass the current exercise data to
        // the detail screen.
        final String des  = ejercicioDesc;
        final String g    = ejercicioGif;
        final String v    = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout4 = findViewById(R.id.info);
        layout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF name and video id under
                // the keys "titulo", "desc", "gif" and "video". This screen stays paused behind
                // it.
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc",  des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        /* ---------------------------------------------------------------------------------- */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duración (sec) */
        String durationString = "20";

        // A value of 20 gives a 20000 ms timer and a progress divisor of 200.
        duration = (Integer.parseInt(durationString));

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView img_continue = findViewById(R.id.continuar);
        img_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only when paused, so a second tap while the timer runs cannot
                // start another timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Resuming starts a fresh timer from the last saved remaining time, after the
                // earlier timer is cancelled so that only one runs. If the timer was
                // never started or no tick was recorded, timeRemaining is 0 and the new timer
                // finishes at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Same check as the first timer: a pause or exit during this resumed run
                        // cancels it at the next tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A run that ends after a pause or exit must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Voz Cont
                if (sharedPref.getBoolean("voz", true)) {
                    String continue_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continue_text);
                }
            }});

        /* ---------------------------------------------------------------------------------- */

        ImageView img_pause = findViewById(R.id.pausa);
        img_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and sets the flag. The timer itself is cancelled on its next
                // tick, so timeRemaining keeps the value from the last tick before the press.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause_text);
                }

                isPaused = true;
            }});

        /* ---------------------------------------------------------------------------------- */

        /* FLECHA IZQUIERDA -> PAUSA */
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels at its next tick and its
                // onFinish cannot open a second pause screen after this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_text2 = getResources().getString(R.string.pausa);
                    String ejname2 = ejercicioName;
                    // The spoken cue joins the pause word with the current exercise name, because
                    // the left arrow leads to Pause_4 rather than to the next exercise.
                    ttsManager.initQueue(pause_text2 + ejname2);
                }

                Intent returnIntent2 = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(returnIntent2);
                // Passing zero for both animations switches screens with no transition. finish
                // then removes this screen, so going back does not land on it.
                MainActivity4.this.overridePendingTransition(0,0);
                finish();
            }});

        /* FLECHA DERECHA -> SIGUIENTE */
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause_text3 = getResources().getString(R.string.pausa);
                    String ejname3 = ejercicioNext;
                    // The right arrow announces the next exercise and opens Pause_5, the same
                    // target the timer reaches when it ends.
                    ttsManager.initQueue(pause_text3 + ejname3);
                }

                Intent returnIntent3 = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(returnIntent3);
                MainActivity4.this.overridePendingTransition(0,0);
                finish();
            }});

        /* ---------------------------------------------------------------------------------- */

        /* DIALOGO CERRAR */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the exit dialog pauses the countdown while the user decides.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        /* ---------------------------------------------------------------------------------- */

        /* DIALOGO COMPARTIR */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Shares a fixed text through the system chooser. The screen stays paused until
                // continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView    = findViewById(R.id.timer);

        /* ---------------------------------------------------------------------------------- */

        ttsManager = new TTSManager(); ttsManager.init(this);

        // Converts seconds to milliseconds: 20 * 1000 = 20000.
        long millisInFuture = duration * 1000;

        // The first timer is given a 100 ms tick interval. Its onTick and onFinish logic matches
        // the timer made by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100. With duration 20 the divisor is 200, so
                    // 20000 ms gives 100 and 9950 ms gives 49, while the text shows 9950 / 1000 =
                    // 9 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is cancelled here rather than in the buttons, so a paused timer
                    // stops one tick later and leaves timeRemaining at its last value from before
                    // the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or exit must not advance to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /* GIF */
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, and onStop halts it while
        // the screen is hidden. Neither touches the countdown flags, so a paused countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /* ---------------------------------------------------------------------------------- */

    /* DIALOGO ONBACKPRESSED */
    @Override
    public void onBackPressed() {
        // Back acts like the close button: it shows the exit dialog and pauses instead of leaving
        // at once.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* ---------------------------------------------------------------------------------- */


    private void onCountdownFinish() {
        // Clears the bar, plays the whistle if "pito" is on and speaks the next exercise if "voz"
        // is on. Only then does it move to Pause_5 and finish this screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        /* SIGUIENTE */
        if (sharedPref.getBoolean("voz", true)) {
            String pause_text2 = getResources().getString(R.string.pausa);
            String ejname2     = ejercicioNext;
            ttsManager.initQueue(pause_text2+ejname2);
        }

        Intent returnIntent2 = new Intent(MainActivity4.this, Pause_5.class);
        MainActivity4.this.startActivity(returnIntent2);
        MainActivity4.this.overridePendingTransition(0,0);

        finish();
    }

    /* ---------------------------------------------------------------------------------- */

    /* ANUNCIO */

    private void setUpBottomBanner() {
        // Builds a request that also marks the DEVICE_ID test device and loads it into the bottom
        // banner. Both listener callbacks are empty.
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

    /* ---------------------------------------------------------------------------------- */

    /* ANUNCIO */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate before the first onResume, and the null check guards
        // any call made before that.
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
        // Stopping the timer here keeps any later tick from writing into the views of a finished
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /* ---------------------------------------------------------------------------------- */

    /* DIALOGO CERRAR */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog at once, so constructing the object is enough. The
         * constructor's caller keeps no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps any pending timer callback from opening a pause screen.
                    // finishAffinity closes this screen and the screens below it in the task that
                    // share its affinity, and then the plan screen Clase4Nivel3Entreno4 is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent i = new Intent(getApplicationContext(),
                            Clase4Nivel3Entreno4.class);
                    startActivity(i);

                }});

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. The user resumes the
                    // countdown with the continue button.
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }

    /* ---------------------------------------------------------------------------------- */
}
