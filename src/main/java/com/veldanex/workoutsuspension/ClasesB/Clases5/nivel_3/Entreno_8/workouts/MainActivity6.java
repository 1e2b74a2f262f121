/*
 * Runs one timed exercise step. It shows the exercise title and its animated GIF, then counts down
 * 35 seconds with a seconds label and a progress bar. When the countdown ends it whistles, can
 * speak the next exercise's name, and opens the next pause screen. The pause, resume, info, share
 * and close controls share two flags, isPaused and isCanceled, which the running CountDownTimer
 * checks on every tick to cancel itself. timeRemaining keeps the last ticked value, so a resume
 * can start a fresh timer from that point, while the left and right arrows leave this step for the
 * previous or next pause screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Strings for the current exercise, set once in onCreate; ejercicioNext is spoken when this
     * step hands over to the following one.
     */
    String ejercicioDesc, ejercicioGif, ejercicioName, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Exercise length in whole seconds; it sets the first timer's length and is also the divisor
     * base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts the exercise; the running timer sees it on its next tick and
     * cancels itself, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this step is being left (arrows or the exit dialog), so a late tick or finish from
     * the old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of a resumed timer; it stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; the flag makes it cancel itself on its next
                // tick, within about 100 ms.
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(MainActivity6.this);
                }
                });

            ejercicioName = getResources().getString(R.string.trx_04);
            ejercicioDesc = getResources().getString(R.string.trx_04);
            ejercicioGif = "trx_04.gif";
            ejercicioVideo = "YydaGr2-88o";
            ejercicioNext = getResources().getString(R.string.trx_05);

            ImageView imagen = (ImageView) findViewById(R.id.image);
            imagen.setImageResource(R.drawable.clases_b_05);

            TextView ejercicio = findViewById(R.id.titulo);
            ejercicio.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
 
        // If the asset cannot be read, the exception is ignored and the view is left without GIF
        // bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

            // Final local copies so the anonymous listener below can capture the values it sends
            // as extras to the detail screen.
            final String titu = ejercicioName;
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;

            ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
            ejercicio6.setImageResource(R.drawable.ic_tool_8);

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                MainActivity6.this.startActivity(i);

                }
            });
        
        // This layout is shared, so the icons ejer9 through ejer15 are hidden for this step.
        ImageView ejercicio7 = (ImageView) findViewById(R.id.ejer9);
        ejercicio7.setVisibility(View.GONE);

        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer10);
        ejercicio8.setVisibility(View.GONE);

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer11);
        ejercicio9.setVisibility(View.GONE);

        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer12);
        ejercicio10.setVisibility(View.GONE);

        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer13);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer14);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer15);
        ejercicio13.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // 35 seconds, which gives a 35000 ms first timer below.
            duration = Integer.parseInt("35");

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Resume only acts after a pause, so a tap while the timer is running does not start a
            // second timer.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // The old timer is cancelled before a new one replaces it, so two timers never write
            // into the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // resume the countdown from where it was paused
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
            cancel();
            } else {
            textView.setText(String.valueOf(millisUntilFinished / 1000));
            int i = (int) ((millisUntilFinished / (duration * 10)));
            progressBar.setProgress(i);
            timeRemaining = millisUntilFinished;
            }
            }

            @Override
            public void onFinish() {
            if (isPaused || isCanceled) return;
            onCountdownFinish();
            }
            }.start();

                // The spoken cue is on by default; it plays when "voz" is true or has never been
                // set.
                if(sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

            }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Pause only stops the GIF and sets the flag; the timer cancels itself on its next
            // tick and leaves timeRemaining at the last value it wrote.
            gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }

            isPaused = true;
            }
            });

            ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both flags are set before leaving, so the abandoned timer can never reach
            // onCountdownFinish and start a second navigation.
            isPaused = true;
            isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.pausa);
                    final String title = ejercicioName;
                    // The pause label and the exercise name are joined with no separator before
                    // being spoken.
                    ttsManager.initQueue(sn + title);
                }

            // The left arrow opens Pause_6, while the right arrow and a normal finish open
            // Pause_7; finish() drops this step from the back stack and
            // overridePendingTransition(0, 0) turns off the switch animation.
            Intent intent = new Intent(MainActivity6.this, Pause_6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
            });

            ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            isPaused = true;
            isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.pausa);
                    final String title = ejercicioNext;
                    ttsManager.initQueue(sn + title);
                }

            Intent intent = new Intent(MainActivity6.this, Pause_7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
            });

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            final Context context = MainActivity6.this;
            // The dialog builds and shows itself in its constructor; because isPaused is set,
            // dismissing it leaves the timer stopped until continuar is tapped.
            new DialogCerrarRutina(context);
            gifImageView.stopAnimation();
            isPaused = true;
            }
            });

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Shares a fixed plain-text URL through the system chooser and pauses the step first.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
            });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // With a 180 degree rotation, the falling progress value makes the bar shrink from the
            // opposite end.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            // Created after the listeners but still inside onCreate, so it exists before any tap
            // can call initQueue.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // Integer arithmetic: 35 * 1000 = 35000 ms.
            long totalDurationMillis = duration * 1000;

            // Ticks every 100 ms; a new timer is made here only once, and resumes make later ones.
            countDownTimer = new CountDownTimer(totalDurationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
            cancel();
            } else {
            // Integer division floors the seconds: 34900 ms left shows 34 and 999 ms shows 0.
            textView.setText(String.valueOf(millisUntilFinished / 1000));
            // remaining time as a percentage of the total duration
            int i = (int) ((millisUntilFinished / (duration * 10)));
            // With duration 35 the divisor is 350, so 35000 ms left gives 100 and 17500 ms gives
            // 50.
            progressBar.setProgress(i);
            timeRemaining = millisUntilFinished;
            }
            }

            @Override
            public void onFinish() {
            // This guard stops a timer that was paused or cancelled from moving on to the next
            // screen if it still reaches its end.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
            }
            }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; the flags are untouched, so after returning from the detail
        // screen the step stays paused until continuar is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
            final Context context = this;
            new DialogCerrarRutina(context);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached only from a timer's onFinish with neither flag set; the last tick can leave the
        // bar above zero, so it is emptied here.
        progressBar.setProgress(0);
        
            // The whistle plays when "pito" is true or has never been set.
            if(sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if(sharedPref.getBoolean("voz", true)) {
                final String sn = getResources().getString(R.string.pausa);
                final String title = ejercicioNext;
                ttsManager.initQueue(sn + title);
            }

        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads the bottom banner
        // with it; both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity's resume and pause to the banner so it can resume or pause its own
        // work.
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
        // Cancelling here stops any timer callbacks from touching views after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set isCanceled and call the activity's methods; it keeps
     * no state, and its constructor builds, wires and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; isPaused stays true, so the timer
            // does not resume on its own.
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from finishing. finishAffinity then closes
                    // this activity and those below it in the task, and Clase5Nivel3Entreno8 is
                    // started afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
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
