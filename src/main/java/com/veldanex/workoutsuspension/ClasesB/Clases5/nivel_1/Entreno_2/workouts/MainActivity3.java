/*
 * Runs one timed exercise screen in a workout sequence. It shows the trx_02 exercise and its GIF,
 * and counts down 35 seconds on a label and a progress bar. At zero it whistles, speaks the next
 * exercise's name and moves on to Pause_4. The shared flags isPaused and isCanceled link the click
 * handlers with both timer callbacks: the first makes the timer cancel itself on its next tick,
 * and the second also blocks onFinish when the screen is left. Continue rebuilds a timer from
 * timeRemaining, the left arrow goes to Pause_3 and the right arrow to Pause_4. The "voz" and
 * "pito" preferences, both true by default, gate speech and whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It also divides remaining milliseconds
     * into a 0–100 progress value.
     */
    private int duration;
    /**
     * Null until near the end of onCreate. Only click handlers and onCountdownFinish use it, and
     * they run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // Declaramos GifImageView
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share and close buttons and by back. A tick that sees it true
     * cancels the timer rather than updating the display. Only continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through the arrows or the dialog's exit button, so
     * onFinish does not start Pause_4. Continue resets it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds remaining at the last tick that updated the display. This is where continue
     * restarts the countdown.
     */
    private long timeRemaining = 0;

    /**
     * Registered through addTestDevice when setUpBottomBanner builds its AdRequest.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    String ejercicioName; // Nombre
    String ejercicioDesc; // Descripción
    String ejercicioGif; // Gif
    String ejercicioVideo; // Video Youtube
    /**
     * Only spoken, after the pausa string, by the right arrow and onCountdownFinish. It is never
     * shown on screen.
     */
    String ejercicioNext; // Nombre siguiente

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // The timer halts on its next tick while the info dialog is shown. Continue on the screen
        // resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        // Name and description both read the trx_02 string, so the detail screen receives the same
        // text twice.
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset name, loaded as bytes below and forwarded as the "gif" extra to the detail screen.
        ejercicioGif = "trx_02.gif";
        // Only forwarded, as the "video" extra, to DetailActivityClases.
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Assigned here for use by every listener above and by onStart, which only run after
        // onCreate returns.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream is;
        // Reads the full asset into a byte array for GifImageView.setBytes. An IOException is
        // ignored, and the screen continues without animation.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies the anonymous info listener can capture.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // ejer3 alone gets the ic_tool_8 icon, and ejer11 to ejer15 are hidden below.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the extras titulo, desc, gif and video. This
                // screen stays paused while it is open.
                final Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35, so the first countdown below runs from 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the new timer is created. For example, paused at 8750 ms, the
                // timer resumes at 8750 and shows 8.
                long timeLeft = timeRemaining;
                // The old timer is cancelled explicitly. If continue follows pause within one
                // tick, its next tick would see isPaused false and keep counting alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 35 * 10 = 350, so 35000 ms gives 100 and 8750 ms gives 25. The
                            // integer division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks sn_weiter unless "voz" has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Stops the GIF and raises the flag. The timer itself ends on its next tick, and
            // timeRemaining keeps the value from the tick before.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Returns to Pause_3 and speaks pausa followed by this exercise's own name. finish()
            // drops this screen from the back stack, and overridePendingTransition(0, 0) removes
            // the animation.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String text = pausa + nombre;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick and does not open
                // Pause_4 a second time after this activity ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String text = pausa + nombre;
                    ttsManager.initQueue(text);
                }
                // The same destination a completed countdown reaches, so skipping ahead and
                // finishing agree.
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // The DialogCerrarRutina constructor shows the dialog at once. Pausing afterwards
            // stops the countdown while it is open.
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareContent = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped so the bar, which falls from 100 to 0, empties from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Ready before the first countdown starts, so onCountdownFinish always has a manager to
        // speak through.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 is computed as int, then widened to long.
        long timeLeft = duration * 1000;
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flag is checked on each tick and at the start of onFinish, so a pause takes
                // effect up to 100 ms late, and the remaining time stays as of the last tick before
                // it.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    // En onStart => startAnimation
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    // En onStop => stopAnimation
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Al pulsar back => diálogo de cierre
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both timers: resets the bar, plays the whistle, announces the next exercise
     * and moves on to Pause_4 without a transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Whistles unless "pito" is set to false, then announces the next exercise when "voz"
        // allows.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String text = pausa + nombre;
            ttsManager.initQueue(text);
        }

        Intent i = new Intent(this, Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing here means back on Pause_4 does not return to the finished countdown.
        finish();

    }

    /**
     * Loads a banner ad with DEVICE_ID as a test device. The listener's callbacks are empty, so ad
     * events never reach the workout logic.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit dialog. Its buttons act on the outer activity's
     * isCanceled flag, finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses it just like Cerrar and Continuar, keeping the workout
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing alone leaves isPaused true, so the countdown waits for the on-screen
            // continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so onFinish cannot start Pause_4. finishAffinity
                    // then closes this and earlier activities with the same affinity, and
                    // Clase5Nivel1Entreno2 is opened anew.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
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
