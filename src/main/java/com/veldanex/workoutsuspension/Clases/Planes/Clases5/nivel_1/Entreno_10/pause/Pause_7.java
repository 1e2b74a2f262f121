/*
 * Runs a ten-second rest countdown before the exercise that MainActivity7 shows. It displays that
 * exercise's title, GIF and a shrinking progress bar, then opens MainActivity7 when the count
 * ends. onCreate sets up the controls and starts a CountDownTimer whose ticks read the shared
 * isPaused and isCanceled flags to stop themselves. timeRemaining keeps the last shown time so the
 * continue control can create a replacement timer. The arrows switch straight to MainActivity6 or
 * MainActivity7, the exit dialog leads to Clase5Nivel1Entreno10, and the "pito" and "voz"
 * preferences decide whether the whistle and spoken cues play.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second rest screen shown before exercise 5. When the countdown ends or the right arrow is
 * pressed, it moves on to MainActivity7. The left arrow goes back to MainActivity6.
 */
public class Pause_7 extends AppCompatActivity {

    // Publicidad

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Handed to addTestDevice when the banner request is built, so that device's requests count as
     * test ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Fields because the tick callbacks of both timers write to them after onCreate has finished.
     */
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Always set to 10 seconds in onCreate. It sets the timer length and is the base of the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Holds the "pito" and "voz" flags that the callbacks consult; an unset flag counts as true.
     */
    private SharedPreferences sharedPref;


    /**
     * Set up in onCreate before the countdown starts, so every spoken cue from the callbacks has
     * an initialised manager.
     */
    private TTSManager ttsManager = null;

    /**
     * Filled once in onCreate. ejercicioName and the description, GIF and video fields describe
     * the exercise that comes next and go to the title, the detail screen and the finish cue.
     * ejercicio0Name names the previous exercise and is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * isPaused halts the countdown at its next tick and is reset only by continue. isCanceled
     * marks that the screen is being left. Either one keeps onFinish from navigating.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only by unpaused ticks; continue starts the replacement timer with this many
     * milliseconds.
     */
    private long timeRemaining = 0;
    /**
     * Reassigned on each continue, so onDestroy and later continues cancel the current timer
     * rather than an old one.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info dialog

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses while the info dialog is open. Closing the dialog does not resume; only the
        // continue control does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(Pause_7.this);
            }
        });

        String ejercicio0 = getResources().getString(R.string.z73);
        String ejercicio = getResources().getString(R.string.z102);
        String descripcion = getResources().getString(R.string.Desc_z102);
        String gif = "z102.gif";
        String video = "qWGC6RQJqGk";

        ejercicio0Name = ejercicio0;
        ejercicioName = ejercicio;
        ejercicioDesc = descripcion;
        ejercicioGif = gif;
        ejercicioVideo = video;

        String ejerName = ejercicioName;

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejerName);

        // GIF animation

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] gifBytes;
        // Loads the whole GIF asset into memory and gives it to the view. A failed open is
        // silently ignored and leaves the view without bytes.
        try {
            InputStream is = getAssets().open(gif);
            gifBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Current exercise indicator

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        // Colours the seventh indicator red with SRC_IN, keeping the icon's outline but replacing
        // its colours, to show where this step sits in the routine.
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Image ejercicio

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Info

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Shows the detail screen for the upcoming exercise with four extras. The pause flag keeps
        // the countdown from finishing and moving on while that screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // Publicidad

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Has to run after mBottomBanner is found above, since setUpBottomBanner uses it without a
        // check.
        setUpBottomBanner();

        // Preparate

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Timer

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 10.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite side as the value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int secondsPause = duration;

        // 10 × 1000 gives 10000 ms, computed as an int and then widened to long.
        long timeInMilliSeconds = secondsPause * 1000;

        // The initial 10000 ms timer. The pause, info, share and close controls only flip flags,
        // so each tick checks them before drawing.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates: 9999 ms shows 9, and the last second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);

                    // duration × 10 = 100, so 10000 ms maps to 100, 2500 ms to 25 and anything
                    // under 100 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // On a paused or canceled tick the timer cancels itself and keeps the
                    // timeRemaining from the tick before.
                    cancel();
                }
            }
            public void onFinish() {
                // After a pause, an arrow press or an exit, the finish must do nothing, because
                // the screen has already stopped or moved on.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                // Ejercicio

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Leaves the bar empty before the hand-off.
                progressBar.setProgress(0);

                // Intent Next Workout

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity ends this activity and the same-affinity ones under it in the
                // task, so MainActivity7 starts without earlier workout screens behind it.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Close

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Its continue button just dismisses it, so the
                // count stays frozen until the on-screen continue control is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before the share chooser so the rest period does not end while another
                // app is showing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless a pause is in effect, so a running countdown is never
                // replaced from here.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it right away.
                isCanceled = false;

                // For instance, if the last unpaused tick saw 3200 ms, the new timer runs 3200 ms,
                // showing 3 and a bar value of 32 at first.
                long timeInMilliSeconds = timeRemaining;

                // Each press of continue cancels any earlier timer before starting a new one,
                // so only one timer runs at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Same mapping as the first timer, so the bar picks up where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Skips the hand-off if a pause or a departure happened before this timer
                        // finished.
                        if (isPaused || isCanceled) return;

                        // Ejercicio

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // Intent Next Workout

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // As in the first timer: MainActivity7 is started, then this and the
                        // same-affinity screens below it are finished.
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Pausa

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown cancels itself at its next tick; the GIF stops now, and a spoken
                // pause cue plays if voice is enabled.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Left arrow

        ImageView back2 = findViewById(R.id.left);
        back2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the live timer stops itself at its next tick and its
                // onFinish cannot also open MainActivity7.
                isCanceled = true;

                // Ejercicio

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since this arrow goes back to it.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, so only this screen is closed, unlike the timer's finishAffinity.
                finish();
            }
        });

        // Right arrow

        ImageView next2 = findViewById(R.id.right);
        next2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Same flags as the left arrow; the remaining rest is skipped and the next
                // exercise opens straight away.
                isCanceled = true;

                // Ejercicio

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // Gif start and stop

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF each time the screen becomes visible, even though the countdown stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF once the screen is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, just like the close control, instead of leaving
        // the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Publicidad

    private void setUpBottomBanner() {

        // Builds an ad request that lists DEVICE_ID as a test device and loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events do not affect the countdown.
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

        // Passes the activity's resume on to the banner, guarded in case the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passes the activity's pause on to the banner so it can pause while the screen is in the
        // background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels the current timer when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }

    }

    //DIALOG cerrar rutina

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the exit confirmation immediately; the instance is not
         * stored. The close icon and continue button just dismiss it, and the exit button moves to
         * Clase5Nivel1Entreno10.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog may also be dismissed without a button, and isPaused stays set in that
            // case too.
            dialog.setCancelable(true);
            // A transparent window background makes the dialog layout's own shape the visible
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as canceled before leaving, so any leftover timer callback
                    // does nothing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
