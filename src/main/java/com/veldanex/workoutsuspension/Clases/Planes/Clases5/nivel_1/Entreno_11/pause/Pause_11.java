/*
 * Runs a fixed 45-second countdown for one exercise, showing its title and a looping GIF read from
 * the app assets, and on finishing plays the whistle and spoken cues chosen in the default shared
 * preferences before opening MainActivity11 and closing the task with finishAffinity. Every
 * control that interrupts or leaves the screen sets isPaused, and left, right and the exit dialog
 * also set isCanceled. Both onTick and onFinish read these flags, so a stopped countdown cannot
 * navigate. The continue button builds a fresh timer from timeRemaining. Banner and interstitial
 * ads are loaded as well, and the banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise z74 in this session. It counts down, then moves on to
 * MainActivity11, while left and right jump directly to the previous or next exercise screen.
 * Pausing is cooperative: handlers set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Passed through addTestDevice to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress divisor, since milliseconds /
     * (duration * 10) maps the full length to 100.
     */
    private int duration;

    /**
     * Set by info, details, close, share, pause, back, left and right, and cleared only by
     * continue; a running timer that sees it true cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by left, right and the exit dialog's leave button; it also makes onFinish return
     * early, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick that ran unpaused; continue restarts from
     * this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Spoken when left moves back to MainActivity10; the other strings describe this exercise and
     * feed the title, the detail screen and the finish announcement.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens; nothing in the dialog resumes, so the
                // countdown stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name read below into the GifImageView and also passed to DetailActivityClases
        // as the "gif" extra.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; if the asset cannot be opened the exception is
        // swallowed, the view gets no bytes, and the rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon red with SRC_IN, so only its opaque shape takes the colour.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the detail screen covers this one; returning does not resume,
                // which is left to continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa); textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a literal always yields 45.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the falling progress value empties the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms.
        long duracion_ms = (duration * 1000);

        // First timer, asked for a 100 ms tick interval. Each unpaused tick shows whole seconds by
        // integer division and a progress value: at 45000 ms it shows 45 and 45000 / 450 = 100, at
        // 22500 ms it shows 22 and 50, so the value falls from 100 towards 0.
        countDownTimer = new CountDownTimer(duracion_ms, 100) {
            public void onTick(long millisUntilFinished) {
                // Solo avanza mientras no esté en pausa ni cancelado
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Written only in an unpaused tick, so it holds the time at the last tick
                    // before the pause was noticed.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing takes effect here, up to one tick after the flag was set, and this
                    // timer is not reused afterwards.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out after a pause or cancel was set does nothing, so no cue
                // plays and no screen opens.
                if (isPaused || isCanceled) return;
                // Both cues count as on when the preference has never been written, because true
                // is the default passed here.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it that share its
                // affinity, so back from MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing it without leaving keeps the
                // countdown stopped until continue.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser covers the screen; the countdown resumes only through
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the countdown runs never starts
                // a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long duracion_ms = timeRemaining;
                // The old timer has normally cancelled itself on a paused tick; cancelling again
                // covers one that has not ticked since the pause was set.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration * 10, so resuming at 30000 ms continues at
                // 30000 / 450 = 66 instead of refilling the bar to 100.
                countDownTimer = new CountDownTimer(duracion_ms, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Solo avanza mientras no esté en pausa ni cancelado
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops; pressing pause again just repeats the spoken cue and leaves the flag
                // set.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops any timer still running, so it cannot later fire onFinish and
                // open MainActivity11 after the user has gone back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name because left opens MainActivity10 rather than this
                    // exercise.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike finishAffinity after the countdown, so
                // activities below it in the task remain.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flags as left, so the timer cannot also run out and open MainActivity11 a
                // second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the exit dialog; after each one closes, the listener
        // requests another.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or share chooser; the countdown itself stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; the object is not kept. The
     * close icon, the continue button and the back key (setCancelable true) only dismiss it, so
     * the screen stays paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    dialog.dismiss();
                    // Leaves the session: finishes the task's activities, opens
                    // Clase5Nivel1Entreno11, shows the interstitial, and sets isCanceled so a
                    // timer still pending cannot finish and open MainActivity11.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Requests a fresh interstitial; called once from onCreate and again each time one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once with the same test-device request; the listener's callbacks are empty,
     * so load and close events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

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
        // The banner is resumed and paused together with the activity, so it does not refresh
        // while the screen is in the background.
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
        // Cancelling here stops the countdown from ticking or finishing after the activity is
        // destroyed, whatever way it was closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
