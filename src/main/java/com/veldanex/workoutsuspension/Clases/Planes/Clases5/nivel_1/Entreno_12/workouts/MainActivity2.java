/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets,
 * and a 40-second countdown whose seconds and progress bar update every 100 ms. Pause, info,
 * share, close and back all set isPaused, which the running timer reads on its next tick to cancel
 * itself. The continue button then builds a new timer from timeRemaining, the last value the timer
 * stored. When the countdown ends, or an arrow is pressed, the screen optionally whistles and
 * speaks through TTSManager, then replaces itself with a pause screen. The close dialog can
 * instead end the routine and open its start screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets both the timer's total milliseconds and the scale of the
     * progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer callbacks check it on each tick
     * and in onFinish, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen, from the arrows or the exit dialog, so a pending timer
     * cannot call onCountdownFinish after navigation has already started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last normal tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken after the pausa string when moving on to Pause_3.
     */
    String ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno12 dialog = new DialogInfoClases5Nivel1Entreno12(MainActivity2.this);
            }
        });

        // The exercise data is fixed here; ejercicioGif names an asset file and ejercicioVideo is
        // forwarded as is to DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ejercicioNext = getResources().getString(R.string.z78);

        //Asignar la imagen y el título a sus vistas
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //Inicializar el Gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the catch does nothing, the GIF view gets no
        // bytes, and onCreate carries on setting up the rest of the screen.
        try {
            //Abrir el InputStream del asset
            InputStream inputStream2 = getAssets().open(ejercicioGif);
            //Convertir el InputStream en un conjunto de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream2);
            //Poner los bytes en el ImageView
            gifImageView.setBytes(bytes);
            //Iniciar el Gif
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies captured by the info listener below, which forwards them as the titulo,
        // desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView img = (ImageView) findViewById(R.id.ejer2);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run out while the
        // user is away.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);


                startActivity(intent);



            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With the timer below, this gives 40000 ms in total.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot start a second timer running
                // in parallel.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags are cleared so the new timer's tick and finish callbacks proceed
                // normally.
                isCanceled = false;

                // The previous timer is cancelled before it is replaced, so only one timer writes
                // timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, so the timer stops itself here on the next
                        // tick, up to 100 ms after the flag changes.
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            // Seconds are truncated, so 39999 ms left shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percent left of the 40-second total,
                            // millisUntilFinished / 400: 40000 ms gives 100, 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel does not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the voz preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the current timer cannot also fire
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pause+nombre);
                }

                // The left arrow goes to Pause_2 and announces the current exercise name; finish
                // removes this screen so back does not return to it.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips ahead, with the same destination and spoken next name as
                // when the countdown ends.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pause+nombre);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the confirmation dialog and pauses; choosing to continue there only
                // dismisses it, so the user resumes with the continue button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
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

                // Share pauses first, then offers a plain-text message through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareBody =
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it empties toward the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created after the listeners are registered; they read it only when clicked, which
        // happens after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, counted down in 100 ms ticks.
        int finalProgress = duration * 1000;
        // The first countdown starts as soon as the screen is created, with the same tick and
        // finish logic as the timer the continue button builds.
        countDownTimer = new CountDownTimer(finalProgress, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible and stops it when hidden,
        // regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving at once.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less, cancelable dialog with a transparent window background, all
     * from its constructor; of its three buttons, only exit ends the routine, and the other two
     * just dismiss the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer's callbacks from navigating;
                    // finishAffinity closes this activity and those below it in the task before
                    // the routine's start screen opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();

                    // Salir de la rutina
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Called only from a timer's onFinish when neither flag is set. It zeros the bar, whistles if
     * the pito preference is on (default true), speaks the pausa string plus the next exercise
     * name if voz is on, and replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pause+nombre);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with the test device registered; both listener callbacks are empty.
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
        // The banner is resumed and paused in step with the activity.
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
        // Cancelling here keeps a still-running timer from updating views or opening Pause_3 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
