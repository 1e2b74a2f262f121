/*
 * Runs a 55-second rest countdown before the exercise whose GIF, title and details it shows. The
 * countdown is shown as whole seconds on a label and as a bar. The handlers, the timers and the
 * lifecycle methods share the fields isPaused, isCanceled and timeRemaining. Any overlay or pause
 * action sets isPaused, and the next tick then cancels the timer. The continue button builds a new
 * timer from the last recorded milliseconds. A timer that finishes while neither flag is set plays
 * a whistle and speaks the exercise name, each only if its preference allows. It then opens
 * MainActivity2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every handler and timer is an anonymous class created in onCreate. They share state only through
 * fields, so any one of them can stop the countdown that another started.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Countdown label. It is written only on unpaused ticks, so while paused it keeps the last
     * value shown.
     */
    @SuppressWarnings("WeakerAccess")
    private TextView textView;
    /**
     * Rotated 180 degrees in onCreate, so its fill shrinks from the opposite end.
     */
    @SuppressWarnings("WeakerAccess")
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. The timer length (×1000) and the progress divisor (×10) both come
     * from it, so the bar keeps a 0–100 range whatever its value.
     */
    @SuppressWarnings("WeakerAccess")
    private int duration;

    private GifImageView gifImageView;
    /**
     * Created and initialized in onCreate before any listener is attached, so every handler that
     * queues speech finds it ready.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when stepping back. ejercicioName is shown as the title and spoken
     * when moving on. The other three are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    /**
     * Set by every pause, overlay and navigation action. Ticks that see it cancel the timer, and
     * onFinish ignores it. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows or the dialog's exit. It stops a finishing
     * timer from opening a second screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of a resumed timer. It stays
     * 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    /**
     * Passed to the banner's ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Order matters here. Views and exercise data must exist before the timer starts, because the
     * first tick writes to textView and progressBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before showing the info dialog. The dialog's own handling is not in this class,
        // so resuming takes the continue button.
        ImageView button=(ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(Pause_2.this);
            }
        });

        // The description reads the same string resource as the title.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView txtname = findViewById(R.id.titulo);
        txtname.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it is missing, the IOException is swallowed
            // and the screen runs without an animation.
            byte[] arr = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(arr);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours only the icon's non-transparent pixels with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detalles = (LinearLayout)findViewById(R.id. info);
        // The detail screen opens on top of this activity, which is not finished. Returning finds
        // the rest paused, waiting for continue.
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Preferences are read at each use, so a changed "voz" or "pito" setting applies from the
        // next prompt.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 1000*55 gives a 55,000 ms timer with a tick every 100 ms.
        countDownTimer = new CountDownTimer(1000*duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The next tick, within about 100 ms,
                // cancels it and leaves timeRemaining at the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, e.g. 54,950 ms shows "54", and the final
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full rest period
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Worked example: 27,500 ms / 550 gives 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or exit that lands between the last tick and the finish.
                if (isPaused || isCanceled) return;
                // Both prompts default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = ejercicioName;
                    ttsManager.initQueue(ready);
                }
                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity removes this activity and those below it in the task with the
                // same affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar=(ImageView) findViewById(R.id. buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first and the pause flag is set just after. Both happen in
                // the same click, before any tick can run.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The rest stays paused after the share chooser returns.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so repeated taps cannot start parallel timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // Keeps a single timer driving the display. A paused timer normally has already
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration*10, so the bar continues where it stopped.
                // For example, resuming at 30,000 ms shows 54.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ready = ejercicioName;
                            ttsManager.initQueue(ready);
                        }

                        progressBar.setProgress(0);
                        Intent intent= new Intent(Pause_2.this,MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause. The running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer neither updates
                // the views nor navigates. finish() removes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = ejercicio0Name;
                    ttsManager.initQueue(ready);
                }
                Intent intent= new Intent(Pause_2.this,MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the same screen the countdown
                // would open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = ejercicioName;
                    ttsManager.initQueue(ready);
                }
                Intent intent= new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible, even if isPaused is still set. The
        // countdown stays stopped until continue.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. super is not called, so the activity stays open behind
        // the dialog.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the dialog. No reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttoExt = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttoPlay = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing the dialog does not resume. The rest stays paused until the continue button
            // on the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttoExt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer that somehow still runs
                    // cannot open MainActivity2.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_2.this.finish();
                    startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });

            buttoPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads one banner request. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity's resume and pause to the banner. The null checks cover a banner
        // that was not found in the layout.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the original or a resumed one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }
}
