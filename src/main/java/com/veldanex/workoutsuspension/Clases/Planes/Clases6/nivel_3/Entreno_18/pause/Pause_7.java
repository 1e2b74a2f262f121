/*
 * Runs a 40-second countdown screen that shows the animation, name and description of the exercise
 * that comes next, then opens MainActivity7 for it. onCreate loads the exercise data, starts the
 * countdown and wires every button. The click handlers and the timer callbacks share the isPaused
 * and isCanceled flags: onTick reads them to cancel its own timer, and onFinish reads them to skip
 * the whistle, speech and navigation. A pause keeps the last remaining time in timeRemaining, and
 * the resume button builds a new timer from that value. The skip buttons move to MainActivity6 or
 * MainActivity7, and a nested confirm dialog can leave to Clase6Nivel3Entreno18.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The click handlers and the timer callbacks share state through the fields below, so any handler
 * can stop the countdown by setting a flag.
 */
public class Pause_7 extends AppCompatActivity {
    /**
     * Each of these text fields is set once in onCreate and then read by the listeners.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. The progress formula divides by duration * 10, so the
     * bar runs from 100 down to 0 for any value here.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every control that interrupts the countdown sets this flag. A timer does not stop at once;
     * it cancels itself on its next tick after it sees the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countdownTimer;
    /**
     * Marks a countdown whose end actions must never run. The skip buttons and the dialog's exit
     * button set it, and only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. It is the starting length of the timer that
     * resume builds.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused halts the countdown before the info
                // dialog is created. Only the continuar button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(Pause_7.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Name of a file in the app's assets, opened below as a stream.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view takes a byte array. If the asset
            // cannot be opened or read, the exception is ignored and no bytes are set on the view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final LinearLayout info = findViewById(R.id.info);
        // The listener reads these final locals, so the detail screen gets the values as they were
        // at this point, whatever happens to the fields later.
        final String titulo_a = ejercicioName;
        final String desc_a = ejercicioDesc;
        final String gif_a = ejercicioGif;
        final String video_a = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top of this one without finishing it. The countdown
                // stays paused for the return.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_a);
                intent.putExtra("desc", desc_a);
                intent.putExtra("gif", gif_a);
                intent.putExtra("video", video_a);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        //ZONA_TEMPORIZADOR/////////////////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is parsed from a fixed string: 40 seconds, which is 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it fills from the opposite side to its normal drawing.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is set up once here and reused by every announcement on this screen.
        ttsManager.init(this);

        int totalMillis = duration * 1000;
        // A tick is requested every 100 ms, so the seconds label and the bar update several times
        // per second.
        countdownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, skip and exit stop this timer through this check: cancel() is called from
                // inside the callback on the first tick after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 39999 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400. So 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is stored only while the timer runs, so after a pause it holds the last
                    // time shown and the resumed timer continues from there.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the finish arrives after a pause or cancel, this returns, so a stopped
                // countdown never plays sounds or leaves the screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and the spoken name are on when the preference has never been
                // written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejerciciosayName = ejercicioName;
                    ttsManager.initQueue(ejerciciosayName);
                }
                progressBar.setProgress(0);
                Intent intentVolver = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intentVolver);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the next screen starts without them behind it.
                finishAffinity();
            }
        };
        countdownTimer.start();

        //ZONA_BOTONES/////////////////////////////////////////////////////////

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only shows the confirm dialog and pauses. If the dialog closes
                // without exiting, the countdown stays stopped.
                new DialogCerrarRutina(Pause_7.this);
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
                final String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser is shown even when a default app exists. The countdown stays paused
                // after sharing.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume works only after a pause. Without this check, pressing it would replace a
                // timer that is still counting.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayButtonSound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayButtonSound);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled here in case it has not ticked since the pause and so
                // has not cancelled itself. Otherwise two timers could both reach onFinish.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // The new timer runs for timeRemaining, not the full duration. The progress
                // formula still divides by the full duration, so 12000 ms left shows 30.
                countdownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); //detiene el cronómetro si isPaused o isCanceled es verdadero
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //guarda el temporizador actual
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // These are the same end actions as the first timer, repeated because each
                        // timer is its own anonymous class.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejerciciosayName = ejercicioName;
                            ttsManager.initQueue(ejerciciosayName);
                        }
                        progressBar.setProgress(0);
                        Intent intentVolver = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intentVolver);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countdownTimer.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Unlike the close and info buttons, the pause button also speaks a pause
                // announcement when speech is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayButtonSound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayButtonSound);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels on its next tick, and its
                // onFinish does nothing if it still fires.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the string in ejercicio0Name, not the upcoming exercise
                    // name.
                    final String ejerciciosayName = ejercicio0Name;
                    ttsManager.initQueue(ejerciciosayName);
                }

                Intent intentVolver = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intentVolver);
                overridePendingTransition(0, 0);
                // finish() here leaves earlier activities in the task, unlike the finishAffinity
                // call at the end of the countdown.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead opens the same screen as the end of the countdown, but with no
                // whistle and with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejerciciosayName = ejercicioName;
                    ttsManager.initQueue(ejerciciosayName);
                }

                Intent intentVolver = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intentVolver);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts here and stops in onStop. Neither method
        // touches the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /////////////////////////////////////////////////////////

    //ZONA_DIALOG/////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it shows the confirm dialog and
        // pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /////////////////////////////////////////////////////////

    //ZONA_ADMOB/////////////////////////////////////////

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request adds the DEVICE_ID constant as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks are empty, so load and close
        // events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed here and paused in onPause, following the activity's lifecycle.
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
        // Cancelling here stops a timer that was never paused from calling onTick or onFinish
        // after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////////////////////////////////////////////////////

    //ZONA_PERSONALIZAR_ALERT_DIALO///////////////////////////

    private class DialogCerrarRutina {
        /**
         * The constructor builds the dialog and shows it. Callers keep no reference, so the
         * instance lives on only through its listeners.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back also closes it, with the same result as the
            // close icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // get dialog layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //get views from layout
            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so a timer that has not ticked since the
                    // pause cannot run its end actions.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() takes effect only after this handler returns, so
                    // Clase6Nivel3Entreno18 is still started from here.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //show dialog
            dialog.show();

        }
    }

    /////////////////////////////////////////////////////////
}
