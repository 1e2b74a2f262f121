/*
 * Runs a ten-second "get ready" countdown before one suspension exercise, showing its animated
 * GIF, a bottom ad banner and playback controls, then moves on to MainActivity5. The countdown
 * timer and the click handlers share the flags isPaused and isCanceled and the field
 * timeRemaining. Pausing only sets a flag, and the timer's next tick cancels itself. Play then
 * builds a new timer from the saved remaining time. The left and right arrows and the close dialog
 * set isCanceled so that a timer still running can never navigate a second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the countdown. The timer does not stop at once; its
     * next tick, at most 100 ms later, sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. It differs from isPaused in that play clears it again
     * only if the activity is still showing; its job is to stop onFinish from starting
     * MainActivity5 after another navigation has begun.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick. Play restarts from this value, so a
     * pause at 4 200 ms resumes with 4 200 ms left.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown from ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only pauses. Closing it does not resume; the user must
                // press play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(Pause_5.this);
            }
        });

        //ENTRENO
        ejercicio0Name = getResources().getString(R.string.trx_18);
        // Resource strings for the current exercise (title, spoken cue, detail text) and, in
        // ejercicio0Name, the exercise announced when stepping back with the left arrow.
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioGif = "trx_13.gif";

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the read fails, the
            // exception is swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //IMAGEN EJERCICIO
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN FONDO
        ImageView backg= findViewById(R.id.image);
        backg.setImageResource(R.drawable.clases_b_04);

        //DESCRIPCIÓN EJERCICIO AL PULSAR SOBRE EL EJERCICIO A REALIZAR

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout buttonEjer = findViewById(R.id.info);
        // Tapping the exercise block pauses the countdown and opens the detail screen with title,
        // description, GIF file name and video id as extras.
        buttonEjer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It is also the divisor for the progress scale below.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so the shrinking progress empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duration1 = duration * 1000;
        // The timer ticks every 100 ms over duration·1000 ms. Each running tick updates the second
        // display, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7 350 ms shows "7" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration·10) maps the full count onto 0–100. With duration 10, 7
                    // 350 / 100 gives 73, and the starting 10 000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled screen stops the timer here rather than in the click
                    // handlers. Once canceled, onFinish never runs.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or navigation that lands after the last tick. Without it,
                // the activity could still jump to MainActivity5.
                if (isPaused || isCanceled) return;

                // Whistle and voice cue are each controlled by a boolean preference ("pito",
                // "voz") that defaults to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String cadenaVoz = ejercicioName;
                    ttsManager.initQueue(cadenaVoz);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity5 does not return to this countdown.
                finishAffinity();
            }
        }.start();


        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards. Opening it pauses the countdown.
                Pause_5.DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");

                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play does nothing while the countdown is running, so repeated taps never start
                // overlapping timers.
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {

                    String con = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(con);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before replacing it, in case it has not yet seen the pause
                // flag on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // Progress keeps the original duration·10 divisor, so the bar continues from where
                // it stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                            String cadenaVoz = ejercicioName;
                            ttsManager.initQueue(cadenaVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and sets the flag. The running timer cancels itself on its
                // next tick and keeps timeRemaining for play.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);

                }
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the live timer cancels on its next tick and
                // its onFinish cannot also launch MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadenaVoz = ejercicio0Name;
                    ttsManager.initQueue(cadenaVoz);

                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, the arrows use finish(), which removes only this
                // activity from the stack.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadenaVoz = ejercicioName;
                    ttsManager.initQueue(cadenaVoz);

                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the screen is visible. It also
        // restarts the animation after returning from the detail screen, even though the countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the close-routine dialog and pauses, like the
        // close button.
        Pause_5.DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a confirmation dialog over this activity. Only Salir leaves; Cerrar and
     * Continuar just dismiss it, leaving the countdown paused until play is pressed.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context mContext)
        {
            //Obtenemos una referencia a los controles de la vista
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it without resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Marks the screen canceled so the paused timer cannot fire onFinish. Then it
                    // closes this activity and opens Clase4Nivel2Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    dialog.dismiss();
                }
            });
            //Mostramos
        dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id and loaded immediately. The listener only
        // forwards to the default callbacks.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is checked for null because onResume and onPause may run on their own,
        // outside onCreate's order of setup.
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
        // Cancels the timer so no tick or onFinish reaches this activity after it is destroyed,
        // for example after Salir or an arrow tap.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
