/*
 * Drives one exercise step: a GIF from assets, a countdown bar and seconds label, spoken cues and
 * a bottom banner. Handlers never stop the timer themselves. They set isPaused or isCanceled, and
 * the current CountDownTimer checks both on each tick and cancels itself, while onFinish checks
 * them again before moving on. continuar replaces the timer with one that starts from
 * timeRemaining. Both arrows and a natural finish call finish() on this activity, while the close
 * dialog uses finishAffinity and opens Clase5Nivel2Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen in this workout. It runs a 40-second countdown, then moves on to the
 * Pause_10 screen. The side arrows jump to Pause_9 or Pause_10 instead.
 */
public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Created in onCreate before the first timer starts. Every spoken cue is queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set once in onCreate. ejercicioNext differs from the rest: it holds the following exercise's
     * name, which is read out when moving to Pause_10.
     */
    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    /**
     * isPaused stops the timer so it can be resumed later, and isCanceled marks that the screen is
     * being left. Either one makes the next tick cancel and makes onFinish return early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused. A resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Length in seconds. At 40 the timer gets 40 000 ms and the progress divisor is 400.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that a rotation can't recreate the activity and restart the
        // countdown from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //BOTÓN INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the exercise by flag only. The user resumes it with continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12 (MainActivity9.this);
            }
        });


        //FONDO
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_05);

        //EJERCICIO NOMBRE
        ejercicioName = getResources().getString(R.string.z32);
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //EJERCICIO DESCRIPCIÓN
        ejercicioDesc = getResources().getString(R.string.Desc_z32);

        //EJERCICIO GIF
        ejercicioGif = "z32.gif";
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is read whole because the view is fed the GIF as a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF is simply not shown
        }


        //EJERCICIO VIDEO
        ejercicioVideo = "PCZJbQdYpsI";

        ejercicioNext = getResources().getString(R.string.z64);

        // Final locals captured by the detail listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = findViewById(R.id.info);
        // The detail screen receives the title, description, GIF file name and video id as extras.
        // This screen stays paused underneath.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds.
        duration = Integer.parseInt("40");

        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping while the timer runs does not create a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer covers the case where no tick has seen the flag
                // yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining. For example, 12 300 ms left gives a 12 300 ms timer
                // whose first label reads 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scaling as the first timer: 12 300 / 400 gives a progress of
                            // 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken unless "voz" is false. A missing key counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the other pause paths, this only stops the GIF, speaks and sets the flag.
                // The tick does the cancelling.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Both flags are set so the timer neither keeps counting nor calls
                    // onCountdownFinish while Pause_9 starts.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String pausa = getResources().getString(R.string.pausa);
                        // The cue repeats this exercise's name, not the next one.
                        String name = ejercicioName;
                        ttsManager.initQueue(pausa + name);
                    }
                    // Left goes to Pause_9. finish() removes this screen from the back stack, and
                    // the zero transitions switch screens without animation.
                    Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }

                // Right goes to Pause_10, the same target as a natural finish. The announced name
                // is therefore the next exercise.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTÓN CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses. Dismissing the dialog keeps the pause.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser. The exercise
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //PROGRESS
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar shrinks toward the opposite side.
        progressBar.setRotation(180);

        //TIME
        textView = findViewById(R.id.timer);

        // Set up before the timer starts, because clicks and onCountdownFinish queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown over the full 40 000 ms with 100 ms ticks. The progress bar and label
        // are found above, before this starts writing to them.
        countDownTimer = new CountDownTimer(duration * 1000,100) {

            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets flags, and the timer cancels itself on its next
                // tick, within 100 ms. Neither the text nor timeRemaining is updated after that
                // point.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division gives whole seconds, so 7 800 ms shows 7.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining ms divided by 400, so the value is 100 at the start and drops
                    // toward 0.
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Checked again in case a flag was set after the last tick ran.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the screen becomes visible, even while isPaused is true. The
        // count stays stopped until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is halted while the screen is hidden.
        gifImageView.stopAnimation();
    }

    //DIÁLOGO SALIR
    @Override
    public void onBackPressed() {
        // Back is redirected to the exit confirmation instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Exit confirmation, built and shown by its constructor. No reference to the object is kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing it by an outside touch or back leaves the exercise paused,
            // just as continuar does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flagged first so a timer callback that still arrives does not start
                    // Pause_10.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it with the same task affinity,
                    // then opens Clase5Nivel2Entreno12.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero. The whistle and voice announcements are each on unless
     * the "pito" or "voz" preference is false. It then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        // Zeroed here because the last tick may leave a small value showing.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        startActivity(new Intent(MainActivity9.this, Pause_10.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner once, marking DEVICE_ID as a test device.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }

            @Override
            public void onAdClosed(){

            }
        });
    }

    /**
     * The banner is resumed and paused in step with the activity.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Cancels the timer so no tick or finish runs against a destroyed activity, then frees the
     * banner.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
