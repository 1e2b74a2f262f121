/*
 * Runs a 60-second rest screen that counts down before the next exercise of a level-1 routine,
 * shows that exercise's title and looping GIF, and then opens MainActivity4. Each button handler
 * and the timer callbacks share the isPaused, isCanceled and timeRemaining flags: pausing sets
 * isPaused, and the continue button builds a new timer from timeRemaining. Leaving early, by the
 * arrows or the exit dialog, sets isCanceled so a late timer callback does nothing. A bottom
 * banner and an interstitial are loaded in onCreate, and the interstitial is shown only when the
 * user leaves the routine from the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, also used as the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    /**
     * Created and initialised in onCreate before any handler can queue speech.
     */
    private TTSManager ttsManager = null;

    //ejercicio
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by pause, info, share and the exit dialog; read by every timer callback and cleared only
     * by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set once the screen is being left for good, so both timers stop updating and skip their
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last tick that ran while not paused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //---------------------------------------------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and marks the rest as paused, so the
                // countdown stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2Nivel1 info = new DialogInfoClases2Nivel1(Pause_4.this);
            }
        });



        //---------------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        //---------------------------------------------------------------------------------

        ejercicioVideo = "S8EtXsz4uhk";

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textViewTittle = (TextView) findViewById(R.id.titulo);
        textViewTittle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app assets as raw bytes; if opening it throws IOException,
            // the error is ignored and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //---------------------------------------------------------------------------------

        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        int ejer4Colored = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer4.setColorFilter(ejer4Colored, PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id
                // captured in the final locals above.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------------------
        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The layout has icons ejer11 to ejer15, which are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        final ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        final ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //----------------------------------------------------------------------------------

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, parsed from this string.
        String str = "60";
        duration = Integer.parseInt(str);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction to its default fill.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 60 * 1000 gives 60000 ms, computed in int and widened to long.
        long dura = duration*1000;

        // Ticks every 100 ms so the bar moves smoothly while the label shows whole seconds.
        countDownTimer = new CountDownTimer(dura, 100) {

            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state cancels this timer from inside its own tick instead
                // of updating the UI.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives a percentage of the rest: with 60
                    // seconds the divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left.
                if (isPaused || isCanceled) return;
                // Whistle and voice are both on unless the "pito" or "voz" preference has been set
                // to false.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not return to this rest screen.
                finishAffinity();

            }
        }.start();
//---------------------------------------------------------------------------------------------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Constructing the dialog also shows it; the rest is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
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
                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until the continue button is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
//---------------------------------------------------------------------------------------------------

        ImageView buttonR= (ImageView) findViewById(R.id.continuar);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue only acts on a paused rest, so extra taps while the timer runs do not
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The new timer runs for the last recorded remaining time; for example, a pause at
                // 42300 ms resumes with 42.3 seconds left.
                long dura = timeRemaining;
                // The old timer is cancelled before it is replaced, so at most one timer created
                // here drives the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dura, 100) {

                    public void onTick(long millisUntilFinished) {


                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 60-second duration, so the bar
                            // resumes from the same percentage it showed before the pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewL = (ImageView) findViewById(R.id.left);
        imageViewL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the running timer neither updates the UI nor starts
                // MainActivity4 after this screen has gone to the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces the previous exercise's name, which is the one
                    // MainActivity3 opens.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer, which calls
                // finishAffinity.
                finish();
            }
        });
        ImageView imageViewR = (ImageView) findViewById(R.id.right);
        imageViewR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping the rest goes straight to the next exercise and announces its name.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------------------------------------------------------
        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial must have its ad unit id set before requestNewInterstitial calls loadAd
        // below.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an interstitial is closed, a new one is requested so another ad is ready
                // if the user leaves the routine again.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, including after a pause, even though the
        // countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
//--------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the rest.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as a side effect of construction; the instance itself is
     * not kept by the callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable dialog: dismissing it with back or an outside touch leaves the rest
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task is cleared first, then the level screen is started and the
                    // interstitial is shown over it.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_1.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Marks the rest as cancelled so no timer callback starts MainActivity4 after
                    // the user has left.
                    isCanceled = true;
                }
            });

            // Continue in the dialog only closes it; isPaused stays true, so the screen's own
            // continue button is still needed to restart the countdown.
            Button buttonC = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
//--------------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Each banner request marks the DEVICE_ID device as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener below is attached after loadAd, and its callbacks are empty.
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
        // The null checks cover lifecycle calls made when the banner field has not been assigned.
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
        // Cancelling here stops a running timer from calling startActivity after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //----------------------------------------------------------------------------------

    private void requestNewInterstitial() {
        // Used both for the first load in onCreate and for the reload after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }




}
