/*
 * Runs a 40-second countdown screen for one exercise: it shows the exercise name and an animated
 * GIF loaded from assets, and offers pause, resume, info, share, back, skip and close controls. If
 * nothing interrupts it, the end of the countdown plays a whistle and speaks the exercise name,
 * each gated by the "pito" and "voz" preferences, then opens MainActivity4. Click handlers and
 * timer callbacks share three fields: isPaused, isCanceled and timeRemaining. A pause makes the
 * running timer cancel itself on its next tick, and a resume builds a fresh timer that starts from
 * the last recorded timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Every control that halts or leaves the countdown sets this flag, and only the continuar
     * handler clears it; each tick and each onFinish checks it.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set only by the back, skip and dialog-exit actions, and cleared by continuar; when either
     * flag is true, the timer stops and onFinish does not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a running tick recorded, and resuming counts down from
     * it; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Spoken when the back control returns to MainActivity3, while ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it gives the total of 40 * 1000 = 40,000 ms and the progress
     * divisor 40 * 10 = 400.
     */
    private int duration;

    //add ad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before the info dialog opens lets the timer cancel itself on its next
                // tick, so the countdown does not end behind the dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13(Pause_4.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        // Asset file name that is read into the GIF view below and also sent as the "gif" extra to
        // the detail screen.
        ejercicioGif = "trx_18.gif";
        // Passed unchanged as the "video" extra when the info row opens the detail screen.
        ejercicioVideo = "wh105gSfmVI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is swallowed: the GIF view stays without frames, and the timer and
        // buttons are still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) { }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it colorRojo, marking this one indicator apart
        // from the others in the layout.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        LinearLayout info = findViewById(R.id.info);
        // The anonymous listener captures these final copies of the values set just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // With the flag set, the timer stops on its next tick and onFinish returns early,
                // so MainActivity4 does not open over the detail screen.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //add ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Assigned before the timer starts, because onFinish and the handlers read the "pito" and
        // "voz" keys from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end of its usual direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer and handlers exist, because every voice prompt goes through
        // initQueue on this instance.
        ttsManager.init(Pause_4.this);

        //Inicial
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When paused or cancelled, the tick cancels its own timer instead of updating the
                // screen; timeRemaining keeps the point to resume from.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 12,999 ms shows as "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The result is the percentage of time left: 40,000 / 400 = 100, 10,000 / 400
                    // = 25, and 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else this.cancel();
            }

            @Override
            public void onFinish() {
                // A pause or cancel that arrives after the last tick still suppresses the sounds
                // and the navigation.
                if (isPaused || isCanceled) return;
                // Both preference keys default to true when they are absent, so the whistle and
                // the voice are on unless turned off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Empties the bar, since the last tick can leave a small remainder.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the task, so back
                // from MainActivity4 does not return into the finished exercise.
                finishAffinity();
            }
        }
                .start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set; the timer reads the flag only
                // on its next tick or at the start of onFinish, so the order has no effect on the
                // countdown.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The chooser covers the screen, so the countdown is paused until continuar is
                // tapped.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a fixed store link as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing while running, so repeated taps cannot replay the voice prompt or
                // restart the countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags first matters, because the new timer's first tick cancels it
                // if either flag is still set.
                isCanceled = false;
                // The old timer only cancels itself on a tick that sees isPaused; after a quick
                // pause and resume it could still be live, and it would then run alongside the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //reanudar
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as in the first timer, so a later pause still keeps
                        // MainActivity4 from opening.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer sees it on its next tick and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set along with isPaused so the running timer stops on its next
                // tick instead of firing onFinish and opening MainActivity4 after this screen has
                // moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward sets the same flags as going back, and opens MainActivity4 with
                // the same spoken name that a natural finish would use.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF every time the screen becomes visible, whether or not isPaused is set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen leaves view; the countdown follows only the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it pauses
        // and asks through the exit dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set the outer isCanceled flag and call finish and
     * startActivity. The constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves isPaused set, so the countdown
            // waits for continuar.
            dialog.setCancelable(true);
            // The transparent background lets the shape of the dialog layout's own background
            // show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog; the timer stays stopped
            // until continuar on the main screen is tapped.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing, so any later onFinish returns early instead of opening
                    // MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish does not end this method, so Clase13Activity is still started
                    // afterward.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity.class);
                    startActivity(intent);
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

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events trigger nothing here.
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
        //add ad
        if (mBottomBanner != null) {
            // Pauses and resumes the banner in step with the activity lifecycle.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        //add ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or a resumed one, when the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //add ad
        if (mBottomBanner != null) {
            // Releases the banner after the timer has been stopped.
            mBottomBanner.destroy();
        }
    }

}
