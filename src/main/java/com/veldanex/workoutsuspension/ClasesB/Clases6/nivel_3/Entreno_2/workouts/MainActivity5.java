/*
 * Runs one timed exercise of a workout. It shows the exercise title, a GIF loaded from assets and
 * an ad banner, and counts down 45 seconds with a text readout and a draining progress bar. Every
 * handler and both timer callbacks share the isPaused and isCanceled flags. A tick that sees
 * either flag set cancels its own timer, and an onFinish that sees either flag does nothing, so
 * the resume button must start a fresh timer from timeRemaining. A finished count leads to
 * Pause_6, the arrows jump to Pause_5 or Pause_6, and the close dialog exits to
 * Clase6Nivel3Entreno2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Countdown length in seconds, set to 45 in onCreate; it also sets the progress divisor
     * (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * True while the countdown should be stopped. Pause, info, share, close and back set it, and
     * only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit button, so that no timer still running ticks
     * or finishes and starts a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which is where the resume button
     * restarts. It stays 0 until such a tick has happened.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Exercise data filled in onCreate. The name is the header and is also spoken when going back,
     * and the next name is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info icon: stops the GIF and pauses the count before opening the info dialog.
        ImageView btn = (ImageView) findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(MainActivity5.this);

            }

        });


        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);
        TextView header = (TextView) findViewById(R.id.titulo);
        header.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory first, because the view takes raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
            // The exercise is shown without its animation
        }
        // Final copies, so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView myImageView4 = findViewById(R.id.ejer5);
        myImageView4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = findViewById(R.id.info);
        // Pauses, then opens the detail screen with the title, description, GIF asset name and
        // video id as extras.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // Hides five icon slots of the shared layout that this exercise does not use.
        ImageView myImageView11 = findViewById(R.id.ejer11);
        myImageView11.setVisibility(View.GONE);

        ImageView myImageView12 = findViewById(R.id.ejer12);
        myImageView12.setVisibility(View.GONE);

        ImageView myImageView13 = findViewById(R.id.ejer13);
        myImageView13.setVisibility(View.GONE);

        ImageView myImageView14 = findViewById(R.id.ejer14);
        myImageView14.setVisibility(View.GONE);

        ImageView myImageView15 = findViewById(R.id.ejer15);
        myImageView15.setVisibility(View.GONE);

        // Holds the "voz" (speech) and "pito" (whistle) switches, both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resume button: continues the count from where the pause left it.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a tap during a running count cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Cancels the old timer so that only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer from the saved remainder, ticking every 100 ms. Example: paused at
                // 30,200 ms, it restarts at 30,200 and the display shows 30.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 100..0. With duration 45 the divisor is
                            // 450, so 45,000 ms gives 100, 22,500 gives 50 and 300 gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // After a pause or cancel the tick stops this timer instead of
                            // updating, and timeRemaining keeps its last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel must not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause only speaks and sets the flag. The running timer stops itself on its next tick.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Back arrow: both flags stop the current timer. It announces a pause plus the current
        // exercise name, then opens Pause_5 without a transition animation and finishes.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto + texto2);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Forward arrow: the same steps as the back arrow, but it announces the next exercise and
        // opens Pause_6.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) == true) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto + texto2);
                }
                // Skipping forward and letting the timer run out both lead to Pause_6, while going
                // back leads to Pause_5.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close icon: shows the exit confirmation and pauses, just as the back key does.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Share: pauses, then offers a fixed plain-text message through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so as progress falls from 100 to 0 it drains from the
        // mirrored side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The click listeners above use ttsManager only when tapped, which happens after this
        // assignment.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 = 45,000 ms for the first countdown.
        long milliseconds = duration * 1000;
        // Initial countdown. It follows the same tick and finish rules as the timer the resume
        // button creates.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused == false && isCanceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, so callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside closes it. The count stays paused
            // until the resume button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog and leave the count
            // paused.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit: cancels the flow, closes this task's activities with finishAffinity,
                    // then opens the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a countdown reaches zero: resets the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise if "voz" is on, then moves to Pause_6.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value (for example 500 ms gives 1), so the bar is
        // cleared explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true) == true) {
            String texto = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto + texto2);
        }

        // The end of the count leads to the same screen as the forward arrow.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request built with the test device identifier.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super, so loading or closing an ad changes nothing here.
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

        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Stops whichever countdown is current when the activity is destroyed. The null check
        // covers the case where none was created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
