/*
 * Runs a 40-second rest countdown shown before an exercise, with that exercise's name, looping GIF
 * and a banner ad on screen. A single CountDownTimer updates the seconds label, the progress bar
 * and timeRemaining on each tick. When it finishes it may whistle and speak the exercise name,
 * then opens MainActivity9. The pause, info, share, close and back controls all set isPaused, so
 * the running timer cancels itself on its next tick. Continue starts a fresh timer from
 * timeRemaining. Prev and next set isCanceled too, so a timer that ends later cannot navigate a
 * second time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each onClick handler and the timer callbacks share isPaused, isCanceled and timeRemaining, and
 * they coordinate only through these fields.
 */
public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is the name spoken when going back, and ejercicioName is the name spoken when
     * going forward or when the rest ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * When true, the next onTick cancels the timer instead of updating the UI, and onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by prev, next and the dialog's exit button, so that a later onFinish cannot also launch
     * MainActivity9.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button uses it as the length of
     * the resumed timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //CUADRO DE DIALOGO INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the pause flag before building the info dialog, so the
                // countdown halts while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno23 cdd = new DialogInfoClases6Nivel2Entreno23(Pause_9.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name loaded as the GIF below, and also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // Icons 11 through 15 of the exercise strip are hidden.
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

        // Obtener la referencia del TextView
        TextView titulo = (TextView) findViewById(R.id.titulo);
        // Establecer la cadena en el TextView
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if the asset can't be opened the
            // catch leaves the view without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif)); //Insert your GIF file in the assets folder
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //cambiar el color del icono del ejercicio actual

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Marks icon 9 as the current exercise by tinting it with colorRojo in SRC_IN mode.
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Obtener la referencia del ImageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Establecer la nueva imagen en el ImageView
        imageView.setImageResource(R.drawable.clases_06);


        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Pauses before opening the detail screen; the countdown does not resume on return
                // until the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner view must be found before this call, because setUpBottomBanner uses
        // mBottomBanner directly.
        setUpBottomBanner();

        //texto pause
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Read for the "pito" and "voz" switches; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // The rest length is fixed at 40 seconds here; it sets both the timer length and the
        // progress divisor below.
        duration = Integer.parseInt(durationStr);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Iniciar reproducción de frases por voz
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, because onFinish and the buttons
        // queue phrases on it.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int arithmetic before being widened to long.
        long durationInMillis = duration * 1000; // Convertir la duración a milisegundos

        // Ticks every 100 ms; each tick updates the label and the bar, or cancels the timer once a
        // pause or cancel flag is set.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10, which is 400 here: 40000 ms gives 100, 20000 gives
                    // 50 and 399 gives 0, so the bar falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or canceled session must not whistle, speak or move on, even if the
                // timer delivers onFinish.
                if (isPaused || isCanceled) return;
                // Reproducir el sonido al finalizar el temporizador
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir frases por voz
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }

                progressBar.setProgress(0);

                // Lanzar la actividad correspondiente
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from the next exercise does not
                // return to this rest screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //BOTON CERRAR RUTINA
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds and shows the confirm-exit dialog, then pauses the GIF and the countdown
                // behind it.
                DialogCerrarRutina cdd1 = new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store listing through the system chooser, after pausing the
                // session.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when paused, which guarantees the old timer is already canceling
                // itself.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir frases por voz
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining;

                // Cancels the old timer explicitly as well, before the new one is created.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. For example, pausing at 25000 ms resumes a 25-second timer whose
                // bar starts at 25000/400 = 62, because the divisor still uses the full duration.
                CountDownTimer newCountDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // Reproducir frases por voz
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }

                        progressBar.setProgress(0);

                        // Lanzar la actividad correspondiente
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                newCountDownTimer.start();
                // Storing the new timer lets a later resume or onDestroy cancel the instance that
                // is actually running.
                countDownTimer = newCountDownTimer;

            }
        });

        //BOTON PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused is enough to stop the countdown; the current timer cancels
                // itself on its next tick and keeps timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir frases por voz
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        //BOTON ANTERIOR EJERCICIO
        ImageView ant = (ImageView) findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the abandoned timer neither keeps updating nor triggers
                // onFinish navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir frases por voz
                    String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);
                }

                // Lanzar la actividad correspondiente
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        //BOTON SIGUIENTE EJERCICIO
        ImageView sig = (ImageView) findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to the same MainActivity9 that onFinish
                // opens, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir frases por voz
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                // Lanzar la actividad correspondiente
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless dialog over the activity. Of its three buttons, only
         * buttonSalir ends the session; the other two only dismiss it, which leaves isPaused true,
         * so the countdown resumes only through the continue button.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets the dialog also be dismissed with back or an outside tap,
            // with the same effect as the dismiss-only buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOkay = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the session canceled before leaving, so no timer callback opens
                    // MainActivity9 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel2Entreno23 screen after closing this one.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno23.class));
                }
            });

            buttonOkay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    // Parar el GIF cuando no estamos en el ejercicio
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; this does not resume the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible; the timer is not affected here.
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo pulsar botón atras
    public void onBackPressed() {

        // The back key opens the same exit dialog as the close button and pauses the countdown
        // instead of leaving directly.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom-Banner
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //realizar el ciclo de vida de la publicidad

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers resume running before the banner field has been set.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }



    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer was last stored, so no callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroys the banner after the timer is stopped, releasing the ad view's resources.
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

}
