/*
 * Shows the 25-second "get ready" countdown before the routine's eighth exercise (trx_06). It
 * displays the exercise name and GIF, and counts down on a text view and a progress bar. When the
 * countdown ends it can whistle and speak the exercise name, then opens MainActivity15. The
 * buttons and the timer work through four shared fields: isPaused, isCanceled, timeRemaining and
 * countDownTimer. Buttons only set the flags, each tick checks them and cancels its own timer, and
 * the continue button starts a fresh timer from timeRemaining. The left and right arrows jump
 * straight to MainActivity7 or MainActivity15. Close and back open an exit dialog, and the bottom
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Length of the countdown in seconds, set once in onCreate. It is also the divisor in the
     * progress formula, so it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name holds the previous exercise's name, spoken by the left arrow. ejercicioName
     * holds the next exercise's name, spoken by the right arrow and when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same layout is used by Pause_2. Views this screen does not need, such as indicators
        // 9 to 15, are hidden further down.
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses the screen. The dialog has no way to resume it,
                // so the user has to tap the continue button afterwards.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno8(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        // The description extra is filled from the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif"; //trx_06
        // The video value is only forwarded to DetailActivityClases as the "video" extra. Nothing
        // else on this screen reads it.
        ejercicioVideo = "k7OD8v9VTC8";

        final TextView textEjercicio = (TextView) findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is ignored. The GIF view stays empty and the
        // countdown still starts.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // The SRC_IN tint turns indicator 8 red, marking the current position. This matches row 8
        // of the info dialog, which also shows trx_06.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // These final copies are what the click listener captures, so the extras carry the values
        // set just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases opens on top of this screen, which stays in the back stack.
                // When the user returns, onStart restarts the GIF, but isPaused is still true, so
                // the countdown waits for the continue button.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hiding indicators 9 to 15 leaves eight, one for each row in the info dialog.
        final ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        final ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        final ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 25 seconds, the timer below runs for 25,000 ms.
        int segundos = Integer.parseInt("25");
        duration = segundos;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the other end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed as an int and then widened to long. For 25 seconds this gives
        // 25,000.
        long timerLong = segundos * 1000;

        // The timer ticks every 100 ms. That is also the longest a pause can go unnoticed before
        // the running timer cancels itself.
        countDownTimer = new CountDownTimer(timerLong, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The text uses integer division, so 24,900 ms shows "24". Progress divides by
                // duration × 10, so 25,000 / 250 = 100 and 12,500 / 250 = 50. The bar therefore
                // runs from 100 down to 0 whatever the duration is. timeRemaining stores the last
                // value seen while running, which is what continue resumes from.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // When a pause or cancel flag is set, the timer stops itself here and leaves
                    // timeRemaining as it was on the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a timer that reaches its end while paused or cancelled from
                // whistling or opening the next screen.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" settings default to on when the user has never stored
                // them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textVoz = ejercicioName;
                    ttsManager.initQueue(textVoz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity15 does not return here. The arrow buttons use plain finish()
                // instead.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog does not block, so the pause flag is set right after it opens.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, because the chooser covers the screen. Only
                // the continue button resumes it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown is running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume from where the countdown was paused
                long timerLong = timeRemaining;

                // Explicitly stopping the previous timer matters because the flags were just
                // cleared. A previous timer that had not yet seen the pause would otherwise keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerLong, 100) {

                    @Override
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

                    @Override
                    public void onFinish() {
                        // This works the same way as the first timer's onFinish and ends on the
                        // same next screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String txtVoz = ejercicioName;
                            ttsManager.initQueue(txtVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag. The timer notices it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtVoz);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops this screen's timer from later reaching onFinish and
                // opening MainActivity15 after the user has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtVoz = ejercicio0Name;
                    ttsManager.initQueue(txtVoz);
                }


                // MainActivity7 is the previous exercise, trx_05, whose name was just spoken. Only
                // this activity is finished.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtVoz = ejercicioName;
                    ttsManager.initQueue(txtVoz);
                }


                // The right arrow skips the rest of the countdown and opens the same screen the
                // countdown would have opened.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * These fields are declared after onCreate, but as instance fields they are initialized before
     * onCreate runs.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again on each return to the screen. The GIF is restarted
        // each time, even while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so the system back key cannot leave this screen directly. It
        // opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up the banner at the bottom of the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // The null checks cover the case where the field was never assigned.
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
        // Only the timer currently stored in countDownTimer is cancelled here. That is the most
        // recent one started by onCreate or by the continue button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * This is an inner class so its buttons can set the outer isCanceled flag and call finish() on
     * this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that any pending onFinish of the running timer
                    // returns without navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only schedules the activity to close, so this call still runs and
                    // opens Clase5Nivel3Entreno8.
                    Pause_15.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
                }
            });

            // The close icon and this button only dismiss the dialog. isPaused stays true, so the
            // countdown remains stopped until the screen's own continue button is tapped.
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
