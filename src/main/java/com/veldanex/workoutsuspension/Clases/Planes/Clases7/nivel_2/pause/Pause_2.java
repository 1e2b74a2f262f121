/*
 * Runs a 60-second rest countdown before one fixed exercise, shows that exercise's name and
 * looping GIF, and then opens MainActivity2, with an optional whistle and a spoken exercise name.
 * The isPaused and isCanceled flags are shared by every button, by the exit dialog and by both
 * timer bodies, which check them on each tick and again in onFinish. Controls that pause only set
 * isPaused, so the running timer cancels itself on its next tick, and timeRemaining keeps the last
 * value it recorded. The continue button then builds a new timer from timeRemaining. The skip
 * buttons and the exit dialog also set isCanceled, so a late onFinish cannot start MainActivity2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercises. A countdown runs here, and when it ends the app moves on to
 * MainActivity2. The flags below let buttons stop that countdown.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Length of the rest in seconds. It is set to 60 in onCreate and is also the base of the
     * progress-bar divisor.
     */
    private int duration;
    /**
     * Spoken by the back-arrow button when it returns to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Used as the screen title, passed as an extra to the detail screen, and spoken when moving on
     * to MainActivity2.
     */
    String ejercicioName;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Created in onCreate. Every spoken cue on this screen goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by every control that stops the GIF or the countdown, and cleared only by the continue
     * button. Both timer bodies read it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    /**
     * Holds the most recent timer, so that continue can cancel it before replacing it and
     * onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by skip or exit, so a timer that is still running cannot
     * finish and navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, turning the device does not recreate the activity.
        // Recreating it would run onCreate again and start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The info dialog stops the GIF and pauses the countdown. The countdown halts at
                // its next tick and resumes only through the continue button.
                Pause_2.this.gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_2.this);
            }
        });

        // The exercise data is fixed here. ejercicio0Name is only spoken when going back. The
        // other four values describe the exercise announced on moving on to MainActivity2.
        this.ejercicio0Name = getResources().getString(R.string.z02);
        this.ejercicioName = getResources().getString(R.string.z15);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z15);
        this.ejercicioGif = "z15.gif";
        this.ejercicioVideo = "SzlE8B9SV6U";


        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset cannot
            // be read, the IOException is ignored and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Tints the ejer2 indicator with colorRojo. Pause_5 tints ejer5 instead, so which
        // indicator is highlighted depends on the rest screen being shown.
        ImageView circulo = findViewById(R.id.ejer2);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);

        // Final copies of the exercise values, used as extras by the info listener below.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Pause_2.this.gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen leaves isPaused set. When the user comes back, onStart
                // restarts the GIF, but the countdown stays stopped until continue is pressed.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here. onResume, onPause and onDestroy pass the activity
        // lifecycle on to it.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest lasts 60 seconds. Parsing the literal gives the int 60.
        this.duration = Integer.parseInt("60");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws its fill from the opposite end as the value falls.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        // Initialised with this activity before any button or the timer can queue speech.
        this.ttsManager.init(this);

        // 60 × 1000 = 60000 ms in total, with a tick requested every 100 ms.
        long d = this.duration * 1000;
        countDownTimer = new CountDownTimer(d, 100L) {
            public void onTick(long millisUntilFinished) {
                // The flags are checked when a tick fires and at the start of onFinish, so a pause
                // can take effect up to 100 ms late. A cancelled timer does not update the text,
                // the bar or timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds left, truncated. For example, 59999 ms shows 59, and the
                    // final second shows 0.
                    Pause_2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 60 × 10 = 600, so the value falls from 100 at 60000 ms to 50
                    // at 30000 ms and to 0 below 600 ms.
                    int i = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
                    Pause_2.this.progressBar.setProgress(i);
                    // Saved so that continue can pick up from here after a pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause or cancel that lands after the last tick still stops the whistle, the
                // speech and the navigation here.
                if (isPaused || isCanceled) return;
                // The whistle and voice cues default to on when the "pito" or "voz" preference has
                // never been stored.
                if (Pause_2.this.sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }
                if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = Pause_2.this.ejercicioName;
                    Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                }
                Pause_2.this.progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity. Going back from MainActivity2 therefore does not return to
                // this rest screen.
                Pause_2.this.finishAffinity();
            }
        }.start();


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Close opens the exit dialog and pauses. If the dialog is dismissed, the
                // countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_2.this);
                Pause_2.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Pause_2.this.gifImageView.stopAnimation();
                // Sharing pauses too, so the rest does not run out while the chooser is open.
                isPaused = true;
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Pause_2.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Continue only acts after a pause. While the countdown is running, a tap does
                // nothing.
                if (!isPaused) return;
                if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = Pause_2.this.getResources().getString(R.string.sn_weiter);
                    Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise it would cancel
                // itself on its first tick.
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                long d = timeRemaining;
                if (countDownTimer != null) {
                    // If continue is pressed before the old timer's next tick, that timer is still
                    // running. Cancelling it keeps only one timer counting.
                    countDownTimer.cancel();
                }
                // The body matches the first timer. Because progress is still divided by duration
                // × 10, resuming with 30000 ms left shows 50 rather than a full bar.
                countDownTimer = new CountDownTimer(d, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            Pause_2.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
                            Pause_2.this.progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = Pause_2.this.ejercicioName;
                            Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                        }
                        Pause_2.this.progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(intent);
                        Pause_2.this.overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Pause_2.this.gifImageView.stopAnimation();
                // Pausing stops the GIF and, with voice on, speaks sn_pause. The next tick then
                // cancels the timer.
                isPaused = true;
                if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = Pause_2.this.getResources().getString(R.string.sn_pause);
                    Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            // Skips back to the previous exercise. Setting isCanceled stops the running timer
            // before it can fire onFinish and open MainActivity2 as well.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                    // The back arrow announces the previous exercise by name and then opens
                    // MainActivity1.
                    String ejercicioVoz = Pause_2.this.ejercicio0Name;
                    Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the countdown path, which calls
                // finishAffinity.
                Pause_2.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Skipping forward reaches MainActivity2 like the countdown's end, but with no
                // whistle, and it closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (Pause_2.this.sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = Pause_2.this.ejercicioName;
                    Pause_2.this.ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. It does not resume the countdown.
        this.gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the same way as the close
        // button.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The exit confirmation is built and shown by its constructor. As an inner class, it sets the
     * activity's isCanceled directly.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            // Feature id 1 is Window.FEATURE_NO_TITLE, which Pause_5 spells out. The transparent
            // background lets the layout draw its own frame.
            dialog.requestWindowFeature(1);
            // Because it is cancelable, dismissing it by back or an outside tap acts like Cerrar:
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // Cancels the countdown so it does not fire after leaving and open
                    // MainActivity2 on top of the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_2.this.finish();
                    // After this screen finishes, the user is sent to Clase7ActivityNivel_2.
                    Pause_2.this.startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase7ActivityNivel_2.class));

                }
            });
            buttonContinuar.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // The dialog's continue only closes it. Resuming the countdown still needs the
                    // screen's own continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            public void onAdLoaded() {}

            public void onAdClosed() {}
        });
    }

    public void onResume()
    {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    public void onPause()
    {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops a running timer from reaching onFinish and starting MainActivity2
        // once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
