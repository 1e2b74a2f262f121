/*
 * Runs a 40-second rest countdown that ends by opening the MainActivity10 exercise screen, showing
 * that exercise's title, a looping asset GIF, a detail link and an ad banner. One CountDownTimer
 * at a time drives the seconds text and the progress bar. The click handlers never stop it
 * directly; they set the shared isPaused or isCanceled flags, and the timer checks them on each
 * tick and cancels itself. Continue then builds a fresh timer from timeRemaining, the value the
 * last unpaused tick saved. The "pito" and "voz" preferences decide whether a whistle sounds and
 * which names are spoken at each transition.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the ninth exercise. When the countdown ends, or on "next", it opens
 * MainActivity10. On "previous" it opens MainActivity9. The timer is stopped by setting isPaused or
 * isCanceled, never by keeping a reference to it.
 */
public class Pause_10 extends AppCompatActivity {
    /**
     * Holds whichever timer is current: the one onCreate starts, then each one Continue creates.
     * Continue and onDestroy cancel through this field.
     */
    private CountDownTimer countDownTimer;

    /**
     * The countdown views; every tick of the current timer updates both of them.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds, set to 40 in onCreate. It is also the divisor in the
     * progress formula, so it must stay non-zero.
     */
    private int duration;
    private  TTSManager ttsManager = null;
    /**
     * Default preferences. "pito" gates the whistle and "voz" gates every spoken text, and both
     * default to true when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown. A running timer cancels itself on its
     * next tick while it is true, and onFinish returns early. Only Continue clears it.
     */
    private  boolean isPaused =false;
    /**
     * Set when leaving through left, right or the exit dialog. It blocks the timers exactly as
     * isPaused does, and Continue clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is spoken when going back to MainActivity9; ejercicioName is the title shown
     * and the name spoken when moving on.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo;
    /**
     * Milliseconds left at the last unpaused tick. A paused tick does not update it, so a pause
     * noticed at 23,300 ms resumes from the 23,400 ms saved one tick earlier.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so this device is flagged as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Click listeners set here use gifImageView and sharedPref, which are assigned further down.
     * This works only because no click can arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen keeps no saved state, so a recreated activity would restart the countdown at
        // the full 40 seconds; fixing portrait avoids recreation on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //////////////////////////////////INFORMACIÓN//////////////////////////////////
        ImageView myImage = findViewById(R.id.buttonInfoClases);
        myImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the animation and flags a pause before the info dialog appears. Counting stays
            // stopped after the dialog closes, until Continue is pressed.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel1Entreno12(Pause_10.this);
        }
        });

        //////////////////////////////////TITULO//////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // Final copies so the anonymous detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(titulo);


        //////////////////////////////////IMAGEN//////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If opening or reading the asset throws, the catch leaves the GIF view without content
        // and setup continues normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Tints the ejer10 icon in the exercise strip red to mark this position in the workout.
        ImageView numeroEjer = findViewById(R.id.ejer10);
        numeroEjer.setImageResource(R.drawable.ic_ejercicios);
        numeroEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView mainImageformacion = findViewById(R.id.image);
        mainImageformacion.setImageResource(R.drawable.clases_05);

        //////////////////////////////////DETALLES//////////////////////////////////
        LinearLayout layoutRow = findViewById(R.id.info);
        // Pauses first so the countdown cannot reach zero and navigate away while the detail
        // screen is in front. The title, description, GIF name and video value travel as extras.
        layoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        //////////////////////////////////BANNER//////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above.
        setUpBottomBanner();

        //////////////////////////////////CONTENIDO//////////////////////////////////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //////////////////////////////////SHARED//////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs 40,000 ms.
        duration = Integer.parseInt("40");

        //////////////////////////////////PROGESSBAR//////////////////////////////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half-turn rotation makes the bar's filled part shrink toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        /** START TTS **/
        ttsManager = new TTSManager();
        // Initialised before any timer or click can queue speech.
        ttsManager.init(this);


        /** TIMER **/
        long milliseconds = duration * 1000;

        // duration * 1000 is an int product widened to long, 40,000 here. The second argument is
        // the tick interval, 100 ms, which also bounds how long a pause flag waits before it is
        // seen.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39,950 ms shows 39 and the last
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10 = 400, so 40,000 ms gives 100, 20,000 ms gives 50
                    // and anything under 400 ms gives 0: a percentage of the full 40 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that sees either flag ends this timer. A later resume always uses a
                    // new timer object.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards the case where the finish fires without a tick having cancelled the
                // timer, so a paused or departed screen never auto-advances.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    // Announces the exercise about to start.
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity10 cannot return to this rest screen. The manual left and right
                // buttons use plain finish() instead.
                finishAffinity();
            }
        }.start();
        ////FINISH TIMER/////

        //////////////////////////////////CERRAR//////////////////////////////////
        ImageView buttonCancelar = findViewById(R.id.buttonClose);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; whether the screen closes is decided inside the dialog.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //////////////////////////////////COMPARTIR//////////////////////////////////
        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed text through the system share chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //////////////////////////////////CONTINUAR//////////////////////////////////
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            if (!isPaused) return;

            if(sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }

            gifImageView.startAnimation();
            isPaused = false;
            // isCanceled is cleared too, so the new timer runs even after an exit attempt that was
            // abandoned.
            isCanceled = false;
            // Snapshot taken before the old timer is cancelled, so the new timer starts from the
            // last saved tick.
            long remainingTime = timeRemaining;

            if (countDownTimer != null) {
                // The old timer has usually cancelled itself on a paused tick already; this also
                // stops one that has not ticked since the pause.
                countDownTimer.cancel();
            }
            // Continue does nothing while the countdown runs, so only one timer counts down.
            countDownTimer = new CountDownTimer(remainingTime, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        // Still divides by the full duration, so a resume at 15,000 ms shows 37,
                        // not 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                public void onFinish() {
                    if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejer = ejercicioName;
                        ttsManager.initQueue(ejer);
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


        //////////////////////////////////PAUSA//////////////////////////////////
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            gifImageView.stopAnimation();
            // Only flags the pause. The timer notices within one 100 ms tick and cancels, keeping
            // timeRemaining at the previous tick's value.
            isPaused = true;
            if(sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pausa);
            }
            }
        });


        //////////////////////////////////ANTERIOR//////////////////////////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so any running timer cancels on its next tick instead of
                // finishing and launching MainActivity10 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is spoken because this button goes back to
                    // MainActivity9.
                    String ejer_anterior = ejercicio0Name;
                    ttsManager.initQueue(ejer_anterior);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes; anything beneath it in the task stays.
                finish();
            }});


        //////////////////////////////////SIGUIENTE//////////////////////////////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same as the left button: stop the running timer before navigating, so it does
                // not also launch MainActivity10 from onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Like the left button, only this activity is finished, unlike the automatic
                // advance, which clears the task.
                finish();
            }});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen. The countdown itself stays paused until Continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden; the countdown is governed only by the flags.
        gifImageView.stopAnimation();
    }


    /////////CERRAR RUTINA/////////
    public void onBackPressed() {
        // Back never leaves directly. It pauses and offers the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Loads one banner per screen. Both listener callbacks are empty, so ad events change nothing
     * here.
     */
    private void setUpBottomBanner(){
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
            // Banner lifecycle follows the activity: resume here, pause in onPause, destroy in
            // onDestroy.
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
            // Stops the current timer so no tick touches views, and no finish opens
            // MainActivity10, after the activity is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////////////////////////////CERRAR//////////////////////////////////////
    private class DialogCerrarRutina {

        /**
         * Constructing this object builds and shows the dialog immediately; callers do not keep
         * the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside touch dismisses it. Like the X and continue
            // buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonXc = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonXc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Blocks any timer before closing, then returns to the workout overview
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class);
                    startActivity(intent);
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown resumes only through the screen's own Continue
                    // button.
                    dialog.dismiss();
                }});

            dialog.show();
        }}

}
