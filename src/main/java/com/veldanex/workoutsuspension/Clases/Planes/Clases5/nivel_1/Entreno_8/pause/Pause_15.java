/*
 * Runs a 35-second rest countdown on a screen that shows the exercise it leads into, with that
 * exercise's title, GIF, info link and an ad banner. A helper CountDownTimer drives the number and
 * the progress bar. The two flags isPaused and isCanceled are the state that every control reads.
 * Pause, info, share, close and back set isPaused; the left and right arrows set both flags;
 * continue rebuilds a timer from timeRemaining. When a countdown ends with neither flag set, it
 * may whistle and speak the exercise name, depending on preferences, then opens MainActivity15 and
 * finishes the task's activities. The arrows jump straight to MainActivity7 or MainActivity15
 * instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name holds the z102 title spoken when the user steps back with the left arrow, and
     * ejercicioName holds the z37 title shown, spoken and sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioDesc,ejercicioGif,ejercicioVideo;
    private int duration;
    /**
     * isPaused stops ticking and blocks onFinish until continue clears it. isCanceled also blocks
     * both and is set only when the user leaves this screen.
     */
    private boolean isPaused = false,isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused, and continue restarts the
     * timer from this value. It stays 0 until the first unpaused tick stores a value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //-----Info---------
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the returned instance is not
                // needed. The countdown stays paused after the dialog closes until continue is
                // pressed.
                DialogInfoClases5Nivel1Entreno8 dial = new DialogInfoClases5Nivel1Entreno8(Pause_15.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif  = "z37.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "rOmAC7jScvU";
        //-----Titulo---------
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //---------GIF----------
        gifImageView = findViewById(R.id.gifImageView);
        String fileName = ejercicioGif;
        byte[] bytes;
        try {
            // If the GIF asset cannot be read, the exception is ignored and the screen stays
            // without an animation, while the timer still runs.
            bytes = IOUtils.toByteArray(getAssets().open(fileName));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //-----Ejercicios---------
        ImageView ejer8 = (ImageView)findViewById(R.id.ejer8);
        // The eighth marker is given the exercise icon and tinted with colorRojo, and markers 9 to
        // 15 are hidden further down.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //-----ejercicioinf---------
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;
        LinearLayout ejerinfo = (LinearLayout)findViewById(R.id.info);
        ejerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intento = new Intent(Pause_15.this,DetailActivityClases.class);
                intento.putExtra("titulo",ejercicioName);
                intento.putExtra("desc",ejercicioDesc);
                intento.putExtra("gif",ejercicioGif);
                intento.putExtra("video",ejercicioVideo);
                startActivity(intento);
            }
        });

        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //----------ADMOB BANNER------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //---------PAUSE TIMER------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. Both the timer's start value and the progress divisor derive
        // from it, so changing it here rescales both.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored while its progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created and initialised once here and reused by every spoken cue on
        // this screen.
        ttsManager.init(this);

        int millis = duration * 1000;
        long MILLIS = millis;
        countDownTimer = new CountDownTimer(MILLIS,100){

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0 to 100 scale: with duration 35 the divisor is
                    // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int i2 = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that arrives while paused or canceled stops this timer, so
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // This guard keeps a countdown that ends after pause or navigation from also
                // opening the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the voice play unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToInit = ejercicioName;
                    ttsManager.initQueue(textToInit);
                }

                progressBar.setProgress(0);
                Intent intento = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intento);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from MainActivity15 does not return to this pause.
                finishAffinity();
            }
        }.start();

        //---------CERRAR RUTINA------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the confirmation dialog pauses the countdown. Its continue button only
                // dismisses it, so the timer resumes only through the continue control.
                DialogCerrarRutina dial = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //---------SHARE------------
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and offers the fixed store link through the system share
                // chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //---------CONTINUAR------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless a pause is in effect, which stops it from starting
                // a second timer over a running one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToInit = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToInit);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long MILLIS = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have seen a pause tick yet, so it is cancelled to keep
                    // two timers from updating the same views.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remainder. Its progress still divides by
                // duration*10, so the bar continues from where it stopped instead of refilling;
                // for example, 12000 ms left resumes at 34.
                countDownTimer = new CountDownTimer(MILLIS, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i2 = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToInit = ejercicioName;
                            ttsManager.initQueue(textToInit);
                        }

                        progressBar.setProgress(0);
                        Intent intento = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intento);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //---------PAUSAR------------
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer notices it at its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToInit = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToInit);
                }
            }
        });
        //---------IZQUIERDA------------
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Setting both flags keeps the running timer from finishing and opening
               // MainActivity15 after this screen has moved on.
               isPaused = true;
               isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToInit = ejercicio0Name;
                    ttsManager.initQueue(textToInit);
                }
                Intent intento = new Intent(Pause_15.this,MainActivity7.class);
                startActivity(intento);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows use finish(), so only this activity is closed.
                finish();
            }
        });
        //---------DERECHA------------
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToInit = ejercicioName;
                    ttsManager.initQueue(textToInit);
                }
                // Skipping forward goes to the same screen that the countdown's end would open,
                // without the whistle.
                Intent intento = new Intent(Pause_15.this,MainActivity15.class);
                startActivity(intento);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle, but the countdown keeps running while
        // stopped unless a flag is set.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dial = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // isCanceled makes any pending tick cancel the timer and turns onFinish into a
                    // no-op once this screen is left for the workout screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class));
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

    //---------ADMOB BANNER------------
    private void setUpBottomBanner() {
        // The request names DEVICE_ID through addTestDevice before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events have no effect on the countdown.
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
     * The banner's lifecycle calls are guarded against a null view, and the countdown is untouched
     * on resume.
     */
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
        // Cancelling here stops a running timer from updating views or starting MainActivity15
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
