/*
 * Runs a thirty-second rest countdown before the next exercise of a workout class, showing the
 * next exercise's title and looping animation, a numeric timer and a reversed progress bar. Two
 * flags, isPaused and isCanceled, are shared by every button and both timers. Pausing, closing,
 * sharing, opening details, skipping and back only set flags. The running timer cancels itself on
 * its next tick, so Play can rebuild a timer from the last remaining time. When a timer finishes
 * unflagged, the activity whistles and speaks according to preferences, opens MainActivity6 and
 * clears the task. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each click listener and the timer callbacks run on the main thread, so the flag and
 * timeRemaining fields are read and written without locking.
 */
public class Pause_6 extends AppCompatActivity {
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built in this class as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Pause length in seconds; it sets the timer length and the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Spoken when the user goes back to MainActivity5, while ejercicioName is the title shown here
     * and is spoken on finish or skip forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticking and lets Play resume, while isCanceled is also set before leaving the
     * screen; either flag makes onFinish return without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer counter;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; Play uses it as the new timer's
     * length, so ticks ignored after a flag leave it unchanged.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_74);
        ejercicioName = getResources().getString(R.string.est_45);
        ejercicioDesc = getResources().getString(R.string.Desc_est_45);
        ejercicioGif = "est_45.gif";
        ejercicioVideo = "THWOmmaZbug";

        // Indicators eight to fifteen are removed from the shared layout, leaving only the
        // lower-numbered ones visible.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The sixth indicator is tinted red with SRC_IN, so only the icon's opaque pixels take the
        // color.
        ImageView imageView = (ImageView) findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewWorkout = (ImageView) findViewById(R.id.image);
        imageViewWorkout.setImageResource(R.drawable.est_clases_12);

        // Final copies let the anonymous listener below capture the values and send them as the
        // detail screen's extras.
        final String titulo4 = ejercicioName;
        final String desc4 = ejercicioDesc;
        final String gif4 = ejercicioGif;
        final String video4 = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown; coming back leaves it paused until
                // Play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detalleEjercicio = new Intent(Pause_6.this, DetailActivityClases.class);

                detalleEjercicio.putExtra("titulo", titulo4);
                detalleEjercicio.putExtra("desc", desc4);
                detalleEjercicio.putExtra("gif", gif4);
                detalleEjercicio.putExtra("video", video4);

                startActivity(detalleEjercicio);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed string, so duration is always 30 here.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value shrink from the opposite
        // end.
        progressBar.setRotation(180);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        textView = (TextView) findViewById(R.id.timer);

        // Computed in int and widened: 30 * 1000 = 30000 ms.
        final long pauseMillis = duration * 1000;

        // Ticks every 100 ms for the whole pause length.
        counter = new CountDownTimer(pauseMillis, 100 ) {
            @Override
            public void onTick(long milisUntilFinished) {
                // Pause, close and skip only raise flags and the next tick cancels the timer. Up to
                // one 100 ms tick can pass before that happens, and the ticks before the flag keep
                // timeRemaining current for resuming.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29999 ms shows as "29" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(milisUntilFinished / 1000));
                    // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms gives 50,
                    // 299 ms gives 0.
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag set during the final tick interval still blocks the whistle, speech and
                // navigation here.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice are on until the user
                // stores false.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent workout = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(workout);
                overridePendingTransition(0,0);
                // finishAffinity closes this and every activity below it in the task, so Back from
                // MainActivity6 does not return to this pause.
                finishAffinity();
            }
        };
        counter.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the instance is not kept. Pausing
                // here means dismissing the dialog leaves the countdown stopped.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown, so the user must press Play after returning from
                // the chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play only acts after a pause flag was set; it clears both flags before building
                // the new timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture=timeRemaining;

                // Cancels the old timer directly as well, instead of waiting for its next flagged
                // tick, before the field is replaced.
                if (counter != null) {
                    counter.cancel();
                }
                // Same tick and finish logic as the first timer, starting from timeRemaining;
                // progress still divides by the full duration, so resuming at 12000 ms shows 40
                // rather than 100.
                counter = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long milisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisUntilFinished / 1000));
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent workout = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(workout);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                counter.start();
            }
        });

        // Pause only raises the flag and announces it; the running timer stops itself on its next
        // tick and keeps its last timeRemaining.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels on its next tick and
                // cannot navigate from onFinish after this activity is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent workout = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(workout);
                overridePendingTransition(0,0);
                // Unlike onFinish, skipping finishes only this activity, leaving the rest of the
                // task in place.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip forward sets the same flags as skip back, then opens the screen the
                // countdown would have reached.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent workout = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(workout);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is created with the application context and reloaded after every close,
        // so a fresh ad can be loaded for the exit button's show call.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }});
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start whatever the flags say, while the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of the default back behaviour and pauses the
        // countdown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Loads a new ad into the single interstitial instance, both at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a borderless, cancelable confirmation dialog in its constructor. Only the
     * exit button changes state; the other controls merely dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; neither clears isPaused, so the
            // countdown resumes only through Play.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit button opens the class overview and shows the interstitial. It
                    // sets the cancel flag so the countdown stops on its next tick, then dismisses
                    // the dialog and finishes this activity. The interstitial's show() is called
                    // without checking isLoaded, so nothing appears if no ad has loaded yet.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Loads the bottom banner once in onCreate; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle: resume here, pause in onPause, destroy in
        // onDestroy.
        if(mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer on destroy stops further ticks from updating views or
        // starting MainActivity6 after the activity is gone.
        if (counter != null) {
            counter.cancel();
        }
        if(mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
