/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title, looping
 * gif, a link to its detail screen and a banner ad. onCreate builds the screen and starts a timer
 * whose ticks update the seconds label, a reversed progress bar and timeRemaining. When the timer
 * ends it optionally whistles and speaks the exercise name, then opens MainActivity13 and clears
 * the task. Controls never stop the timer directly: they set isPaused or isCanceled, the next tick
 * cancels itself, and onFinish does nothing. The resume button builds a fresh timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in whole seconds; both timers also use it to scale progress, so it must keep the
     * full length even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for good (the arrows and the dialog's exit button); like isPaused it stops
     * ticks and blocks onFinish, and resume clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is only spoken by the left arrow; the other four describe the upcoming
     * exercise.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the gif and the countdown first, so the rest stays frozen while the info
                // dialog is open.
                new DialogInfoClases4Nivel1Entreno6(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "z49" +  ".gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif is read into a byte array because the view takes bytes; if the asset
        // cannot be opened the IOException is swallowed and no animation shows.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // read the whole gif into memory
            byte[] bytes = IOUtils.toByteArray(ims);
            // hand the bytes to the gif view
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final locals so the anonymous click listener below can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonYoutube = (LinearLayout) findViewById(R.id.info);
        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the four values under the keys titulo, desc, gif and
                // video; the countdown stays paused on return until resume is tapped.
                Intent detailIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        /////////////////////////////////Anuncios////////////////////////////////////////////
        // Assign views
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Initiate a generic request to load it with an ad
        setUpBottomBanner();
        ////////////////////////////////////////////////////////////////////////////////////

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get a reference to the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40, which the timer turns into 40000 ms.
        duration = Integer.parseInt("40");

        // Get a reference to the progress bar and set its rotation
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        // Get a reference to the TextView for the countdown
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Check if the counter is paused or canceled
                if (isPaused || isCanceled) {
                    // If the counter is paused or canceled, cancel it and return
                    cancel();
                    // Stopping from inside the tick means the pause controls only flip a flag; the
                    // label and bar freeze at their last values.
                    return;
                }
                // Update the TextView with the remaining time
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Update the progress bar with the current progress
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Update the time remaining
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise open the exercise a second time.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" settings default to true, so sound and speech are on unless
                // turned off.
                if ((sharedPref.getBoolean("pito", true))) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if ((sharedPref.getBoolean("voz", true))) {
                    String ejName=ejercicioName;
                    ttsManager.initQueue(ejName);
                }
                // Update the progress bar to 0
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it with the same
                // affinity, so back from the exercise does not return to rest screens.
                finishAffinity();
            }
        };
        // Start the CountDownTimer
        countDownTimer.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's own buttons decide whether
                // to leave.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing a plain-text message to the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView followButton = findViewById(R.id.continuar);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Ignores taps while running, so repeated taps cannot start several timers at
                // once.
                if (!isPaused) return;
                if ((sharedPref.getBoolean("voz", true))) {
                    String weiter=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Resume the counter
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new CountDownTimer with the remaining time
                long timeRemaining = Pause_13.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // to keep only one running.
                    countDownTimer.cancel();
                }
                // Repeats the original timer's callbacks with the remaining time; a change to one
                // must be made in the other too.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if the counter is paused or canceled
                        if (isPaused || isCanceled) {
                            // If the counter is paused or canceled, cancel it and return
                            cancel();
                            return;
                        }
                        // Update the TextView with the remaining time
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Update the progress bar with the current progress
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Update the time remaining
                        Pause_13.this.timeRemaining = millisUntilFinished;

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if ((sharedPref.getBoolean("voz", true))) {
                            String ejName=ejercicioName;
                            ttsManager.initQueue(ejName);
                        }

                        // Update the progress bar to 0
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String pause=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the old timer stops and a late onFinish cannot also open
                // MainActivity13.
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String ejName=ejercicio0Name;
                    ttsManager.initQueue(ejName);
                }

                // Goes back to the previous exercise and announces its name; only this activity is
                // finished.
                Intent anteriorIntent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(anteriorIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView siguente = (ImageView) findViewById(R.id.right);
        siguente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String ejName=ejercicioName;
                    ttsManager.initQueue(ejName);
                }

                // Skips the rest and opens the same exercise the timer would, but with finish()
                // instead of finishAffinity().
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when returning from the detail or share screen, while the countdown
        // stays paused until resume is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it asks before leaving and pauses meanwhile.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Set Ad Listener to use the callbacks below
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; the null check covers the case where onCreate
        // did not assign it.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from running against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation; the constructor builds, wires and shows the dialog, and the instance is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, like the close and continue buttons, leaving
            // the rest paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalr = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the resume button is
                    // tapped.
                    dialog.dismiss();
                }
            });

            buttonSalr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any pending onFinish before the plan screen
                    // Clase4Nivel1Entreno6 is opened in place of this one.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Pause_13.this.startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this does not restart the timer; resuming still needs
                    // the resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
