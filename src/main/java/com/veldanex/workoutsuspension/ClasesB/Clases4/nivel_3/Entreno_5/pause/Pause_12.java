/*
 * Runs a 50-second rest countdown before an exercise. The screen shows the upcoming exercise's
 * title and a GIF read from the assets, and a 100 ms timer updates a seconds text and a flipped
 * progress bar. When the time runs out it plays a whistle and speaks the exercise name, each only
 * if its preference is on, then opens MainActivity12. Every handler shares two flags: isPaused
 * makes the running timer cancel itself on its next tick while timeRemaining keeps the last value,
 * and isCanceled also stops onFinish from doing anything once the user has left. The continue
 * button builds a new timer from timeRemaining, the left and right buttons jump to MainActivity11
 * or MainActivity12, and both the close button and the system back key open a leave-workout
 * dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Spoken when the left button goes back to MainActivity11.
     */
    String ejercicio0Name;
    String ejercicioName;
    /**
     * Sent to DetailActivityClases as the "desc" extra and filled from the same string resource as
     * the title.
     */
    String ejercicioDesc;
    /**
     * Asset file name. It is read into the GIF view at creation and also passed to the detail
     * screen.
     */
    String ejercicioGif;
    /**
     * Only passed on as the "video" extra of the detail screen.
     */
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It also serves as the divisor that turns the remaining milliseconds
     * into a progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest. While it is true, the running timer cancels
     * itself on its next tick, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen. onTick then stops drawing, and onFinish returns
     * without sound, speech or navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts a new timer
     * from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from this device are built as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the dialog opens. The rest resumes
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno5(Pause_12.this);
            }

        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN gives the icon's opaque pixels the red color and leaves its transparent pixels
        // clear.
        imageView12.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageRoutina = findViewById(R.id.image);
        imageRoutina.setImageResource(R.drawable.clases_b_04);


        // Final copies, so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening the detail screen. Coming back does not resume the
                // countdown by itself.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so the rest always lasts 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so it empties from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // The voice prompts in the handlers below go through this manager, so it is initialised
        // before any timer or button can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50 000 ms for the first timer.
        long timer = duration * 1000;

        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {

                // The flags are checked again on every tick. Once either is set, the timer cancels
                // itself instead of drawing, so timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49 999 ms shows 49 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With 25 000 ms left, 25 000 / (50 * 10) = 50, which is half the full value
                    // of 50 000 / 500 = 100.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or an exit returns here, so it neither
                // sounds nor navigates.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // This pause comes before exercise 12, so the name read out is that upcoming
                    // exercise, not the one just completed.
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }

                // Sets the bar to empty at the end instead of relying on the last tick's value.
                progressBar.setProgress(0);

                Intent exerciseIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, so back from MainActivity12 does not return into the rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the dialog, then pauses. Closing the dialog without leaving does not
                // resume the countdown.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser. The countdown
                // stays paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer next to the
                // one already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved remaining time. For example, a pause with 32 400 ms left
                // restarts as a 32.4 s timer.
                long timer = timeRemaining;

                // Cancels the old timer so that only one instance ticks and finishes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a resumed bar carries on from
                            // where it stopped instead of refilling. For example, 32 400 / 500 =
                            // 64.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same exit as the first timer's onFinish, guarded the same way.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNext = ejercicioName;
                            ttsManager.initQueue(ejercicioNext);
                        }

                        progressBar.setProgress(0);
                        Intent exerciseIntent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(exerciseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer sees it on its next tick, within 100 ms, and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick and its onFinish
                // cannot open MainActivity12 after this screen has moved back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, matching the screen being opened.
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent exerciseIntent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this screen is closed.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and goes straight to MainActivity12. The flags keep the timer's
                // onFinish from opening it a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent exerciseIntent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while paused. The countdown
        // itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. Instead of closing the screen, it shows the leave
        // dialog and pauses.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a test-device ad request for the bottom banner. The listener's callbacks are empty,
     * so the load result does not change the screen.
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
        // Forwards the activity's resume and pause to the banner so its ad work follows the
        // screen.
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
        // Cancelling here stops a running countdown from firing onFinish and opening
        // MainActivity12 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * The constructor builds and shows the leave dialog. Callers create it only for that effect
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);

            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog. The countdown stays paused until the
            // screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as left so any pending timer callback does nothing, then
                    // returns to Clase4Nivel3Entreno5.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class);
                    startActivity(mainIntent);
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
}
