/*
 * Runs one timed exercise of a suspension-training routine: it shows the exercise's title and an
 * animated GIF loaded from assets, counts down 40 seconds on a text label and a rotated progress
 * bar, and then moves on to the following rest screen. The countdown is controlled through the
 * isPaused and isCanceled flags, which every button handler sets; a running timer checks them on
 * each 100 ms tick and cancels itself, while timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. When the countdown ends, the left or right
 * arrows are pressed, or the close dialog's exit is chosen, the activity finishes and opens
 * another screen. Voice prompts go through TTSManager and the whistle through SoundPool, each only
 * when its "voz" or "pito" preference is on, and both are on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches; each
     * read defaults to true when the key is absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; also the divisor base for the progress value, so it must be
     * non-zero.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that stops the exercise; a running timer only notices it on its next
     * tick, so up to 100 ms can pass before it cancels.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that a timer callback that still arrives cannot advance to
     * the rest screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every control that leaves or covers the exercise also sets isPaused, so the
                // timer stops and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_14);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view; if the read fails
        // the exception is ignored and the view stays empty while the timer still runs.
        try {
            InputStream streamGIF = getAssets().open(ejercicioGif);
            byte[] bytesGIF = IOUtils.toByteArray(streamGIF);
            gifImageView.setBytes(bytesGIF);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent DetailActivity = new Intent(MainActivity14.this, DetailActivityClases.class);
                DetailActivity.putExtra("titulo", titulo);
                DetailActivity.putExtra("desc", desc);
                DetailActivity.putExtra("gif", gif);
                DetailActivity.putExtra("video", video);
                startActivity(DetailActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "40";
        // Parsing the literal gives 40, so millisInFuture below is 40000 ms.
        duration = Integer.parseInt(duracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores presses while the exercise is running, so a second timer can never run
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancels any older timer instance before the reference is replaced, so only one
                // set of callbacks updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) { // Using milliseconds

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // set seconds remaining
                            // Integer division maps the time left onto 100..0, e.g. 30000 ms left
                            // with duration 40 gives 30000 / 400 = 75.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // calculate progress
                            progressBar.setProgress(progress); // set progress
                            timeRemaining = millisUntilFinished; // update time remaining
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or exit does nothing, so only an
                        // uninterrupted run moves on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // handle countdown finish
                    }
                }.start(); // start countdown

                // The prompt is queued after the timer has already been started, so the speech
                // plays while the countdown is running.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer);
                }
                // The animation and the voice prompt stop at once, but the running timer only
                // cancels itself on its next tick, where it sees this flag.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before finishing, so the old timer cancels on its next tick
                // instead of opening a second rest screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciccio = ejercicioName;
                    // Speaks the pause text followed by the current exercise's name, because this
                    // arrow goes to Pause_14 rather than to the next rest screen.
                    ttsManager.initQueue(pausa + ejerciccio);
                }

                Intent Pause = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(Pause);
                // Passing 0 for both animations swaps screens with no transition; finish() then
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciccio = ejercicioNext;
                    // The right arrow announces ejercicioNext and opens Pause_15, the same target
                    // that onCountdownFinish uses, so skipping acts like finishing early.
                    ttsManager.initQueue(pausa + ejerciccio);
                }

                Intent Pause = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds and shows the dialog; the exercise stays paused after the dialog is
                // closed until the continue button is pressed.
                new DialogCerrarRutina(MainActivity14.this);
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

                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar shrinks from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180); // set rotation to 180 degrees
        textView = findViewById(R.id.timer);

        // Created after the listeners are set, but before any listener or timer callback can run,
        // since those only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // Convert seconds to milliseconds

        // Initial run for the full duration; its tick and finish logic is the same as the copy in
        // the continue button, so a change to one must be repeated in the other.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // Using milliseconds for more precise updates

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // set seconds remaining
                    int progress = (int) (millisUntilFinished / (duration * 10)); // calculate progress
                    progressBar.setProgress(progress); // set progress
                    timeRemaining = millisUntilFinished; // update time remaining
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // handle countdown finish
            }
        }.start(); // start countdown
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation when the screen becomes visible again; the timer flags are
        // left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished; the exercise is
        // paused and the exit dialog is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity directly; all its work happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show, rather than the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither clears
            // isPaused, so the countdown stays stopped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run as canceled so the stopped timer can never advance, then
                    // clears this task's activities and opens the routine's overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, since the last tick may have left it at a small
        // non-zero value.
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            // Whistle and voice are checked separately, so either or both can play before the rest
            // screen opens.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerciccio = ejercicioNext;
            ttsManager.initQueue(pausa + ejerciccio);
        }
        Intent Pause = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(Pause);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the DEVICE_ID constant registered through addTestDevice,
        // then loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner's load and close results do not change
        // this screen.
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
        // The null checks cover a lifecycle call arriving before onCreate has looked up the
        // banner.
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
        // Cancels the timer so no tick or finish callback runs against views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
