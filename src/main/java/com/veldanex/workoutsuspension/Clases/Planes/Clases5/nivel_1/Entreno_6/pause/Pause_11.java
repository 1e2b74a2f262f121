/*
 * Runs a 45-second countdown screen that shows the upcoming exercise's title, looping gif and a
 * progress bar, then whistles and speaks as the preferences allow and opens MainActivity11. The
 * click handlers share the isPaused and isCanceled flags with the timer callbacks: setting either
 * flag makes the running timer cancel itself and skip its finish step. Pausing keeps the last
 * remaining time in timeRemaining, and the continue button builds a new timer from that value. The
 * left and right buttons leave early to MainActivity10 or MainActivity11. The close button and
 * Back open a dialog that can return to the plan screen.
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {


    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in seconds. Both timers also use it as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by the info, close, share and pause buttons and by Back; only the continue button clears
     * it. isCanceled is set by the left and right buttons and the dialog's exit button, and it is
     * also cleared only by continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick. It is the start length for the timer that continue creates.
     */
    private long timeRemaining = 0; // checkpoint

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(Pause_11.this);
            }
        });

        // ejercicio0Name is spoken only when the left button goes back. ejercicioName is the title
        // and is spoken on finish and on the right button.
        ejercicio0Name = getResources().getString(R.string.z38);  // ejercicio anterior/0
        ejercicioName = getResources().getString(R.string.z22);  // nombre actual del/de los ejercicio/s
        ejercicioDesc = getResources().getString(R.string.Desc_z22);

        ejercicioGif = "z22.gif";  // gif actual
        ejercicioVideo = "8DfxDglAL5Y";  // video del ejercicio actual


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the screen stays up with
        // no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ((ImageView)findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_ejercicios);
        ((ImageView)findViewById(R.id.ejer11)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);


        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen with the title, description, gif and video extras. Pausing first
        // stops this countdown while the user is away. Coming back does not restart it; continue
        // must be pressed.
        findViewById(R.id.info).setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so the filled part drains from the opposite end
        // as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);

        // 45 * 1000 = 45000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks these flags and the timer cancels itself once one is set. A
                // pause therefore takes effect within one tick, and timeRemaining keeps the last
                // value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 450. At 45000 ms this gives 100, at 22500 ms
                    // it gives 50, and near the end it gives 0. The label shows whole seconds, so
                    // 44999 ms displays as 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // checkpoint
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Makes sure a timer that reaches its end after a pause or a skip neither opens
                // the next screen nor plays sounds.
                if (isPaused || isCanceled) return;

                // When the "pito" or "voz" keys have never been saved, they read as true, so the
                // whistle and speech are on by default.
                if (sharedPref.getBoolean("pito", true)){

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity. The newly started MainActivity11 remains in front.
                finishAffinity();
            }
        }.start();


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the screen is paused, so tapping it while the
                // countdown runs cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: a pause at about 30 s left gives startTime near 30000, so the new timer
                // runs about 30 more seconds. If no tick ever happened, startTime is 0.
                long startTime = timeRemaining; // checkpoint
                // Flags were just cleared, so an old timer that has not yet reached a tick that
                // would cancel it would keep running. Cancelling it here leaves only one timer
                // driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 45 seconds, so the bar continues
                            // from the same fraction where it was paused instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // checkpoint
                        } else {
                            cancel(); // Cancelar el temporizador cuando isPaused sea true
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here directly. Its next tick sees isPaused and
                // cancels itself, keeping the last timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer and makes its onFinish return early,
                // so it cannot launch MainActivity11 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity closes here. The activities below
                // it stay in the task.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {

        super.onStart();  // Always call the superclass method first
        // The gif animates only while the activity is visible. onStop halts it.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();  // Always call the superclass method first

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back does not leave the screen. It pauses the countdown and asks through the dialog
        // instead.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the dialog at once, and the instance is not kept. The close
     * icon and the continue button only dismiss it, leaving the countdown paused until the
     * screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new ImageView.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer still pending does nothing.
                    // The plan screen Clase5Nivel1Entreno6 is then started in this activity's
                    // place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));

                }
            });
            continuar.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device. The
     * listener's callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad has loaded, you can show it now.
            }

            @Override
            public void onAdClosed()
            {
                // Ad has been closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's ad loading is paused and resumed along with the activity.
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
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
