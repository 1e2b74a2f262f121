/*
 * Runs a 50-second "get ready" countdown screen that sits between two exercises of a workout and
 * then opens the next exercise screen. The screen shows the upcoming exercise's title and looping
 * GIF, and a timer counts down with a text readout and a reversed progress bar. The pause, info,
 * share, close and back actions only set the shared isPaused flag, and the timer notices that flag
 * on its next tick and stops itself, keeping the last remaining time in timeRemaining. The resume
 * button builds a fresh timer from that value. When the count ends, or the user jumps left or
 * right, the screen speaks a name if voice is enabled and replaces itself with the neighbouring
 * exercise screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicio0Name is the name announced when the user steps back to the previous screen; the
     * other four strings describe the upcoming exercise and are passed on to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the tick handlers also divide by it to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every action that leaves the screen idle. Checked by both timers' onTick and
     * onFinish, so a paused countdown neither updates the UI nor advances to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left for good, so a tick or finish already in flight does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent non-paused tick; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Loaded in onCreate and reloaded after each close, so the exit dialog can show it.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z56);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";


        TextView tvTitulo = findViewById(R.id.titulo);
        String titulo = ejercicioName;
        tvTitulo.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into memory. If it is missing or unreadable,
            // the IOException is swallowed and the screen still works without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejerIcon = findViewById(R.id.ejer8);
        ejerIcon.setImageResource(R.drawable.ic_ejercicios);
        ejerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_24);

        LinearLayout ll = findViewById(R.id.info);
        final String ejerNombre = ejercicioName;
        final String ejerDesc = ejercicioDesc;
        final String ejerGif = ejercicioGif;
        final String ejerVideo = ejercicioVideo;
        // Opening the detail screen pauses the countdown. It stays paused on return until the
        // resume button is pressed.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", ejerNombre);
                i.putExtra("desc", ejerDesc);
                i.putExtra("gif", ejerGif);
                i.putExtra("video", ejerVideo);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 50 seconds. sharedPref is only used for the whistle and voice
        // switches.
        String durationStr = "50";
        duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 s gives 50000 ms for the initial timer, which ticks every 100 ms.
        final long cDuration = duration * 1000;

        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown from its constructor, so creating the object is enough; the
                // instance itself is not kept.
                DialogInfoClases24NoEquip dialogInfoClases24NoEquip = new DialogInfoClases24NoEquip(Pause_8.this);
            }
        });

        countDownTimer = new CountDownTimer(cDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing has no direct handle on the timer, so the timer cancels itself here on
                // the first tick after the flag is raised.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100 of the full duration. With duration 50
                    // the divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms
                    // gives 0.
                    int prog = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prog);

                    // Only written on active ticks, so after a pause it holds the time shown when
                    // the pause took effect.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel must not advance, or the user
                // would be moved on while paused.
                if (isPaused || isCanceled) return;
                // Both switches default to on when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);

                }
                progressBar.setProgress(0);
                Intent intent3 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the same task
                // affinity, so back from the next exercise does not return here.
                finishAffinity();

            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the flags are set; the timer is halted either way because the
                // dialog is modal until dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Action button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing counts as leaving the screen, so the countdown is paused until the user
                // resumes.
                isPaused = true;
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent2, "Share with"));
            }
        });

        // Resume the countdown from the remaining time
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer beside a
                // running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time. For example, pausing at 31400 ms restarts a 31.4 s
                // countdown, and the bar continues from 62 because the scaling still uses the full
                // duration.
                long cDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly as well, in case it has not yet seen
                    // the flag on a tick.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; any change to one needs to be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(cDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String cadena = ejercicioName;
                            ttsManager.initQueue(cadena);
                        }
                        progressBar.setProgress(0);

                        Intent intent3 = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF are touched; the timer stops on its next tick, and
                // only the resume button restarts it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        //Actions Left and Right
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set together with isPaused so a timer finish cannot also start the
                // next exercise while this jump is under way.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, whose screen is the one being
                    // opened.
                    String cadena = ejercicio0Name;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, leaves earlier activities
                // in the back stack.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead lands on the same screen the countdown would open, just without
                // waiting or playing the whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = ejercicioName;
                    ttsManager.initQueue(cadena);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later exit can show an
        // ad again.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Restarts the GIF whenever the screen becomes visible again, such as on return from the
        // detail or share screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation through the exit dialog and
        // pauses the countdown meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request tagged with DEVICE_ID and starts loading; the ad is shown later only by the
     * exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Exit confirmation dialog, built and shown entirely in the constructor. It reads and writes
     * the outer activity's ad and flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the class overview and marks the screen canceled before
                    // it finishes, so the timer cannot start the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true; the countdown only restarts when the user
                    // presses the resume button on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*
     * Set up for bottom banner
     */
    private void setUpBottomBanner() {
        // The banner request uses the same DEVICE_ID tag as the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                        }

                                        @Override
                                        public void onAdClosed() {
                                        }
                                    }
        );
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded by null checks, as in onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer still held in the field, which is either the initial one or the latest
        // one made by resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
