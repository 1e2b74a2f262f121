/*
 * Runs one timed exercise screen. It plays the exercise gif and a 50-second countdown shown as
 * whole seconds and a progress bar. When the countdown ends it whistles, speaks the next exercise
 * and replaces itself with Pause_3. Buttons stop the timer only through the shared isPaused and
 * isCanceled flags, which each tick checks before cancelling itself, and Continue rebuilds a timer
 * from timeRemaining. The left arrow goes straight to Pause_2 and the right arrow to Pause_3.
 * Close and back open an exit dialog whose Salir clears the task back to the level screen and
 * shows an interstitial.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.workouts;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Sent through addTestDevice in the banner and the interstitial requests, so this device
     * receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 50 in onCreate. It scales the start time (×1000) and the
     * progress divisor (×10), so it must not be zero.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by info, detail, pause, left, right, close, share and back. Only Continue resets it to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left arrow, the right arrow and Salir. It stops any running timer and blocks
     * onFinish just as isPaused does, and Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Time left as of the last unpaused tick, which Continue starts its new timer from. It is 0
     * until such a tick has run.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 1
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog opens with the exercise paused. The timer cancels itself on its next
                // tick, and Continue resumes it afterwards.
                isPaused = true;
                new DialogInfoClases8Nivel3(MainActivity2.this);
            }
        });

        // Fixed exercise data. The title, description and spoken next-exercise name share one
        // string resource, and the gif name must exist in assets.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        //REFERENCIAR Y DAR LOS VALORES CORRESPONDIENTES DEL EJERCICIO Y REFERENCIAR A LOS WIDGET
        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into memory before it is given to the view. On IOException
            // nothing is shown and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //REFERENCUAR AL LAYOUT DETALLE Y PASARLE LOS DATOS QUE CORRESPONDEN AL EJERCICIO
        final String titulo2 = ejercicioName;
        final String detalle2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        // ICONO
        final ImageView iconoTemporizador0 = (ImageView) findViewById(R.id.ejer2);
        iconoTemporizador0.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before DetailActivityClases opens, so time does not run
                // while it is in front.
                isPaused = true;
                final Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", detalle2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String drawableTimer = "50";
        // The string parses to 50 seconds. A non-numeric value would throw NumberFormatException
        // during onCreate.
        duration = Integer.parseInt(drawableTimer);

        ImageView e1 = (ImageView) findViewById(R.id.ejer11);
        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
        e1.setVisibility(View.GONE);
        ImageView e2 = (ImageView) findViewById(R.id.ejer12);
        e2.setVisibility(View.GONE);
        ImageView e3 = (ImageView) findViewById(R.id.ejer13);
        e3.setVisibility(View.GONE);
        ImageView e4 = (ImageView) findViewById(R.id.ejer14);
        e4.setVisibility(View.GONE);
        ImageView e5 = (ImageView) findViewById(R.id.ejer15);
        e5.setVisibility(View.GONE);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing Continue while the timer runs has no effect, so two timers never count
                // at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled outright too, in case it has not yet reached a
                    // tick that sees the flag.
                    countDownTimer.cancel();
                }
                // Starts from the last unpaused tick's value, so up to one 100 ms interval
                // repeats. If no tick ran before the pause, this is 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished ) / ((1000)));
                            // The cast applies to millisUntilFinished before the division, which
                            // stays exact at these sizes. For example, 37,400 / 500 gives 74, and
                            // 50,000 gives 100.
                            int progress = (int) (millisUntilFinished) / ((duration) * 10);
                            progressBar.setProgress(progress);
                            // Only unpaused ticks update it, so after a pause it matches the last
                            // shown time.
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit after the final tick means the end is ignored and no
                        // pause screen opens.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true when unset, so the resume cue is spoken unless it was
                // disabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; it sees the flag on its next tick and cancels
                // itself.
                isPaused = true;

            }
        });
        // Back
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish cannot navigate
                // too. Here the spoken text ends with the current exercise's name rather than the
                // next one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }
                // Back leads to Pause_2, while Next and the normal end both lead to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Next
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags first prevents a late onFinish from opening Pause_3 a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    // The pausa text and the next exercise name are joined directly and queued for
                    // speech.
                    ttsManager.initQueue(text + texto);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                // The switch has no transition animation, and finish keeps back from returning to
                // this screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CLOSE
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close pauses without isCanceled; only Salir inside the dialog sets that flag.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A fixed store link is offered as plain text through the system chooser while the
                // exercise is paused.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progressbar y textview
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it empties toward the opposite side from its
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Clicks only arrive after onCreate returns, so the listeners above see this ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 × 1000 gives 50,000 ms.
        int totalMillis = duration * 1000;
        // The first countdown starts immediately. Its callbacks behave like those created by
        // Continue.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished) / ((1000)));
                    int progress = (int) (millisUntilFinished) / ((duration) * 10);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the first exit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The gif restarts whenever the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit dialog with the
        // exercise paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both countdowns. It resets the bar and plays the whistle ("pito") and the
     * spoken cue ("voz"), each only when its preference is on; both default to on when unset. It
     * then moves to Pause_3, the same target as the Next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Constructing it shows the exit dialog and keeps nothing. As an inner class, its listeners
     * reach the activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back only dismisses the cancelable dialog, just as Cerrar does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this screen and the activities below it in the task
                    // that share its affinity. The level screen then starts fresh, the
                    // interstitial is shown, and isCanceled stops any pending tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Dismissing alone leaves the exercise paused until the Continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // mBottomBanner is assigned in onCreate before this runs.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing here.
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
        // Cancelling here stops ticks from updating views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request with the test device and loads it into the same interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
