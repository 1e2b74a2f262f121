/*
 * Runs one timed exercise screen: it shows the exercise name and a GIF read from assets, counts
 * down 50 seconds with a number and a progress bar, then moves on to a pause screen. The timer
 * callbacks and every button share the isPaused, isCanceled and timeRemaining fields. Pausing
 * makes the running timer cancel itself on its next tick, and continuar builds a new timer from
 * the stored remaining time. A finished countdown or the right arrow leads to Pause_3 and speaks
 * the next exercise, the left arrow leads to Pause_2, and the close dialog returns to
 * Clase3Activity. Voice and whistle cues follow the "voz" and "pito" preferences, and a bottom
 * banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. onCreate multiplies it by 1000 for the first timer, and both
     * progress formulas divide by a multiple of it, so it must be at least 1.
     */
    private int duration;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    /**
     * The running timer cancels itself on its first tick after this becomes true, and continuar
     * only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows or the dialog's salir button. A timer
     * callback that still arrives then neither updates the views nor runs onCountdownFinish.
     * continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the starting point for continuar's new
     * timer. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Registered as a test device on each ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    /**
     * Per-exercise values set in onCreate. ejercicioNext is the name spoken by the forward
     * announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z19);
        ejercicioDesc = getResources().getString(R.string.Desc_z19);
        ejercicioGif = "z19.gif";
        ejercicioVideo = "huQF5U68EGE";
        ejercicioNext = getResources().getString(R.string.z21);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and handed to the GIF view. If opening or
        // reading throws an IOException, nothing is set and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies captured by the info listener, which passes them as the "titulo", "desc",
        // "gif" and "video" extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer2);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick while the detail screen is
                // open; the user resumes with continuar.
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });


        // Read each time a cue is due, so a changed setting applies to the next cue; both keys
        // count as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parsed to 50 seconds, which gives a 50000 ms first countdown.
        String value = "50";
        duration = Integer.parseInt(value);


        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases3NoEquip(MainActivity2.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so repeated taps never start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by onTick rather than from the full duration.
                // This local shadows the seconds field, which the progress formula below still
                // reads through MainActivity2.this.
                long duration = timeRemaining;
                final long interval = 100;

                // The old timer is cancelled before it is replaced, so only one timer writes to
                // the views and to timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // percentage of the full exercise duration
                            int currentProgress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                            // Worked example: with duration 50 the divisor is 500, so resuming at
                            // 30000 ms shows 60 on the bar rather than restarting at 100.
                            progressBar.setProgress(currentProgress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause takes effect here, one tick after the flag is set, so
                            // timeRemaining can trail the moment of the pause by up to one tick.
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or an exit must not navigate, or a
                        // screen already left would open Pause_3.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken, but only isPaused is changed; the timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the remaining callbacks of the current
                // timer do nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textx = ejercicioName;

                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(text + textx);
                }
                // Back navigation goes to Pause_2 and announces this exercise's name. Forward
                // navigation and natural completion go to Pause_3 and announce the next exercise.
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Passing zero for both animations makes the switch instant. finish removes this
                // screen, so back from the pause screen does not return to this countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same exit sequence as the left arrow, but its announcement and
                // destination match the forward path in onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String textx = ejercicioNext;

                    ttsManager.initQueue(text + textx);
                }
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonx = (ImageView) findViewById(R.id.buttonClose);
        buttonx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's salir button leaves. The other two just dismiss it, and the
                // countdown stays paused until continuar is tapped.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way as the info screen, then opens a
                // chooser with a fixed plain-text link.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar counts down from 100, and the 180-degree rotation makes it drain from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts because onCountdownFinish and the buttons call initQueue
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // This local holds milliseconds and shadows the seconds field: 50 * 1000 = 50000. The
        // divisor is then 500, so with 25000 ms left the text shows 25 and the bar shows 50.
        long duration = (long) this.duration * 1000;
        final long interval = 100;

        // Started last, after textView, progressBar and ttsManager are assigned, since its
        // callbacks and onCountdownFinish use them.
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int currentProgress = (int) (millisUntilFinished / (duration / 100));
                    progressBar.setProgress(currentProgress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it restarts on every onStart and stops on every
        // onStop, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the close dialog and pauses instead of
        // leaving the screen.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation inside the constructor. The instance is not kept,
         * and any state change goes through the outer activity's fields.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled keeps a late timer callback from running onCountdownFinish after
                    // the exit to Clase3Activity.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase3Activity.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    private void onCountdownFinish() {
        // Reached only from a timer finish while neither flag is set. The whistle plays if "pito"
        // is on, and the pausa string plus the next exercise name is spoken if "voz" is on.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String textx = ejercicioNext;


            ttsManager.initQueue(text + textx);
        }
        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The ad is requested once, from onCreate, after the banner view has been looked up.
        AdRequest testRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(testRequest);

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
        // The banner is touched only if the view lookup in onCreate found it.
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
        // Stops the latest timer, whether onCreate or continuar created it, so its ticks stop once
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
