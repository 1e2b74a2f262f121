/*
 * Runs a 40-second rest countdown before the next exercise. It shows that exercise's name, GIF and
 * icons, and when the countdown reaches zero it gives a whistle and voice cue, then opens
 * MainActivity6. The buttons and the timers share three fields: isPaused, isCanceled and
 * timeRemaining. Buttons only set the flags, each running timer cancels itself on its next tick
 * when it sees them, and Continue starts a new timer from the last remembered time. Back, next and
 * the close dialog leave the screen directly, while banner and interstitial ads load alongside and
 * follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Read for the boolean keys "pito" and "voz", which gate the whistle and the spoken cues; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 40 in onCreate; it is also the divisor that scales
     * milliseconds into progress-bar units.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Set by info, detail, share, close, pause and the back key; the running timer cancels itself
     * on its next tick. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so neither onTick nor onFinish of any live timer acts
     * afterwards.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue builds the resumed timer from
     * it. It stays 0 until the first tick.
     */
    private long timeRemaining=0;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice for both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags a pause, so the countdown halts while the info dialog is open;
        // only Continue restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel3Entreno2 dialog = new DialogInfoClases5Nivel3Entreno2(Pause_6.this);
            }


        });
        // ejercicio0Name is announced when going back, while ejercicioName is the title and is
        // announced on reaching zero or on next.
        ejercicio0Name=getResources().getString(R.string.z38);
        ejercicioName=getResources().getString(R.string.z73);
        ejercicioDesc=getResources().getString(R.string.Desc_z73);
        ejercicioGif="z73.gif";
        ejercicioVideo="CfPpScpPQVc";
        //Texto titulo
        TextView ejercicioText = (TextView) findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read from assets into a byte array for GifImageView; on IOException the
        // screen stays without animation and the countdown still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

       ImageView ejercicioTipo = (ImageView) findViewById(R.id.ejer6);
       //Icono tipo
       ejercicioTipo.setImageResource(R.drawable.ic_ejercicios);

       int redColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
       ejercicioTipo.setColorFilter(redColor, PorterDuff.Mode.SRC_IN);

       ImageView image = (ImageView) findViewById(R.id.image);
       //image
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them for the intent
        // extras.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g =ejercicioGif;
        final String v = ejercicioVideo;
        //Desc Ejercicio

        LinearLayout description = (LinearLayout) findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The timer is paused first so it cannot run out and navigate away while the
                // detail screen is in front.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video",v);
                startActivity(intent);
            }


        });

        // Hides the five other exercise indicators, leaving only ejer6 with the red exercise icon.
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer11);
        ejer1.setVisibility(View.GONE);
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length of 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts 40 * 1000 = 40000 ms in 100 ms ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 100){
            @Override
            public void onTick(long l) {
                // Cancelling here stops ticks after a pause; timeRemaining keeps the value from
                // the last unpaused tick.
                if(isPaused||isCanceled) {
                    cancel();
                }else {
                    // Seconds are truncated, so 39950 ms shows as "39".
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is l / (duration * 10) = l / 400. For example, 40000 ms gives 100
                    // and 20000 ms gives 50, so the bar falls from 100 to 0 over the rest.
                    final int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was flagged but not yet cancelled must not advance to the exercise.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                // Opens the exercise screen without a transition and uses finishAffinity to close
                // the activities with this task affinity.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the quit dialog and holds the countdown while it is shown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses first, then sends a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue is ignored while the countdown runs.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The resumed timer counts only what was left at the last tick.
                long miliseg=timeRemaining;

                // The old timer may still be referenced even though it cancelled itself on a tick;
                // cancelling again before replacing it leaves a single live timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(miliseg, 100){
                    @Override
                    public void onTick(long l) {
                        if(isPaused||isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(l / 1000));
                            // The divisor still uses the full duration, so the bar resumes at its
                            // paused level: 15000 ms left gives 15000 / 400 = 37.
                            final int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;

                        }
                    }
                    @Override
                    public void onFinish() {
                        // The same end-of-rest path as the first timer: cue, open MainActivity6,
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause keeps timeRemaining intact, so Continue can pick up from there; the spoken
                // word comes from R.string.sn_pause.
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so any live timer neither ticks nor finishes after leaving.
                // This path goes back to MainActivity5 and uses finish(), which closes only this
                // activity.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and goes straight to MainActivity6, announcing the exercise, with
                // the timer silenced the same way as for back.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener reloads after each close, so a fresh interstitial is requested for the next
        // show; the first load happens at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the screen is not visible.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key opens the quit dialog and pauses instead of leaving at once.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Building an instance shows the dialog. The X and "continuar" buttons only dismiss it, so the
     * countdown stays paused until the screen's own Continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the custom layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving ends the workout: it closes the affinity's activities, opens
                    // Clase5Nivel3Entreno2, shows the interstitial and flags the timer as
                    // canceled.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled=true;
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
    /**
     * Loads the bottom banner with the test device added; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // Keeps the banner in step with the activity being resumed or paused.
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
        // Cancelling here keeps a leftover timer from firing onFinish and starting MainActivity6
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the test device added; it is called once in onCreate and again after
     * each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
