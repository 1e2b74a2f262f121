/*
 * Runs a 50-second rest countdown and, when it ends, plays the optional whistle and spoken
 * exercise name, opens MainActivity3 and clears the back stack with finishAffinity. onCreate loads
 * the trx_01 GIF from assets, marks the ejer3 slot, wires the info, share, pause, continue, left,
 * right and close controls, and starts the first CountDownTimer. Each interrupting control sets
 * isPaused, and leaving also sets isCanceled. The running timer reads both flags on every 100 ms
 * tick and cancels itself rather than updating. Continue builds a new timer from timeRemaining,
 * and the close button and the back key share DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise opened by MainActivity3; it counts down from a fixed number
 * of seconds and then moves on to that exercise. Pause and exit stop the countdown through the
 * flags isPaused and isCanceled.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Exercise texts, GIF asset name and video id, set once in onCreate and read by the info
     * button and the voice prompts.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also scales the progress value, with one step per duration * 10
     * ms remaining.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Initialised in onCreate before the timer starts, so every speaking handler finds it
     * non-null.
     */
    private TTSManager ttsManager = null;
    /**
     * Raised by every interrupting control and cleared only by Continue; because it is private, no
     * other class can clear it.
     */
    private boolean isPaused = false;
    /**
     * Always refers to the latest timer; Continue replaces it, and onDestroy cancels the current
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still counting does not
     * navigate as well; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as stored by the last unpaused tick; it starts at 0 and is the length of
     * the timer Continue builds.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice for the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes portrait orientation before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases8Nivel2 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases8Nivel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Halts the animation and the countdown; only the screen's Continue button
                // restarts them.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8Nivel2(Pause_3.this);

            }
        });

        // The left button speaks ejercicio0Name; it reads the same resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.trx_01);

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Final copies captured by the info button's anonymous listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        try {

            // Loads the whole GIF asset into a byte array for the view; a read failure is
            // swallowed, and the countdown runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Tints the ejer3 icon with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ImageView cuadrado3 = findViewById(R.id.ejer3);
        cuadrado3.setImageResource(R.drawable.ic_ejercicios);
        cuadrado3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The extras use the keys titulo, desc, gif and video.
                Intent startIntent = new Intent(getApplicationContext(), DetailActivityClases.class);
                startIntent.putExtra("titulo", titulo);
                startIntent.putExtra("desc", desc);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);
                startActivity(startIntent);
            }
        });

        // Hides the ejer11 to ejer15 slots of the shared layout.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Loads the banner during creation; the lifecycle methods below pause, resume and destroy
        // it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // progress bar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest is fixed at 50 seconds, parsed from a string.
        final String rest = "50";
        duration = Integer.parseInt(rest);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 is computed as an int, then widened: 50000 ms.
        final long durationMillis = duration * 1000;

        // Ticks every 100 ms; a paused or canceled tick calls cancel() instead of updating, so a
        // pause takes hold within one tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 12900 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration * 10): 50000 / 500 = 100 at the start, 10000 / 500 = 20 with
                    // ten seconds left, and 0 below 500 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on live ticks, so it trails a pause by up to one tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // When the end arrives while paused or canceled, nothing happens; Continue, left,
                // right or the exit dialog decide what comes next.
                if (isPaused || isCanceled) return;

                // "pito" and "voz" are read with a default of true, so both cues play until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // MainActivity3 is started first, then finishAffinity finishes this activity and
                // those below it in the task with the same affinity.
                Intent intent = new Intent(getApplicationContext(), MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                Pause_3.this.finishAffinity();
            }
        }.start();

        // Opens the exit dialog and pauses; a dismissed dialog leaves the countdown stopped.
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before sending the app link as plain text through the chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Speaks sn_weiter if voice is on, restarts the GIF and clears both flags before
                // the new timer ticks.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer explicitly, in case it has not yet hit a tick that
                // would cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale stays duration * 10 = 500, so 40000 ms left after a resume
                            // shows 80.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Same exit as the first timer: MainActivity3 opens with no transition,
                        // then finishAffinity runs.
                        Intent intent = new Intent(getApplicationContext(), MainActivity3.class);
                        startActivity(intent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        Pause_3.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag changes here; the live timer cancels itself on its next tick, and
                // timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Raising both flags first makes the running timer cancel and its onFinish return
                // early, so MainActivity3 is not opened on top of MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Left goes back to MainActivity2, the previous exercise. Right skips the rest and
                // goes to MainActivity3. Each closes only this activity.
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag setting as left, so the old countdown cannot open a second
                // MainActivity3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(getApplicationContext(), MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, even while paused; the countdown
        // waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation only; the timer is left running.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog and pauses instead of closing the
        // screen.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Registers DEVICE_ID as a test device, builds the request and loads it into the banner; both
     * listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity: resumed here, paused in onPause, destroyed
        // in onDestroy.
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
        // Stops the current timer when the activity is destroyed, for example after left, right or
        // the exit dialog calls finish().
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set isCanceled, finish the activity and start
     * Clase8ActivityNivel_2. The constructor builds and shows the dialog, and the instance is not
     * stored.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog and leaves the screen paused.
            dialog.setCancelable(true);
            // A zero-alpha colour gives the dialog window a transparent background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue just dismiss; isPaused stays true until the screen's Continue
            // button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancels the rest so a timer finishing now does not open MainActivity3, then
                    // closes this screen and opens Clase8ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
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
