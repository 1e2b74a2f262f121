/*
 * Shows a 55-second countdown before the exercise shown by MainActivity8, then opens that screen
 * and closes the earlier ones in the task. A CountDownTimer drives the seconds text and a progress
 * bar, and stores what is left in timeRemaining on each tick. The isPaused and isCanceled flags
 * are shared by every button, the Back key and the close dialog; the timer checks them on each
 * tick and at the end, and cancels itself or skips navigation when either is set. Continuar
 * replaces the timer with one built from timeRemaining. The left and right buttons step to
 * MainActivity7 or MainActivity8 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each visit builds a new countdown, and nothing is restored from savedInstanceState.
 */
public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName titles the screen and is spoken before MainActivity8. ejercicio0Name is spoken
     * only on the way back to MainActivity7. ejercicioDesc and ejercicioGif are also sent to
     * DetailActivityClases.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Raised by the info, detail, share, pause, close and Back actions. Only the continuar handler
     * lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, the current timer neither ticks on nor navigates, so a screen that was left
     * cannot reopen MainActivity8.
     */
    private boolean isCanceled = false;
    /**
     * The remaining time from the latest tick. It is 0 before any tick, and it seeds the timer
     * that continuar creates.
     */
    private long timeRemaining = 0;

    /**
     * Assigned in onCreate before setUpBottomBanner runs. The lifecycle methods guard it with null
     * checks.
     */
    private AdView mBottomBanner;
    //prueba
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
               // Stopping the gif and raising isPaused freezes the screen behind the info dialog.
               // The countdown cancels on its next tick.
               gifImageView.stopAnimation();
                isPaused = true;

                // custom dialog
                new DialogInfoClases5Nivel2Entreno5(Pause_8.this);
            }
        });

        // nombre del ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_05);
        // Title, description, gif file and video id are fixed for this screen.
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // assets images
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // IOUtils copies the whole asset into a byte array, which setBytes then decodes.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
            // without the gif the screen still works
        }

        // colored icon ejercicios
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tinting ejer8 with colorRojo in SRC_IN mode recolours the icon but keeps its outline.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // others icon
        ImageView icon = (ImageView)findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_05);

        // layout del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The listener captures these final copies, not the fields.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;

                // start DetailActivityClases with the exercise details
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The ad is requested during onCreate, before the countdown starts.
        setUpBottomBanner();

        // text
        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);


        // preferences and rest time
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. It sets both the timer's total and the divisor of the progress bar.
        duration = Integer.parseInt("55");

        // progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty toward the other end as the value falls.
        progressBar.setRotation(180);

        // timer text
        textView = (TextView)findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        // TTS is set up before the timer, so onFinish can speak ejercicioName.
        ttsManager.init(this);

        // countdown timer
        long rest_time = ((long) duration * 1000);

        // The (long) cast makes duration * 1000 a long product. The timer ticks every 100.
        countDownTimer = new CountDownTimer(rest_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause is cooperative: the flags are read only here, so the timer stops within
                // one interval of a click.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Bar value = millis / (duration * 10). With duration 55 it reads 55000 / 550
                    // = 100 at the start, 11000 / 550 = 20 with 11 seconds left, and 0 at the end.
                    int value = (int) (millisUntilFinished/ (duration * 10));
                    progressBar.setProgress(value);

                    // update remain time
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // An end reached after the flags were set does nothing, so no sound, speech or
                // jump happens.
                if (isPaused || isCanceled) return;
                // start sound
                if(sharedPref.getBoolean("pito", true)) {
                    // The whistle plays unless the "pito" preference was stored as false.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // start voice
                String text1 = "";
                // Speech is on unless "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    // text for speech
                    text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }
                progressBar.setProgress(0);

                // start MainActivity8
                Intent startMainActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(startMainActivity);
                overridePendingTransition(0, 0);

                // finishAffinity also closes the earlier screens in this task, so Back from
                // MainActivity8 does not return to this pause.
                finishAffinity();


            }
        }.start();


        // Button Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close button and Back share the same dialog-and-pause behaviour.
        cerrar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // custom dialog
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the dialog is shown. Leaving the dialog
                // without Salir keeps it paused.
                isPaused = true;
            }
        });

        // button share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // The share chooser pauses the screen, so the rest time does not run out in the
        // background.
        share.setOnClickListener(new View.OnClickListener() {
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

        // Button continuar rutina
        ImageView continuar_rutina = (ImageView) findViewById(R.id.continuar);
        continuar_rutina.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // A click while the timer runs does nothing, so two timers never run at once.
                if (!isPaused) return;
                // start voice
                String text1 = "";
                if(sharedPref.getBoolean("voz", true)) {
                    // text for speech
                    text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any previous timer is cancelled before its replacement is created.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // countdown timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar keeps its
                            // original scale after a resume.
                            int value = (int) (millisUntilFinished/ (duration * 10));
                            progressBar.setProgress(value);

                            // update remain time
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end steps as the first timer, so both paths reach
                        // MainActivity8 the same way.
                        if (isPaused || isCanceled) return;
                        // start voice
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }

                        progressBar.setProgress(0);

                        // start MainActivity8
                        Intent startMainActivity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(startMainActivity);
                        overridePendingTransition(0, 0);

                        // Clears the task below, as in the first timer's onFinish.
                        finishAffinity();
                    }
                }.start();


            }
        });

        // Button pausar rutina
        ImageView pausar_rutina = (ImageView) findViewById(R.id.pausa);
        pausar_rutina.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Freezes the gif and flags the timer to cancel on its next tick, then announces
                // sn_pause when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;

                // start voice
                String text1 = "";
                // The spoken prompt follows the same "voz" preference as the other announcements.
                if(sharedPref.getBoolean("voz", true)) {
                    // text for speech
                    text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });

        // left - right button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so any running timer cancels on its next tick and cannot
                // later start MainActivity8 after we have left.
                isPaused = true;
                isCanceled = true;

                // start voice
                String text1 = "";
                if(sharedPref.getBoolean("voz", true)) {
                    // text for speech
                    text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                // Goes back to the previous exercise screen. finish removes only this activity.
                Intent startMainActivity = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(startMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Right skips the remaining rest and also cancels the timer, so MainActivity8 is
                // not started a second time by onFinish.
                isPaused = true;
                isCanceled = true;

                // start voice
                String text1 = "";
                if(sharedPref.getBoolean("voz", true)) {
                    // text for speech
                    text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                // Opens the same screen that onFinish would open, but without finishAffinity.
                Intent startMainActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(startMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //-----------------------------------------------------------------------------------------------------
    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // When the screen returns, the gif restarts, but the countdown waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The gif stops whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Back button
    @Override
    public void onBackPressed() {
        // custom dialog
        new DialogCerrarRutina(Pause_8.this);
        // Back does not leave the screen. It shows the close dialog and pauses, as the close
        // button does.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //--------------------------------------------------------------------------------------------------------------------
    // cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in its constructor, so callers only create an instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with Back or an outside tap. That only dismisses it and
            // leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // cancel button
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // acept button
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            // continuar rutina button
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Cerrar only dismisses, and the countdown stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir is the only way out of the routine from this dialog.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the countdown, so finishing here cannot be followed
                    // by a jump to MainActivity8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // After finishing this activity, it opens Clase5Nivel2Entreno5 through the
                    // application context.
                    Intent intent = new Intent(getApplicationContext() , Clase5Nivel2Entreno5.class);
                    startActivity(intent);
                }
            });

            // Despite its label, this only dismisses the dialog. The timer resumes through the
            // screen's continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //------------------------------------------------------------------------------------------------------------------------
    //banner
    private void setUpBottomBanner() {
        // addTestDevice puts DEVICE_ID on the request before loadAd sends it.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // The listener adds no behaviour. onAdLoaded only defers to the superclass.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume to the banner when it exists.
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
        // A timer still scheduled at destroy is cancelled, so its onFinish cannot launch
        // MainActivity8 from a dead activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
