/*
 * Runs a pausable rest countdown on the shared exercise layout, with buttons for info, detail,
 * pause, continue, share, skip and exit. The running CountDownTimer and every button share two
 * flags: setting isPaused or isCanceled makes the timer cancel itself at its next 100 ms tick and
 * turns its onFinish into a no-op. Each tick that runs stores the milliseconds left in
 * timeRemaining, and continue builds a fresh timer from that value, so pausing and then continuing
 * resumes where the count stopped. Whistle and voice cues are read from default SharedPreferences
 * under pito and voz each time they are needed, and both are on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the seventh exercise. It counts down duration seconds, then opens
 * MainActivity8 and announces the upcoming exercise; left and right skip straight to MainActivity7
 * or MainActivity8.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the countdown starts; every spoken cue on this
     * screen goes through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read for the pito and voz switches at the moment a cue would play, so a
     * change made elsewhere applies to the next cue.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; the tick handlers also divide by duration * 10 to get the progress
     * value, so it must stay above zero.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Raised by info, detail, close, share, pause, back and both arrows; only continue clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and by the exit button of the close dialog; continue clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    ImageView ejer7;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Sent with every banner request through addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown, and because only continue clears isPaused,
        // the count stays stopped after the dialog closes.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken when going back to MainActivity7; ejercicioName is spoken when
        // moving on to MainActivity8 and is also the title here.
        ejercicio0Name = getResources().getString(R.string.z53);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, loaded into the GIF view below and also forwarded to
        // DetailActivityClases.
        ejercicioGif = "z43.gif";
        // Forwarded unchanged as the video extra of the detail screen.
        ejercicioVideo = "4h8Kr1iYGqs";

        // Hides ejer11 through ejer15 of the shared activity_clase_ejercicio layout.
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

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to GifImageView as bytes; the
        // animation starts here and is started again in onStart.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the exercise is simply shown without animation
        }

        // SRC_IN keeps the icon's shape but paints it entirely in the colorRojo colour.
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenFica = findViewById(R.id.image);
        imagenFica.setImageResource(R.drawable.clases_06);

        // Final copies captured by the detail listener below and sent as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Pauses before opening the detail screen; on return onStart restarts the GIF, but the
        // countdown stays stopped until continue is pressed.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // The banner field must be set before setUpBottomBanner runs, because that method loads
        // the ad straight into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40, so millisInFuture below becomes 40 * 1000 = 40 000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is initialised before the timer starts, because onFinish speaks through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                // The flags are only looked at here, so the timer stops at the first tick after a
                // handler changes them, at most about 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 39 999 ms shows 39, so the display reads 0 during
                    // the final second.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is the remaining share in hundredths: l / (40 * 10), so 40 000 ms
                    // gives 100, 20 000 gives 50 and 399 gives 0.
                    int o = (int) (l / (duration * 10));
                    progressBar.setProgress(o);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or an exit must neither play cues nor
                // navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                // Clears the bar before the screen changes.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0, 0 turns off the enter and exit animations.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the task,
                // leaving MainActivity8 as the only screen of the workout.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and pauses; the dialog's close and continue buttons only dismiss
        // it, so continue on this screen is still needed to resume.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the store link as plain text through the system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Continue does nothing while the countdown runs, so only one timer counts down.
            public void onClick(View v) {
                if (!isPaused) return;
                // The resume cue is queued before the new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick: pausing at 23 400 ms gives a new 23 400 ms
                // timer, and because progress still divides by duration * 10 the bar carries on
                // from 23 400 / 400 = 58.
                long millisInFuture = timeRemaining;
                // With both flags just cleared, an old timer that has not yet ticked would keep
                // running; cancelling it guarantees only the new one counts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one needs the same
                // change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int o = (int) (l / (duration * 10));
                            progressBar.setProgress(o);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only raises the flag; the timer stops itself at its next tick, and timeRemaining keeps
        // the value from the last tick before that.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer before navigating away, so it cannot later
                // fire onFinish and open MainActivity8 a second time.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // finish() removes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                Intent previous = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Leads to the same MainActivity8 as the countdown, but without the whistle and with
        // finish() instead of finishAffinity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent next = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF whenever the screen becomes visible again, even while isPaused keeps the
     * countdown stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden; the countdown is not affected by this.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly: it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely by its constructor, so callers only create it and keep no
     * reference; as an inner class its buttons can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, which leaves the countdown paused
            // just like the close and continue buttons.
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the timer so it cannot open MainActivity8 after the user has left the
                    // workout.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    // Opens Clase6Nivel1Entreno20 after finish(), which closes only this screen,
                    // whereas MainActivity2's dialog uses finishAffinity.
                    startActivity(new Intent(getApplicationContext(), com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    /**
     * Builds an ad request marked for the DEVICE_ID test device and loads it into the bottom
     * banner; the listener's callbacks do nothing.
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

    /**
     * Forwards resume to the banner, paired with the pause in onPause, so ad refresh only runs
     * while the screen is in the foreground.
     */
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

    /**
     * Cancelling the countdown stops a destroyed screen from reaching onFinish and starting
     * MainActivity8; the banner is destroyed to release it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
