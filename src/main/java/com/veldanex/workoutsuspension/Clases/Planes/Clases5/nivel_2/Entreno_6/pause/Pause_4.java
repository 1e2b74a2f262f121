/*
 * Runs a 40-second rest countdown before the next exercise of a suspension-training session,
 * showing that exercise's name and looping animation while a timer text and a reversed progress
 * bar drain. Two flags shared by the click handlers, isPaused and isCanceled, control the timer:
 * when either is set, the next tick cancels it and onFinish returns early. timeRemaining keeps the
 * last ticked value, so the resume button can build a fresh timer from it. When a timer ends
 * unpaused, it plays a whistle and speaks the exercise name, each if its preference allows, then
 * opens MainActivity4 and finishes the task's activities.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause and arrow handlers; the running timer reads it
     * on each tick and cancels itself, so pausing never stops the timer directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (arrows or the close dialog's exit); like isPaused it
     * makes ticks cancel and onFinish return, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; resume starts its new timer from this value,
     * so a pause loses only the time since that tick.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds; both tick handlers also use it as the base of the progress
     * percentage, so it stays the full length even after a resume.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Spoken when the left arrow goes back; ejercicioName is the upcoming exercise, spoken on
     * finish and by the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) { // OnCreate

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and raising isPaused before the dialog opens freezes the
                // countdown at its next tick; only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; an IOException leaves the view
            // without bytes and the rest of onCreate still runs.
            byte[] fileByte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(fileByte);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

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

                // The detail screen receives the exercise's title, description, GIF asset name and
                // video id under the keys titulo, desc, gif and video; the countdown stays paused
                // while it is shown.
                Intent miIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                miIntent.putExtra("titulo", titu);
                miIntent.putExtra("desc", des);
                miIntent.putExtra("gif", g);
                miIntent.putExtra("video", v);
                startActivity(miIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; the int product below makes millisInFuture 40000.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains in the direction opposite to its
        // default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built with a 100 ms interval argument so the seconds text and bar update several times
        // per second.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Cancels from inside the tick when either flag is set; that tick does not update
                // timeRemaining, so it keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Texto timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Barra progreso
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    // The value is a percentage of the full rest: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    progressBar.setProgress(i);
                    //Guardo tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or exit that raced the last tick, so a cancelled timer
                // never plays sounds or opens the next screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice default to on when the preference has never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Aviso Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                //Barra progreso
                progressBar.setProgress(0);

                //Ejercicio siguiente
                Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so the next exercise screen opens with none of the earlier screens behind it.
                startActivity(miIntent);
                // Zero transition animations make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Dialog CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first and the countdown pauses behind it; dismissing it
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share sent through a chooser; pausing first keeps the countdown
                // from running while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar - Resanudar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap during a running countdown cannot start a second
                // timer.
                if (!isPaused) return;
                //Aviso Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long currentTimer = timeRemaining;

                // The old timer must be cancelled here: both flags were just cleared, so an old
                // timer that has not ticked since the pause would otherwise keep running alongside
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining;
                // progress still divides by the full duration, so resuming at 20000 ms shows 50
                // again.
                countDownTimer = new CountDownTimer(currentTimer, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Texto timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Barra progreso
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            //Guardo tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same early return as the first timer's onFinish, covering a pause or
                        // exit that arrives after a resume.
                        if (isPaused || isCanceled) return;
                        //Aviso Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        //Barra progreso
                        progressBar.setProgress(0);

                        // Like the first timer's finish, this opens the next exercise and clears
                        // the earlier screens.
                        Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(miIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is raised; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining for the resume button.
                isPaused = true;
                //Aviso Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech2);
                }
            }
        });

        //Siguiente - Atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish cannot also open a screen.
                isPaused = true;
                isCanceled = true;

                //Aviso Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech3 = ejercicio0Name;
                    ttsManager.initQueue(speech3);
                }
                //Ejercicio anterior
                Intent miIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Siguiente - Adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest with the same flag handling as the left arrow, opening the same
                // next screen the timer would.
                isPaused = true;
                isCanceled = true;

                //Aviso Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech4 = ejercicioName;
                    ttsManager.initQueue(speech4);
                }
                //Ejercicio siguiente
                Intent miIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // A new interstitial is requested whenever one closes, so a later exit through the close
        // dialog can show a freshly loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; it runs when the screen opens, so an ad may be ready by the time the user
        // exits.
        requestNewInterstitial();

    } // OnCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after the detail
        // screen; the countdown stays paused until the resume button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is not affected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown as the
        // close button does.
        new DialogCerrarRutina(this); // Dialog cerrar rutina
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless exit confirmation on construction; both the X and the No
     * button only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside tap dismisses the dialog with the same
            // paused result as No.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exiting clears the task's screens, reopens the workout's overview activity
                    // and shows the interstitial; isCanceled then keeps any remaining tick from
                    // acting.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Every ad request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner listener's callbacks are empty, so a load result changes nothing on screen.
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
        // The banner is resumed and paused with the activity; the null checks cover callbacks that
        // arrive before it is assigned in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks and onFinish from touching views or starting
        // screens after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
