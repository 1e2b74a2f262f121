/*
 * Runs a 45-second rest countdown before the next exercise of a class workout. It shows that
 * exercise's title, its animated GIF from the assets and a shrinking progress bar. Two flags,
 * isPaused and isCanceled, are shared by the timer callbacks and every control: pause, info,
 * share, close and back only set isPaused, and Continue builds a fresh timer from timeRemaining. A
 * countdown that finishes unpaused may whistle and speak the exercise name, depending on the
 * stored "pito" and "voz" settings, then opens MainActivity6. The arrows skip straight to
 * MainActivity5 or MainActivity6, and the exit dialog returns to Clase5Nivel1Entreno6 and shows an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Reloaded after each close through its listener, so Salir in the exit dialog has an ad to
     * show again later.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by every control that interrupts the rest and read by both timers' onTick and onFinish;
     * only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently counting; Continue replaces it and onDestroy cancels whichever one
     * is stored.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog; it stops ticks and finish like
     * isPaused, and Continue clears both.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished shown by a tick, 0 until the first tick; Continue uses it as the
     * new timer's length.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoPlan = findViewById(R.id.buttonInfoClases);
        buttonInfoPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means the countdown stops on its next tick and stays stopped while
                // the info dialog is open and afterwards, until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno6 dialogInfoPlanes = new DialogInfoClases5Nivel1Entreno6(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to MainActivity5; ejercicioName
        // is the exercise shown here and spoken when MainActivity6 opens.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // exception is swallowed and no animation is set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them; they become the titulo,
        // desc, gif and video extras for DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Read by the timers and buttons for the "pito" whistle and "voz" voice switches, each
        // treated as true when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

        // Rest length in seconds; both the timer length and the progress percentage derive from
        // duration.
        String duracion = "45";

        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it fills and drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // One TTSManager instance speaks every announcement on this screen: pause, continue and
        // the exercise names.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // 45 seconds becomes 45000 ms; the timer below is given this length and 100 as its tick
        // interval.
        int EXERCISETIME = duration * 1000;

        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(EXERCISETIME, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag and the next tick cancels the timer; timeRemaining keeps
                // the last value shown so that Continue can restart from there.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 44900 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a 0 to 100 percentage: with 45 s the divisor
                    // is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel set after the last tick still blocks the whistle, the speech
                // and the navigation.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                String ejercicio = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                // finishAffinity then closes this activity and the ones below it with the same
                // affinity, so Back from MainActivity6 cannot return to this rest.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and this close icon both open the exit dialog; its Continuar button only
                // dismisses, so the countdown resumes only through the screen's Continue control.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the rest is paused first so it
                // does not run out while the chooser is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The new timer runs only for what was left: paused at 30400 ms it restarts at
                // 30400 and first shows 30, while the percentage is still measured against the
                // full 45 s, here 67.
                long EXERCISETIME = timeRemaining;
                // The old timer is cancelled explicitly as well, since a paused one may not have
                // ticked yet to cancel itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(EXERCISETIME, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;

                            ttsManager.initQueue(ejercicio);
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

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the info, share and close controls, Pause also announces itself when
                // voice is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer on its next tick and blocks its
                // onFinish, so it cannot also open MainActivity6 after this jump.
                isPaused = true;
                isCanceled = true;

                String ejerName = ejercicio0Name;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejerName);
                }

                // Uses finish rather than finishAffinity, so only this screen is removed from the
                // back stack.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Skipping ahead announces the same exercise name that the finished countdown
                // would have spoken.
                String ejerName = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejerName);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context; the listener below requests a new ad after each
        // close, and the first request is made at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // Restarts the GIF whenever the screen becomes visible again, paired with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the countdown and the
        // animation.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner found in onCreate, so it must run after mBottomBanner is assigned.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * Resumes the banner along with the activity; onPause below pauses it again.
     */
    public void onResume(){
        super.onResume();

        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    public void onPause(){
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    public void onDestroy(){
        super.onDestroy();
        // Cancels the most recent timer, the only one this activity still references, before the
        // banner is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed, so callers only write new
     * DialogCerrarRutina(context).
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back just closes it, like the close icon and
            // Continuar, and the rest stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Salir ends this task's activities, starts Clase5Nivel1Entreno6 and shows the
                    // interstitial over it; isCanceled makes any timer still alive stop on its
                    // next tick.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));

                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
