/*
 * Runs one timed exercise step of a workout, showing its title, an animated GIF from assets, a
 * countdown text and a progress bar, with a bottom ad banner. The countdown runs from a fixed 35
 * seconds, and the shared isPaused and isCanceled flags are how pause, info, share and navigation
 * actions stop it: the timer checks them on each tick rather than being cancelled directly. The
 * remaining time saved on each tick lets the resume button build a new timer from that point. When
 * the countdown ends, or on the left or right buttons, the activity can sound a whistle and speak
 * a phrase, depending on the "pito" and "voz" preferences. It then opens Pause_14 or Pause_15 and
 * finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A new instance of this screen always starts its countdown from the full duration, because
 * nothing is read back from savedInstanceState.
 */
public class MainActivity14 extends AppCompatActivity {

    /**
     * Assigned early in onCreate, before any listener can run, so every click handler and the
     * onStart and onStop callbacks can use it.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is used to set the first timer's total and as the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, the next tick of the running timer cancels it and onFinish does nothing. Only
     * the resume button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so that a timer still ticking cannot also start the
     * end-of-countdown navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick taken while running. The resume button uses it as the
     * total for a new timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before the dialog opens freezes both the
                // animation and the countdown while the info is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(MainActivity14.this);
            }
        });

        //Trae La info
        Resources res0 = getResources();
        ejercicioName = res0.getString(R.string.z76);
        ejercicioDesc = res0.getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";
        ejercicioNext = res0.getString(R.string.z77);

        //Top Image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Titulo
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are read whole from the app's assets. If the read fails, the view has no
        // animation, and setup goes on without it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // These final copies are captured by the info click listener below and passed as extras to
        // DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //Icono Ejer
        ImageView IconoEjer = findViewById(R.id.ejer14);
        IconoEjer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicioLayout = findViewById(R.id.info);
        infoEjercicioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only makes sense after a pause, so a tap while running is ignored.
                // Without this check, a second timer would run alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before a new one replaces it, so only one timer
                // updates the shared views and timeRemaining.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is duration*10, so for 35 seconds it is 350. At 35000 ms
                            // left the progress is 100, at 17500 ms it is 50, and near the end it
                            // is 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // This is updated only on ticks taken while running, so after a pause
                            // it holds the last value shown on screen.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was told to stop must not move on to the next screen, which
                        // is why the flags are checked again here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                //LEER FRASES EN VOZ ALTA
                boolean activateVoice = sharedPref.getBoolean("voz", true);
                if (activateVoice) {
                    Resources res = getResources();
                    String speechText = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);

                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The voice preference defaults to on when it has never been set.
                boolean activateVoice = sharedPref.getBoolean("voz", true);
                if (activateVoice) {
                    Resources res = getResources();
                    String speechText = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
                // The running timer is not cancelled here. Its next tick sees the flag and cancels
                // itself, so the countdown stops within about one tick.
                isPaused = true;

            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither ticks into the views
                // nor fires onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                boolean activateVoice = sharedPref.getBoolean("voz", true);
                if (activateVoice) {
                    Resources res = getResources();
                    String speechText = res.getString(R.string.pausa);
                    String speechnextEjercio = ejercicioName;
                    // The spoken text is the resource phrase joined directly to the current
                    // exercise's name, with no separator added.
                    String speechTextFull = speechText + speechnextEjercio;
                    ttsManager.initQueue(speechTextFull);
                }
                Intent i = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(i);
                // A zero transition animation makes the switch to the pause screen immediate.
                // finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean activateVoice = sharedPref.getBoolean("voz", true);
                if (activateVoice) {
                    Resources res = getResources();
                    String speechText = res.getString(R.string.pausa);
                    // Unlike the left button, this one announces the next exercise and opens
                    // Pause_15, the same screen as a natural finish.
                    String speechnextEjercio = ejercicioNext;
                    String speechTextFull = speechText + speechnextEjercio;
                    ttsManager.initQueue(speechTextFull);
                }

                Intent i = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown straight from its constructor. The countdown is frozen here
                // and stays frozen even if the dialog is dismissed, until the resume button is
                // used.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Sets up progressBar and tts helper
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 towards 0 it appears to
        // empty from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // progressBar, textView and ttsManager are assigned after the listeners above are
        // registered. This still works because clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, and the timer is created with a 100 ms step.
        int durationInMillis = duration * 1000;
        timer = new CountDownTimer(durationInMillis, 100) {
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
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no user action.
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts each time the activity becomes visible, without checking
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirm-exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 directly, because the last tick may have left it slightly above
        // zero.
        progressBar.setProgress(0);
        // The whistle preference, like the voice one, defaults to on when it has never been set.
        boolean activatePito = sharedPref.getBoolean("pito", true);
        if (activatePito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean activateVoice = sharedPref.getBoolean("voz", true);
        if (activateVoice) {
            Resources res = getResources();
            String speechText = res.getString(R.string.pausa);
            String speechnextEjercio = ejercicioNext;
            String speechTextFull = speechText+speechnextEjercio;
            ttsManager.initQueue(speechTextFull);
        }
        // A natural finish goes to the same next screen as the right button.
        Intent secondActivity = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(secondActivity);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks the given device id as a test device before the ad is loaded.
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
        // The null checks cover the case where a lifecycle callback runs before the banner view
        // has been found.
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
        // The timer is cancelled here as well, because a timer that was never paused could
        // otherwise keep ticking into views that belong to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds a confirm-exit dialog and shows it from its constructor, so callers only need to
     * create an instance. As an inner class, it can set isCanceled and start activities on the
     * enclosing screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the timer cannot navigate on its own after the
                    // exit. finishAffinity then closes this activity and those below it in the
                    // task with the same affinity, before the workout screen named here is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves isPaused true, so the countdown stays stopped
                    // until the user taps the resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
