/*
 * Counts down a 40-second rest before the exercise screen MainActivity2, with the upcoming
 * exercise's title and looping gif, a detail link, an ad banner, and pause, continue, share, exit
 * and arrow controls. onCreate reads the exercise strings, loads the gif from assets, sets up
 * speech and starts a CountDownTimer whose ticks write the seconds, the progress bar and
 * timeRemaining. Every control that covers or leaves the screen sets isPaused, and leaving also
 * sets isCanceled. Timers do not stop at once but cancel themselves on their next tick, and
 * onFinish returns if either flag is set. Resuming builds a fresh timer from timeRemaining, and
 * ending the rest whistles and speaks when the preferences allow.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Rest length in seconds. It is multiplied by 1000 for the timer and by 10 to form the divisor
     * that turns remaining ms into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Raised by the pause, info, detail, share, exit and back actions; only continuar lowers it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining ms recorded on the last live tick. A resume starts from here, and it is 0 before
     * the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * ejercicio0Name is announced only by the left arrow. The others describe the exercise of this
     * rest and are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    private AdView mBottomBanner;

    // Test device ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Establecer orientación
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z20);

        ejercicioName = getResources().getString(R.string.z24);
        ejercicioDesc = getResources().getString(R.string.Desc_z24);
        ejercicioGif = "z24.gif";
        ejercicioVideo = "Dimhm8K_8T0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicializando el GifImageView

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView plays from bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Highlights this exercise's icon with colorRojo. SRC_IN keeps its outline and replaces
        // its colour.
        ImageView ejer3 = findViewById(R.id.ejer2);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies for capture by the anonymous listener.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means that coming back from the detail screen only restarts the gif
                // in onStart, while the count waits for continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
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
        // Rest length is fixed at 40 s; the preferences only switch the whistle and voice.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn turned around while it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Speech must be ready before any timer or button queues text.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 40 * 1000 = 40000 ms, which fits easily in an int.
        int ms = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Once closed, the info dialog leaves the rest paused.
                new DialogInfoClasesM4NoEquip(Pause_2.this);
            }
        });

        // countDownTimer is still null on this first pass through onCreate, so nothing is
        // cancelled here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built with a 100 ms tick interval. continuar builds an identical timer body for resumes.
        countDownTimer = new CountDownTimer(ms, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are checked on each tick. Once one is set, the tick cancels the timer
                // instead of updating, so timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo restante en el textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Mostrar el progreso en la ProgressBar
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    // Remaining ms over duration*10 gives 0..100: 40000/400 = 100 at the start,
                    // 10000/400 = 25 with 10 s left. The seconds text floors, so 9950 ms shows 9.
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }


            public void onFinish() {
                // An end reached while paused or after leaving stays silent and opens nothing.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Cleared before switching screens, since the last tick may have left a small
                // value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the same task, so
                // MainActivity2 becomes the base of the task and back does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing it without leaving keeps the pause.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through a system chooser. The rest stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The resume prompt is spoken before the fresh timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks run and its onFinish can open
                // MainActivity2.
                isPaused = false;
                isCanceled=false;

                // For example, paused with 12700 ms left, the new timer counts 12.7 s and first
                // shows 12.
                long remaining = timeRemaining;
                // The previous timer is cancelled first, so only one timer ticks and only one can
                // reach onFinish and start MainActivity2.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo restante en el textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Mostrar el progreso en la ProgressBar
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            // duration stays 40, so the bar continues from where it stopped
                            // (12700/400 = 31) instead of refilling.
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);

                        // Sin animación de transición
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer itself stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set before finish() so the running timer cancels itself on its
                // next tick and cannot reach onFinish and open MainActivity2 after the user has
                // moved on.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Opens MainActivity1 and closes only this rest screen with finish.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same guard as in "left": the timer must be stopped so it cannot start
                // MainActivity2 a second time after this jump.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the remaining rest and opens MainActivity2 right away.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Every return to the foreground restarts the gif, but not the countdown, which stays
        // governed by isPaused.
        super.onStart();
        // Start gif animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // No gif frames are drawn while the screen is hidden.
        super.onStop();
        // Stop gif animation
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {


        /**
         * Builds and shows a titleless dialog over a transparent window. Construction alone
         * displays it, and no reference is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it too, and like its close and continue buttons, that keeps the rest
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the pending timer so onFinish cannot start MainActivity2
                    // after the user has left for Clase1ActivityMusculo1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish is called before startActivity; the new screen still starts because
                    // finishing only schedules this activity's closing.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is turned into the exit dialog plus a pause instead of leaving at once.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AdMob

    private void setUpBottomBanner() {
        // Fetch in the ad in to the BottomBanner ad placeholder
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build(); // Add your test devices for the ads to show properly
        // One banner request with the test device registered. The listener's empty overrides make
        // load and close events do nothing.
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed in step with the activity.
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
        // Cancelling on destroy keeps a pending timer from ticking or starting MainActivity2 after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
