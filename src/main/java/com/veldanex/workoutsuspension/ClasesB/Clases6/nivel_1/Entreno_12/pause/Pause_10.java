/*
 * Runs a rest countdown before the trx_08 exercise: it shows that exercise's name and GIF, counts
 * down 65 seconds in 100 ms ticks, and updates a number and a progress bar. When the countdown
 * ends it can whistle and speak the name, depending on preferences, and then opens MainActivity10
 * while finishing the activities below it in the task. Pausing works through the shared flags
 * isPaused and isCanceled: every tick checks them and cancels its own timer, and timeRemaining
 * keeps the last running value so the continue button can start a new timer from that point. The
 * left and right buttons jump to MainActivity9 or MainActivity10. The close button and back both
 * pause and open a confirmation dialog, whose exit button returns to Clase6Nivel1Entreno12 and
 * shows an interstitial ad. A banner ad is loaded on creation and follows the activity's resume,
 * pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Reloaded after every close so an ad can be ready again. It is shown only from the exit
     * button of the confirmation dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set by the pause, info, detail, share, close and back actions, and cleared only by the
     * continue button. The timer stops at its next tick, at most 100 ms later, not at the moment
     * of the tap.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or exit, so a late tick or onFinish cannot start a
     * second navigation.
     */
    private boolean isCanceled = false;
    // Remaining milliseconds of the countdown, used to resume after a pause
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also serves as the scale for the progress bar value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The name of the previous exercise, spoken when the left button goes back to MainActivity9.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the GIF stops here. The timer stops on its own at the next tick, and it
                // stays stopped after the dialog closes until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno12 dialog = new DialogInfoClases6Nivel1Entreno12(Pause_10.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_07);

        // The name and the description both come from the same string resource.
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        // The asset file name is used both to load the GIF here and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. An IOException is ignored, so the screen still
            // starts, only without the animation.
            byte[] bytearr = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytearr);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo and leaves its transparent areas
        // clear.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_clases = findViewById(R.id.image);
        image_clases.setImageResource(R.drawable.clases_b_06);

        // Final local copies so the anonymous listener below can capture them. Their values are
        // fixed at this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown stays paused when the user returns from the detail screen. onStart
                // restarts the GIF, but only continue restarts the timer.
                Intent i = new Intent(Pause_10.this,
                        DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" flags are read each time they are needed, with a default of true,
        // so a changed setting takes effect without recreating the activity.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Parsing this constant string gives 65 seconds.
            duration = Integer.parseInt("65");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication happens in int before widening to long. 65 * 1000 = 65000 fits
        // easily.
        long millisInFuture = duration * 1000;

        long countDownInterval = 100;

        // Built and started right away, so the countdown begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A tick that sees either flag cancels this timer. timeRemaining then keeps the
                // value from the last tick that ran before the pause.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 64999 ms shows "64".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a value that falls from 100 toward 0: 65000 / (65
                    // * 10) = 100 at the start, and 32500 / 650 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left the screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this,
                        MainActivity10.class);
                startActivity(intent);
                // A zero transition makes the next exercise screen appear without animation.
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the same task, so back from
                // MainActivity10 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog object is what shows it. The pause flags are set on the
                // same thread right after.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so a running timer is never
                // replaced.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last value stored by a running tick.
                long millisInFuture = timeRemaining;

                long countDownInterval = 100;

                // The old timer may not have ticked since the pause yet, so it is cancelled here
                // so that only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat the ones in onCreate, so a change to the tick or finish
                // behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar continues
                            // from where it stopped. For example, 30000 ms left gives 30000 / 650
                            // = 46.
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
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this,
                                MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer stops at its next tick. Only the continue button resumes it, starting
                // from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = ejercicio0Name;
                    ttsManager.initQueue(weiter);
                }

                Intent intent = new Intent(Pause_10.this,
                        MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish() is used here, unlike the finishAffinity() call when the countdown
                // ends, so activities below this one stay in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this,
                        MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close, so a later exit can show one again.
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
        // Paired with onStop, the GIF animates only while the activity is visible. The countdown
        // is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * An inner, non-static class, so its listeners can call the activity's startActivity and
     * finishAffinity and set isCanceled. Its constructor shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog. The countdown stays paused
            // until the on-screen continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts the
                    // routine screen with the application context, and then shows the
                    // interstitial.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));

                    mInterstitialAd.show();

                    // Setting this stops any tick or finish that arrives late, so it cannot
                    // navigate after the exit.
                    isCanceled = true;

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

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly. It pauses and asks for confirmation instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Built the same way as the request in requestNewInterstitial, including the same test
        // device.
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // Cancelling the timer stops its callbacks from reaching views and starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at startup and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
