/*
 * Runs one timed exercise screen: it shows the exercise title and GIF, counts down 40 seconds on a
 * text label and a rotated progress bar, and then opens the next pause screen. The button handlers
 * and the running timer share two flags, isPaused and isCanceled. Handlers only set these flags,
 * and the timer cancels itself on its next tick once it sees one, leaving the remaining
 * milliseconds in timeRemaining. The resume button then builds a new timer from that value. Spoken
 * cues and a whistle depend on the "voz" and "pito" preferences, both on by default, and moving
 * back, forward or on completion starts a pause screen and finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; the handlers that speak can only run after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length in seconds: the timer runs for duration * 1000 ms and progress divides by duration *
     * 10, so with 40 a remaining 40000 ms maps to 100 and 20000 ms to 50.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise name, description, video id, GIF asset file name and the name of the following
     * exercise, which is announced when moving forward.
     */
    String ejercicioName, ejercicioDesc,ejercicioVideo, ejercicioGif, ejercicioNext;
    /**
     * Set by the info, detail, share, close, pause, left and right buttons and by the back key;
     * only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving the screen (left, right, exit in the dialog); with isPaused it makes the
     * timer cancel itself and makes onFinish skip the transition.
     */
    private boolean isCanceled = false;
    /**
     * Passed as a test-device id to the ad request builder.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Milliseconds left as recorded by the last live tick; it stays 0 until the first tick stores
     * a value and is the starting point of any resumed timer.
     */
    private long timeRemaining = 0;

    /**
     * Wires every handler and starts the first countdown; handlers use fields such as
     * gifImageView, progressBar, textView and ttsManager that are assigned later in this method,
     * which holds because no handler can fire before onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before showing the info dialog; after the dialog
        // closes the countdown stays stopped until the resume button is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioGif = "trx_05.gif";
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened or read, the exception is ignored and the screen runs without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Fixed copies of the exercise data, captured by the detail listener below.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        // Gives the ejer7 slot of the shared layout the ic_tool_8 drawable.
        ImageView img6 = findViewById(R.id.ejer7);
        img6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActivityClases with the title, description, GIF
        // and video as extras.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        // Hides the ejer11 to ejer15 slots of the shared activity_clase_ejercicio layout.
        ImageView img11 = findViewById(R.id.ejer11);
        img11.setVisibility(View.GONE);
        ImageView img12 = findViewById(R.id.ejer12);
        img12.setVisibility(View.GONE);
        ImageView img13 = findViewById(R.id.ejer13);
        img13.setVisibility(View.GONE);
        ImageView img14 = findViewById(R.id.ejer14);
        img14.setVisibility(View.GONE);
        ImageView img15 = findViewById(R.id.ejer15);
        img15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown is fixed at 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap while the countdown is running does nothing, so the live timer is not
                // replaced.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's ticks run; for example, paused
                // at 23400 ms, the new timer starts at 23400 ms and the label shows 23.
                isCanceled = false;

                long initialTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Resuming cancels the earlier timer and builds a fresh one from the last
                // remembered remaining time.
                timer = new CountDownTimer(initialTime, 100) {
                    // Same tick rule as the first timer: show whole seconds, scale progress and
                    // record the remaining time, or cancel once a flag is set.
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

                // Speaks the resume cue only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF, speaks the cue and sets the flag; the timer sees the
                // flag on its next tick and cancels itself, so timeRemaining keeps the last value
                // shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer stops on its next tick and
                // its onFinish cannot start a second pause screen.
                isPaused = true;
                isCanceled = true;

                // Announces the pausa string followed by this exercise's own name.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    ttsManager.initQueue(msg + msg2);
                }

                // Going back leads to the pause screen before this exercise, while going forward
                // and a natural finish both lead to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish removes this screen from the back stack, and
                // overridePendingTransition(0,0) makes the switch without animation.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left button, but announces the next exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioNext;
                    ttsManager.initQueue(msg + msg2);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the local reference is not used
                // afterwards; the countdown is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then offers a plain-text share of the app's store link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms steps.
        long initialTime = (long) (duration * 1000);
        timer = new CountDownTimer(initialTime, 100) {
            // While running, each tick shows whole seconds left (39999 ms shows 39), sets progress
            // to ms / 400 (40000 gives 100), and stores the time; once either flag is set, the
            // timer cancels itself instead.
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
            // Skips the transition when the screen was paused or left, so only an uninterrupted
            // countdown reaches onCountdownFinish.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    /**
     * The GIF follows visibility: it is restarted here when the activity becomes visible and
     * stopped in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key asks for confirmation instead of leaving, and pauses the countdown meanwhile.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less confirmation dialog with a transparent background and close,
     * exit and continue buttons, all inside the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it; in every case but exit, the countdown
            // stays paused until the resume button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the timer canceled, closes every activity in this task with
                    // finishAffinity, and then starts Clase6Nivel2Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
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

    /**
     * Reached only from an uninterrupted timer: it empties the bar, plays the whistle if "pito" is
     * on, announces the next exercise if "voz" is on, and then replaces this screen with Pause_8
     * without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String msg2 = ejercicioNext;
            ttsManager.initQueue(msg + msg2);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads a bottom banner ad, with DEVICE_ID marked as a test device; both listener callbacks
     * are empty.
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
     * Forwards the activity's resume and pause to the banner.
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
     * Cancelling the timer here keeps its ticks and onFinish from touching views or starting
     * Pause_8 after the activity is gone; the banner is then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
