/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, counts
 * down 35 seconds while updating a seconds label and a progress bar, and when time is up whistles,
 * speaks the next exercise and moves to Pause_2. The pause, continue, skip, close and back
 * controls share the isPaused and isCanceled flags with the running timer, which reads them on
 * every tick; Continue builds a new timer from timeRemaining. Voice prompts and the whistle depend
 * on the "voz" and "pito" preferences, which count as on when unset. A bottom banner is loaded at
 * start, and an interstitial is loaded to be shown when the user leaves through the leave dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. The name is shown and passed on, the next name is spoken, and
     * name, description, gif and video go to the detail screen as extras.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The timer callbacks read isPaused and isCanceled. When either is true, the next tick calls
     * cancel() instead of updating the views, and onFinish returns early. Handlers stop the
     * countdown by setting these flags rather than by cancelling the timer themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It sets the starting milliseconds and also serves as the divisor
     * for the progress percentage.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that updated the display; Continue starts its new
     * timer from this value. It stays 0 until a tick has run, so a Continue before any tick starts
     * a timer with 0 milliseconds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Test device id added to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the countdown as paused, so it halts on its next tick
                // while the info dialog is open. Only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialogoinfoClases6Nivel1Entreno11 = new DialogInfoClases6Nivel1Entreno11(MainActivity1.this);

            }
        });

        // set variables for details activity

        //ejercicio con duración
        this.ejercicioName = getResources().getString(R.string.trx_17);
        this.ejercicioDesc = getResources().getString(R.string.trx_17);
        this.ejercicioGif = "trx_17.gif";
        this.ejercicioVideo = "bbwHnc35guY";
        this.ejercicioNext = getResources().getString(R.string.trx_09);
        ImageView imgMainBackground = (ImageView) findViewById(R.id.image);
        imgMainBackground.setImageResource(R.drawable.clases_b_06);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            final byte[] imageBytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer1);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);

                //Pass all data
                intent.putExtra("titulo", titu);

                intent.putExtra("desc", des);

                intent.putExtra("gif", g);

                intent.putExtra("video", v);

                //Start details activity
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, so the first timer starts at 35 000 ms.
        String s = "35";
        duration = Integer.parseInt(s);

        // start bottom banner
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets Continue resume after the left arrow, which
                // sets both flags.
                isCanceled = false;
                    long millisInFuture = timeRemaining;
                    long countDownInterval = 100;
                // The previous timer is cancelled before its reference is replaced, because after
                // this it can no longer be reached.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down, so 34 999 ms
                            // shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the total: duration*10 is 1% of
                            // the total in milliseconds. With 35 s the divisor is 350, so 35 000
                            // ms gives 100 and 17 500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Reached once a pause or cancel flag is set. The timer stops itself
                            // here, and timeRemaining keeps the last value it displayed.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or canceled must not move on to the rest
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer.start();
                // Speaks the resume phrase only when voice prompts are on.
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF, speaks and sets the flag; the running timer stops
                // itself on its next tick.
                gifImageView.stopAnimation();
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave dialog and sets both flags. The countdown stays stopped after
                // the dialog is dismissed, until Continue is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the exercise. The flags keep the old timer from calling
                // onFinish, so the move to Pause_2 happens once, here.
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Spoken text is the pause phrase directly followed by the next exercise name,
                    // the same as in onCountdownFinish.
                    String textejnext = ejercicioNext;
                    ttsManager.initQueue(text+textejnext);}

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Unlike the left arrow, this only pauses; isCanceled stays false.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown does not run out while
                // the user is in another app.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180f);
        this.textView = (TextView) findViewById(R.id.timer);

        // TTS Init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35 000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Same callbacks as the timer that Continue builds; keep the two in step when changing
        // either.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Start interstitial ad
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused; the
        // countdown stays paused until Continue.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the leave dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may have left a small value.
        progressBar.setProgress(0);
        // The whistle plays when "pito" is on or unset.
        if ( sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}
        if ( sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String textejnext = ejercicioNext;
            ttsManager.initQueue(text+textejnext);}

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so Back from the rest screen does not return to a
        // finished countdown.
        finish();
    }

    /**
     * Building an instance shows the dialog, so callers create one and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back just dismisses it. Like the close and continue buttons, that
            // does not resume the countdown.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botoncerrar_rutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonsalir_cerrar_rutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar_cerrar_rutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            botoncerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonsalir_cerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout screen and shows the interstitial without checking
                    // that the ad has loaded. The canceled flag makes sure the timer, if still
                    // running, cancels itself. The dialog is dismissed and this screen finishes.
                    Intent intent = new Intent(MainActivity1.this.getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            botoncontinuar_cerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // show bottom banner
    private void setUpBottomBanner() {
        // Loads the banner with the test device id; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // resume
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner's lifecycle in step with the activity's resume and pause.
            mBottomBanner.resume();
        }
    }

    // pause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it does not keep calling back into a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Same request as the banner's. Called once at start and again after each interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        this.mInterstitialAd.loadAd(adRequest);
    }

}
