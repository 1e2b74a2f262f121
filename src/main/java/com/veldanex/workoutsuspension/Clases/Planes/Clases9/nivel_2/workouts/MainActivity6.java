/*
 * Runs one timed exercise screen of a training plan. It shows the exercise title, an animated GIF
 * from the assets and a 30-second countdown that drives a rotated progress bar and a seconds
 * label. The fields isPaused, isCanceled and timeRemaining are shared between the countdown
 * callbacks and the click listeners. Pausing makes the running timer cancel itself on its next
 * tick, and the continue button starts a fresh timer from the saved remaining time. When the
 * countdown finishes or the user taps right or left, the activity may speak a prompt, then starts
 * Pause_7 or Pause_6 and finishes itself. Voice prompts and the end whistle follow the "voz" and
 * "pito" default preferences, both true when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    //BANNER TEST ANUNCIOS
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Assigned near the end of onCreate, before the first timer starts, because every tick writes
     * to this bar and to the seconds label.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate after the listeners are wired up; the listeners only run on clicks, and
     * by then it has been initialised.
     */
    private TTSManager ttsManager = null;
    /**
     * Shared pause flag, set by pause, info, detail, share, close and back, and cleared only by
     * the continue button. While it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving (left, right, or exit in the close dialog) so a pending
     * tick or finish cannot speak or start another screen. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the first timer's length and the progress divisor are
     * derived from it.
     */
    private int duration;
    private AdView  mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise content for this screen; ejercicioNext is the name announced when moving on to the
     * following pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BUTTON INFO GENERAL
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor. The countdown stays paused until
                // continue is pressed.
                new DialogInfoClases9Nivel2(MainActivity6.this);
            }
        });

        //PROGRAMA
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory because the view takes a byte array. If the asset
        // cannot be opened, the exception is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imagebutton = findViewById(R.id.ejer6);
        imagebutton.setImageResource(R.drawable.ic_tool_8);
        // Final local copies captured by the detail listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout textInfo = findViewById(R.id.info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id as
                // string extras.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String SECONDS = "30";
        // Parses "30" into 30 seconds, so the first timer runs 30 * 1000 = 30000 ms.
        duration = Integer.parseInt(SECONDS);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BUTTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        View.OnClickListener bCon = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps while the timer is running cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels whatever timer is stored, in case it is still running, before replacing
                // it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last ticked value; paused at 12400 ms, for example, the new
                // timer counts 12400 ms down in 100 ms steps.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The old timer checks the flags on every tick and cancels itself once
                        // isPaused is set.
                        if (!isPaused && !isCanceled) {
                            // Handle countdown interval
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress based on the remaining time
                            int progressPercentage = (int) (millisUntilFinished / (duration*10));

                            // Update the progress bar
                            progressBar.setProgress(progressPercentage);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Calls cancel on this timer once it is paused or abandoned;
                            // timeRemaining keeps its previous value for the next resume.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish reached while paused or after leaving must not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Reads "voz" at click time, so a change to the preference applies to the next
                // prompt.
                if (sharedPref.getBoolean("voz",true)) {
                    String textoAVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAVoz);
                }
            }
        };

        buttonContinuar.setOnClickListener(bCon);

        ImageView buttonPausa = findViewById(R.id.pausa);
        View.OnClickListener bPausa = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String textoAVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAVoz);
                }
                // Setting the flag is enough to stop the countdown, because the next tick sees it
                // and cancels the timer.
                isPaused=true;
            }
        };

        buttonPausa.setOnClickListener(bPausa);

        ImageView left = findViewById(R.id.left);
        View.OnClickListener pause = new View.OnClickListener() {
            public void onClick(View view) {
                //SINCRONIZAR QUE HACE EL EJERCICIO
                isPaused = true;
                // Both flags are set before leaving so the current timer neither keeps ticking nor
                // triggers onCountdownFinish after this screen is gone.
                isCanceled = true;
                //DECIR NOMBRE EJERCICIO
                if (sharedPref.getBoolean("voz",true)) {
                    String textoAVoz = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    String textoFinal = textoAVoz + name;
                    ttsManager.initQueue(textoFinal);
                }
                // Left goes back to Pause_6. The zero transition plus finish() replaces this
                // screen without animation.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        };

        left.setOnClickListener(pause);

        ImageView right = findViewById(R.id.right);
        View.OnClickListener next = new View.OnClickListener() {
            public void onClick(View view) {
                //SINCRONIZAR QUE HACE EL EJERCICIO
                isPaused = true;
                isCanceled = true;
                //DECIR NOMBRE EJERCICIO
                if (sharedPref.getBoolean("voz",true)) {
                    String textoAVoz = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String textoFinal = textoAVoz + nextExercise;
                    ttsManager.initQueue(textoFinal);
                }
                // Right skips ahead to the same Pause_7 screen that a finished countdown opens,
                // announcing the next exercise instead of the current one.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        };

        right.setOnClickListener(next);

        //BUTTON ATRAS
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer is paused here and
                // resumes only through the continue button, even after the dialog is dismissed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown; the chooser opens over this activity.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so 30 * 1000 is computed as an int and then widened to 30000 ms.
        long totalDuration = duration * 1000; // Convert seconds to milliseconds

        // This first timer is the one the pause flags stop; any later timers come only from the
        // continue button.
        countDownTimer = new CountDownTimer(totalDuration, 100) { // Update every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                // Progress is millisUntilFinished / (duration*10). With duration 30 the divisor is
                // 300, so 30000 ms gives 100, 15000 gives 50 and anything below 300 gives 0. The
                // label shows whole seconds, so 29950 ms displays 29.
                if (!isPaused && !isCanceled) {
                    // Handle countdown interval
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress based on the remaining time
                    int progressPercentage = (int) (millisUntilFinished / (duration*10));

                    // Update the progress bar
                    progressBar.setProgress(progressPercentage);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //GIF PLAY FUNCION
    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; a countdown paused earlier stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BUTTON ATRAS SIS FUNC
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the activity stays open unless exit is
        // chosen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, may whistle
     * and announce the next exercise, then hands over to Pause_7 and finishes.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String textoAVoz = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String textoFinal = textoAVoz + next;
            ttsManager.initQueue(textoFinal);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //PLAY ANUNCIO BOTTOM
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity6.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener only forwards to the base callbacks and adds no behaviour of its own.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here stops ticks after the activity is gone, such as those from a timer still
        // running when a navigation call finished this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set isCanceled and call activity methods. Constructing it
     * builds and shows the exit confirmation dialog, and callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog; isPaused stays true, so the user must
                    // press continue to resume.
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps the countdown from advancing to a pause
                    // screen while the exit runs.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, and then the plan overview is started as a new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
