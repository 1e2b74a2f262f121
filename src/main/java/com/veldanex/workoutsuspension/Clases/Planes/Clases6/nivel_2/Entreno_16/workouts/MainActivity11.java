/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * the assets, counts down 40 seconds on a text view and a progress bar, and then opens a pause
 * screen. The pause, resume, back, skip and close controls all act through two shared flags,
 * isPaused and isCanceled, which each countdown tick checks before touching the views. Resume uses
 * timeRemaining to start a fresh timer. Voice prompts and the end whistle each depend on a boolean
 * preference that defaults to on, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that halts the exercise; a live timer cancels itself on its next tick
     * while this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen; like isPaused it stops a live timer and keeps onFinish from
     * opening the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds, also used as the base of the progress percentage.
     */
    private int duration;

    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioNext, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Nothing restarts the timer after the info dialog; the user resumes with the continue
        // button.
        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get GIFImageView from layout:
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Show GIF from assets folder:
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        }catch (IOException e){

        }
        // These final copies capture the current exercise values for the click handler below,
        // which passes them on as the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds, which becomes 40000 ms for the first countdown below.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Bottom banner initialization:
        setUpBottomBanner();

        /**
         * WORKOUT ACTIONS
         */

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so tapping while the timer runs never starts a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The fresh timer continues from timeRemaining and keeps the same tick and finish
                // rules as the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer.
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

                // Announces the resume phrase only when the voz preference is true; an unset
                // preference counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String Vtexto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Vtexto);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF, speaks and sets the flag; the running timer sees the flag on
                // its next tick and cancels itself, which leaves timeRemaining at the last value
                // shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String Vtexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Vtexto);
                }

                isPaused = true;
            }
        });

        final ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before navigating, so any tick or finish still pending
                // neither updates the views nor opens a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the current exercise and leads to Pause_11, while
                    // skipping announces ejercicioNext and leads to Pause_12.
                    String Vtexto = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(Vtexto);
                }

                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView saltar = (ImageView) findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Vtexto = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(Vtexto);
                }

                // Skipping opens the same screen as finishing normally, only without the whistle.
                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it, and the exercise is paused while the dialog is
                // open.
                DialogCerrarRutina cuadrodialogo = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the exercise stays
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // It is created after the listeners above that use it, which works because none of them
        // can run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Millisegundos para contar regresivamente
        long timeToCountDown = duration * 1000;

        // Ticks every 100 ms. Each tick first checks the shared flags, so pausing or leaving stops
        // the countdown without any direct call on the timer.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms left gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0, which is a percentage of the full time.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so a resume continues from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Checked again because a pause or exit between the last tick and the end must not
                // open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whether or not the exercise is
        // paused.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit confirmation and pauses the exercise instead
        // of closing the screen.
        DialogCerrarRutina cuadrodialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // reset the progress bar once the exercise time is over
        progressBar.setProgress(0);

        // The whistle plays only when the pito preference is on; an unset preference counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String Vtexto = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(Vtexto);
        }

        // finish removes this exercise screen, so Back from the pause screen does not return to
        // it.
        Intent i = new Intent(this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device and is loaded into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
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
        // Cancels the timer so its callbacks stop once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds, wires and shows a title-less, cancelable confirmation dialog with a transparent
     * window background, all inside its constructor, and it changes the enclosing activity's
     * flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView paraclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            paraclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the exercise stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending timer callback from opening a pause screen
                    // while the activity stack is replaced.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, and then Clase6Nivel2Entreno16 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the close icon: the dialog goes away and the exercise stays
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
