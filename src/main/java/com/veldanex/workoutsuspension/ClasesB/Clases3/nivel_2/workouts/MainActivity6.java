/*
 * Runs one timed exercise of a workout routine. It shows the exercise GIF loaded from assets,
 * counts down 35 seconds on a label and a progress bar, then opens the next rest screen. The
 * countdown and the buttons share the isPaused and isCanceled flags. A button that pauses only
 * sets isPaused; the running timer sees it on its next tick, cancels itself and keeps
 * timeRemaining as the resume point, and the continue button rebuilds the timer from that value.
 * Voice prompts and the end whistle depend on the "voz" and "pito" preferences, and a bottom ad
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by every timer tick and by onFinish; once true, the current timer cancels itself and
     * cannot trigger the move to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (skip buttons, exit dialog), so a pending timer callback
     * cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to the ad request builder to mark that device as a test device for the banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog freezes the exercise; the timer stops on its next tick
                // because isPaused is set, not by a direct cancel.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases3Nivel2 info2_Nivel2 = new DialogInfoClases3Nivel2(MainActivity6.this);

            }

        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        ejercicioNext = getResources().getString(R.string.trx_05);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try
        {
            // Reads the whole asset into memory because the GIF view takes raw bytes rather than a
            // stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        // Final copies captured by the info listener below, which sends them to the detail screen
        // as extras.
        final String titu = ejercicioName;

        final String des = ejercicioDesc;

        final String g = ejercicioGif;

        final String v = ejercicioVideo;

        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before leaving for the detail screen, so the countdown does not run out
                // while the user reads; returning leaves it paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        // These seven image views in the layout are hidden because this screen does not use them.
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10
        // for the progress divisor.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer alongside
                // the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so only one timer can tick at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down as a percentage: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancels from inside the tick once a pause or exit is seen;
                            // timeRemaining keeps the value from the last active tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guard so a timer that reaches its end while paused or canceled does not
                        // open the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
            }

        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Pausing only sets the flag; the live timer cancels itself on its next tick, and
                // the continue button creates a fresh one.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }
                isPaused = true;
            }

        });

        ImageView left = (ImageView)findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before navigating, so the old timer's next tick cancels it
                // and its onFinish returns early.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(proximo);

                }

                // Goes back to the rest screen before this exercise; finish removes this screen so
                // the back stack does not keep it.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView)findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(proximo);

                }

                // Skips ahead to the rest screen after this exercise, the same destination the
                // countdown reaches on its own.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The constructor builds and shows the exit dialog itself; the exercise is paused
                // while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise, and it stays paused until the continue button is
                // pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the other end as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // Created near the end of onCreate; the listeners above use it only on click, after it
        // exists.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // First run of the countdown: 35 seconds in milliseconds, with 100 as the interval
        // argument; it starts as soon as the screen is built.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, for example after the
        // detail screen; the countdown still needs the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly; it pauses and asks through the exit
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows its dialog from its constructor, so creating it is enough; it calls the
     * activity's methods because it is an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it and the exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing the dialog does not resume the timer; the continue button must be
                    // pressed.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run canceled so no leftover timer callback can open the rest
                    // screen after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this task's activity stack, then opens the routine's class screen as
                    // a fresh entry.
                    finishAffinity();
                    startActivity(new Intent (getApplicationContext(), Clase3ActivityNivel_2.class));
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


    private void onCountdownFinish() {
        // Sets the bar to empty, because the last tick may have fired before zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the pause together with the name of the exercise that comes next.
            String proximo = getResources().getString(R.string.pausa) + ejercicioNext;

            ttsManager.initQueue(proximo);

        }
        // Same target as the right button, so finishing naturally and skipping ahead end on the
        // same rest screen.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks the device in DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Listener attached after loadAd; its overrides only call the superclass.
        mBottomBanner.setAdListener(new BottomBannerEventListener());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Null check because these lifecycle methods can run for any state the activity reaches,
        // and they only forward to the banner.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources last, after the timer is stopped.
            mBottomBanner.destroy();
        }
    }

    /**
     * Hooks for banner events; both overrides only call the superclass and add no behavior.
     */
    private class BottomBannerEventListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed()
        {
            super.onAdClosed();
        }
    }
}
