/*
 * Shows one exercise with a 40-second countdown. When the timer finishes, onCountdownFinish
 * announces the next exercise and replaces this screen with Pause_6. Every button that interrupts
 * the exercise sets the shared isPaused flag, while the arrows and the exit dialog also set
 * isCanceled. The running timer reads both flags on each tick and cancels itself, and
 * timeRemaining keeps the last ticked value so that continue can start a new timer from it. Speech
 * and the whistle follow the "voz" and "pito" preferences, and the bottom banner follows the
 * activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise. It runs a countdown, and when the countdown ends it moves on to
 * Pause_6. The left and right arrows leave early for Pause_5 or Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds; it is used as ×1000 for the timer and ×10 for the progress
     * divisor.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Read by the timer on every tick; continue clears it.
     */
    private boolean isPaused = false;
    /**
     * The countdown currently in use; continue cancels it and puts a new one in its place.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick; continue resumes from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the user moves forward or the countdown ends.
     */
    String ejercicioNext;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel1Entreno6(MainActivity5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z38); //Titulo ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z38); // Descripción ejercicio
        ejercicioGif = "z38.gif"; //Guardar.gif en assets
        ejercicioVideo="8XToAM3I8YE"; //Id Video en Youtube
        ejercicioNext = getResources().getString(R.string.z73); //Siguiente ejercicio

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_04);

        TextView mTextView = (TextView) findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {}


        // Local copies captured by the listener below; they hold the field values as of this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout mLinearInfoClick = (LinearLayout) findViewById(R.id.info);
        mLinearInfoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen receives the exercise through these four string extras.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, which makes the progress divisor in the timers 400.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mImageViewContinuar = (ImageView) findViewById(R.id.continuar);
        mImageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acting only while paused means a press on a running countdown does not restart
                // it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the tick below has to name
                // MainActivity5.this.duration.
                long duration=timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Each press builds a new timer from the saved remaining time. The old one is
                // cancelled first, so only one countdown runs at a time.
                timer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pause only sets the flag, so the timer stops itself here on the tick
                            // after the flag changes.
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With a duration of 40 the divisor is 400: 40000 ms gives 100, 20000
                            // ms gives 50, and under 400 ms gives 0. The bar therefore shows the
                            // share of the full 40 s that is left, even after a resume.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick, so a later pause resumes from the value of the
                            // latest tick.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause or exit that arrives after the last tick still prevents the move
                        // to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The "voz" preference counts as on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // The timer is not cancelled directly here; it sees the flag on its next tick.
                isPaused = true;
            }
        });

        // Clic Boton anterior
        ImageView botonIr1 = (ImageView) findViewById(R.id.left);
        botonIr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set both flags before leaving, so this screen's timer stops on its next tick
                // instead of finishing and opening Pause_6 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    // The "pausa" string is followed directly by the current exercise name, with
                    // no separator added.
                    msg += ejercicioName;
                    ttsManager.initQueue(msg);
                }

                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishing takes this screen off the back stack, so Pause_5 replaces it.
                finish();
            }
        });

        // Boton ir siguiente Ej
        ImageView botonIr2 = (ImageView) findViewById(R.id.right);
        botonIr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise, as the automatic finish does.
                    msg += ejercicioNext;
                    ttsManager.initQueue(msg);
                }

                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not kept.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar draw from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is created after the listeners that use it; this order works because clicks and
        // ticks run only after onCreate returns.
        ttsManager.init(this);
        final long totalTime = (long) duration * 1000;
        // The first timer runs the full 40 s; continue later replaces it with one built from
        // timeRemaining.
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Here duration is the field, because this timer is not inside the continue
                    // listener that shadows it.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both flags are checked so that a pause or an exit that arrives after the last
                // tick does not open Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example on return from the
        // detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key opens the exit dialog instead of leaving the
        // exercise.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog; it can close the whole routine or return to the paused exercise.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses the dialog; isPaused stays true, so
            // the user must press continue to resume.
            dialog.setCancelable(true);
            // A colour value of 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stop the timer before the activities are torn down, so onFinish cannot start
                    // Pause_6 afterwards.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task that
                    // share its affinity, and the plan screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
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
     * Called only from onFinish while both flags are clear. It zeroes the bar and plays the
     * whistle and the announcement of the next exercise, each gated by its preference (on by
     * default). It then opens Pause_6 without a transition animation and finishes, the same
     * destination the right arrow uses.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            msg += ejercicioNext;
            ttsManager.initQueue(msg);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests the bottom banner ad with the device ID registered as a test device.
     */
    private void setUpBottomBanner() {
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
        // The banner follows the activity lifecycle so that it resumes with the screen.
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
        // Cancelling here keeps ticks from touching the views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
