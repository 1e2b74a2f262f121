/*
 * Runs one timed exercise of a workout circuit: it shows the exercise name and an animated GIF
 * from assets, counts down 40 seconds with a text readout and a progress bar, and then moves on to
 * a pause screen. Several buttons pause the countdown by setting isPaused. The running
 * CountDownTimer sees that flag on its next tick and cancels itself, and the continue button later
 * builds a fresh timer from the saved timeRemaining. Voice cues go through TTSManager and a
 * whistle through SoundPool, each gated by a shared preference that defaults to on. The left and
 * right arrows open a pause screen and finish this activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it sets the first timer's total in milliseconds and the divisor
     * that scales milliseconds to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by info, pause, close, share and back; cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (arrows, exit in the dialog), so a timer that is still
     * scheduled neither ticks nor finishes into navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check; it stays 0 until the first
     * such tick, and continue restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Latest timer started, so continue and onDestroy can cancel it.
     */
    private CountDownTimer currentTimer;
    private SharedPreferences sharedPref;


    /**
     * Texts for this exercise, set once in onCreate; ejercicioNext is the name spoken when moving
     * forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        // Asset path read into the GIF view below.
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";
        ejercicioNext = getResources().getString(R.string.z34);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF is read into memory and handed to the view; on IOException the view
            // stays empty and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; coming back does not resume it, so the
        // user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Handlers read "voz" and "pito" from this, and they can only fire after onCreate has
        // returned, so assigning it here is early enough.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, i.e. a first timer of 40000 ms.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM2NoEquip(MainActivity14.this);
            }
        });


        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda con el tiempo restante del último countdown
                long totalDuration = timeRemaining;
                // Each resume cancels the previous timer and builds a new one from
                // timeRemaining, so only one timer writes timeRemaining and calls
                // onCountdownFinish.
                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                CountDownTimer countDownTimer = new CountDownTimer(totalDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Apart from continue and onDestroy, the flags are the only way the running
                        // timer is stopped: it keeps ticking until it sees isPaused or isCanceled
                        // and then cancels itself, so pause takes effect on the next 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                currentTimer = countDownTimer;
                currentTimer = countDownTimer;
                // The resume cue is spoken only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The cue is queued before the flag is set; the timer stops at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;

            }
        });


        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer's onFinish is ignored even if it fires
                // before this activity is destroyed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String speech1 = ejercicioName;
                    // Announces the current exercise's name, while the right arrow announces
                    // ejercicioNext.
                    ttsManager.initQueue(speech + speech1);
                }

                // Opens Pause_14 without a transition animation and finishes, so this screen is
                // not left on the back stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String speech1 = ejercicioNext;
                    ttsManager.initQueue(speech + speech1);
                }

                // Same route that onCountdownFinish takes when the time runs out.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView closeBtn = (ImageView) findViewById(R.id.buttonClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only asks for confirmation; the timer is paused while the dialog is up.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar makes it drain from the opposite end as progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created after the listeners are registered but before any of them can run, since clicks
        // arrive only after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 fits easily in an int before widening to long.
        long timeInMilliseconds = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled timer must not navigate; only a countdown that ran to zero
                // undisturbed reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        currentTimer = countDownTimer;
        currentTimer = countDownTimer;


    }

    /**
     * Restarts the GIF on every start, whatever isPaused says; the countdown itself stays as the
     * flags left it.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is not visible.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the exit dialog and pauses the countdown like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs only from an undisturbed onFinish. The bar is zeroed because the last tick may have
     * left it at about 100 ms worth, then the whistle and the next-exercise cue play (each if
     * enabled) before Pause_15 opens and this activity finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String speech1 = ejercicioNext;
            ttsManager.initQueue(speech + speech1);
        }
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

        // Forwards the activity lifecycle to the banner so it can resume its work.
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
        // Cancelling stops further ticks from touching this activity's views after it is
        // destroyed.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog for leaving the routine; the constructor builds and shows it, and no
     * reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown remains stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer before opening the class screen; the dialog is then
                    // dismissed and this activity finishes.
                    isCanceled = true;
                    // Opens the class screen for Musculo1, not a Musculo2 screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
