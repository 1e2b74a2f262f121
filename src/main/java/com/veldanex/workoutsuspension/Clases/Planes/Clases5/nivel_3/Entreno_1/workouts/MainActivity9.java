/*
 * Runs one 45-second exercise step of a guided workout. It shows a GIF from the assets, a seconds
 * label and a progress bar, and at zero whistles, announces the next exercise and replaces itself
 * with Pause_10. The flags isPaused and isCanceled are read by every tick: a tick that finds
 * either one set cancels its timer without recording time, so timeRemaining holds the point to
 * resume from. Continue builds a fresh timer from that value. The pause, info, detail, share and
 * close controls set isPaused, and the arrows and the quit action also set isCanceled before
 * leaving.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise in a workout sequence. The left arrow goes to Pause_9, and the
 * right arrow or the end of the countdown goes to Pause_10. Each of these finishes this screen, so
 * a new instance is created on every visit.
 */
public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Name, description, GIF asset file, the video id for the detail screen, and the following
     * exercise's name for announcements.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private int duration;
    private boolean isPaused = false;
    /**
     * The current countdown; a new instance is swapped in each time continue is pressed.
     */
    private CountDownTimer timer;
    /**
     * Set when the screen is being left. Like isPaused, it makes the next tick cancel the timer,
     * and it also blocks onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is still stopped once this dialog closes; only continue restarts
                // it.
                new DialogInfoClases5Nivel3Entreno1(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes the GIF as a byte array, so the whole asset is read first. Any
        // IOException is ignored, and the screen then runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so that the anonymous listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent enviar = new Intent(MainActivity9.this, DetailActivityClases.class);
                enviar.putExtra("titulo", titu);
                enviar.putExtra("desc", des);
                enviar.putExtra("gif", g);
                enviar.putExtra("video", v);
                startActivity(enviar);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant string, so duration is 45 and the full countdown is 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(view -> {
            // There is no isPaused check, so a press while the countdown runs restarts it from the
            // last recorded tick, losing up to one 100 ms interval.
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            long timeRemainingCopy = timeRemaining;
            if (timer != null) {
                timer.cancel();
            }
            // Each press creates a new timer; any timer still running is cancelled first.
            timer = new CountDownTimer(timeRemainingCopy, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // With duration 45 the divisor is 450: 30400 ms shows 30 and progress 67,
                        // and 900 ms shows 0 and progress 2.
                        long seconds = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(seconds));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Stopping happens here, on the first tick after a flag is set; this tick
                        // records no time.
                        cancel();
                    }
                }

                public void onFinish() {
                    // A finish that lands after a pause or a departure must not whistle or start
                    // Pause_10.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            };
            timer.start();

            // On unless 'voz' is stored as false; a missing key counts as true.
            if(sharedPref.getBoolean("voz", true)) {
                String Continuar = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(Continuar);
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(view -> {
            // Only the flag changes; the timer stops itself on its next tick, so timeRemaining
            // keeps the last unpaused value.
            gifImageView.stopAnimation();
            if(sharedPref.getBoolean("voz", true)) {
                String Pausa = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(Pausa);
            }
            isPaused = true;
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(view -> {
            // With both flags raised before leaving, the old timer cancels on its next tick and
            // its onFinish cannot open Pause_10 as well. The announcement names the current
            // exercise.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String Pause = getResources().getString(R.string.pausa);
                String ejName = ejercicioName;
                ttsManager.initQueue(Pause + ejName);
            }
            Intent go = new Intent(this, Pause_9.class);
            startActivity(go);
            // No transition animation, and finish removes this screen so that the pause screen
            // takes its place.
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(view -> {
            // Same result as the countdown end, but without the whistle.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String Pause = getResources().getString(R.string.pausa);
                String ejName = ejercicioNext;
                ttsManager.initQueue(Pause + ejName);
            }
            Intent go = new Intent(this, Pause_10.class);
            startActivity(go);
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> {
            // Dismissing the dialog by the close icon, Continuar or back leaves the countdown
            // paused.
            new DialogCerrarRutina(MainActivity9.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {
            // Shares a plain-text store link through the system chooser; the countdown stays
            // paused.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "Share with"));
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, which mirrors the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Ready before any listener can run, because clicks are delivered only after onCreate
        // returns.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 45 gives 45000.
        long durationMillis = duration * 1000;

        timer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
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
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every return, for example from the detail screen, and starts the GIF even
        // while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; the countdown flags stay as they are.
        gifImageView.stopAnimation();
    }

    /**
     * Overrides Activity.onBackPressed even without the annotation, so back opens the quit dialog
     * and pauses instead of finishing.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Building, wiring and showing all happen in the constructor; callers create an instance
         * and drop the reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes it like Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raising isCanceled first keeps the paused timer from advancing to Pause_10.
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity, and the workout overview is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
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

    /**
     * Runs only from onFinish once both flags were false. The whistle ('pito') and the
     * announcement ('voz') both default to on before Pause_10 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String Pause = getResources().getString(R.string.pausa);
            String ejName = ejercicioNext;
            ttsManager.initQueue(Pause + ejName);
        }

        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition (0, 0);
        finish();
    }

    /**
     * Requests a banner with the test device registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();

        // Keeps the AdView in step with the activity's resume and pause, as the ads library
        // expects.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending timer from calling into a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
