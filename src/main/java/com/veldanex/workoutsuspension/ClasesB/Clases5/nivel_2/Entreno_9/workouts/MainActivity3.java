/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from assets, then
 * counts down 40 seconds with a text readout and a progress bar. At zero it whistles, speaks the
 * next exercise and moves to Pause_4. Pausing works through the shared isPaused and isCanceled
 * flags: the running timer's next tick sees a flag and cancels itself, and timeRemaining keeps the
 * last tick so continuar can start a fresh timer from there. The arrows jump to Pause_3 or
 * Pause_4, and the close button and back key open an exit dialog. Spoken cues and the whistle
 * follow the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class MainActivity3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by the pause, info, share, close, back and arrow handlers, and cleared only by
     * continuar; each tick checks it and cancels the timer when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, Salir); like isPaused it stops ticks, and it also
     * makes onFinish skip the move to the next pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, used both for the millisecond total and as the divisor of the
     * progress percentage.
     */
    private int duration;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Only passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoMainEntrenos = findViewById(R.id.buttonInfoClases);
        buttonInfoMainEntrenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog halts the GIF and, through isPaused, the countdown;
                // nothing here resumes them, so the user must press continuar afterwards.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno9(MainActivity3.this);
            }
        });

        // The name and the description both read the same string resource; the GIF name is an
        // asset file path, the video value is only forwarded to the detail screen, and
        // ejercicioNext is spoken when moving on.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        // The shared layout has more exercise icons than this routine uses, so ejer11 to ejer15
        // are removed from the layout with GONE.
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

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view; if the asset can't be
        // opened the exception is swallowed and the screen runs with an empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Snapshots of the exercise fields taken now, which the info click handler puts into the
        // detail screen's extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Default preferences, read for the "voz" (speech) and "pito" (whistle) switches, each
        // defaulting to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 40, so duration is 40 seconds here.
        String time = "40";
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Needs mBottomBanner from the line above, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar only acts after a pause, so pressing it while the countdown is running
                // does not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the last saved tick instead of restarting the
                // old one; the old timer is cancelled just below.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; this anonymous timer repeats the body of the first one in
                // onCreate, so a change to the tick logic must be made in both.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Gives the percent of time left: the divisor is 40 * 10 = 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees either flag stops this timer from inside, so
                            // pausing takes effect within about one 100 ms interval.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against leaving for Pause_4 when the user has paused or is
                        // already leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String st = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(st);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause does not cancel the timer itself; it only sets the flag, and the next tick
                // cancels, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String st = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(st);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so that no tick or onFinish of the running
                // timer can also start Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String st1 = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // The spoken text is the pause phrase joined directly to the current
                    // exercise's name.
                    ttsManager.initQueue(st1 + name);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero enter and exit animations, and finish removes this screen so going back
                // does not return to a half-run countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the timer before leaving, the same as the end of the countdown, which also
                // goes to Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String st1 = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    // The pause phrase followed by the next exercise's name, the same cue that
                    // onCountdownFinish speaks.
                    ttsManager.initQueue(st1 + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and freezes the countdown; closing the dialog without
                // exiting leaves it paused.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a fixed store address through the system chooser; the
                // countdown stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The click handlers above use ttsManager, but none can run before onCreate returns, by
        // which point it is set here.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // 40 * 1000 = 40000 ms for the first run.
        long totalDuration = duration * 1000;

        // The first countdown, started as soon as the screen is created; continuar replaces it
        // with a new timer after a pause.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, so 39950 ms shows 39 and anything under
                    // 1000 ms shows 0.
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
                // Same guard as the resumed timer: only an unpaused, uncancelled run moves on by
                // itself.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; onStop stops it, and the
        // countdown is not touched by either.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, and only Salir in that
        // dialog closes the routine.
        new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is the whole use; it
     * changes the enclosing activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog window = new Dialog(context);
            window.requestWindowFeature(Window.FEATURE_NO_TITLE);//hide activity title
            window.setCancelable(true);//allow clicking outside the window to close it
            window.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));//hide the default rectangle
            window.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);// my window is an xml layout as usual

            ImageView buttonCerrar = window.findViewById(R.id.buttonCerrar);
            Button buttonSalir = window.findViewById(R.id.buttonSalir);
            Button buttonContinuar = window.findViewById(R.id.buttonContinuar);

            // Cerrar and Continuar only dismiss the dialog; isPaused stays true, so the countdown
            // remains stopped until the continuar button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run as cancelled so a timer still pending cannot move on to a
                    // pause screen after the exit.
                    isCanceled = true;
                    window.dismiss();
                    // Finishes this activity and all below it in the task, then starts the
                    // routine's overview screen as the only one left.
                    finishAffinity();//closes all previous activities
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            window.show();
        }
    }

    /**
     * Reached only from an unpaused, uncancelled onFinish; it sets the bar to 0, since the last
     * 100 ms tick can leave it above 0, plays the cues and moves on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String st1 = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(st1 + next);
        }

        // The natural end leads to the same Pause_4 screen as the right arrow.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // A banner request with DEVICE_ID registered as a test device; the listener set after
        // loading has empty callbacks.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused and resumed along with the activity; the null check covers calls
        // that arrive before onCreate assigned it.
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
        // Cancels the timer so no tick updates views or starts an activity after this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
