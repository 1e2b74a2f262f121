/*
 * Runs a 30-second countdown screen before an exercise and then opens the exercise screen
 * MainActivity15. It shows the exercise GIF from assets, a seconds label and a progress bar, and
 * speaks or whistles according to the "voz" and "pito" preferences. The pause, share, info, close
 * and back actions only set isPaused. The running timer checks isPaused and isCanceled on every
 * tick and cancels itself, leaving the last tick's value in timeRemaining. Continue builds a new
 * timer from that value. Left and right jump straight to a neighbouring screen and set both flags,
 * so the old timer can no longer navigate.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Read for the "pito" (whistle) and "voz" (spoken cues) switches; both default to true when
     * unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue button. Each tick
     * checks it and cancels the timer when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, dialog exit) so a timer that still reaches
     * onFinish returns without starting MainActivity15.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10.
     */
    private int duration;
    /**
     * Milliseconds left at the last accepted tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    /**
     * Exercise slots 8 to 15 of the layout, hidden on this screen.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ejercicio0Name is spoken when moving left to MainActivity6; ejercicioName is the title
        // and is spoken before MainActivity15.
        ejercicio0Name = getResources().getString(R.string.est_59);
        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioVideo = "4G_cnf3oEUk";
        ejercicioGif = "est_49.gif";


        // Hides slots 8 to 15 so only the remaining slots of the shared layout stay visible.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array and handed to the view; if the asset can't be
        // opened, the exception is swallowed and the countdown still runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Slot 7 gets the exercises icon tinted red with SRC_IN, which replaces the icon's colours
        // with the tint while keeping its shape.
        final ImageView imagenEjer7 = (ImageView) findViewById(R.id.ejer7);
        imagenEjer7.setImageResource(R.drawable.ic_ejercicios);
        imagenEjer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_09);

        // The info listener reads these final locals, so the detail screen gets the values set
        // above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it stays paused on return until Continue
        // is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // The AdView must be found before setUpBottomBanner, which loads into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30 seconds, so the first timer runs 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar's fill is drawn.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Create a new CountDownTimer
        long democoutdown = duration* 1000;

        // Ticks every 100 ms. Pausing doesn't stop this object directly: the next tick sees the
        // flag and calls cancel().
        countDownTimer = new CountDownTimer(democoutdown, 100) {
            @Override
            public void onTick(long l) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29950 ms left shows "29".
                    textView.setText(String.valueOf(l / 1000)); //sets the time to textView in seconds

                    // Update the progress bar while the timer is running
                    int progress = (int) (l / (duration * 10));
                    // l / (duration * 10) equals l / 300 here: 30000 ms gives 100, 15000 gives 50
                    // and 0 gives 0.
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = l;
                } else {cancel();}
            }

            @Override
            public void onFinish() {
                // Guards against a timer that reaches its end after the user paused or left, which
                // would otherwise start MainActivity15 from a screen that is no longer active.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);}

                // Reset the progress bar to zero
                progressBar.setProgress(0);

                // No transition animation is played. finishAffinity closes this activity together
                // with the task's activities beneath it that share its affinity.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Closing only opens the confirmation dialog and pauses. Dismissing the dialog leaves
        // isPaused set, so the countdown resumes only through Continue.
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // Continue only acts while paused.
                    if (!isPaused) return;

                    if (sharedPref.getBoolean("voz", true)) {
                        String continuar = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(continuar);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer is cancelled before it is replaced, in case it has not yet
                    // seen the flag and cancelled itself.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long l) {
                            // Update the TextView and progress bar while the timer is running
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(l / 1000));
                                // Progress still divides by the full duration, so the bar resumes
                                // where it stopped: 12000 ms left gives 12000 / 300 = 40.
                                int progress = (int) (l / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = l;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Same finish sequence as the first timer, including the guard against
                            // firing after a pause or exit.
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };

                    // Start the CountDownTimer
                    countDownTimer.start();

            }
        });

        // Pause sets the flag and stops the GIF; the timer cancels itself on its next tick and
        // keeps timeRemaining.
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself and blocks its onFinish
                // from also navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);}

                Intent  intent = new Intent(Pause_15.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, only this activity is finished here,
                // not the earlier activities of the task.
                Pause_15.this.finish();
            }
        });

        // Skips the rest of the rest period and goes to the same screen the countdown would open.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);}

                Intent  intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });


    }

    /**
     * The animation restarts on every onStart, whether or not the countdown is paused.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();}

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();}

    /**
     * super is not called, so Back opens the exit dialog and pauses instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        new Pause_15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and call finish. Creating
     * an instance builds and shows the dialog, and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog is also dismissed by Back or by tapping outside it, which has
            // the same effect as the continue button: the countdown stays paused.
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
                    // isCanceled stops any pending onFinish from opening MainActivity15 after the
                    // exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9Activity.class));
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
        // DEVICE_ID is registered with addTestDevice, so ad requests from that device are marked
        // as test requests. The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The AdView is told about onResume, onPause and onDestroy, as the ads library expects.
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
        // Cancelling here stops ticks from updating views of a destroyed activity. Only the
        // current timer is referenced; earlier ones have already cancelled themselves or been
        // cancelled by Continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used only in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

}
