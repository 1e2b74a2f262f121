/*
 * Runs a 30-second rest countdown before an exercise, showing that exercise's title, animated gif
 * and preview image while a seconds counter and progress bar drain. When the countdown ends, it
 * may whistle and speak the exercise name, depending on the "pito" and "voz" preferences. It then
 * opens MainActivity15 and calls finishAffinity, which finishes this screen and the activities
 * beneath it in the task that share its affinity. Pause, close, share, info and back all set
 * isPaused, and the running timer cancels itself on its next tick. Continue builds a new timer
 * from timeRemaining, the last value a tick stored. The left and right arrows set isCanceled and
 * jump to MainActivity6 or MainActivity15, and the close dialog can leave for Clase5Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Handed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11,
            ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Shared by every click handler and by both timers; any tick that sees it true cancels its
     * timer, and onFinish does nothing while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and the dialog's exit button; like isPaused it stops a timer at its
     * next tick, and Continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Written on each live tick, so after a pause it holds the milliseconds left at the last tick
     * before the pause, which Continue uses as the new timer's length.
     */
    private long timeRemaining = 0L;

    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken only by the left arrow, while ejercicioName is the title, the name
     * spoken when the countdown ends, and the name sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_49);
        ejercicioName = getResources().getString(R.string.est_59);
        ejercicioDesc = getResources().getString(R.string.Desc_est_59);
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioGif = "est_59.gif";

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Every one of the ejer8 to ejer15 icons in the shared layout is hidden on this screen.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory because GifImageView takes raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icono = findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all its opaque pixels in the red colour.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_05);

        // The extras are copied into final locals so the anonymous click listener captures the
        // values as they are now.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The key names titulo, desc, gif and video must match what DetailActivityClases
                // reads. The countdown is paused first, so after returning the user has to press
                // Continue.
                Intent settings = new Intent(Pause_15.this, DetailActivityClases.class);
                settings.putExtra("titulo", titulo1);
                settings.putExtra("desc", desc1);
                settings.putExtra("gif", gif1);
                settings.putExtra("video", video1);
                startActivity(settings);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Both preferences read below default to true, so a missing "pito" or "voz" entry counts
        // as switched on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is initialised here, before any handler or timer callback can queue
        // speech.
        ttsManager.init(this);

        // The int product 30 * 1000 = 30000 ms is widened to long, and the timer ticks every 100
        // ms.
        final long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 29999 ms displays as 29 and the
                    // last 999 ms display as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (300) maps the remaining time onto 0 to 100: 30000
                    // ms gives 100, 15000 ms gives 50 and 299 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a paused or abandoned screen from whistling, speaking or
                // navigating even if the finish callback still fires.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity, rather than finish, also clears the earlier activities that
                // share this task's affinity, so back from the next screen does not return here.
                finishAffinity();
            }

        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, and the timer stops at its next
                // tick because isPaused is set. The dialog's close and continue buttons only
                // dismiss it, so the countdown stays stopped until the on-screen Continue is
                // pressed.
                new Pause_15.DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it cannot end and navigate away while the
                // chooser is open.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mensaje = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is captured before the old timer is cancelled, because no later tick
                // can change it: for example, pausing at 12345 ms resumes with a 12345 ms timer
                // showing 12.
                long pause = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(pause, 100) {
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
                        // Apart from the length it was started with, this finish path is the same
                        // as the first timer's.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String start = ejercicioName;
                            ttsManager.initQueue(start);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the gif; the timer notices at its next
                // tick, at most 100 ms later, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and onFinish cannot also
                // start MainActivity15 while this jump is underway.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicio0Name;
                    ttsManager.initQueue(start);
                }
                // Unlike the natural end, the arrows use plain finish, so only this screen is
                // removed from the stack.
                Intent mainIntent = new Intent(Pause_15.this, MainActivity6.class);
                Pause_15.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead leaves the rest early for the same screen the countdown would
                // open, with the same spoken name but no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                Intent mainIntent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop start and stop the gif as the screen becomes visible or hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new Pause_15.DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        // Back never closes the screen directly; it opens the same confirmation dialog as the
        // close button and pauses the countdown.
        isPaused = true;

    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks take no
        // action.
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
            // The banner is paused and resumed together with the activity, and the null checks
            // cover a banner that was never found.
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
        // Cancelling here stops a timer that was still counting when the screen was destroyed, so
        // a late finish callback cannot start MainActivity15 from a dead activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The class is non-static so its listeners can set the activity's isCanceled flag and call
     * finish and startActivity on it; a new dialog is built and shown on every call.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable lets back or a touch outside the dialog dismiss it, like the close
            // and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // The window background is made transparent so only the dialog layout's own drawing
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before leaving so that a tick still queued cancels the
                    // timer, and the timer's finish callback cannot also open MainActivity15.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_15.this.finish();
                    startActivity(new Intent(Pause_15.this.getApplicationContext(), Clase5Activity.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
