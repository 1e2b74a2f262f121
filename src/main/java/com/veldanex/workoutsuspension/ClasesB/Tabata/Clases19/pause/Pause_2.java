/*
 * Runs a ten-second rest countdown on the shared Tabata exercise layout, showing the GIF and title
 * of the exercise that comes next and speaking its name when the count ends. One CountDownTimer
 * ticks every 100 ms and writes the seconds left, the progress bar and timeRemaining. The pause,
 * info, detail, share and close actions only raise isPaused, and the timer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining. When a timer finishes
 * unpaused, or the skip arrow is pressed, MainActivity2 opens; the back arrow opens MainActivity1,
 * and the close dialog can leave for Clase19Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Raised by each control that halts the rest: pause, info, details, share, close, the back key
     * and both arrows. Every tick checks it and cancels the timer, and only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is leaving (back arrow, skip arrow, or Salir in the close dialog) so
     * a timer still scheduled can't pass the onFinish guard and open MainActivity2. The continue
     * button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts from this
     * value, so a resumed count can repeat up to one 100 ms interval that had already elapsed
     * before the pause.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Texts for speech and for the detail screen. ejercicio0Name is spoken by the back arrow;
     * ejercicioName is spoken by the skip arrow and when a countdown finishes.
     */
    String ejercicio0Name , ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView clases_info = findViewById(R.id.buttonInfoClases);
        clases_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens. The count
                // stays paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases19(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView tv_titulo = findViewById(R.id.titulo);
        tv_titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset can't be opened
            // or read, the exception is swallowed and the screen runs without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen_rutina = findViewById(R.id.image);
        imagen_rutina.setImageResource(R.drawable.clases_b_11);

        // Effectively final copies so the detail-screen listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linear_i = findViewById(R.id.info);
        linear_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses first so the rest does not run out and jump to MainActivity2 while the
                // detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        String text = getResources().getString(R.string.preparate);

        TextView textView2 = findViewById(R.id.textPausa);
        textView2.setText(text);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every timer length and the progress scale below derive from it.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as the value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 10 s × 1000 = 10000 ms in total, ticked every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive while paused or canceled leave the display alone and cancel
                // this timer instead, so a pause takes effect within one interval.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so progress counts hundredths of the rest: at 7350 ms
                    // left it is 73, while the text shows 7350 / 1000 = 7 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again because a pause raised after the last tick would
                // otherwise still advance to the next screen.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on when those preferences were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so going back from MainActivity2 does not land on this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView clases_close = findViewById(R.id.buttonClose);
        clases_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses. Cerrar and Continuar in the dialog only
                // dismiss it, so the count stays paused until the continue button is pressed.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then hands a plain-text store link to the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView next = findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a tap while counting can't start a second timer
                // beside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case no tick has yet seen the pause flag, so only one
                // timer drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked remaining time rather than from duration, so text
                // and bar continue where they stopped. For example, paused at 4200 ms, it resumes
                // at 4200 ms and the bar at 42.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar keeps the same 0–100
                            // scale after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag. The running timer notices it and cancels itself on its
                // next tick, leaving timeRemaining at the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused, so the running timer cancels on its next
                // tick instead of reaching onFinish and opening MainActivity2 after this screen
                // has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to MainActivity1 and finishes only this activity, unlike onFinish, which
                // uses finishAffinity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the pending countdown is dropped before its finish can
                // start MainActivity2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. This touches only the
        // animation, not isPaused or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key doesn't leave directly; it pauses and asks through the close dialog.
        new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Forwards the activity's resume to the banner so its ad work restarts with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Lets the banner suspend its ad work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any live timer so it can't reach onFinish and open MainActivity2 after the
        // activity is destroyed. It then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers don't keep the
     * object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // isCanceled is raised before finishing so a timer still scheduled can't open
                    // MainActivity2 after the screen leaves for Clase19Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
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
