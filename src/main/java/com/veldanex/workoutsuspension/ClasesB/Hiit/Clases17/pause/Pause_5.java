/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title and GIF,
 * and then opens MainActivity5. onCreate wires everything together. It starts a CountDownTimer
 * that ticks every 100 ms. Each button handler reaches that timer only through the shared isPaused
 * and isCanceled flags, which the timer reads on every tick and in onFinish. The ticks keep
 * timeRemaining current, and the continue button builds a fresh timer from that value. The left
 * and right arrows jump straight to MainActivity4 or MainActivity5, and the close dialog can leave
 * for Clase17Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12,ejer13,ejer14,ejer15;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to MainActivity4; ejercicioName is the title shown
     * here and the name spoken when moving on to MainActivity5.
     */
    String ejercicio0Name;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, fixed at 40 in onCreate; both timers divide by it to turn remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, back and arrow handlers; a running timer
     * cancels itself on its next tick when it sees it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set only when the screen is being left (arrows or the exit button in the close dialog); like
     * isPaused it stops the timer and blocks onFinish, and continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; continue restarts from this value, and it stays 0
     * until the first tick arrives.
     */
    private long timeRemaining = 0;
    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Order matters: sharedPref, duration, progressBar, textView and ttsManager are all assigned
     * before mCountDownTimer starts, because its callbacks read every one of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                // The info dialog pauses the countdown but leaves isCanceled false, so continue
                // can resume it after the dialog closes.
                new DialogInfoClases17(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_18);
        // The description handed to the detail screen is the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";

        // Hides ejer11 to ejer15 in the shared layout; Pause_6 hides the same five.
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

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory; if opening or reading fails, the IOException is
        // swallowed and the view stays empty with no message.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Pause_6 highlights ejer6 the same way, so each pause screen tints a different slot.
        ImageView ejercicio = findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        // Final copies let the anonymous listener below capture them; the detail screen receives
        // them under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown. On return, onStart restarts the
                // GIF, but the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // setUpBottomBanner needs mBottomBanner assigned first; the lifecycle methods below still
        // null-check it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, not from sharedPref; 40 gives time = 40 * 1000 =
        // 40000 ms below.
        String valor = "40";
        duration = Integer.parseInt(valor);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar upside down, so its fill starts from the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created and initialised before the timer starts, since onFinish and several buttons
        // queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        int time = duration * 1000;

        // 40000 ms in 100 ms steps, about 400 ticks; this anonymous subclass supplies onTick and
        // onFinish for the helper CountDownTimer.
        mCountDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and the timer cancels itself. Pausing therefore takes
                // effect within about 100 ms. When the timer is cancelled here, onFinish is not
                // called, so the next activity is not launched.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int j = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 gives 50, and
                    // anything under 400 gives 0.
                    progressBar.setProgress(j);
                    // Stored on each tick so a pause can resume from here; it can lag the true
                    // remaining time by up to one interval.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a finish that arrives after a pause or exit was requested but before a
                // tick could cancel the timer.
                if (isPaused || isCanceled) return;

                // pito and voz default to true, so the whistle and speech play unless those
                // settings were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicioName, the exercise MainActivity5 is about to show.
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity5 does not return to this pause screen.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        mCountDownTimer.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not touch the timer; setting isPaused right after lets the next
                // tick cancel it, and closing the dialog leaves it paused.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown so it cannot move on while the chooser is open;
                // coming back does not resume it.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a tap cannot cancel and rebuild a running
                // timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Flags are cleared before the new timer starts; otherwise its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                long resume = timeRemaining;

                // With the flags now clear, an old timer that had not yet cancelled itself would
                // keep running, and two timers would both update the view and both launch
                // MainActivity5.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Runs only the time left, e.g. 15000 ms. Progress still divides by the full
                // duration, so the bar resumes at 15000 / 400 = 37 rather than jumping to 100. If
                // no tick ran before the pause, resume is 0.
                CountDownTimer countDownTimer = new CountDownTimer(resume, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int j = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(j);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
                // Storing the new timer lets a later continue and onDestroy cancel this one.
                mCountDownTimer = countDownTimer;

            }
        });

        ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pause only sets the flag; the timer notices it within one tick and cancels
                // itself, keeping the last timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView ejercicio0 = findViewById(R.id.left);
        ejercicio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the current timer on its next tick, so it cannot later launch
                // MainActivity5 over the step being opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the exercise MainActivity4 shows.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });
        ImageView ejercicio1 = findViewById(R.id.right);
        ejercicio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; isCanceled keeps the running timer from opening
                // MainActivity5 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown is not touched
        // and stays paused if it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the timer keeps running while the screen is hidden unless a
        // handler paused it.
        gifImageView.stopAnimation();
    }

    /**
     * Shows itself as soon as it is constructed; callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialoge = new Dialog(context);
            dialoge.requestWindowFeature(1);
            // Cancelable, so a back press dismisses it just like the close and continue buttons,
            // leaving the countdown paused.
            dialoge.setCancelable(true);
            dialoge.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialoge.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialoge.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialoge.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialoge.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialoge.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a pending tick or finish cannot open
                    // MainActivity5 after leaving for Clase17Activity.
                    isCanceled = true;
                    dialoge.dismiss();
                    Pause_5.this.finish();
                    Pause_5.this.startActivity(new Intent(Pause_5.this.getApplicationContext(), Clase17Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the timer stays paused until the screen's own
                    // continue button is pressed.
                    dialoge.dismiss();
                }
            });

            dialoge.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; it opens the close
        // dialog and pauses.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing else on screen.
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
        // Forwards the activity lifecycle to the AdView, as the ads library expects.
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
        // Cancels whichever timer is current, so it stops ticking and cannot start MainActivity5
        // after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
