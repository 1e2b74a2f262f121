/*
 * Holds a rest screen for trx_04, with a title, a GIF, an info link and a 60-second countdown. The
 * timer callbacks and every click handler share the isPaused, isCanceled and timeRemaining fields.
 * A handler that pauses or leaves only sets a flag, and the timer checks that flag on its next 100
 * ms tick and cancels itself. Resuming replaces countDownTimer with a new timer built from
 * timeRemaining. The lifecycle callbacks start and stop the GIF and forward pause, resume and
 * destroy to the ad banner.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 6 of this routine. It counts down, then opens MainActivity6,
 * and it also allows pausing, resuming or skipping.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Added as a test device to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    // Settings
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 60 in onCreate. It is used for the timer length and as the
     * progress divisor.
     */
    private int duration;

    // Time:
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Cleared only by the continue handler. Info, share, pause, close and back all set it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated on each unpaused tick. Continue builds the replacement timer from this value.
     */
    private long timeRemaining = 0;

    // Sound
    private TTSManager ttsManager = null;

    // Gif
    private GifImageView gifImageView;

    // Ejercicios: Nombre
    String ejercicio0Name;
    /**
     * Used for the title, the detail screen extras and the spoken announcement when this rest ends
     * or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the info dialog opens. The dialog does not resume anything, so the
                // rest stays paused until continue is pressed.
                new DialogInfoClases4Nivel1Entreno5(Pause_6.this);
            }
        });


        // Get Training:
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Asset file that is loaded into the GIF view below and sent to the detail screen.
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the entire asset into memory for GifImageView. If the file cannot be opened,
            // the exception is ignored and the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Highlights the ejer6 step marker: SRC_IN tints ic_ejercicios with colorRojo and keeps
        // its shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // The click listener captures these final copies, not the fields.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // DetailActivityClases opens on top with the rest paused, and it stays paused
                // after returning.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Setup Ads Code
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner uses it straight away.
        setUpBottomBanner();

        // Set PAUSA
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);


        // Load Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds; the "pito" and "voz" preferences only switch the sounds on or off.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped by 180 degrees, so the shrinking progress drains from the opposite end.
        progressBar.setRotation(180);

        // Timer text
        textView = (TextView) findViewById(R.id.timer);

        // Set Sound
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish can always queue speech.
        ttsManager.init(Pause_6.this);


        // int product 60 * 1000 = 60000, widened to long, for 600 ticks of 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / 600 maps 60000 to 100 and 6000 to 10, and anything under 600 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned countdown from whistling, speaking or navigating
                // when it ends.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String result = ejercicioName;
                    ttsManager.initQueue(result);
                }

                progressBar.setProgress(0);

                Intent inten = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(inten);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it with the same affinity, so back from
                // MainActivity6 does not reach this rest.
                finishAffinity();
            }
        }.start();


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                // Paused so the countdown cannot finish while the dialog is showing. Only Salir
                // leaves, and the other buttons leave the rest paused.
                isPaused = true;
            }
        });


        ((ImageView) (findViewById(R.id.buttonShare))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the rest does not end while the user is
                // sharing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ((ImageView) (findViewById(R.id.continuar))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so a second timer is never started while one is
                // counting.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled as well, so the new timer is not blocked on its first tick.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Drops the previous timer in case its pending tick has not yet cancelled it.
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining while the progress divisor stays duration * 10. For
                // example, 25000 ms gives 25000 / 600 = 41, so the bar continues from its paused
                // level.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String result = ejercicioName;
                            ttsManager.initQueue(result);
                        }
                        progressBar.setProgress(0);

                        Intent inten = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(inten);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer, leaving MainActivity6 without this
                        // rest below it.
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause
        ((ImageView) (findViewById(R.id.pausa))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer sees the flag and cancels itself on its next tick, and timeRemaining
                // keeps its last value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Left
        ((ImageView) (findViewById(R.id.left))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps the still-running timer from
                // reaching onFinish and opening MainActivity6 after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, the trx_03 name, for the screen being returned to.
                    String result = ejercicio0Name;
                    ttsManager.initQueue(result);
                }

                Intent inten = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(inten);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the countdown's finishAffinity.
                finish();
            }
        });

        // Right
        ((ImageView) (findViewById(R.id.right))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The running timer is stopped before MainActivity6 is opened by hand. This
                // prevents its onFinish from launching the same screen a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String result = ejercicioName;
                    ttsManager.initQueue(result);
                }

                Intent inten = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(inten);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the countdown's finishAffinity.
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs whenever the screen becomes visible, so the GIF animates even if the rest is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: super is not called, so back opens the close dialog
        // and pauses the rest.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, and the instance is not kept. Cerrar and
         * Continuar only dismiss it, so the rest stays paused until continue is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or back dismisses it the same way as Cerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick, so finishing this screen does
                    // not also trigger the jump to MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finish, opens the routine screen Clase4Nivel1Entreno5 instead of the
                    // next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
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


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request carries DEVICE_ID as a test device, and the listener attached below has
        // empty callbacks.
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
            // These guards cover lifecycle calls that reach here before onCreate has set the
            // banner.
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
        if (countDownTimer != null) {
            // Cancelling here stops any callback from running after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
