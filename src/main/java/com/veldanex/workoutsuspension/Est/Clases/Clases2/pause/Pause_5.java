/*
 * Runs a 30-second rest screen between two exercises of a workout. It shows the coming exercise's
 * title and GIF, and counts down with a text timer and a reversed progress bar. At zero it may
 * whistle and speak the exercise name, then opens MainActivity5. Every button except continue
 * stops the countdown only through the shared flags isPaused and isCanceled: a running timer
 * cancels itself on its next tick once either is set, and its finish does nothing. Pausing keeps
 * the last remaining time in timeRemaining, and the continue button builds a new timer from it.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Exercise icons 8 to 15 of the shared layout; onCreate looks them up only to hide them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is also the base of the progress divisor, so the bar reads 100 at
     * the start whatever this value is.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by previous, next or quitting from the dialog, so a timer still
     * running cannot finish and open the exercise afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from here.
     */
    private long timeRemaining = 0;

    /**
     * Texts for this screen: the previous exercise's name, spoken by the previous button, and the
     * coming exercise's title, description, GIF asset and video value, which are passed to the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName,
            ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Marked as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_40);
        ejercicioName = getResources().getString(R.string.est_65);
        ejercicioDesc = getResources().getString(R.string.Desc_est_65);
        ejercicioGif = "est_65.gif";
        ejercicioVideo = "B2yJa7jkdio";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; the
            // animation starts right away and is started again in onStart.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF simply stays empty if the asset can't be read
        }

        // Reuses the fifth icon slot with the exercise icon tinted colorRojo; SRC_IN keeps the
        // icon's shape and replaces its colour.
        ImageView iconClase = findViewById(R.id.ejer5);
        iconClase.setImageResource(R.drawable.ic_ejercicios);
        iconClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.est_clases_02);

        // set onClick listener to open the exercise detail page
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown, so after coming back the user needs the
        // continue button to resume it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", finalTitulo);
                detailIntent.putExtra("desc", finalDesc);
                detailIntent.putExtra("gif", finalGif);
                detailIntent.putExtra("video", finalVideo);
                startActivity(detailIntent);
            }
        });

        // bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // pause text
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration of the rest interval in seconds
        final String rest = "30";
        // Parsing the fixed text gives 30, so the timer below runs 30,000 ms.
        duration = Integer.parseInt(rest);

        // initialize progressbar, rotated 180 degrees so it runs in reverse
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // initialize textview for timer
        textView = (TextView) findViewById(R.id.timer);

        // initialize tts
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // Pause timer
        final long durationMillis = duration * 1000;
        // Ticks every 100 ms. Each running tick shows whole seconds left by integer division, e.g.
        // 29,950 ms shows 29, so the last second reads 0.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    // Progress as a percent of the interval: with duration 30 the divisor is 300,
                    // so 30,000 ms gives 100 and 15,000 ms gives 50.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so a pause keeps the value from the last tick
                    // before it.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish after a pause or cancel is ignored, so the screen does not move on by
                // itself in that state.
                if (isPaused || isCanceled) return;
                // The whistle and the voice prompt both default to on when the preference was
                // never set.
                if (sharedPref.getBoolean("pito",true)) {
                    // play the sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                // If tts is enabled, read the excercise name out loud
                if (sharedPref.getBoolean("voz",true)) {
                    // String exercise = name of the exercise
                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }
                progressBar.setProgress(0);
                // Go on to the exercise
                Intent mainAcivity = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(mainAcivity);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, unlike the previous and next buttons, which only
                // finish this one.
                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView buttonVolver = findViewById(R.id.buttonClose);
        buttonVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept. The
                // countdown is paused while it is up, and dismissing it leaves the countdown
                // paused.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses before opening the share chooser so the rest does not finish while the chooser or
        // another app is in front.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause; tapping continue while the countdown runs is ignored.
                if (!isPaused) return;
                // If tts is enabled, read the continue prompt out loud
                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Program timer
                final long millisRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it so its ticks cannot overwrite the
                    // display or timeRemaining.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            // Same formula as the first timer, so the bar keeps falling from where
                            // the pause left it.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same ending as the first timer: optional whistle and name, then
                        // MainActivity5 and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // If tts is enabled, read the excercise name out loud
                        if (sharedPref.getBoolean("voz",true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);
                        // Go on to the exercise
                        Intent mainAcivity = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(mainAcivity);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and speaks the prompt; the running timer stops itself on its next
        // tick, and timeRemaining keeps the value from the tick before.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // If tts is enabled, read the pause prompt out loud
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // PREVIOUS
        ImageView previous = findViewById(R.id.left);
        // Sets both flags before leaving so this screen's timer cannot still finish and start
        // MainActivity5. It speaks ejercicio0Name and opens MainActivity4.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // If tts is enabled, read the previous exercise name out loud
                if (sharedPref.getBoolean("voz",true)) {
                    String siguiente = ejercicio0Name;
                    ttsManager.initQueue(siguiente);
                }
                Intent previousIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(previousIntent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, so activities below it stay in the back
                // stack.
                finish();
            }
        });

        // NEXT
        ImageView next = findViewById(R.id.right);
        // Skips the rest and goes to the same MainActivity5 the countdown would open, speaking the
        // same name but without the whistle.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // If tts is enabled, read the next exercise name out loud
                if (sharedPref.getBoolean("voz",true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent nextIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused is; onStart and
        // onStop never touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never closes the screen directly; it opens the quit dialog
     * and pauses, like the close button.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Quit confirmation with a transparent window background. Its constructor builds, wires and
     * shows the dialog in one go.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            Window window = dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back just dismisses it, as the close and continue
            // buttons do, and the countdown stays paused.
            dialog.setCancelable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting sets isCanceled so a pending finish cannot open the exercise, then ends
            // this screen and opens Clase2Activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner; the listener's callbacks only call their super methods.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels the most recent timer so it stops ticking once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
