/*
 * Runs a 40-second rest screen between two exercises of one workout. It shows the upcoming
 * exercise's name and looping gif, counts down with a text and a progress bar, then optionally
 * whistles and speaks that exercise's name before opening the next exercise screen. The countdown
 * timer and every button share the isPaused, isCanceled and timeRemaining fields. Pausing never
 * stops the timer directly: it sets a flag, and the running timer cancels itself on its next tick.
 * Resuming builds a new timer from the last remaining time. Side arrows jump straight to the
 * previous or next exercise screen, and a close dialog can leave the workout.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Banner ad at the bottom; it is loaded in onCreate, then resumed, paused and destroyed along
     * with the activity lifecycle.
     */
    private AdView mBottomBanner;
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Name of the previous exercise, spoken when the left arrow is used.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, used as the title and spoken when the countdown ends or the
     * right arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * These views are looked up only to be hidden, so the routine's order strip shows fewer slots.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets both the timer length and the divisor for the progress
     * scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the countdown; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late tick or finish callback does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicio info y seleccion de icono info animado
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses the countdown and does not resume it, so the user
                // must tap the continue icon afterwards.
                new DialogInfoClases6Nivel1Entreno7(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "GzjEFH4ioqY";

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //definir nombre del ejercicio
        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Leer el gif del ejercicio con inputstream de assets y el GifImageView para mostrarlo
        gifImageView  = findViewById(R.id.gifImageView);
        // Loading gif
        InputStream inputStream;
        try {
            // The gif is read whole into memory because the gif view takes a byte array rather
            // than a stream.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Orden de los ejercicios de la rutina
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red, which marks this step in the routine's order
        // strip.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Imagen de fondo de la serie del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below can capture only
        // effectively final locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Ejecicio info y seleccion de icono info animado
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Generamos la banner de anuncio en la base de la vista de la rutina
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView paus = (TextView)findViewById(R.id.textPausa);
        paus.setText(R.string.preparate);

        // The "pito" and "voz" flags read from these preferences default to true, so both whistle
        // and voice are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to the fixed value 40, which gives a 40-second rest.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so the shrinking progress drains
        // from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before the timer starts so it can speak when the countdown
        // ends or a button is pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With 40 seconds, this is 40 * 1000 = 40000 ms.
        long leftTimeInMilliseconds = duration * 1000;

        // Ticks every 100 ms so the bar moves smoothly, while the text changes only once per
        // second.
        countDownTimer = new CountDownTimer(leftTimeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the time, so 39950 ms left shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // This maps the remaining time to a 0-100 scale. For example, 40000 / (40 *
                    // 10) = 100 at the start and 20000 / 400 = 50 halfway through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el Timer se pausa o cancela, detener el Timer
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that reaches zero after a pause or cancel does nothing, so it does not
                // move on to the next screen.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true))
                { SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the same
                // task, leaving only the next exercise screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {               new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {  @Override
           public void onClick(View v)
                {
                    // A tap while the countdown is running does nothing; the tap only acts on a
                    // paused screen.
                    if (!isPaused) return;if(sharedPref.getBoolean("voz", true))
                    {String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                   }
                    gifImageView.startAnimation();
                    isPaused = false;
                    // The cancel flag is cleared as well, so the new timer's ticks and finish are
                    // not ignored.
                    isCanceled = false;
                    // Comienza el Timer
                    long leftTimeInMilliseconds = timeRemaining;

                    if (countDownTimer != null) {
                        // The old timer is cancelled before it is replaced, so two timers never
                        // update the same views.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(leftTimeInMilliseconds, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                // Si el reloj no está pausado entonces actualiza el tiempo y la barra de progreso
                                textView.setText("" + millisUntilFinished / 1000);
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // Si el Timer se pausa entonces cancelar el Temp primero
                                cancel();
                            }
                        }

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        public void onFinish() {
                            // The resumed timer follows the same guard as the first one: pausing
                            // again before zero stops it without moving on.
                            if (isPaused || isCanceled) return;

                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String phrase = ejercicioName;
                                    ttsManager.initQueue(phrase);
                                }
                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start(); }});

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){ gifImageView.stopAnimation();
            isPaused = true;
            if(sharedPref.getBoolean("voz", true))
            { String voice = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(voice);
                 }
            }});

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {    isPaused = true;
                // Both flags are set so the timer, which is still running until its next tick,
                // neither updates the screen nor moves on while this screen closes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);}
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish, so only this screen is closed.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {  isPaused = true;
                // Skipping forward sets the same flags as the left arrow, but it speaks the
                // upcoming exercise and opens the same screen the countdown would.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);}
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart()
    {
        // The gif restarts whenever the screen becomes visible again, but the countdown stays
        // paused until the continue icon is tapped.
        super.onStart();
        //Loading gif
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The super method is not called, so back never leaves the screen directly; the user must
        // choose to exit in the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. Its close and continue buttons only dismiss it
     * and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Since the dialog is cancelable, tapping outside it or pressing back also dismisses
            // it without leaving the routine.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape of the custom layout show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps the still-running timer from opening the next
                    // exercise after the user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The dialog is dismissed before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));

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

    private void setUpBottomBanner() {

        // The builder marks the fixed device id as a test device when the ad request is made.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);

        // The listener is attached after loadAd, and both of its callbacks are empty, so ad events
        // do not change the screen.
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
        // The null check guards against lifecycle calls reaching the banner when it has no view.
        if (mBottomBanner!= null) {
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending finish from starting the next exercise after this screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
