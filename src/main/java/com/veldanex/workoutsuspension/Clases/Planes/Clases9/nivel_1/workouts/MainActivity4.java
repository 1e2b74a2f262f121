/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF from assets, counts down 25
 * seconds in a text view and a progress bar, and then moves on to the Pause_5 activity. Pause,
 * info, share, close and back all set isPaused, and the running CountDownTimer cancels itself on
 * its next tick. The continue button builds a new timer from the last stored timeRemaining. The
 * left and right arrows set isCanceled and jump to Pause_4 or Pause_5. When the "voz" and "pito"
 * preferences are on, spoken prompts go through TTSManager and a whistle plays at the end.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is set once in onCreate and is used both to build the first
     * timer and to scale the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick. While it is true, the next tick cancels the timer. The continue
     * button only acts when it is true, so repeated taps cannot start a second timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the exercise by the arrows or the exit dialog. Like isPaused, it
     * cancels the timer and stops onFinish from opening the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Resuming starts a fresh timer from
     * this value, so a resume can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Exercise texts and asset names are fixed in onCreate and reused by the info screen, the
     * spoken prompts and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the view stays empty
        // while the timer still runs.
        try {
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Local copies are used so the anonymous listener below can capture them as effectively
        // final values.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise texts and asset names to DetailActivityClases under the keys
                // it reads: titulo, desc, gif and video.
                Intent in = new Intent(MainActivity4.this, DetailActivityClases.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        // The "voz" (spoken prompts) and "pito" (whistle) flags are read on each use, so a change
        // takes effect at once. Both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt(("25"));

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running timer was never paused, so there is nothing to resume.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled  = false;
                long millisecondsRemaining = timeRemaining;
                // Drops any previous timer object before it is replaced, so only one timer can
                // update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer does not stop itself when paused; the flag is checked here,
                        // every 100 ms, and cancel() ends it.
                        if (isPaused || isCanceled ) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, with duration 25 the divisor is 250, so 12,500 ms left
                            // gives a progress of 50 and 25,000 ms gives 100.
                            int barProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or canceled timer must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sp = getResources().getString(R.string.sn_weiter);
                    // Announces the resume through the text-to-speech queue.
                    ttsManager.initQueue(sp);
                }
            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels itself on its next tick and
                // leaves timeRemaining at the last value it showed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sp);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the old timer cancels itself and its onFinish does
                // nothing.
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String EName = ejercicioName;
                    ttsManager.initQueue(pausa + EName);
                }

                // Goes to Pause_4 without a transition animation. finish() removes this screen
                // from the back stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView PNext = findViewById(R.id.right);
        PNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Same destination as the automatic end in onCountdownFinish, so skipping forward
                // behaves like running out the timer.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first. The countdown pauses while the dialog is
                // open.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused  = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link to the app's store page through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String appUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so it drains as the
        // remaining time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager, textView and progressBar. These are assigned here,
        // before onCreate returns, so they are set before any click can be handled.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds × 1000 gives a first timer of 25,000 ms, ticking every 100 ms.
        long millisecondsRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage (0..100) of the full duration
                    int barProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible, and onStop stops it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can fire before zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle uses the application context because this activity finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Opens Pause_5 and removes this screen, as the right arrow does.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the test device ID and loads it into the bottom AdView.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both ad callbacks are empty, so loading and closing an ad do not change the exercise
        // state.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the AdView. The null check covers calls made before
        // the banner is assigned.
        if(mBottomBanner != null){ mBottomBanner.resume(); }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){ mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch views or start activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){ mBottomBanner.destroy(); }
    }

    /**
     * The constructor builds the dialog, wires it and shows it. No reference is kept, and the
     * buttons close over the enclosing activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling first keeps a pending timer callback from opening Pause_5 during
                    // exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. Clase9ActivityNivel_1 is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog. The caller has already
                    // paused the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
