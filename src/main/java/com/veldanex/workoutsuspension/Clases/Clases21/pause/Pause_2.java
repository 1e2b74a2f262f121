/*
 * Shows a 50-second countdown before the exercise loaded from the z09 string resources, then opens
 * MainActivity2. Only one CountDownTimer is held at a time, and it drives the timer text, the
 * progress bar and timeRemaining. The shared isPaused and isCanceled flags are checked on every
 * tick and in onFinish, so pausing, leaving and skipping work by setting flags rather than by
 * stopping the timer directly. Play starts a new timer from timeRemaining, while left, right and
 * the exit dialog set isCanceled before leaving. Whistle and spoken cues are gated by the "pito"
 * and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It sets both the first timer's total and the progress divisor
     * (duration * 10).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. A running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, so a late tick or onFinish can neither update views nor
     * navigate.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick. Play resumes from this value, so it lags the
     * true time by at most one tick step.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Given to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ejercicio0Name is only spoken by the left button. The other four values describe the
        // exercise on this screen and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";

        TextView textView2 = (TextView) findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes. If it can't be
        // read, setup carries on and the view has no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer2 icon with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colour.
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView3 = (ImageView) findViewById(R.id.image);
        imageView3.setImageResource(R.drawable.clases_21);

        // Final copies are taken here so the info click handler can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen also pauses, so the countdown stops on its next tick
                // while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        final ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole call; the reference is not kept.
                DialogInfoClases21NoEquip dialog = new DialogInfoClases21NoEquip(Pause_2.this);
            }
        });

        // The banner must be looked up before setUpBottomBanner, which loads an ad into
        // mBottomBanner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa1 = (TextView) findViewById(R.id.textPausa);
        textViewPausa1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 50, so the first timer runs 50 * 1000 = 50000 ms and the progress divisor is 500.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws it mirrored, so it shrinks from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Speech is initialised before the timer starts, because onFinish and the buttons queue
        // text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long duracionTotal = duration * 1000;

        // The timer is started with the total in milliseconds and a step of 100.
        countDownTimer = new CountDownTimer(duracionTotal, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is done here: the timer cancels itself on the first tick after a
                    // flag is set, leaving timeRemaining at its last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that ends while paused or after leaving from playing sounds or
                // opening the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView imageButtonCerrar = findViewById(R.id.buttonClose);
        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed plain-text message through the system chooser, and pauses the
                // countdown first.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?" + "id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageButtonPlay = findViewById(R.id.continuar);
        imageButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores play unless paused, so pressing it while counting doesn't restart the
                // countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String Voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;
                // Each press of play starts a fresh timer from the saved remaining time. The old
                // timer is cancelled first.
                long duracionTotal1 = timeRemaining;

                // The old timer may not have ticked since the pause. Cancelling it keeps two
                // timers from writing timeRemaining and the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracionTotal1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resume from 20000 ms
                            // gives 20000 / 500 = 40, and the bar continues from 40 rather than
                            // refilling.
                            int progress1 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress1);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer isn't touched here; it stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Voz);
                }
            }
        });

        ImageView imageButtonAtras = findViewById(R.id.left);
        imageButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick and its onFinish
                // returns early after this screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses plain finish, so only this activity is closed.
                finish();
            }
        });

        ImageView imageButtonSiguiente = findViewById(R.id.right);
        imageButtonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward opens the same screen the countdown's end would, but announces
                // it at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the GIF only animates while the screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown from the constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only. isPaused stays true, so the countdown stays stopped until
                    // play is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no later tick or onFinish opens MainActivity2
                    // after the user chose to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase21Activity.class);
                    startActivity(i);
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

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device is served test ads. The
        // listener callbacks are empty.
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
        // The ad view follows the activity lifecycle: it is resumed here and paused in onPause.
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
        // Cancelling here keeps the countdown from running on after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
