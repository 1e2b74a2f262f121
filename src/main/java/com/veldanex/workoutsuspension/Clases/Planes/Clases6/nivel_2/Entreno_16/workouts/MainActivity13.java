/*
 * Runs one timed exercise: it shows the exercise title and a GIF read from assets, then counts 40
 * seconds down on a seconds label and a reversed progress bar before moving to Pause_14. Pausing
 * is cooperative. Most controls only set isPaused, the running CountDownTimer cancels itself on
 * its next tick, and timeRemaining keeps the last ticked value for the continue control to restart
 * from. The left and right arrows also set isCanceled and jump straight to Pause_13 or Pause_14.
 * Speech through TTSManager and the closing whistle depend on the "voz" and "pito" preferences,
 * which count as on when unset. The back key and the close icon open an exit dialog that can
 * return to Clase6Nivel2Entreno16.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Full exercise length in seconds, set once in onCreate. It is also the base of the progress
     * divisor (duration * 10), so it must be set before any timer ticks.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick and by onFinish. Setting it true stops the current timer at its next
     * tick rather than at once, and the continue control only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so a timer that is still running can neither update views
     * nor finish into Pause_14. The continue control clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. This is the starting length for the
     * timer the continue control builds, and it stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Exercise data for this screen, filled in onCreate. The left arrow announces ejercicioName,
     * while the right arrow and a normal finish announce ejercicioNext.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the info dialog opens, so the countdown
                // halts behind it. Nothing here resumes it; only the continue control does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(MainActivity13.this);
            }
        });
        // The content is fixed here: string resources for the name, description and next exercise,
        // an asset file name for the GIF, and a video identifier that is only passed on to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);
        ImageView mainImageView = findViewById(R.id.image);
        mainImageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened or read, the IOException is ignored and setup continues with no bytes set on
            // the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies are captured by the listener below and sent to DetailActivityClases as the
        // extras titulo, desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        ImageView ejerImageView = findViewById(R.id.ejer13);
        ejerImageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the detail screen opens. Coming back runs onStart, which restarts
                // the GIF, but the countdown stays paused until the continue control is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });
        // Default shared preferences. They are read again at each click and at finish, so a
        // changed preference takes effect without reopening the screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so a full run is 40000 ms and progress divides by 40 * 10 = 400.
        String durationText = "40";
        this.duration = Integer.parseInt(durationText);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner loads into mBottomBanner, so the lookup on the previous line must come
        // first.
        setUpBottomBanner();
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so a replacement countdown is only
                // built after a pause.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Once isPaused is cleared above, a pause-stopped timer that has not ticked since
                // the pause would carry on. It is cancelled explicitly so two timers do not both
                // write timeRemaining and the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilt from the saved remaining time with 100 ms ticks. Its callbacks repeat
                // those of the first timer in onCreate.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 40, 20000 ms left gives 20000 / 400 = 50, so
                            // the bar is half full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel must not navigate
                        // away.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAhablar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAhablar);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels itself at its next tick,
                // and timeRemaining keeps the last value written before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAhablar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAhablar);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither touches the views
                // nor calls onCountdownFinish after finish(). The spoken text names the current
                // exercise, and the destination is Pause_13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAhablar = getResources().getString(R.string.pausa);
                    textoAhablar += ejercicioName;
                    ttsManager.initQueue(textoAhablar);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // With no transition animation the switch is immediate, and finish() removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow, but announces ejercicioNext and opens Pause_14, the
                // same screen a normal finish reaches.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAhablar = getResources().getString(R.string.pausa);
                    textoAhablar += ejercicioNext;
                    ttsManager.initQueue(textoAhablar);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it, and the reference is not used again. The countdown
                // pauses, and it stays paused after the dialog's close or continue buttons because
                // they only dismiss it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers the app's store page link as plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // The views the timer callbacks write to are looked up here, before the first timer starts
        // below.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill shrinks toward the opposite end as the remaining time
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners that use it are registered. This works because clicks are
        // only delivered on the main thread once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed in int and then widened to long.
        long millisueUntilFinished = duration * 1000;
        // Progress is the remaining time as a percentage of the full duration
        countDownTimer = new CountDownTimer(millisueUntilFinished, 100) {
            @Override
            public void onTick(long millisueUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisueUntilFinished / 1000));
                    int progress = (int) (millisueUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saving each unpaused tick is what lets the continue control resume close to
                    // where the pause happened.
                    timeRemaining = millisueUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    /**
     * Restarts the GIF each time the screen becomes visible, including on return from the detail
     * screen. onStop stops it again so it does not animate while hidden.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. super is not called; instead the exit dialog opens and the
     * countdown pauses.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled: it clears the bar, plays the whistle
     * and speaks the next exercise if the user allows them, then opens Pause_14 and closes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoAhablar = getResources().getString(R.string.pausa);
            textoAhablar += ejercicioNext;
            ttsManager.initQueue(textoAhablar);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        MainActivity13.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. Both listener
     * callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused in step with the activity.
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
        // Cancels whichever timer is current so it stops ticking once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation that is built and shown entirely in its constructor. As an inner class,
     * its buttons can set this activity's isCanceled and call finishAffinity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as its close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonCerrar) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonSalir) {
                    // isCanceled is set before leaving. finishAffinity then finishes this activity
                    // and those below it in the task that share its affinity, and
                    // Clase6Nivel2Entreno16 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onClick) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
