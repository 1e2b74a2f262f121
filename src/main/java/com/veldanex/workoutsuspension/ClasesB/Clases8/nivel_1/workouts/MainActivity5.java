/*
 * Drives one timed exercise screen: a title, a GIF read from assets, and a 30-second countdown
 * shown as whole seconds and as a falling progress bar. Voice and whistle cues follow the voz and
 * pito preferences. The countdown is a CountDownTimer whose tick handler checks the shared
 * isPaused and isCanceled flags. Buttons only flip those flags, and the next tick cancels the
 * timer and leaves the last remaining time in timeRemaining, from which resume builds a new timer.
 * The back arrow leads to Pause_5, while the forward arrow or timer completion leads to Pause_6,
 * and the exit dialog leads to the class overview; each path finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; duration * 10 is the divisor that maps
     * remaining milliseconds onto the bar value.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * isPaused halts the countdown at its next tick and is cleared only by resume; isCanceled
     * marks that the screen is being left and also blocks onFinish.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Written by every unpaused tick and read by resume, so a resumed timer starts from the last
     * value a tick reported.
     */
    private long timeRemaining = 0;

    /**
     * Created near the end of onCreate; click handlers run only after onCreate returns, so they
     * always find it set.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken by the back arrow and ejercicioNext by the forward arrow and on
     * completion.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so a rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before creating the info dialog, which is not stored;
        // only continue restarts the countdown afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // If the asset cannot be read, the IOException is ignored and both animation calls are
            // skipped; bytes is not used after this block.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies captured by the detail listener and sent as extras under the keys titulo,
        // desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        // Gives this step its own tool icon in slot 5 of the shared layout.
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info5 = findViewById(R.id.info);
        info5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // The shared layout has slots for other exercise icons; this step hides slots 11 to 15.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant gives 30, so the first timer runs 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        // Bottom Banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated presses cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume starts a fresh timer from the last value a running tick stored, and the
                // earlier timer is cancelled just above. Both flags must be cleared first, or the
                // new timer's first tick would cancel it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A tick that finds either flag set cancels this timer and leaves
                        // timeRemaining at its previous value.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 30 the divisor is 300: 24000 ms left shows 24 and sets
                            // the bar to 80, and 900 ms shows 0 and sets 3.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Returns quietly if the screen was paused or left, so only an
                        // uninterrupted run opens Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume cue is queued only after the new timer has been started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, the cue is spoken, and then the flag is set; the timer
                // itself stops only at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before starting Pause_5 makes the current timer cancel itself
                // and keeps its onFinish from also opening Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with nothing added between them.
                    ttsManager.initQueue(voice + name);
                }
                Intent left = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(left);
                // switch screens without a transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag order as the back arrow, so the running timer cannot race this handler
                // to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(voice + name);
                }
                Intent right = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(right);
                // switch screens without a transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Menú close click
        ImageView close = findViewById(R.id.buttonClose);
        // Same effect as the back button: shows the exit dialog and pauses the countdown.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Menú share click
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses the workout before opening the system chooser for a plain-text share.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progress bar and timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the end of the bar the fill is anchored to.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity as its context before the first timer starts.
        ttsManager.init(this);

        // Crear instancia del countdowntimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Does nothing once either flag is set, so completion only navigates from an
            // uninterrupted run.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while isPaused is still set;
        // the countdown waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back opens the exit dialog and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an unpaused, uncancelled timer. It clears the bar, then plays the whistle
     * and queues pausa plus ejercicioNext when their preferences allow. Finally it swaps this
     * screen for Pause_6 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called once from onCreate; the request registers DEVICE_ID as a test device and the listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        // load adRequest
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // set adListener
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
     * Only the banner follows these lifecycle calls; the countdown keeps running in the background
     * unless one of the flags was set.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current, the first one or the latest resume timer, so no tick
     * reaches the screen after destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog from its constructor, and the object keeps no state.
     * Closing it without exit leaves isPaused set, so the countdown stays stopped until continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it without leaving the workout.
            dialog.setCancelable(true);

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
                    // isCanceled is set first so any pending tick or finish cannot open a pause
                    // screen. finishAffinity then closes this task's activities, and the class
                    // overview is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent salir = new Intent(getApplicationContext(), Clase8ActivityNivel_1.class);
                    startActivity(salir);
                }
            });

            // Only dismisses the dialog; the countdown remains paused until the continue control
            // on the screen is pressed.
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
