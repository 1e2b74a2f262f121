/*
 * Runs a 40-second get-ready countdown that previews one exercise, showing its title, an animated
 * GIF from assets and a link to a detail screen, and then hands over to MainActivity6. A single
 * CountDownTimer ticks every 100 ms and updates the seconds label, the circular progress bar and
 * timeRemaining. Every button shares the isPaused and isCanceled flags, and any tick that sees
 * either flag set cancels its own timer. Continue rebuilds the timer from timeRemaining. The arrow
 * buttons and the exit dialog set isCanceled, so a late onFinish cannot navigate again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in fields so the anonymous listeners and timers created in onCreate can
 * read and change it after onCreate returns.
 */
public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, since millisUntilFinished
     * divided by duration*10 gives 100 at the start and 0 at the end.
     */
    private int duration;

    /**
     * Spoken by the left arrow before it returns to MainActivity5.
     */
    String ejercicio0Name;

    /**
     * Data for the previewed exercise: the name is spoken when the countdown ends or the right
     * arrow is pressed, and all four values are passed to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons and by back; a running timer sees it on its
     * next tick and cancels itself, and onFinish will not navigate while it is true. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either arrow or the exit dialog) so no timer callback
     * updates views or starts another activity afterwards; continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts a new timer from
     * this value, so it can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means turning the device does not recreate the activity and start a
        // fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoEjer = findViewById(R.id.buttonInfoClases);
        btnInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //Mostrar dialog informativo
                // Stops the GIF and pauses; the countdown halts at its next tick and stays stopped
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(Pause_6.this);
            }
        });

        Resources res = this.getResources();
        // Previous exercise name, used only for the left arrow's voice prompt.
        ejercicio0Name = res.getString(R.string.z38);

        ejercicioName = res.getString(R.string.z73);
        ejercicioDesc = res.getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it; if the asset cannot be opened the
        // exception is ignored, no animation is set and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //Color tint

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen so the countdown cannot finish and
                // navigate while the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                Pause_6.this.startActivity(i);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Colocar el string preparate cuando este en la rutina
        TextView text_pause = findViewById(R.id.textPausa);
        text_pause.setText(R.string.preparate);

        // 读取配置项
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds and parsed from a string, so this must stay a valid integer or
        // parseInt throws during onCreate.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, changing the side it fills from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // 初始化TTS
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms, counted down in 100 ms ticks.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Worked example: at 25340 ms left, seconds is 25 because integer division
                // truncates, and progress is 25340 / 400 = 63.
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops itself here rather than in the button
                    // handler, so timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or cancel that happens after the last tick, so finishing never
                // overrides what the user chose.
                if (isPaused || isCanceled) return;

                // Whistle and voice are both on unless the preferences hold an explicit false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity, not just this one.
                finishAffinity();
            }
        }.start();


        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the flag is set, but both happen in the same click,
                // so the timer stops on its next tick either way.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers a plain-text link to the app through the system share
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String textToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String sn_weiter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field of the same name; the new timer writes back
                // through Pause_6.this.timeRemaining so a later pause still records progress.
                long timeRemaining = Pause_6.this.timeRemaining;
                if (countDownTimer != null) {
                    // Needed because isPaused was cleared above: an old timer that has not ticked
                    // since the pause would otherwise carry on updating the views.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // Progress stays relative to the full 40 s rather than to the resumed
                            // length, so the bar continues from where it stopped; resuming at
                            // 18000 ms shows 18000 / 400 = 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_6.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        // Same hand-over as the first timer: optional whistle and spoken exercise
                        // name, then MainActivity6 with no transition animation.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the countdown cancels itself on its next tick and
                // timeRemaining keeps its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String sn_pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the still-running timer cancels on its next
                // tick and its onFinish cannot also start an activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previo = ejercicio0Name;
                    ttsManager.initQueue(previo);
                }
                // Goes back to MainActivity5 without animation and finishes only this screen.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                // Skips the rest of the countdown and opens MainActivity6 directly; unlike
                // onFinish, no whistle plays and finish is used instead of finishAffinity.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused; the timer is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF; isPaused is not set, so leaving the screen does not pause the
        // countdown.
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon; the routine stays paused until
            // continue is pressed on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled before finishing so no timer callback navigates
                    // after the exit, then opens Clase6Nivel2Entreno16.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_6.this.finish();
                    Pause_6.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; the countdown stays paused until the on-screen continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; like the close button, it opens the exit dialog and pauses.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BANNER
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device, loads the banner and attaches a
        // listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
            // Banner pause and resume follow the activity's own lifecycle.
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
        // Cancelling here stops the timer from calling back into views or starting activities once
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
