/*
 * Runs a fixed 55-second rest screen between two exercises of a workout. It shows the upcoming
 * exercise's title and animated GIF, links to its detail screen, and counts down with a text label
 * and an inverted progress bar before opening the next exercise screen. The countdown is a helper
 * CountDownTimer whose ticks store the remaining milliseconds in timeRemaining. The shared
 * isPaused and isCanceled flags let any button stop it at the next tick, and the continue button
 * builds a new timer from timeRemaining. Voice prompts and a whistle depend on the "voz" and
 * "pito" preferences, and a banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Added as a test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Loaded at the end of onCreate and reloaded after each close; shown only when the user leaves
     * through the close dialog's exit button.
     */
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Set once in onCreate; ejercicioName is the upcoming exercise, ejercicio0Name is the one the
     * left button returns to and announces.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TextView textView;

    /**
     * Pause length in seconds, which also sets the progress divisor, so it must be nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * isPaused is set by every control that opens a dialog or another screen and cleared only by
     * the continue button. isCanceled marks that the user has left, so a stopped timer never opens
     * the next screen. Both are read on every tick and in onFinish.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the most recent tick; the continue button starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the countdown at its next tick
                // while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(Pause_2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Importamos el gifView con el ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened, the exception is swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Cambiamos colores del painPoint
        final ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its shape.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //Color para las imagenes vectoriales

        final ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);



        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF name and the video string as extras; when the
                // user comes back the countdown stays paused until continue is pressed.
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        //AdBottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TextView Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Duración fija de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 55 here.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls from 100 to
        // 0.
        progressBar.setRotation(180); //Invierte progressBar
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);




        //Temporizador CountDownTimer
        long startTime = duration * 1000; // Convertir a milisegundos
        // Created with the full length and an interval of 100 ms, and started at once.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick cancel the timer; timeRemaining keeps the
                // previous tick's value so the resume picks up there.
                if (isPaused || isCanceled) {  // Verificar isCanceled
                    // Si está pausado o cancelado, detiene el temporizador
                    cancel();
                    return;
                }

                // Actualiza el texto del TextView con el tiempo restante
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Calcula el progreso y actualiza la barra de progreso
                int progress = (int)(millisUntilFinished / (duration * 10)); // Calcula el progreso (de 0 a 100)
                progressBar.setProgress(progress);

                // Guarda el tiempo restante para poder reanudar desde este punto
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // If the timer ends after a pause or after the user has left, no sound is played
                // and no screen is opened.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice play when the user
                // never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the upcoming exercise as the screen switches to it.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears with the countdown paused; dismissing it does not resume,
                // only the continue button does.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses so the countdown does not run out behind the share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Continuar
        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer is running, which keeps two timers from counting at
                // once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous instance before replacing it; it may already have cancelled
                // itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick: paused with 30400 ms left, the new timer
                // runs 30400 ms and the bar restarts at 55.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {  // Usa el tiempo restante actual
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {  // Verificar isCanceled
                            // Si está pausado o cancelado, detiene el temporizador
                            cancel();
                            return;
                        }

                        // Actualiza el texto del TextView con el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Calcula el progreso y actualiza la barra de progreso
                        int progress = (int)(millisUntilFinished / (duration * 10)); // Calcula el progreso (de 0 a 100)
                        progressBar.setProgress(progress);

                        // Guarda el tiempo restante para poder reanudar desde este punto
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a later pause or navigation suppresses
                        // the sound and the screen change.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // As with the first timer, the pause and the screens below it are cleared
                        // from the task.
                        finishAffinity();

                    }
                }.start();
            }
        });


        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer stops at its next tick, and the pause prompt is
                // spoken if voice is on.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel and onFinish do nothing, so the
                // timer cannot open a second screen after this one.
                isPaused = true;
                isCanceled = true;  // Establecer isCanceled a true

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since that is the screen being opened.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent goMain = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(goMain);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                finish();

            }
        });

        //Siguiente
        ImageView rigth = (ImageView) findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the pause and opens the same screen the countdown opens when
                // it ends.
                isPaused = true;
                isCanceled = true;  // Establecer isCanceled a true

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent goMain = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(goMain);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloading after each close gives the next show a freshly loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown stays paused until continue is pressed, because
        // every control that leaves this screen sets isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses, the same as the close button.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    //Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog as a side effect of construction, so callers
         * only instantiate it. The close icon and continue button just dismiss it; the exit button
         * leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView img = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Boton Cerrar
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Boton Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Clears the whole task first, then opens the workout overview and shows the
                    // interstitial over it.
                    finishAffinity();
                    Intent goMain = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(goMain);
                    mInterstitialAd.show();

                    // Marks the countdown cancelled so a later onFinish opens nothing.
                    isCanceled = true;  // Poner isCanceled a true

                }
            });

            // boton Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Ads
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is loaded before the listener is attached; both callbacks are empty.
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

    //Ads pause and resume
    @Override
    public void onResume() {
        super.onResume();
        // Null checks let these callbacks run safely even if the banner lookup in onCreate
        // returned null.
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
        // Cancelling here stops any further tick or finish callback from running against the
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Anuncio interstitial
    private void requestNewInterstitial() {
        // Builds a fresh request each time; called once from onCreate and again from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
