/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and its looping
 * animation from assets, then counts down 45 seconds on a text view and a rotated progress bar
 * before moving on to the Pause_15 screen. The flags isPaused and isCanceled are shared by every
 * button handler and by both countdown timers. A running timer checks them on each 100 ms tick and
 * cancels itself once either is set, while timeRemaining records where it stopped. The continue
 * button then builds a fresh timer from timeRemaining, so pausing replaces the timer rather than
 * suspending it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {



    /**
     * Exercise length in seconds, set to 45 in onCreate. It sets both the timer length and the
     * divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate. Click handlers that use it only run after onCreate
     * returns, so by then it is set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //GUARDAR EL ESTADO EN UNA VARIABLE Y CONTROLAR EL TIEMPO
    private boolean isPaused=false, isCanceled = false;
    /**
     * The timer currently in use. The continue button replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until
     * that first tick, and the continue button uses it as the new timer's length.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken before moving to Pause_15.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID="906FB8606332A5E071BAD74C4253C7BC";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info icon only pauses: the running timer cancels itself on its next tick,
                // and the user must press continue to restart it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(MainActivity14.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z75);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Must be assigned here, because onStart calls startAnimation on it right after onCreate.
        gifImageView = findViewById(R.id.gifImageView);
        //load file from assets
        InputStream inputStream;
        // The whole GIF asset is read into memory and handed to the view as bytes. On an
        // IOException the view gets no bytes and the screen carries on without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Enviarlo al otro Activity
        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout botoninfo = (LinearLayout) findViewById(R.id.info);
        botoninfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives four extras keyed titulo, desc, gif and video. The
                // countdown is paused first, so no time runs out while the user is away.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity14.this);
        String duracion = "45";
        // Parses "45" to 45 seconds, so millisInFuture later becomes 45 * 1000 = 45000 ms.
        duration = Integer.parseInt(duracion);

        //BANNER

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the timer runs does not start a
                // second one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so at most one timer updates
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Lo mismo que arriba pero usando el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A running timer stops itself on the first tick after isPaused or
                        // isCanceled is set, so pausing can lag by up to 100 ms. timeRemaining
                        // keeps the last shown value so resume continues from there.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to a 0–100 value. With duration 45 the divisor
                            // is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Pausar el temporizador
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A cancelled or paused timer must not advance the workout; only a
                        // countdown that ran to the end while active does.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues play when the "voz" preference is true, which is also its default
                // when unset.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Setting isPaused does not stop the timer directly; it stops on its next tick in
                // onTick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;

            }
        });

        ImageView flecha_izq = (ImageView) findViewById(R.id.left);
        flecha_izq.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from also starting the next screen. This arrow goes to Pause_14 and speaks the
                // current exercise's name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName =  ejercicioName;
                    ttsManager.initQueue(pausa + ejerName);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Zero resources turn off the transition animation between the two screens.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView flecha_der = (ImageView) findViewById(R.id.right);
        flecha_der.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same route as a finished countdown, to Pause_15, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise =  ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog only asks; this screen stays open and paused until the user chooses
                // in the dialog.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Paused before the share chooser opens, so the countdown does not run while it is
                // shown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //PA DEBAJO
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Both operands are int. For 45 seconds the product, 45000, is far below int overflow.
        long millisInFuture = duration * 1000;
        // The first timer starts as soon as onCreate runs, with neither flag set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // Pausar el temporizador
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation every time the screen becomes visible again, whatever isPaused
        // holds.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour: instead of leaving, it opens the exit confirmation
        // and pauses the countdown.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
     }

    /**
     * Builds and shows its dialog entirely in the constructor; callers do not keep the object.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, but the countdown stays paused until
            // the continue button on the screen.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView botoncerrardialog = dialog.findViewById(R.id.buttonCerrar);
            Button botonsalir = dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            botoncerrardialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonsalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer's onFinish from opening the next screen.
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before Clase4Nivel2Entreno5 is launched.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i2 = new Intent(MainActivity14.this.getApplicationContext(), Clase4Nivel2Entreno5.class);
                    startActivity(i2);
                }
            });

            /* Si se pulsa el botón continuar se cierra el cuadro de diálogo. */
            botoncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog. Resuming the countdown still needs the screen's
                    // own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from an onFinish that found neither flag set. It empties the bar, whistles if
     * "pito" is true (its default), speaks the next exercise when "voz" allows, and replaces this
     * screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the banner.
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
        // The banner is looked up in onCreate; the null checks cover the case where that lookup
        // found nothing.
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
        // Stops the timer so no further ticks or onFinish run once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
