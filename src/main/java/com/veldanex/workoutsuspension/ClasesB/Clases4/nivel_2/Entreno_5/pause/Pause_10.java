/*
 * Runs a 55-second countdown shown with the name and GIF of the exercise that MainActivity10
 * opens. When the countdown ends normally it plays the whistle and voice cues and moves to
 * MainActivity10, clearing the task with finishAffinity. Two flags control the flow. isPaused
 * stops the running countdown and is set by the pause, info, detail, share, close and back
 * actions; isCanceled marks that the screen is being left, so a later finish callback does
 * nothing. timeRemaining is updated on each tick, and the continue button uses it to build a fresh
 * countdown. The arrow buttons jump to MainActivity9 or MainActivity10, and the exit dialog
 * returns to Clase4Nivel2Entreno5 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public class Pause_10 extends AppCompatActivity {

    // Created and initialised in onCreate; every voice cue on this screen is queued through its
    // initQueue.
    private TTSManager ttsManager = null;
    // Countdown length in seconds; it is also the base of the progress divisor, so both the first
    // and any restarted timer map onto the same 100-to-0 scale.
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    // Passed to addTestDevice in both ad requests built by this class.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    // ejercicioName is the upcoming exercise, announced at the natural end and on skip;
    // ejercicio0Name is the previous one and is announced only by the back arrow.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    // Set by any action that interrupts the countdown; both timer callbacks check it, and the
    // continue button does nothing unless it is true.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set only when leaving the screen (either arrow or the exit dialog), so a pending finish
    // callback cannot start a second navigation.
    private boolean isCanceled = false;
    // Last millisUntilFinished seen by a running tick, used by continue as the length of the new
    // timer; it stays 0 until the first tick has run.
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //dialog info clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the countdown
                // while the info dialog is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(Pause_10.this);
            }
        });

        //valores ejercicios
        ejercicio0Name = this.getResources().getString(R.string.trx_07);
        ejercicioName = this.getResources().getString(R.string.trx_08);
        ejercicioDesc = this.getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "puC1GZkIyxA";

        //nombre del ejercicio
        TextView tv_titulo = findViewById(R.id.titulo);
        tv_titulo.setText(ejercicioName);

        //gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException while opening or reading the asset is caught and ignored, so the screen
        // still builds with an empty GIF view.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //dots
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Marks the tenth progress dot; SRC_IN keeps the icon's shape and fills it entirely with
        // colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen de referencia del grupo muscular
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //detalle del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown is paused before the detail screen opens, so time does not run out
                // while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //elementos activity
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 55 seconds, which the millisecond conversion below turns into a 55000 ms countdown.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored while its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //valores de la voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //timer
        long timeInMilliseconds = (long) duration * 1000;
        // Ticks every 100 ms; each tick refreshes the seconds text, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is noticed on the next tick; the timer cancels itself and
                // timeRemaining keeps the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 550, so 55000 ms gives 100, 27500 ms gives 50, and anything
                    // under 550 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or cancel that came after the last tick; the finish is skipped,
                // so no cue plays and no navigation happens.
                if (isPaused || isCanceled) return;
                // Both cue preferences default to true, so the whistle and voice play unless a
                // stored false value says otherwise.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        //dialog cerrar rutina
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed text through the system chooser; the countdown is paused first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //botón para continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded tick. The progress divisor is still duration*10,
                // so the bar picks up at the level it had, e.g. 20000 ms left resumes at 36 rather
                // than refilling.
                long timeInMilliseconds = timeRemaining;
                // After the new timer is assigned, it is the only one this field references, and
                // it is the one onDestroy cancels.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //botón para pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the countdown paused; the timer itself stops at its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //botón para ir hacia atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel on its next tick and keeps its
                // finish callback from navigating after this one has.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish() rather than finishAffinity, so the activities below this one
                // stay in the task.
                finish();
            }
        });

        //botón para omitir
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity10 with the
                // same voice announcement as the natural end, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //banner interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }}
        );
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail or share screen; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Dialog cerrar rutina con botón
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable (true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this activity and the ones below it with the same affinity, then
                    // starts Clase4Nivel2Entreno5 and shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                    mInterstitialAd.show();
                    // Set so that a pending timer tick cancels and a pending finish callback
                    // cannot also navigate to MainActivity10.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Dialog cerrar rutina con tecla
    @Override
    public void onBackPressed() {
        // The back key opens the same exit dialog as the close icon instead of leaving the screen
        // at once, and pauses the countdown.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The test device id is added to every banner request; both listener callbacks are empty,
        // so loading and closing have no effect on this screen.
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
        // Cancels whichever countdown the field holds at that point, which after a continue is the
        // replacement timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Called once for the first load in onCreate and again from onAdClosed after each display.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
