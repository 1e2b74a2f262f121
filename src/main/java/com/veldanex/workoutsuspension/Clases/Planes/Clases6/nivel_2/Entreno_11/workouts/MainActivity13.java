/*
 * Runs one 40-second exercise screen. It loads a GIF, shows the name and tool icon, and drives a
 * seconds label and a progress bar from a CountDownTimer ticking every 100 ms. Listeners and timer
 * callbacks coordinate through isPaused, isCanceled and timeRemaining: pause-like actions raise
 * isPaused, the timer cancels itself on its next tick, and Continue starts a replacement timer
 * from timeRemaining. Leaving happens through the left arrow to Pause_13, through the right arrow
 * or an uninterrupted countdown to Pause_14, or through the close dialog's Exit back to the plan
 * screen. Voice prompts depend on the "voz" preference and the whistle on "pito", both on by
 * default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private int duration;
    private boolean isPaused = false;
    /**
     * Holds the current timer. Continue cancels and replaces it, and onDestroy cancels whatever it
     * holds then.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick. It is the starting length for the timer built by
     * Continue.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Registered as a test device in each banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only. Recreating the activity would rerun onCreate and restart the full
        // 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView BtnInfoClases = findViewById(R.id.buttonInfoClases);
        BtnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the way the pause button does, but with no voice prompt. The countdown
                // resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity13.this);
            }
        });

        // Fixed content for this exercise: texts come from string resources, and the GIF is read
        // from assets.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc= getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView nivel = findViewById(R.id.image);
        nivel.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for GifImageView. An IOException is
            // swallowed, leaving the view empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the anonymous info listener captures.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView herramienta = findViewById(R.id.ejer13);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                // pass the data to detail activity
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It also sets the progress divisor, duration * 10, so it must
        // not be zero.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView BtnContinuar = findViewById(R.id.continuar);
        BtnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only after a pause, so a running countdown is never joined by a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A pause at 12800 ms resumes with a 12800 ms timer, whose first tick shows 12 and
                // puts the bar at 32.
                long millisUntilFinished = timeRemaining;
                // The previous timer is cancelled before the field is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division rounds down: 39950 ms / 400 gives 99.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress as a percentage
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancel the CountDownTimer
                        }
                    }
                    @Override
                    public void onFinish() {
                        // After a pause or an exit the end is ignored. Only an uninterrupted run
                        // reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        // Handle countdown finish
                        onCountdownFinish();
                    }
                }.start();
                // A missing "voz" key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView BtnPausa = findViewById(R.id.pausa);
        BtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Setting the flag is all pausing does. The timer's next tick cancels the timer,
                // and timeRemaining keeps the last value for Continue.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer stops ticking and its onFinish returns early
                // once this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The prompt and the current exercise name are joined with no separator.
                    ttsManager.initQueue(pausa + name);
                }
                // Going back leads to the pause screen before this exercise. Going forward and the
                // normal end of the countdown both lead to Pause_14.
                Intent myIntent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(myIntent);
                // Zero animations make the move to the pause screen instant, and finish() below
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same shutdown as the left arrow, but it speaks the next exercise and goes to
                // Pause_14.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                Intent myIntent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused
                // afterwards, because the dialog's Continue only dismisses the dialog.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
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

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn reversed while its value falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The listeners above reach ttsManager only on click, which comes after this assignment.
        ttsManager.init(this);
        int timeInSeconds = duration;
        // The 1000L multiplier makes the product a long: 40 seconds gives 40000 ms.
        long millisUntilFinished = timeInSeconds * 1000L;

        // Create and start the CountDownTimer
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first timer is stopped by setting isPaused or isCanceled and letting its next
                // tick cancel it.
                if (!isPaused && !isCanceled) {
                    // The label shows whole seconds rounded down: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress as a percentage
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // Cancel the CountDownTimer
                }
            }
            @Override
            public void onFinish() {
                // A finish after a pause or an exit must not move to the next screen.
                if (isPaused || isCanceled) return;
                // Handle countdown finish
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts in onStart and stops in onStop. isPaused is not cleared here, so after
        // returning from another screen the GIF plays while the countdown waits for Continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses, instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set. It zeroes the bar, whistles
     * if "pito" is on, speaks the prompt plus the next exercise if "voz" is on, then opens
     * Pause_14 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        Intent myIntent = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with DEVICE_ID as a test device. Both listener callbacks are empty.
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
        // The banner comes from the layout lookup in onCreate. The null check guards lifecycle
        // calls made if that lookup returned nothing.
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
        // Cancels the timer held in the field so no tick or finish runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-workout dialog inside its constructor. Callers do not use the
     * object beyond that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and a touch outside the dialog dismiss it, the same as the close icon and the
            // Continue button.
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so only the dialog layout's own drawing
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag keeps timer callbacks from navigating. finishAffinity closes this
                    // activity and those below it in the task, and the plan screen
                    // Clase6Nivel2Entreno11 is then started afresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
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
