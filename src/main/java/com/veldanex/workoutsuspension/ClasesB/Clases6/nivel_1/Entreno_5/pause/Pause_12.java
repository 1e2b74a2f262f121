/*
 * A 60-second rest screen shown before exercise 12 of the routine. It loads that exercise's GIF
 * and image, counts down, and when time runs out optionally whistles and speaks the title, then
 * opens MainActivity12 and clears the task. The click handlers and both timer versions communicate
 * only through the isPaused and isCanceled flags and timeRemaining. A handler raises a flag, and
 * the timer cancels itself on its next tick. Continue replaces countDownTimer with a new timer
 * that runs for the remaining time. gifImageView is assigned in onCreate, which must run before
 * onStart and onStop use it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Bottom ad view, loaded once in onCreate and then paused, resumed and destroyed with the
     * activity.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // test device

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds, fixed at 60. It also scales progress: milliseconds left / (duration
     * * 10).
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Raised by pause, info, detail, close, share, left, right and Back. Only Continue lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left (left, right, or exit in the dialog), so a live timer
     * stops and its onFinish cannot navigate. Continue lowers it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which Continue uses to size the replacement
     * timer. It is 0 before any tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when going back to exercise 11. ejercicioName is the upcoming
     * exercise's title, shown on screen and spoken on finish and on skip.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown, and it stays paused until
                // Continue.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s"; // ID de youtube

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view. If the asset cannot be opened,
        // the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer12 icon with colorRojo. SRC_IN keeps the icon's shape and replaces its
        // color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final locals for the anonymous detail listener, holding the values assigned above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonDetail = findViewById(R.id.info);
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means the countdown does not run out
                // while it is shown.
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

                /* Pause Action! */
        final TextView textTitle = findViewById(R.id.textPausa);
        textTitle.setText(R.string.preparate);

        // get duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_12.this);
        String durationArray = "60";
        // "60" parses to 60 seconds.
        duration = Integer.parseInt(durationArray);

        //progress
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish may queue speech.
        ttsManager.init(this);

        // 1ª Pause
        long durationT = (long) duration * 1000;
        countDownTimer = new CountDownTimer(durationT, 100) {
            @Override
            public void onTick(long l) {
                // A raised flag cancels this timer from inside its own tick, and nothing updates
                // the display after that. Otherwise, for example, 12400 ms left shows "12" and
                // progress 12400 / 600 = 20.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store timer duration
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or exit must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                // Whistle and voice default to on when the preferences are unset.
                boolean pitoPref = sharedPref.getBoolean("pito", true);
                if (pitoPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so Back from MainActivity12
                // does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself on construction. Pausing here halts the countdown until
                // Continue, whichever way the dialog is dismissed without exiting.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the share chooser opens.
                isPaused = true;
                // Fixed store link for the app, sent as plain text.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // continuar - resume timer countdown
        ImageView buttonNext = findViewById(R.id.continuar);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                //TTS
                if (vozPref) {
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }
                gifImageView.startAnimation(); // Reanudar el GIF
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long duration2 = timeRemaining;
                // Stops the old timer before the field is overwritten, so it cannot tick or finish
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs for the remaining time only. Progress still uses the full duration, so
                // 30000 ms left gives 30000 / 600 = 50 and the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(duration2, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store timer duration
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer: optional cues, then MainActivity12
                        // with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pause - pause timer countdown (aqui)
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar el GIF
                // Only raises the flag. The running timer stops itself on its next tick, keeping
                // timeRemaining for Continue.
                isPaused = true;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }
            }
        });

        // previous exercise - back rutina
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops the running timer at its next tick, so it cannot reach
                // onFinish and open MainActivity12 after the user has already navigated away.
                isPaused = true;
                isCanceled = true; // Establecer isCanceled en true
                boolean vozPref = sharedPref.getBoolean("voz", true);
                //TTS
                if (vozPref) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                // Goes back to exercise 11. finish() removes just this screen from the stack.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // NEXT exercise - back rutina
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip: both flags are raised so the live timer cannot also open MainActivity12
                // when it ends.
                isPaused = true;
                isCanceled = true; // Establecer isCanceled en true
                boolean vozPref = sharedPref.getBoolean("voz", true);
                //TTS
                if (vozPref) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                // Opens exercise 12 at once, closing only this screen.
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground whatever the state of isPaused, so it
        // can animate while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses like the close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG DE CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Non-static inner class, so the listeners can reach isCanceled, finish and startActivity
         * of this activity. Constructing it builds and shows the dialog.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // Establecer isCanceled en true
                    // The dialog is dismissed before this activity finishes.
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel1Entreno5 screen. isCanceled was raised first, so
                    // the paused timer cannot later open MainActivity12.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until Continue is pressed
                    // on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Creates and configure the {@link AdView} and it's options. Invoked in method <b>onCreate()</b>.
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered through addTestDevice before the request is built and loaded.
        // The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the lifecycle on to the banner. The null check guards a banner that was never
        // assigned.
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
        // Cancels whichever timer is current, so no tick or finish runs after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
