/*
 * Runs a 40-second "get ready" countdown for one exercise in a class-20 routine. The screen shows
 * the exercise title, an animated GIF from the assets, a reversed progress bar and a bottom ad
 * banner. A CountDownTimer ticking every 100 ms updates the seconds text and the progress bar;
 * when it finishes, it can whistle and speak the exercise name, then opens MainActivity11 and
 * closes the task's activities. Pause, info, share, close and back all set the shared isPaused
 * flag, which makes the running timer cancel itself on its next tick, and continue builds a new
 * timer from the saved timeRemaining. The left and right arrows also set isCanceled and jump
 * straight to MainActivity10 or MainActivity11, while the exit dialog can leave for
 * Clase20Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; both timers also use it to scale the
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * ejercicio0Name is spoken only by the left arrow on its way to MainActivity10; the other four
     * describe the exercise shown here and go to the detail screen as extras.
     */
    private String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown; the timers read it on each tick and in
     * onFinish, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimerTimeRemaining;
    /**
     * Marks that the screen is being left through an arrow or the exit dialog, so a timer still
     * running neither updates the views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was processed; continue starts its new timer from
     * this value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Identifier passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquea la orientación en vertical para que no se pueda voltear
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z42);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostrar el GIF con el ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes the GIF as a byte array;
        // on IOException the view stays empty and the rest of the screen works without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicioImage = findViewById(R.id.ejer11);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);
        // Final copies for the anonymous listener below; the detail activity receives them as the
        // titulo, desc, gif and video extras.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String archivoGIF0 = ejercicioGif;
        final String videoID0 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before leaving for the detail screen, so on return it
                // stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", archivoGIF0);
                intent.putExtra("video", videoID0);

                startActivity(intent);
            }
        });

        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = 40;
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One TTS manager is created here and shared by every spoken cue on this screen.
        ttsManager.init(this);


        // 40 becomes 40000 ms; duration is an int, so the product is computed as an int before it
        // widens to long.
        long durationInMilliseconds = duration * 1000;
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the dialog is constructed with this activity as its
                // context.
                isPaused = true;

                DialogInfoClases20NoEquip dialogInfoClases20NoEquip = new DialogInfoClases20NoEquip(Pause_11.this);
            }
        });


        // A 100 ms interval means a pause flag is noticed, and the timer cancelled, within one
        // tick.
        countDownTimerTimeRemaining = new CountDownTimer(durationInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The timer stops itself on the next tick once a flag is set, so a pause takes
                // effect within about 100 ms.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 400, so 40000 ms gives 100 and 20000 ms gives 50; the bar
                    // runs on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }

            }

            // Continue does nothing while the countdown runs, so only one timer counts down.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // The whistle and the voice both default to on when their preference has never
                // been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so
                // pressing back in MainActivity11 does not return to this countdown.
                finishAffinity();

            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(Pause_11.this);
                // The dialog's close and continue buttons only dismiss it, so after either one the
                // countdown stays paused until the continue control on the screen is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the other controls, then offers a plain-text store link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; while the countdown is running, a tap is
                // ignored.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer normally cancelled itself on the tick that saw isPaused;
                // cancelling it again keeps it from running next to the new one.
                if (countDownTimerTimeRemaining != null) {
                    countDownTimerTimeRemaining.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimerTimeRemaining = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The new timer starts from timeRemaining but still divides by the
                            // full duration, so the bar resumes where it stopped: 15000 ms left
                            // gives 15000 / 400 = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken name, bar set to
                    // 0, then MainActivity11 with the task's activities closed.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                };
                countDownTimerTimeRemaining.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pause does not cancel the timer itself; the next tick sees the flag and cancels
                // it, and timeRemaining keeps the last value.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels on its next tick and an
                // onFinish that still arrives returns early instead of opening a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining countdown and goes straight to MainActivity11, announcing
                // this exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity returns to the foreground, even while the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOG CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the exit dialog; the callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from reacting later; this activity then
                    // finishes and Clase20Activity is started.
                    isCanceled = true;
                    dialogCerrar.dismiss();
                    Pause_11.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });

            dialogCerrar.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a banner request that marks the device with DEVICE_ID as a test device; the
        // listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity.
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
        // Stops whichever countdown instance continue last created, then releases the banner.
        if (countDownTimerTimeRemaining != null) {
            countDownTimerTimeRemaining.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
