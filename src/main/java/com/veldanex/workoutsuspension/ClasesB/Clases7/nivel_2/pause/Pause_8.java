/*
 * Sits between MainActivity7 and MainActivity8 and shows the trx_01 exercise with its gif, a
 * 60-second countdown with text and progress bar, spoken cues and a bottom banner ad. onCreate
 * builds all views and listeners and starts the first timer. Ticks write the countdown text, the
 * progress value and timeRemaining, and onFinish whistles, speaks the exercise name and moves on.
 * Of the buttons, only play touches the timer, cancelling the current one and starting a new one.
 * The others work through isPaused and isCanceled, which every tick and onFinish read, and
 * onDestroy cancels whichever timer is current.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 8 of this level. It counts down a fixed rest, then opens
 * MainActivity8 and clears the task. Pause, info, close, share and back all stop the countdown by
 * setting isPaused; only the play button starts it again, from timeRemaining.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Banner at the bottom of the layout, loaded in setUpBottomBanner and then paused, resumed and
     * destroyed along with the activity.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, fixed at 60 in onCreate. It sets the first timer's length and scales
     * every progress value.
     */
    private int duration;
    /**
     * Texts and asset names shown for the exercise and passed to the detail screen; ejercicio0Name
     * is what the left arrow speaks.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Each tick checks this flag and cancels its own timer. A pause therefore takes effect on the
     * next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * The timer currently in use. The play button replaces it, and onDestroy cancels whichever one
     * it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by an arrow or the dialog's exit button. Together with isPaused
     * it makes ticks cancel and onFinish return early; play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, and the length of the timer that play creates.
     * Starts at 0 and is only written inside onTick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /*__________________________________________________________________ IMAGE BUTTON INFO
         */
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog; nothing here resumes the countdown when that
        // dialog closes, only the play button does.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_8.this);
            }
        });

        //---------------------------------------------------------------------- EJERCICES
        ejercicio0Name = getResources().getString(R.string.trx_01);

        // The name, the description and ejercicio0Name all come from the trx_01 string resource;
        // the gif asset name and video id feed the gif view and the detail screen.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        /*__________________________________________________ TEXT TOOLBAR EJERCICIO NAME
         */
        TextView textEjercicioName = (TextView) findViewById(R.id.titulo);
        /*__________________________________________________ SET TEXT TOOLBAR EJERCICIO NAME
         */
        textEjercicioName.setText(ejercicioName);

        /*__________________________________________________ GIFIMAGEVIEW
         */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole asset into a byte array for the gif view. If opening or reading fails,
        // the screen is still built, just without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // ignored
        }

        /*__________________________________________________ COLORFILTER EJER. 7
         */
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        // Marks the ejer8 indicator: ic_ejercicios tinted colorRojo, with SRC_IN keeping the
        // icon's shape and replacing its colours.
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*__________________________________________________ IMAGE VIEW
         */
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        /* ________________________________________________________________________ SET ON CLICK LISTENER LAYOUT INFO
         */
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout textInfo = (LinearLayout) findViewById(R.id.info);
        // Opens DetailActivityClases with title, desc, gif and video extras after pausing, so the
        // countdown stays stopped on return until play is pressed.
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /*______________________________________________________________ BOTTOM BANNER AD REQUEST
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*________________________________________________________________________________ TEXV VIEW PAUSA
         */
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        /*_______________________________________________________________________ SHARED PREFERENCES
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*_______________________________________________________________________________ TIME
         */
        String time = "60";
        // The rest is fixed: parsing "60" gives duration 60 seconds.
        duration = Integer.parseInt(time);

        /*_______________________________________________________________________ PROGRESS BAR
         */
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end.
        progressBar.setRotation(180);

        /*_______________________________________________________________________ TEXT VIEW COUNTDOWN
         */
        textView = findViewById(R.id.timer);

        /*_______________________________________________________________________ TTS
         */
        ttsManager = new TTSManager();
        // One speaker, shared by onFinish and every button that speaks a cue.
        ttsManager.init(this);

        /*_______________________________________________________________________ COUNT DOWN TIMER
         */
        long milis = duration*1000;
        long duracion = 100;
        // Each timer here is built with 100 as its tick interval, in onCreate and again in the
        // play button.
        countDownTimer = new CountDownTimer(milis, duracion) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    // Once cancelled, this timer never runs again; resuming always builds a new
                    // one in the play button.
                    cancel();
                } else {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Update textView with remaining time in seconds
                    // duration*10 is 600 here, so 60000 ms gives 100 and 30000 ms gives 50.
                    // duration must stay above zero, otherwise this divides by zero.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress from 100 (max) to 0 (min)
                    progressBar.setProgress(progress); // Update progress bar
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante cada vez que se ejecuta el temporizador
                }
            }
            @Override
            public void onFinish() {
                // A timer that ends after a pause or a navigation must not open MainActivity8 over
                // the screen now showing.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name play unless pito or voz is stored as false; both
                // default to true when absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); // Ensure progress is set to 0 when finished
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity8 does not land on this rest.
                finishAffinity();
            }
        }.start();


        /*_________________________________________________________________________________ BUTTON X
         */
        ImageView buttonX = (ImageView) findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; dismissing it keeps the countdown stopped
                // until play is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*_________________________________________________________________________________ BUTTON SHARE
         */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page address as plain text through a chooser; the
                // countdown is paused first.
                String text2Share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text2Share);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*_____________________________________________________________________________ BUTTON PLAY
         */
        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the countdown runs does nothing: no cue and no second timer.
                if (!isPaused) return;
                // Each press starts a new timer, after cancelling any timer still running.
                if (sharedPref.getBoolean("voz", true)) {
                    //---WEITER---
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs only for what was left at the last tick, for example 25400 ms
                // after pausing while 25 was shown.
                long milis = timeRemaining;
                long duracion = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milis, duracion) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Update textView with remaining time in seconds
                            // Still scaled by the full duration, so a resumed bar carries on from
                            // its level: 25400 ms left gives 42.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress from 100 (max) to 0 (min)
                            progressBar.setProgress(progress); // Update progress bar
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante cada vez que se ejecuta el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0); // Ensure progress is set to 0 when finished
                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*______________________________________________________________________________ BUTTON PAUSE
         */
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The gif stops at once; timeRemaining keeps the value from the last tick, which
                // is where play resumes from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //---PAUSE---
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
            }
        });

        /*_____________________________________________________________________ BUTTON ARROW LEFT
         */
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigating, so a timer still running cancels on its
                // next tick instead of also opening MainActivity8.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise before returning to MainActivity7.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() rather than finishAffinity, so only this rest screen closes before
                // MainActivity7 shows.
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*___________________________________________________________________________ BUTTON ARROW RIGHT
         */
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens MainActivity8 straight away; setting isCanceled keeps
                // the old timer from opening it a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the gif restarts here. isPaused is untouched, so a countdown stopped by info or
        // share stays stopped on return.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the close dialog and pauses, the same as the X
        // button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*________________________________________________ DIALOG CERRAR RUTINA
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the X and continuar buttons;
            // none of these clears isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //LAYOUT
            ImageView imageViewX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            /* ________________________________________________________ BUTTON X - CERRAR
             */
            imageViewX.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /* ________________________________________________________ BUTTON SALIR
             */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before finishing, so the timer can't open MainActivity8 after the choice
                    // to exit to Clase7ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    startActivity(i);
                }
            });

            /* ________________________________________________________ BUTTON CONTINUAR
             */
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*__________________________________________________________________________________ AD
     */
    private void setUpBottomBanner() {
        // addTestDevice asks for test ads on the device whose id matches DEVICE_ID.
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
        // AdView's resume, pause and destroy follow the activity lifecycle, so the banner's work
        // is tied to this screen being in front.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it does not tick or finish after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
