/*
 * Runs the timed exercise trx_05: it shows the title and an animated GIF from assets, counts down
 * 45 seconds on a label and a progress bar, and then replaces itself with the rest screen Pause_8.
 * The click handlers and the timers share isPaused and isCanceled; any tick that sees either flag
 * set cancels its timer, and onFinish then does nothing. Continue is the only way to restart the
 * countdown, and it builds a new timer from the last stored timeRemaining. The left and right
 * buttons leave early for Pause_7 or Pause_8, and the exit dialog can close the task and open
 * Clase6Nivel3Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The GIF, the countdown and the flags are set up in onCreate. The lifecycle methods below touch
 * only the GIF, the banner and, on destroy, the timer.
 */
public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Marked as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 45 in onCreate and read directly by both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Assigned near the end of onCreate, before the first timer starts. Click handlers use it only
     * when clicked, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Every handler that interrupts the exercise sets this, and only continue clears it. A running
     * timer sees it on its next tick, at most 100 ms later, and cancels itself instead of being
     * cancelled from outside.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the exit dialog, which all leave the screen. It
     * blocks ticks and onFinish like isPaused, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen. The tick that detects a pause
     * does not store its value, so resuming can restart up to one 100 ms interval above the time
     * actually left.
     */
    private long timeRemaining = 0;
    /**
     * The name is the title and is spoken by the left button. ejercicioNext is spoken by the right
     * button and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //boton info ejercicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens; this
                // handler never resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(MainActivity7.this);
            }
        });

        // Title and description both read trx_05. The GIF name must match a file in the assets, or
        // the load below yields no animation.
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes. An IOException is
        // caught and ignored, so the timer and the rest of the screen still start without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener and sent as extras.
        final String titulo_final = ejercicioName;
        final String desc_final = ejercicioDesc;
        final String gif_final = ejercicioGif;
        final String video_final = ejercicioVideo;

        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        //LY pulsar sobre info ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Pauses first, so the countdown does not run on while the detail screen with
                // titulo, desc, gif and video is open. After returning it stays paused until
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_final);
                intent.putExtra("desc", desc_final);
                intent.putExtra("gif", gif_final);
                intent.putExtra("video", video_final);
                startActivity(intent);

            }


        });

        /**sharedPreferences for sound setting*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 45 seconds. The timers divide by this field for the progress value.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //boton continuar
        ImageView imageContinue = (ImageView) findViewById(R.id.continuar);
        imageContinue.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Ignored while the countdown runs, so continue never adds a second timer beside
                // the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining_final = timeRemaining;
                // Cancels the old timer too, in case it has not yet ticked since the pause, which
                // happens when continue is pressed within 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the stored remainder with the same callbacks as the first timer
                // in onCreate. The field is reassigned to what start() returns.
                countDownTimer = new CountDownTimer(timeRemaining_final, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The parameter is named millisUntilFinished, so timeRemaining below
                        // writes the field directly.
                        if (!isPaused && isCanceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (45 * 10) = millis / 450: 45000 ms gives 100,
                            // 30000 gives 66 after integer division, and anything under 450 gives
                            // 0. The full duration stays the divisor after a resume.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Returns when paused or leaving, so a finished countdown cannot open
                        // Pause_8 on top of another transition.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //sonido do botón
                if (sharedPref.getBoolean("voz",true)) {
                    // Spoken after the new timer starts. An unset "voz" preference counts as on.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });



        //boton pausa
        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Only the GIF stops at once. The countdown stops at its next tick through
                // isPaused, which is set last in this handler.
                gifImageView.stopAnimation();

                //sonido do botón
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        //boton izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // isCanceled as well as isPaused, so a later continue on this instance cannot
                // bring back a countdown while Pause_7 is opening.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String prev2 = ejercicioName;
                    ttsManager.initQueue(pausa+prev2);
                }

                // No transition animation. finish removes this screen, so going back from Pause_7
                // does not return to it.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //boton derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Same as the left button, but it goes forward to Pause_8 and announces
                // ejercicioNext instead of this exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String next1 = getResources().getString(R.string.pausa);
                    String next2 = ejercicioNext;
                    ttsManager.initQueue(next1+next2);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //boton cerrar
        ImageView imageCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Pauses behind the exit dialog. Its X and continue buttons only dismiss it, so
                // the countdown stays paused until the screen's own continue button is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text share message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 is computed as an int, 45000, then widened to long for the timer.
        long finalDuration = duration * 1000;
        // Starts as soon as the screen is created. The label shows whole seconds: 45000 / 1000 =
        // 45, and 44999 / 1000 = 44.
        countDownTimer = new CountDownTimer(finalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && isCanceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // The flags also guard the final callback, so the Pause_8 hand-off runs only for a
                // countdown that was never paused or left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if isPaused is true; the
        // countdown restarts only through continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and shows the same exit dialog as the close
        // button.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both countdowns: resets the bar, plays the whistle if "pito" is on, announces
     * the next exercise if "voz" is on, then moves on to Pause_8, the same screen the right button
     * opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String siguiente1 = getResources().getString(R.string.pausa);
            String siguiente2 = ejercicioNext;
            ttsManager.initQueue(siguiente1+siguiente2);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner()
    {
        // Builds one request with DEVICE_ID marked as a test device and loads it; both listener
        // callbacks are empty.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Only the banner is paused here; isPaused and the countdown are left as they are.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the timer held in countDownTimer is cancelled. An earlier timer was already
        // cancelled when continue replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the exit confirmation. The instance is not kept, and
     * its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the running timer at its next tick and blocks its onFinish.
                    // finishAffinity then finishes this activity and those below it in the task
                    // with the same affinity, before Clase6Nivel3Entreno5 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only, like the X button; isPaused stays true.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
