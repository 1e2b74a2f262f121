/*
 * Runs a 30-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, a banner ad, and a progress bar and seconds readout that drain as time passes.
 * When the countdown ends it can whistle and speak the exercise name, depending on the "pito" and
 * "voz" preferences, then opens MainActivity15 and closes every activity in the task. The click
 * handlers and timer callbacks share isPaused, isCanceled and timeRemaining: pausing only raises a
 * flag, and continuing builds a new timer from the last recorded remaining time. The arrows and
 * the exit dialog set isCanceled so that a stopped timer cannot navigate later.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity  {
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Step icons from the layout; onCreate hides ejer8 through ejer15.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is spoken when the left arrow goes back; the other four describe the upcoming
     * exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by info, share, pause, close and back, and cleared only by continue. While it is true,
     * timer ticks cancel the timer and onFinish skips the whistle, speech and navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the exit dialog, so the running timer
     * cancels itself and onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; zero until the first tick.
     * The timer built by continue starts from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait, so a rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_36);

        ejercicioName = getResources().getString(R.string.est_21);
        ejercicioDesc = getResources().getString(R.string.Desc_est_21);
        ejercicioGif = "est_21.gif";
        ejercicioVideo = "nUxyg0ewsiE";

        this.ejer8 = findViewById(R.id.ejer8);
        this.ejer8.setVisibility(View.GONE);

        this.ejer9 = findViewById(R.id.ejer9);
        this.ejer9.setVisibility(View.GONE);

        this.ejer10 = findViewById(R.id.ejer10);
        this.ejer10.setVisibility(View.GONE);

        this.ejer11 = findViewById(R.id.ejer11);
        this.ejer11.setVisibility(View.GONE);

        this.ejer12 = findViewById(R.id.ejer12);
        this.ejer12.setVisibility(View.GONE);

        this.ejer13 = findViewById(R.id.ejer13);
        this.ejer13.setVisibility(View.GONE);

        this.ejer14 = findViewById(R.id.ejer14);
        this.ejer14.setVisibility(View.GONE);

        this.ejer15 = findViewById(R.id.ejer15);
        this.ejer15.setVisibility(View.GONE);

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if reading
        // fails, the exception is swallowed and the screen runs without the animation.
        byte[] frameData = null;
        try {
            frameData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(frameData);
            this.gifImageView.startAnimation();
        } catch (IOException e1) {

        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with colorRojo while keeping its shape.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_04);
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoDesc = findViewById(R.id.info);

        infoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; the user must press continue
                // after returning to resume it.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Read in the callbacks below for the "pito" switch, which gates the whistle, and the
        // "voz" switch, which gates speech; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String valor = "30";
        // Fixed rest length of 30 seconds; the timer below runs 30 × 1000 = 30000 ms and ticks
        // every 100 ms.
        duration = Integer.parseInt(valor);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag; the timer stops itself on its next tick, within about
                // 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining ms to a share of the full rest: the divisor is 30 × 10
                    // = 300, so 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a paused or departed screen from whistling, speaking and
                // navigating.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise about to start.
                    ttsManager.initQueue(text);
                }

                // Clears the bar, since the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                // The workout screen is started before finishAffinity removes this activity and
                // every earlier one in the task, so back does not return to the rest.
                startActivity(intent);
                // animación de activity
                overridePendingTransition(0,0);

                // para finalizar todas las activities
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The countdown is paused
                // here and stays paused after the dialog is dismissed without exiting.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer in case its next tick has not yet run and stopped it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer newCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes from the
                            // share already used rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same ending as the first timer's onFinish: optional whistle and speech,
                        // then MainActivity15 with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        // animación de activity
                        overridePendingTransition(0, 0);

                        // para finalizar todas las activities
                        finishAffinity();
                    }
                };
                newCountDownTimer.start();
                // Replacing the field lets onDestroy and later continues cancel the timer that is
                // actually running.
                countDownTimer = newCountDownTimer;
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the readout freezes at the last tick, and timeRemaining
                // keeps that value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Also stops onFinish from starting a second navigation while this screen is
                // finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // The left arrow returns to MainActivity6 and announces ejercicio0Name. Unlike
                // onFinish, it calls finish() rather than finishAffinity, so earlier activities
                // stay in the task.
                final Intent intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                // animación de activity
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The right arrow skips the rest of the countdown and opens MainActivity15 at
                // once.
                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                // animación de activity
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, including after the detail
        // screen; the countdown is not restarted here.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is left untouched.
        this.gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation used by the close button and by back; it is built and displayed entirely
     * in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like Cerrar or Continuar, and isPaused
            // stays true.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // Set before finishing so a pending tick or finish cannot navigate after the
                    // screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Leaves the workout for Clase4Activity, started from the application context.
                    Intent frontPage = new Intent(getApplicationContext(), Clase4Activity.class);
                    startActivity(frontPage);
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

    private void setUpBottomBanner() {
        // The builder's request marks DEVICE_ID as a test device for the Google Mobile Ads SDK.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        // Both listener callbacks are empty, so load and close events have no effect on the
        // screen.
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
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity lifecycle.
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
        // Stops whichever timer is current, so no callback runs on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
