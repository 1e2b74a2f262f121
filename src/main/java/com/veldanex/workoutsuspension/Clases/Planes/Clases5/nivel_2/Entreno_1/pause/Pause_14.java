/*
 * Runs a 40-second pause countdown before the exercise opened by MainActivity14. It shows that
 * exercise's title and its GIF, read from assets, then ticks every 100 ms, updating the timer
 * text, a rotated progress bar and timeRemaining. The button handlers and both CountDownTimer
 * instances share the isPaused and isCanceled flags: setting either makes the running timer cancel
 * itself on its next tick and makes onFinish return early. Continue then builds a fresh timer from
 * timeRemaining. An unpaused finish may whistle and hand the exercise name to ttsManager, then
 * opens MainActivity14 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Default preferences, read only for the "pito" (whistle) and "voz" (voice) keys; both count
     * as true when the key has never been stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used for the first timer's length and as the divisor that
     * scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back, and cleared only by continue. While true, any
     * running timer cancels itself on its next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by left, right or the exit dialog, so a timer still pending cannot open
     * MainActivity14 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a tick displayed; continue resumes from it. It starts at 0, so
     * pausing before the first tick would give continue a 0 ms timer.
     */
    private long timeRemaining = 0;
    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation inside its constructor; callers only create it
         * and keep no reference. Close and Continue just dismiss it and leave isPaused as the
         * caller set it, so the countdown stays stopped until the continuar button is pressed.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog the same way Close does, leaving the
            // screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before leaving so that a tick or onFinish still queued after
                    // finish() does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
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
    /**
     * Filled once in onCreate. ejercicio0Name is the name handed to ttsManager when going back
     * with left; the other four describe the exercise shown here.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF is stopped and the countdown paused before the info dialog covers the
                // screen; resuming needs the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes the whole animation as a byte array through setBytes, so the
            // asset is read fully into memory first.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo, marking the
        // ejer14 slot.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //InfoBoton
        final String titu = ejercicioName;
        // The listener below reads these local copies, so the detail screen receives the values as
        // set above.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, because the timer would
                // otherwise keep running while this screen is hidden.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                // These extra keys are the names the detail screen has to use to read the values
                // back.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner loads the ad into it
        // directly.
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS helper is set up before the timer starts, so onFinish and the buttons can use
        // it.
        ttsManager.init(this);
        // Counts down 40 * 1000 = 40000 ms with a 100 ms tick interval; each tick receives l, the
        // milliseconds left.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick stops this timer without updating
                    // timeRemaining, so it keeps the value from the last unpaused tick.
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining time against duration: 40000 / (40 * 10) = 100 at the
                    // start, 20000 / 400 = 50 halfway, reaching 0 at the end.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                }
            }

            @Override
            public void onFinish() {
                // A timer can still reach its end after a pause or exit; this guard stops it from
                // whistling or opening the next screen then.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so MainActivity14 starts with none of them behind it.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and then the flag is set; the running timer stops on
                // its next tick, within 100 ms.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, because the chooser covers this screen.
                isPaused = true;
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clearing both flags lets the new timer tick; any older timer still running is
                // cancelled just below.
                gifImageView.startAnimation();                isPaused = false;
                isCanceled = false;
                // The saved time is read before the old timer is cancelled. Pausing at 23400 ms
                // resumes with 23400, which shows 23 and a progress of 58.
                long timeLeft = Pause_14.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor still uses the full duration, so a resumed bar continues
                            // on the same scale instead of restarting at full.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_14.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: open MainActivity14 with no animation and
                        // close the activities below it by affinity.
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last shown value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops itself on its next tick and does not
                // start MainActivity14 after this screen has gone to MainActivity13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back hands ttsManager the previous exercise's name, not the one shown
                    // here.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the countdown's end, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so that onFinish will not launch MainActivity14 a
                // second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going forward hands ttsManager the name of the exercise MainActivity14 runs.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, and only Salir leaves
        // the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request tagged with DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Cosas de anuncios
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Cosas de anuncios
    @Override
    public void onResume() {
        super.onResume();
        // Checked for null in case the layout lookup found no banner view.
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
        // Cancelling here keeps timer callbacks from touching views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
