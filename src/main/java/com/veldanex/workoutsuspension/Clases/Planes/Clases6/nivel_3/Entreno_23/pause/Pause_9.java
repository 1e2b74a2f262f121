/*
 * Runs a 40-second timed pause inside a workout routine, showing the next exercise's animation,
 * name and description while a countdown drains a progress bar. The CountDownTimer started in
 * onCreate ticks every 100 ms and updates the seconds text, the bar and timeRemaining. The shared
 * isPaused and isCanceled flags make the timer cancel itself, and the continue button rebuilds it
 * from timeRemaining. When the count ends, or the right arrow is pressed, control moves to
 * MainActivity9, and the left arrow returns to MainActivity8. Back and close open a confirmation
 * dialog whose exit button leaves for Clase6Nivel3Entreno23 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    //Cronometro
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Every control that freezes or leaves this screen sets this flag, and only the continue
     * button clears it. A running timer sees it only on its next tick, where it cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when navigating away (both arrows and the dialog's exit button). Ticks and the
     * finish step act only while both flags are false.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished from a live tick and is the length of any resumed timer.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    //Información ejercicio
    String ejercicio0Name;
    /**
     * ejercicioName is the title shown here, the name spoken on finish and on the right arrow, and
     * the title passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    ImageView ejer9;
    ImageView ejer8;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Every ad request built in this class, banner and interstitial, is tagged with this test
     * device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info ejercicio
        ImageView infoBtn = findViewById(R.id.buttonInfoClases);
        // Info freezes the animation and the countdown before opening the dialog. The timer stays
        // paused afterwards until continue is pressed.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The object is created only for its constructor's effect, and the reference is
                // not used again.
                DialogInfoClases6Nivel1Entreno23 customDialog = new DialogInfoClases6Nivel1Entreno23(Pause_9.this);

            }
        });

        // ejercicio0Name is read aloud only by the left arrow, just before returning to
        // MainActivity8.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName =  getResources().getString(R.string.z75);
        ejercicioDesc =  getResources().getString(R.string.Desc_z75);
        ejercicioGif =  "z75.gif";
        // The video id is only forwarded to the detail screen as the "video" extra.
        ejercicioVideo = "sFNgGBd9M7w";

        // This screen shows exercise markers ejer9 to ejer10; markers 11 to 15 are hidden for this
        // routine.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView text = (TextView)findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If it cannot be
            // opened, the exception is ignored, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {}

        // ejer9 is tinted as the current position in the routine.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo personalizado
        ImageView personaliza = (ImageView) findViewById(R.id.image);
        personaliza.setImageResource(R.drawable.clases_06);

        //Ir a información personalizada
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoCompleta = (LinearLayout) findViewById(R.id.info);
        infoCompleta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CRONOMETRO
        textView = (TextView) findViewById(R.id.textPausa);
        // textView first points at the textPausa label only to set its text. It is reassigned to
        // the timer view further down, and tick updates go only to that view.
        textView.setText(R.string.preparate);

        // The preferences "pito" and "voz" both default to true and decide whether the whistle and
        // the spoken cues play.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                this);

        duration = Integer.parseInt("40"); // Por defecto 40

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is initialised here. Nothing is spoken until the countdown finishes or a
        // button is pressed.
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms ticks.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds , 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself here, so it stops within one tick and
                // timeRemaining keeps the last running value.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is the remaining share as a percentage. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progres = (int) (millisUntilFinished / (duration
                            * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The guard keeps a finish that arrives after a pause or a navigation from
                // speaking or opening the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",  true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",  true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens MainActivity9 with no transition animation. finishAffinity then closes
                // this activity together with those below it in the same task.
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        ImageView Close = (ImageView) findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is opened first and the pause applied after it. Its close and
                // continue buttons leave the countdown paused.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
            });

        ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first because the chooser covers this screen. Only a plain-text
                // store link is sent.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue acts only while paused, so pressing it on a running timer cannot start
                // a second one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",  true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's remaining time: paused at 12300 ms, a new 12300 ms
                // timer starts. The old timer is cancelled first in case it has not reached its
                // next tick yet.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds , 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration is still 40, so the percentage stays relative to the full
                            // length: 12300 ms gives 12300 / 400 = 30.
                            int progres = (int) (millisUntilFinished / (duration
                                    * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same finish steps as the first timer: guard, optional whistle and name,
                        // then MainActivity9.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",  true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();}
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause freezes the animation and sets the flag, and the timer stops itself at its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",  true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags ensures the timer, still alive until its next tick, neither
                // updates nor finishes after this screen is left.
                isPaused = true;
                isCanceled    = true;
                if (sharedPref.getBoolean("voz",  true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to MainActivity8 and closes only this activity, unlike the finish path.
                Intent myIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled    = true;
                if (sharedPref.getBoolean("voz",  true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens MainActivity9 at once.
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);


                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //intersticial**
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");

        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one is closed, so another can load for the
        // next exit.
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
        // The animation follows visibility and restarts whenever the screen becomes visible again,
        // whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner. Its listener callbacks are empty, so loading and closing trigger
     * nothing further.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed together with the activity. The null checks cover a
        // banner view that was never found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps its callbacks from opening MainActivity9 after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Callers pause before or right
     * after creating it, so dismissing it leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or Back dismisses the dialog without leaving the
            // routine.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show around its
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Closes the routine's activities in this task, starts the routine overview,
                    // then shows the interstitial over it. isCanceled keeps the stopped timer from
                    // acting.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class));
                    mInterstitialAd.show();
                    isCanceled    = true;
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



}
