/*
 * Shows one timed exercise: it loops a GIF from assets and counts 20 seconds down on a text view
 * and a progress bar, then whistles, speaks the next exercise and replaces itself with the rest
 * screen. Pause, info, share and close only set isPaused; the running timer cancels itself on its
 * next tick, and the continue button builds a new timer from timeRemaining. Leaving through the
 * arrows or the finish sets isCanceled, so a late tick or finish cannot open a second screen. The
 * voz and pito preferences switch speech and whistle on or off. A bottom banner follows the
 * activity lifecycle, and an interstitial ad is shown only when the routine is abandoned from the
 * close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: plays the exercise GIF, counts down duration seconds, and moves to
 * Pause_15 when the count ends. Left and right go to Pause_7 and Pause_15.
 */
public class MainActivity7 extends AppCompatActivity {
    /**
     * Only one timer is kept: resuming cancels the old one before assigning a new one, and
     * onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    private TTSManager    ttsManager = null;
    /**
     * Length of the exercise in seconds. It gives the starting milliseconds and is also the
     * progress divisor, so it must not be zero.
     */
    private int           duration;
    private ProgressBar   progressBar;
    private TextView      textView;
    private SharedPreferences sharedPref;
    private AdView            mBottomBanner;
    private InterstitialAd    mInterstitialAd;
    /**
     * Checked by every tick; once true, the running timer cancels itself on its next tick, so a
     * pause takes effect within about 100 ms.
     */
    private boolean           isPaused         = false;
    /**
     * Set when the screen is left, so a tick or finish that arrives afterwards neither updates
     * views nor opens another screen.
     */
    private boolean           isCanceled       = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts the new timer
     * from this value.
     */
    private long              timeRemaining = 0;
    String                      ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);




        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(MainActivity7.this);
            }
        });


        // The exercise name is shown as the title and spoken on going back, while ejercicioNext is
        // spoken when moving on.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into a byte array; if the asset cannot be opened, the exception is
        // swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies are what the info listener puts into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer7 = (ImageView)findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity7.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Default preferences hold the voz (speech) and pito (whistle) switches, both treated as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String cantSeg = "20";

        // Parsed from a fixed string, so the exercise always runs 20 seconds.
        duration = Integer.parseInt(cantSeg);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();





        ImageView start = (ImageView)findViewById(R.id.continuar);

        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only when paused, so a second tap while running cannot start a
                // parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time with the same 100 ms tick, so
                // the count carries on where the pause left it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String f_second = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(f_second);
                            // Progress is a percentage of the full time: with duration 20 the
                            // divisor is 200, so a tick at 12340 ms shows 12 and sets progress 61.
                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Keeps a timer that ran out while paused, or after the screen was left,
                        // from moving on to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the timer stops itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Canceled as well as paused, so the old timer cannot call onCountdownFinish and
                // open Pause_15 after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity7.this.ejercicioName;
                    ttsManager.initQueue(pausaText + ejercicioName);
                }
                // Going back leads to Pause_7, the rest before this exercise; going forward leads
                // to Pause_15.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing zero turns off the transition animation, and finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(pausaText + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = (ImageView)findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView)findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the workout like the other side actions; it resumes only through
                // the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar, whose value falls from 100 towards 0, drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any listener can run, since clicks are handled only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 20 this is 20000 ms.
        long totalTimeCountInMilliseconds = duration * 1000;

        // The first timer; its onTick body matches the resume timer's, so any change to the
        // display or progress must be made in both.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String f_second = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(f_second);
                    int prog = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();




        //Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, a fresh one is requested, so one can be loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the screen is visible.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Code here will be triggered once the back button is pressed
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Super is not called, so back shows the close-confirmation dialog and pauses the workout
        // instead of leaving.
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs once the full time has elapsed unpaused: it empties the bar, optionally whistles and
     * announces the next exercise, then swaps to Pause_15 just as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity7.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {

        // Both ad requests mark DEVICE_ID as a test device.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
        // The listener is attached after loadAd and both callbacks are empty, so banner events
        // change nothing here.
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
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here stops ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Close-confirmation dialog. Both callers pause the workout when opening it, and within it
     * only buttonSalir ends the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back just dismisses it, and the
            // workout stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Note the pairing: buttonSalir leaves the routine, while buttonContinuar merely
            // closes the dialog.
            final Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonOk = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity clears this task's activities before the plan screen is
                    // started again, and then the interstitial is shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    // Marks the timer as canceled, so no late finish opens a rest screen.
                    isCanceled = true;
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
