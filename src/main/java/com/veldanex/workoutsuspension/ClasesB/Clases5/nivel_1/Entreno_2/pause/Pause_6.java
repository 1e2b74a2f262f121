/*
 * Runs a 55-second rest countdown with a looping exercise gif, a progress bar, voice prompts and a
 * bottom ad banner, then opens the next workout screen. The info, close, share and pause controls
 * and the back key set isPaused. The running timer sees that flag on its next tick, cancels itself
 * and keeps the milliseconds left in timeRemaining. The continue button replaces it with a new
 * timer built from timeRemaining, whose callbacks repeat the first timer's. isCanceled is set only
 * when the screen is left by the arrows or the dialog's exit button, so a late onFinish cannot
 * open MainActivity6 after that.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise named by ejercicioName; when its countdown ends it opens
 * MainActivity6, and the arrows move to MainActivity5 or MainActivity6 without waiting.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id; nothing else in
     * this class reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds, set once in onCreate; both timers scale the progress bar by
     * it, so after a resume the bar is still measured against the full rest.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicioName becomes the title and is spoken when the rest ends or the forward arrow is
     * pressed; ejercicio0Name is spoken only by the back arrow; name, desc, gif and video are sent
     * to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button; the
     * timer callbacks read it instead of being stopped from outside.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, by an arrow or the dialog's exit button; the
     * continue button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and becomes the length
     * of the resumed timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /** Boton info clase*/
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and sets the pause flag as the info dialog opens, so the countdown halts
        // on its next tick while the dialog is shown.
        infoClase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(Pause_6.this);
            }
        });

        /** Variables*/
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        /** TITULO */
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Caratula ejercicio
        /** Mostrar gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Read gif file to bytes[] and start it
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /** EJERCICIOS NIVEL*/
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /** CARATULA */
        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_b_05);
        /** INFO */
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLo = (LinearLayout) findViewById(R.id.info);
        linearLo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the keys titulo, desc, gif and video; isPaused was set
                // just before, so the countdown stays stopped while it is open.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /** OCULTAR IMAGENES*/
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //ADD ADS AT BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above, because setUpBottomBanner calls loadAd
        // on it.
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // CONFIGURAR CONTADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Configurar duracion
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink from the other end as its progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Iniciar el Text-to-Speech Manager
        ttsManager = new TTSManager();
        // Set up before the timer starts, since onFinish and every button that speaks call
        // initQueue on this manager.
        ttsManager.init(this);

        // Definir el tiempo del cont
        final long millisInFuture = duration * 1000;

        // Cada 100 milisegundos
        final long countDownInterval = 100;

        // Ticks every 100 ms. The label shows millisUntilFinished / 1000 with integer division, so
        // 54999 ms shows 54.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. The flag is read here and at the start
                // of onFinish, so the timer cancels itself on the first tick after a pause, within
                // about 100 ms, and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Actualizar la vista de texto
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is millisUntilFinished / (duration * 10): with 55 s, 55000 / 550 =
                    // 100 at the start and 27500 / 550 = 50 halfway, so the bar runs from 100 down
                    // toward 0.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The whistle and the voice each default to on when the preference has never been
                // saved. The resumed timer's onFinish plays them the same way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // START MainActivity6
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so going back
                // from MainActivity6 does not return to this rest. The arrow buttons use finish
                // instead and close only this screen.
                finishAffinity();

            }
        };
        // Counting starts as soon as the layout is built; onStart restarts only the gif, never
        // this timer.
        countDownTimer.start();

        //DIALOGO AL DAR CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Opens the exit dialog and pauses in the same click, so the countdown stops on
                // its next tick whichever dialog button is chosen.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /** BOTON SHARE*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Sharing pauses the rest like the other interruptions; the chooser lets the user
                // pick the app that receives the plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                String shareUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON CONTINUAR EJERCICIO
        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless the rest is paused, so pressing continue while the timer runs
                // cannot start a second timer next to it.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar el contador con el tiempo restante
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels the old timer in case its paused tick has not come yet; the field then
                // points at the new timer, which onDestroy cancels.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el contador
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // duration still holds the full rest, so the bar picks up where it
                            // stopped instead of refilling: 20000 ms left gives 20000 / 550 = 36.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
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
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        // START MainActivity6
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer's onFinish: whistle, spoken name,
                        // empty bar, then MainActivity6 with the task below cleared.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        //BOTON PAUSA
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the countdown stops on its next tick and waits for the
                // continue button, which also restarts the gif.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //BOTONES SIGUIENTE O ANTERIOR EJERCICIO
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the running timer, so its onFinish cannot open MainActivity6 a
                // second time after this jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the forward button: isCanceled keeps the pending countdown from
                // launching MainActivity6 after the user has gone back.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, for example after returning from
        // DetailActivityClases; isPaused is left as it is, so a paused countdown stays stopped
        // until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the gif is stopped here; the countdown is not paused when the screen is hidden, so
        // an unpaused rest keeps counting and can still open MainActivity6.
        gifImageView.stopAnimation();
    }

    // EN CASO DE CERRAR EL EJERCICIO
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen directly; it opens the
        // exit dialog and pauses the rest instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Clase para el CUADRO DE DIALOGO de cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built, wired and shown inside the constructor, so callers only create the
         * object and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or by the back key leaves isPaused set, so the rest
            // stays stopped until continue is pressed.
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
                    // Set before leaving so that a pending onFinish returns early instead of
                    // opening MainActivity6 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_6.this.finish();
                    // Salir dismisses the dialog, finishes this screen and opens the class screen.
                    // The other two buttons only dismiss the dialog.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This does not restart the countdown; isPaused stays true until the screen's
                    // own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // BANNER BOTON
    private void setUpBottomBanner() {
        // One request, built with DEVICE_ID registered as a test device, is loaded when the screen
        // is created.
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
        // Forwards the activity's resume to the banner; the null check guards against the view not
        // having been found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; the countdown is not
        // affected.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so the timer does not keep ticking or reach onFinish after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
