/*
 * Runs a 55-second rest countdown that shows one exercise's title and looping animation, then
 * opens MainActivity3 when the time is up. A CountDownTimer fires every 100 ms and updates a
 * seconds label and a mirrored progress bar. The isPaused and isCanceled fields are read and
 * written by every timer and every handler, and any tick that finds either one set cancels its
 * timer. The remaining time is saved on each running tick, and the continue button starts a
 * replacement timer from it. The left arrow returns to MainActivity2, the right arrow skips ahead,
 * and close or back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate sets up all views, timers and listeners in one pass. The handlers communicate only
 * through the shared fields, not through calls to each other.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Filled from fixed resources in onCreate and copied into the detail screen's extras by the
     * info handler.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest: times 1000 gives the timer length in milliseconds, and times 10 gives the
     * progress divisor.
     */
    private int duration;
    /**
     * Raised by pause, info, share, close and back; only continue lowers it, and continue acts
     * only while it is raised.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left through an arrow or the exit dialog; any live timer then
     * cancels on its next tick and returns early from its finish.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run unpaused and starts at 0. Continuing after a pause that came
     * before any such tick therefore creates a 0 ms timer.
     */
    private long timeRemaining = 0;

    /**
     * Spoken by the left arrow, which opens MainActivity2.
     */
    String ejercicio0Name;

    /**
     * The animation follows the countdown state: stopped by every pausing handler, and started by
     * continue and onStart.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held in portrait; a recreated activity would run onCreate again and restart the full 55
        // seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the info dialog is up; in this class only the continue button
        // resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(Pause_3.this);
            }
        });

        // The exercise comes from fixed resources, and title and description read the same string.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        // Forwarded to the detail screen unchanged as the "video" extra.
        ejercicioVideo = "S8EtXsz4uhk";

        // Layout
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into a byte array for the view. An IOException is ignored,
        // leaving no animation while the countdown carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        // Grupos
        ImageView ej3 = (ImageView) findViewById(R.id.ejer3);
        // Marks the ejer3 slot: SRC_IN colours the icon's visible pixels red.
        ej3.setImageResource(R.drawable.ic_ejercicios);
        ej3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_05);

        // info
        final String name = ejercicioName;
        final String desc_intent = ejercicioDesc;
        final String gif_intent = ejercicioGif;
        final String video_intent = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc_intent);
                intent.putExtra("gif", gif_intent);
                intent.putExtra("video", video_intent);
                startActivity(intent);
            }
        });

        // Grupos
        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        // The activity_clase_ejercicio layout is shared with Pause_2; here the five markers are
        // hidden.
        ej11.setVisibility(View.GONE);

        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);

        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);

        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);

        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        // ADS Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is found, because setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        // texto descanso
        TextView descanso = (TextView) findViewById(R.id.textPausa);
        // Sets the pause label to the "get ready" string.
        descanso.setText(R.string.preparate);

        // preferencias (pito, voz)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duración de la pausa en segundos
        String duraPausa = "55";
        // With 55 the first timer lasts 55000 ms and the progress divisor is 550.
        duration = (Integer.parseInt(duraPausa));

        // progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar so that its value, which falls from 100 to 0, is drawn turned half a
        // circle.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Ready before the countdown starts, so the finish handler and every button can queue
        // speech.
        ttsManager.init(this);

        // Worked example: 41800 ms left shows 41 in the label and sets the bar to 41800 / 550 =
        // 76.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A raised flag is handled lazily: this tick cancels the timer and leaves
                // timeRemaining at the last updated value.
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
                // Returns before any whistle, speech or navigation if the user paused or has
                // already left.
                if (isPaused || isCanceled) return;
                // Missing "pito" or "voz" settings default to true, so a fresh install gets both
                // the whistle and the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // The pause always leads to MainActivity3, the same screen the right arrow opens.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with those below it sharing its affinity, so back
                // from MainActivity3 does not reopen the pause.
                finishAffinity();
            }
        }.start();

        // CLOSE
        final ImageView close_pause = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Its close and continue buttons merely dismiss it, so
        // resuming still takes the continue button.
        close_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the store link through the system chooser; the countdown stays
        // paused on return.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Weiter
        final ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while counting, which prevents two timers from running side by
                // side.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared here, so any older timer still running would also start
                // updating again; it is cancelled just below. The flags are shared by every timer
                // this activity creates.
                isCanceled = false;
                // Worked example: paused at 19250 ms, the replacement starts at 19250 ms, and the
                // bar resumes at 19250 / 550 = 35 because duration is unchanged.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer and updates timeRemaining, so any
                // number of pause and continue rounds carry the time forward.
                countDownTimer = new CountDownTimer((remainingTime), 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Raising the flag is all it does; the running timer cancels itself within about
                // 100 ms, on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String darpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(darpausa);
                }
            }
        });

        // Left
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both flags raised, the current timer cancels on its next tick and its
                // finish returns early. finish() ends only this activity, not the affinity group.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name from trx_15, the exercise of the screen this arrow opens.
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        final ImageView right = (ImageView) findViewById(R.id.right);
        // Leaves at once for the next screen, without the whistle, and finishes only this
        // activity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ADS Interstitial AD load
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Created and loaded during onCreate so an ad is ready for the exit dialog; after each
        // display the close listener loads another.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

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
        // Starts the animation whenever the screen becomes visible again; the countdown is resumed
        // only by continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // back button
    @Override
    public void onBackPressed() {
        // Without a call to super, back cannot leave the screen; it opens the exit dialog and
        // pauses instead.
        new Pause_3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    /**
     * Marks DEVICE_ID as a test device on the request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request test ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set ad listener, if needed
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed here, paused in onPause and destroyed in onDestroy, matching
            // the activity lifecycle.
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
        // Only the latest timer is held in the field; continue already cancelled each one it
        // replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    // ID test Device for ADS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Called at start-up and again after each ad is closed, so a fresh ad request follows every
     * display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Everything happens in the constructor: it builds and shows the dialog, and no caller keeps
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap acts like the close button and keeps the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Ends this activity and those below it with its affinity, opens
                    // Clase5Nivel1Entreno2 and shows the interstitial. Raising isCanceled
                    // afterwards makes any surviving timer skip its finish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                    mInterstitialAd.show(); // AD INTERSTITIAL
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
