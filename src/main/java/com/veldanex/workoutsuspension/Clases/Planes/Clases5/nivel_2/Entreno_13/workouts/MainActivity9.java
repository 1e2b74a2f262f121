/*
 * Drives a single 40-second exercise screen. It loads the exercise's text and GIF, starts a
 * countdown that updates a number and a mirrored progress bar, and offers pause, resume, skip,
 * info, share and exit controls, with optional voice and whistle cues. The timer callbacks and the
 * click handlers coordinate through the isPaused, isCanceled and timeRemaining fields. A timer
 * stops itself on the first tick after either flag is set. Continue replaces it with a new timer
 * from the saved time. A finished countdown and the right arrow both lead to Pause_15, and the
 * left arrow leads to Pause_9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    //ADMOB
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds. It is used both for the first timer's length and as the progress
     * divisor base.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer9, ejer8, ejer10, ejer11, ejer12, ejer13, ejer14,ejer15;

    /**
     * Raised by every control that interrupts the exercise. The running timer cancels itself once
     * it sees the flag, and only Continue lowers it.
     */
    private boolean isPaused = false; // Pause flag
    private CountDownTimer countDownTimer;
    /**
     * Raised when this screen is being left. Together with isPaused, it keeps a timer that still
     * ends from calling onCountdownFinish.
     */
    private boolean isCanceled = false; // Cancellation flag
    /**
     * Updated only by ticks that run while neither flag is set, so after a pause it holds the last
     * value that was on screen.
     */
    private long timeRemaining = 0; // Remaining time of the countdown


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTÓN DE INFORMACIÓN

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the exercise, and the countdown stays stopped after the
                // dialog closes until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno13 dialogInfoClases = new DialogInfoClases5Nivel2Entreno13(MainActivity9.this);
            }
        });

        // Fixed exercise data: the display name, the description, the asset name of the animation,
        // the value passed as the video extra, and the name of the following exercise, which is
        // spoken on moving on.
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);


        // This exercise uses the tools ejer9 to ejer10 from the layout, so the rest are hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // Views set to GONE take no room, so the remaining tool slots close up in the shared
        // layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView mainImageG = findViewById(R.id.image);
        mainImageG.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into a byte array because GifImageView is fed bytes. If it
            // cannot be opened or read, the exception is swallowed and the screen continues
            // without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //HERRAMIENTAS
        final String titulo1 = ejercicioName;
        // Final copies of the exercise fields that the detail click handler sends as intent
        // extras.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView toolImage = (ImageView) findViewById(R.id.ejer9);
        // Puts this exercise's tool icon into the ejer9 slot.
        toolImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the exercise. Back on this screen, onStart
                // restarts only the GIF, not the countdown.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timeLimit = "40"; //aquí debo poner el tiempo del ejercicio
        // Gives 40 seconds for this exercise.
        duration = Integer.parseInt(timeLimit);

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless something has paused the exercise, so repeated taps while
                // the countdown runs leave the existing timer alone.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the saved remainder. For example, paused with 12 700
                // ms left, it is given 12 700 ms and shows 12 on its first tick.
                long millisInFuture = timeRemaining;

                // The previous timer is stopped before the field is overwritten, because once it
                // has no reference it could not be cancelled any more.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress divides by duration * 10 = 400, giving 100 at the full 40
                            // 000 ms and 25 at 10 000 ms. It always scales against the full
                            // exercise, even after a resume.
                            int duracionProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(duracionProgress);
                            timeRemaining = millisUntilFinished; // Store remaining time
                        } else {
                            // A paused or cancelled timer stops itself here, and timeRemaining
                            // keeps its last running value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Only a countdown that ran out without being paused or cancelled moves on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String audio1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(audio1);
                }
            }
        });

        //PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and raises the flag. The timer then cancels itself on
                // its next tick, and timeRemaining is kept for Continue.
                gifImageView.stopAnimation();
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String audio2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(audio2);
                }
                isPaused = true;
            }
        });

        //PAUSA - IZQUIERDA
        ImageView Anterior = findViewById(R.id.left);
        Anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // cannot fire onCountdownFinish after this screen has moved to Pause_9.
                isPaused = true;
                isCanceled = true;
                // Speaks the pause string followed by the current exercise's name. The right arrow
                // and a finished countdown announce the next exercise instead.
                if (sharedPref.getBoolean("voz", true)) {
                    String audio1 = getResources().getString(R.string.pausa);
                    String audio2 = ejercicioName;
                    ttsManager.initQueue(audio1 + audio2);
                }
                // Opens Pause_9 with no animation and finishes this screen, so Back from there
                // does not return to this countdown.
                Intent siguiente = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //PAUSA - DERECHA
        ImageView Siguiente = findViewById(R.id.right);
        Siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left arrow, but it goes to Pause_15 and speaks the next exercise
                // name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String audio3 = getResources().getString(R.string.pausa);
                    String audio4 = ejercicioNext;
                    ttsManager.initQueue(audio3 + audio4);
                }
                // Replaces this screen with Pause_15 and no transition animation.
                Intent siguiente = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTÓN SALIR RUTINA
        ImageView buttonCloseR = (ImageView) findViewById(R.id.buttonClose);
        buttonCloseR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses the exercise. Dismissing the dialog leaves it
                // paused until Continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        //SHARE RUTINA
        ImageView buttonShareR = (ImageView) findViewById(R.id.buttonShare);
        buttonShareR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share chooser covers the screen, so the exercise is paused first.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar, so the filled part shrinks toward the opposite end as the value drops.
        progressBar.setRotation(180);

        // The timer text and the bar must be bound before the first timer starts, because onTick
        // writes to both.
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech is initialised here. Handlers that call initQueue run only after onCreate
        // returns, by which time it is ready.
        ttsManager.init(this);

        // Casting to long before multiplying gives 40 * 1000 = 40 000 ms.
        long millisInFuture = (long) duration * 1000;

        // The first countdown uses the same tick and finish rules as the timers that Continue
        // creates.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int duracionProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(duracionProgress);
                    timeRemaining = millisUntilFinished; // Store remaining time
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example after the detail
        // screen. The countdown is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of leaving, and pauses the
        // exercise meanwhile.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the countdown reaches zero. It plays the whistle and the spoken cue if each is
     * enabled (both default to on), then replaces this screen with Pause_15 without an animation.
     */
    private void onCountdownFinish() {
        // Clears the bar before leaving, since the last tick may not have brought it down to zero.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //AUDIO
        if (sharedPref.getBoolean("voz", true)) {
            String audio3 = getResources().getString(R.string.pausa);
            String audio4 = ejercicioNext;
            ttsManager.initQueue(audio3 + audio4);
        }
        // This is the same destination as the right arrow, so finishing naturally and skipping
        // forward both lead to Pause_15.
        Intent siguiente = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so Back from Pause_15 does not return
        // to the ended countdown.
        finish();
    }


    /**
     * Creating an instance builds and shows the exit confirmation at once, and no reference to it
     * is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside the dialog or pressing Back also dismisses it, with
            // the exercise still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNext = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled, so no late onFinish can open Pause_15 while
                    // the task is being closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it that share its affinity, then
                    // reopens the workout screen, so going back from there does not return into
                    // this exercise.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class);
                    startActivity(intent);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ADMOB


    private void setUpBottomBanner() {
        // A single ad request that marks DEVICE_ID as a test device is loaded into the bottom
        // banner. Both listener callbacks are empty.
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
        // Passes the resume and pause calls on to the banner, so the ad view follows this
        // activity's lifecycle.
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
            // Cancelling the timer here keeps it from writing to the views of a destroyed activity
            // or calling onCountdownFinish after destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the ad view along with the activity.
            mBottomBanner.destroy();
        }
    }
}
