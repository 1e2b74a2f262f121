/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF read from the assets folder, and a 20-second countdown drawn as a number and a progress bar.
 * A CountDownTimer drives the display, and the isPaused, isCanceled and timeRemaining fields tie
 * it to the buttons. Pausing stops the ticks, and resuming replaces the timer with a new one that
 * starts from timeRemaining. When the countdown ends or the right arrow is tapped, the screen
 * replaces itself with Pause_5, and the left arrow goes to Pause_4. Whistle and spoken cues follow
 * the "pito" and "voz" boolean preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 20 in onCreate. It gives the first timer's length (20 ×
     * 1000 = 20000 ms) and is the divisor that scales the remaining milliseconds to a 0–100
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every control that interrupts the exercise. A running timer checks it on each tick
     * and cancels itself, so a pause takes effect within one 100 ms interval. Only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by exit in the close dialog. onFinish returns early when either flag
     * is set, so a timer reaching zero after the user has left does not start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button starts its replacement
     * timer from this value. It stays 0 until the first active tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Describe the current exercise and the following one; ejercicioNext is spoken before moving
     * on to Pause_5.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts at its
        // next tick.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try
        {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset can't be opened, setup continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }

        // Effectively final copies captured by the detail-screen listener below; they hold the
        // same values as the ejercicio fields.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonSobre =  findViewById(R.id.info);
        buttonSobre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the title, description, GIF asset name and video id as extras under the
                // keys "titulo", "desc", "gif" and "video". The countdown stays paused until
                // continue is tapped.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 20 seconds; the preferences fetched above are read only for the voz
        // and pito flags.
        String pause = String.valueOf(20);
        duration = Integer.parseInt(pause);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue during a running countdown can't
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time stored by whichever timer ran before. The
                // paused timer is cancelled first, so this new one takes over the countdown rather
                // than running alongside it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 20, 9000 ms remaining
                            // gives 9000 / 200 = 45.
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, this timer stops itself, and timeRemaining
                            // keeps the value from the last active tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when the voz preference is on, defaulting to true.
                if (sharedPref.getBoolean("voz", true))

                {
                    String txtSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtSpeak);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF, speaks a cue and sets the flag; the live timer notices
                // on its next tick and cancels itself, leaving timeRemaining for continue.
                gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true))

                    {
                        String txtSpeak = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(txtSpeak);
                    }
                isPaused = true;
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags first makes the running timer stop at its next tick, and
                // keeps onFinish from also launching Pause_5 while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))

                {
                    // This cue names the current exercise, whereas the right arrow and a finished
                    // countdown name ejercicioNext.
                    String txtSpeak = getResources().getString(R.string.pausa);
                    String Next = ejercicioName;
                    ttsManager.initQueue(txtSpeak+Next);
                }

                // With the transition animation off and this activity finished, the pause screen
                // replaces this one instead of stacking on top of it.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))

                {
                    String txtSpeak = getResources().getString(R.string.pausa);
                    String Next = ejercicioNext;
                    ttsManager.initQueue(txtSpeak+Next);
                }

                // Same destination as a finished countdown, so skipping ahead behaves like
                // completing the exercise, only without the whistle.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons decide what happens next; until then the countdown is
                // paused.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text link to the app's store page through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar shrinks from the opposite end as progress counts down
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are attached; they only reach ttsManager when tapped,
        // and taps are handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms with a tick every 100 ms, so the text and bar update ten times a
        // second; with 12500 ms left, integer division shows 12.
        long millisInFuture = (duration) * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still blocks the transition
                // here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the animation on each return to the foreground leaves isPaused unchanged, so
        // the GIF can play while the countdown stays paused.
        gifImageView .startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView .stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never finishes the activity directly; it shows
        // the close dialog and pauses instead.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless confirmation dialog as soon as it is constructed; callers
     * create it only for that effect. The close icon and continue button just dismiss it, so the
     * countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExitDialog =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinueDialog =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExitDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the paused timer from navigating. finishAffinity then
                    // closes this activity and those below it with the same affinity, before the
                    // workout overview screen starts fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });

            buttonContinueDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set. It empties the bar, whistles
     * if pito is on, and speaks the pause cue plus the next exercise if voz is on, then hands over
     * to Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))

        {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))

        {
            String txtSpeak = getResources().getString(R.string.pausa);
            String Next = ejercicioNext;
            ttsManager.initQueue(txtSpeak+Next);
        }

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; both listener callbacks are empty, so
        // load and close events don't change the screen.
        AdRequest addRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(addRequest);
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
        super.onResume();
        // Forwards the activity's lifecycle to the banner so its ad pauses and resumes along with
        // the screen.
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
        // Cancelling here stops any timer still counting, so no later tick updates views or starts
        // Pause_5 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
