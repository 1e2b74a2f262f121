/*
 * Runs a 10-second get-ready pause before the next exercise, showing that exercise's name and GIF,
 * a countdown number and a progress bar, and opens MainActivity15 when the count ends. A
 * CountDownTimer reports every 100 ms. Pause, info, share, close and back all set isPaused, which
 * makes the next tick cancel the timer, while timeRemaining keeps the last reported value so
 * Continue can build a fresh timer from there. Left and right set isCanceled and jump straight to
 * MainActivity7 or MainActivity15. The exit dialog can leave for Clase4Nivel3Entreno3, and the
 * whistle and spoken cues follow the "pito" and "voz" preferences, both defaulting to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds: the timer runs for duration * 1000 ms, and progress divides
     * by duration * 10.
     */
    private int duration; //in s
    private GifImageView gifImageView;
    /**
     * These hold the name, description, GIF asset and video id of the exercise that follows this
     * pause. onCreate fills them, and they feed the title, the speech and DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * This is the exercise before the pause; its name is spoken when the left arrow goes back to
     * MainActivity7.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The running CountDownTimer's onTick calls cancel() on the first tick that sees `isPaused` or
     * `isCanceled` set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on paths that also leave this screen, so no pending tick or finish can still run
     * the end-of-pause navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which Continue restarts from. It
     * stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    // AdMob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait so a rotation never recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info icon pauses before opening the plan's exercise-list dialog. The countdown stays
        // stopped after that dialog closes until Continue is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno3(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // The asset name is opened below for this screen's GIF and is also passed to
        // DetailActivityClases as "gif".
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView Title = findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF cannot be read, the IOException is ignored and the screen runs without
        // animation.
        try {
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e){
        }

        ImageView icon8 = findViewById(R.id.ejer8);
        icon8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with red, marking the eighth step
        // icon.
        icon8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ImagenNivel = findViewById(R.id.image);
        ImagenNivel.setImageResource(R.drawable.clases_04);

        // Final locals are captured by the anonymous info listener below; at this point they hold
        // the same values as the fields.
        final String Titulo = ejercicioName;
        final String Desc = ejercicioDesc;
        final String Gif = ejercicioGif;
        final String Video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras keys "titulo", "desc", "gif" and "video" are what the detail screen
                // receives for this exercise.
                Intent infoIntent = new Intent(Pause_15.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", Titulo);
                infoIntent.putExtra("desc", Desc);
                infoIntent.putExtra("gif", Gif);
                infoIntent.putExtra("video", Video);
                startActivity(infoIntent);
            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 10, so the first timer runs for 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it draws from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Manager
        ttsManager = new TTSManager();
        // The TTS manager is initialized here, before the timer starts and before any button can
        // queue speech through it.
        ttsManager.init(this);

        // Each tick shows whole seconds left, so 9,950 ms shows "9". Progress is millis /
        // (duration * 10): 10,000 / 100 = 100 and 5,000 / 100 = 50, so the bar falls from 100
        // toward 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Only an uninterrupted countdown reaches the whistle, speech and navigation
                // below; a paused or cancelled screen stays put.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity15 does not return here.
                Intent _intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(_intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon opens the exit dialog and pauses. Choosing to continue there only
                // dismisses the dialog, so the countdown stays stopped until Continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the replacement timer exists, so its ticks update
                // the screen instead of cancelling at once.
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled here in case it has not yet ticked since the pause
                // and stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, so resuming at 4,300 ms
                            // shows 43 and the bar continues where it stopped.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent _intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(_intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag: the running timer stops on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and its finish cannot also open
                // MainActivity15. Unlike finishAffinity(), finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent _intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(_intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The right arrow skips the rest of the pause and opens the next exercise at once,
                // speaking its name when "voz" is on.
                Intent _intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(_intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop does not pause the countdown. If the screen is hidden without a pause, the timer
        // keeps going and can still open MainActivity15.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the exit dialog and pauses, just like the close
        // icon.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * An exit confirmation whose constructor builds and shows the dialog. As an inner class, its
     * buttons can set isCanceled and call finish() on the enclosing Pause_15.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown, so it cannot open MainActivity15 after the
                    // user has chosen to leave for Clase4Nivel3Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish(); // cierra esta actividad
                    Intent _intent = new Intent(Pause_15.this.getApplicationContext(), Clase4Nivel3Entreno3.class);
                    startActivity(_intent);
                }
            });

            // Dismissing leaves isPaused set, so the countdown resumes only through the screen's
            // Continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // AdMob
    private void setUpBottomBanner() {
        // The request is built with the test device id and loaded into the banner found in
        // onCreate. The listener adds nothing beyond the default behavior.
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { super.onAdLoaded();}

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy. The null checks cover a banner view that the layout did not
        // provide.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from ticking or navigating after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
