/*
 * Runs one timed exercise screen of a class routine. It shows the exercise title and a looping GIF
 * from assets, then counts 25 seconds down on a text view and a progress bar. When time runs out
 * it whistles, speaks the next exercise's name and moves on to a pause screen. The flags isPaused
 * and isCanceled are shared by every button and by each countdown timer: a button sets them, the
 * running timer cancels itself at its next tick, and timeRemaining keeps the last ticked value so
 * Continue can start a fresh timer from there. The arrows skip to pause screens, while back or
 * close opens a confirm dialog.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is set to 25 in onCreate and also scales milliseconds into
     * progress units.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; timers read it on each tick and cancel
     * themselves while it is true, and Continue only acts while it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer was started last, either the first one from onCreate or a replacement
     * from Continue, so it can be canceled before a new one starts and in onDestroy.
     */
    private CountDownTimer resumeTimer;
    /**
     * Set when the screen is being left (arrows, dialog exit); a timer's onFinish then does
     * nothing, so no second pause screen is opened.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Extra exercise icons in the shared layout; all eight are hidden on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Texts for the current exercise, its asset GIF and video id, and the name of the exercise
        // that follows, which the right arrow and finish announcements speak.
        ejercicioName = getResources().getString(R.string.est_32);
        ejercicioDesc = getResources().getString(R.string.Desc_est_32);
        ejercicioGif = "est_32.gif";
        ejercicioVideo = "jNmo8GlcSVI";
        ejercicioNext = getResources().getString(R.string.est_26);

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

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the screen has no animation and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener below and sent as extras to the detail
        // screen.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView ics = findViewById(R.id.ejer6);
        ics.setImageResource(R.drawable.ic_tool_8);

        LinearLayout cuadradoImg = findViewById(R.id.info);

        // Opening the detail screen pauses the exercise; the countdown stops at its next tick and
        // only Continue resumes it.
        cuadradoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, so the first timer runs for 25000 ms.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The time left becomes the length of the new timer, e.g. 12400 ms if the exercise
                // was paused about halfway.
                long resumeTime = timeRemaining;

                // Cancels the older timer in case it has not yet reached a tick that would stop it
                // by itself.
                if (resumeTimer != null) {
                    resumeTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                resumeTimer = new CountDownTimer(resumeTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 24999 ms displays 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is counted in hundredths of the full duration: with
                            // duration 25 the divisor is 250, so 25000 ms gives 100 and 12500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself once paused or canceled; timeRemaining keeps
                            // the value from the last unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips the transition when the run was paused or left just as the time
                        // ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                resumeTimer.start();

                // Voice prompts are on unless the voz preference has been set to false.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer cancels itself at its next 100 ms
                // tick.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer neither updates the views nor fires
                // onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause text followed by this exercise's own name before going to
                    // Pause_6.
                    ttsManager.initQueue(pausa + next);
                }

                // No transition animation, and this screen finishes so it is not kept on the back
                // stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the next exercise, as the natural end of the countdown does, and goes
                    // to Pause_15 like onCountdownFinish.
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView bEnd = findViewById(R.id.buttonClose);
        bEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; while it is open the
                // exercise is paused.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser; the exercise
                // stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar empties toward the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created before any timer starts, and listeners only run after
        // onCreate returns, so every initQueue call finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // First countdown of 25 s with a tick every 100 ms; it uses the same pause and cancel
        // checks as the Continue timer.
        CountDownTimer timer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
        // Stored so Continue can cancel it and onDestroy can stop it.
        resumeTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; a paused countdown stays
        // stopped until Continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine; it is not kept in a field and lives only as
     * long as the Dialog it shows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window, so the custom layout draws its own frame;
            // touching outside or pressing back dismisses it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            // Closing the dialog leaves the exercise paused; the user resumes it with Continue.
            bCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This marks the run as canceled so live timers stop at their next tick, then
                    // opens Clase1Activity. The dialog is dismissed and this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            bContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when not paused or canceled. It zeroes the bar, whistles
     * unless pito is false, speaks the pause text and the next exercise, then replaces this screen
     * with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the exercise the same
        // way the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //Cargar adView en segundo plano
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
        // The banner ad is resumed and paused along with the activity.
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
        // Stops whichever timer is current so it cannot tick or finish after the activity is
        // destroyed; the banner is released too.
        if (resumeTimer != null) {
            resumeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
