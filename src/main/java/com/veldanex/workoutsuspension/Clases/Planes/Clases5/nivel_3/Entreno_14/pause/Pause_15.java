/*
 * Runs a 40-second rest countdown before the next exercise, with the exercise's title, animated
 * GIF and info links on screen, then opens the exercise screen when the time runs out. Every
 * button that leaves or interrupts the rest sets the shared isPaused or isCanceled flags instead
 * of stopping the timer directly; the live timer checks those flags on each tick and cancels
 * itself. The last tick's remaining milliseconds are kept in timeRemaining, so the continue button
 * can build a fresh timer that picks up from there. Whistle and spoken announcements depend on the
 * "pito" and "voz" preferences, which both default to on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before exercise 15 of this workout. One countdown runs at a time and is
 * stopped through the isPaused and isCanceled flags; continue and onDestroy also cancel it.
 */
public class Pause_15 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the starting timer length and is also the divisor that
     * scales remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (exercise arrows or exit in the close dialog) so a still-ticking
     * timer cancels itself and its onFinish skips the navigation.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;

    /**
     * Milliseconds left at the most recent tick; it starts at 0 and is written only by the timers'
     * onTick, and it is where a resumed countdown starts from.
     */
    private long timeRemaining = 0;

    /**
     * Name announced when the left arrow goes back to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; dismissing that dialog does not resume it,
        // only the continue button does.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the exception is swallowed and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imag = (ImageView) findViewById(R.id.image);
        imag.setImageResource(R.drawable.clases_05);

        // Local copies give the anonymous click listener below values it can capture.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout infoWorks = findViewById(R.id.info);
        infoWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Banner View AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPrepare = (TextView) findViewById(R.id.textPausa);
        textPrepare.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // 40 seconds gives 40000 ms, and with a 100 ms interval the timer ticks about ten times a
        // second.
        long millisForCount = duration * 1000;
        countDownTimer =
                new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisForCount, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or exit stops a running countdown by cancelling it here.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 39999 ms left shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration * 10 = 400, so 40000 ms maps to 100, 20000 ms to
                            // 50 and 0 ms to 0; the bar fills in proportion to the time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Kept so a later resume restarts from this exact value rather than
                            // from the full duration.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after the user paused or left, so
                        // no sound plays and no second screen is opened.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String poseName = ejercicioName;
                            ttsManager.initQueue(poseName);
                        }
                        progressBar.setProgress(0);
                        // finishAffinity then closes this activity and the ones below it in the
                        // task, so back from the exercise screen does not return to this rest
                        // screen.
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
        countDownTimer.start();


        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers exit or dismissal; the countdown stays paused until the
                // continue button is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView startCou = findViewById(R.id.continuar);
        startCou.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue does nothing unless something paused the countdown first, which keeps
                // it from starting a second timer alongside a running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                // Clearing both flags before the new timer starts is needed, or its first tick
                // would see them set and cancel it straight away.
                isCanceled = false;

                // The remaining time is read before the old timer is cancelled, so the value the
                // last tick stored is the one the new timer uses.
                long timeRemain = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet reached a tick and
                    // cancelled itself.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, but its length is the stored
                // remaining time instead of the full 40 seconds.
                CountDownTimer countDownTimerPausa =
                        new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemain, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The divisor is still based on the full duration, so the bar
                                    // continues from where it stopped, e.g. 12000 ms left gives
                                    // 30.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);

                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String poseName = ejercicioName;
                                    ttsManager.initQueue(poseName);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        };
                countDownTimerPausa.start();
                // Stored in the field so onDestroy and the next continue press can cancel
                // whichever timer is currently live.
                countDownTimer = countDownTimerPausa;
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer sees this flag on its next tick, within about 100 ms, and cancels
                // itself after storing the remaining time one last time.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView leftPause = findViewById(R.id.left);
        leftPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from opening a screen as well.
                isCanceled = true;
                //Nueva voz ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the exercise being returned to, not the one this rest
                    // precedes.
                    String poseName = ejercicio0Name;
                    ttsManager.initQueue(poseName);
                }
                //animacion
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView rightPause = findViewById(R.id.right);
        rightPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                // Skips the rest of the countdown; the flags stop the timer from also opening
                // MainActivity15 when it would have finished.
                isCanceled = true;
                //Nueva voz ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String poseName = ejercicioName;
                    ttsManager.initQueue(poseName);
                }
                //animacion
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF whenever the activity becomes visible again, such as on return from the
        // detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER
    private void setUpBottomBanner() {
        // The builder registers the DEVICE_ID constant as a test device for this ad request.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps these lifecycle callbacks from touching a banner that is not set.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the original or the one started by continue, so it
        // cannot tick or finish after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog as soon as it is constructed; callers only
     * need to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set, a back press or outside tap dismisses the dialog just like the
            // close and continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a timer that was still
                    // running cannot open the exercise screen afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Sends the user back to the workout's overview screen after this activity is
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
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
