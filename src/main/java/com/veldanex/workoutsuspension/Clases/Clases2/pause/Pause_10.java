/*
 * Runs the rest countdown shown before the exercise named by R.string.z61 in the second class.
 * onCreate loads that exercise's title and GIF, wires the buttons, and starts a 40-second
 * CountDownTimer that ticks every 100 ms into OneMinuteReached, which updates the seconds label,
 * the progress bar and timeRemaining. Every interruption (info, details, share, close, pause,
 * back) stops the GIF and sets isPaused, which the timers check. Continue later builds a fresh
 * timer from timeRemaining. When a timer finishes unpaused, it whistles and speaks the exercise
 * name if the "pito" and "voz" preferences allow (both default to true), then opens
 * MainActivity10. The left and right arrows jump straight to MainActivity9 or MainActivity10.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting button and cleared only by Continue. While it is true, a running
     * timer cancels itself and its onFinish does nothing.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a timer that is still
     * scheduled cannot open MainActivity10 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by OneMinuteReached, so Continue can restart from
     * the point where the countdown stopped. For example, a pause at 23400 ms resumes with a new
     * 23400 ms timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is the exercise before this pause and is spoken only by the left arrow.
        // ejercicioName is the exercise that follows and is used for the title, the details screen
        // and the announcements toward MainActivity10.
        ejercicio0Name = getResources().getString(R.string.z60);
        ejercicioName = getResources().getString(R.string.z61);
        ejercicioDesc = getResources().getString(R.string.Desc_z61);
        ejercicioGif = "z61.gif";
        ejercicioVideo = "KM56YRZ-RJ8";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] gifAsBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView img9 = (ImageView) findViewById(R.id.ejer10);
        img9.setImageResource(R.drawable.ic_ejercicios);
        img9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_02);

        // Detalle del ejercicio
        final String titulo9 = ejercicioName;
        // Final copies are needed because the anonymous listener below captures them; they hold
        // the same values as the fields.
        final String desc9 = ejercicioDesc;
        final String gif9 = ejercicioGif;
        final String video9 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown, and returning does not resume
                // it; the user has to press Continue.
                isPaused=true;
                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo9);
                i.putExtra("desc", desc9);
                i.putExtra("gif", gif9);
                i.putExtra("video", video9);
                startActivity(i);
            }
        });

        // Banner Pequeño
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 40 seconds. duration is kept in seconds and is reused by
        // OneMinuteReached to scale the progress bar, so changing it here changes both the timer
        // length and the bar scale.
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the shrinking progress value drains from the
        // opposite end to the default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // One TTS instance serves the whole screen, and every spoken announcement below is queued
        // through it with initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and then widened to long. This holds for any
        // duration up to about 2.1 million seconds before the int product overflows.
        long timerMilliseconds = duration*1000;

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The info dialog does not touch the timer; the isPaused flag set just above is
                // what halts the countdown while the dialog is open.
                new DialogInfoClases2NoEquip(Pause_10.this);
            }
        });

        // With a 100 ms interval the bar moves ten times a second, but the seconds label only
        // changes every tenth tick because OneMinuteReached uses integer division.
        countDownTimer = new CountDownTimer(timerMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling does not stop the timer directly; the flag is checked on
                // each tick and at the start of onFinish, so up to 100 ms can pass before it
                // cancels itself.
                if(!isPaused&&!isCanceled){
                    OneMinuteReached(millisUntilFinished);
                }else {
                    this.cancel(); // Cancelar el CountDownTimer si se pausa o se cancela
                }
            }

            public void onFinish() {
                    // A paused or cancelled screen must not advance. Without this check, a timer
                    // whose last tick came before the pause could still open the next exercise.
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)){
                       SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)){
                        String texto = ejercicioName;
                        ttsManager.initQueue(texto);
                    }

                    progressBar.setProgress(0);

                    Intent i = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity together with the activities below it in
                    // the task that share its affinity, so the workout screen starts without them
                    // behind it. The arrows use finish instead.
                    finishAffinity();
                }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // The new timer starts from the last tick value, not from 40 s, so the label and
                // bar continue where they stopped. duration is still 40, so the bar keeps the same
                // scale.
                long timerMilliseconds = timeRemaining;

                // The flags have just been cleared, so the old instance is cancelled explicitly to
                // make sure none of its pending callbacks can run again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled){
                            OneMinuteReached(millisUntilFinished);
                        }else {
                            this.cancel(); // Cancelar el CountDownTimer si se pausa o se cancela
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only stops the GIF, sets the flag and announces the pause. The countdown
                // halts on its next tick, and Continue resumes it.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                // Both flags are set before navigating, so the running timer stops and its
                // onFinish cannot launch a second screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Going back opens MainActivity9 after announcing the previous exercise; finish
                // removes this pause screen from the back stack.
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Skipping forward opens the same MainActivity10 that the end of the countdown
                // does, without waiting and without the whistle.
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Actualiza el texto del temporizador, la barra de progreso y el tiempo restante
    private void OneMinuteReached(long millisUntilFinished) {
        // Whole seconds are shown by truncation: 39950 ms displays 39, and the label shows 0 only
        // during the last second.
        textView.setText(String.valueOf(millisUntilFinished / 1000));
        // Progress maps the remaining time onto a 0 to 100 scale. With duration 40 the divisor is
        // 400, so 40000 ms gives 100 and 20000 ms gives 50. A duration of 0 would make this long
        // division throw.
        int progreso = (int) (millisUntilFinished / (duration*10));
        progressBar.setProgress(progreso);

        timeRemaining = millisUntilFinished;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, regardless of isPaused, and onStop
        // halts it when the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly. It opens the exit
        // dialog and pauses, just like the close button.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Cuadro de Dialogo Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * The class is inner so the exit button can set the activity's isCanceled and call finish
         * and startActivity directly. The constructor builds and shows the dialog, and every
         * caller pauses the countdown around creating it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog, like choosing Continuar, only dismisses it; the
                    // countdown stays paused until the screen's own Continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer that is still scheduled
                    // cannot open MainActivity10 after the user has left for Clase2Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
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

    // Banner Pequeño
    private void setUpBottomBanner() {
        // Create an ad request, with test ads on the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy. The null checks cover a layout that lacks the banner view.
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
        // Cancelling here keeps the current timer from calling OneMinuteReached or onFinish, and
        // so from starting MainActivity10, after the activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
