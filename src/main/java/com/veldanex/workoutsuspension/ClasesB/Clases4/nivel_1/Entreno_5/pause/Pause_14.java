/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, a GIF
 * read from assets and a circular progress bar. When the countdown ends, it optionally whistles
 * and speaks the exercise name, then opens MainActivity14. Every tick reads the shared isPaused
 * and isCanceled flags: pause, info, share, close and back set isPaused, the timer cancels itself
 * on its next tick, and the continue button builds a new timer from the saved timeRemaining. The
 * arrow buttons cancel the countdown and jump to MainActivity13 or MainActivity14. Banner and
 * interstitial ads are loaded, and the interstitial is shown when the user leaves through the
 * close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the timer starts, then reused for every spoken
     * cue on this screen.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress divisor, so changing it keeps the bar
     * scaled to the full length.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back, and cleared only by continue; every tick and
     * onFinish check it, so a paused timer neither updates the views nor moves on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this is set only when leaving the screen (either arrow, or exit in the
     * close dialog), so a late callback from the old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last value seen by a running tick; continue starts its new timer from it, so pausing before
     * the first tick would leave zero here and give a zero-length timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is the previous exercise, spoken by the left arrow; the other four describe
     * the exercise that follows this rest and go to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and pauses the countdown before the info dialog, which is built
                // with this activity; only continue resumes the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno5 dialogInfo = new DialogInfoClases4Nivel1Entreno5(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);//ejercicio anterior nombre
        ejercicioName = getResources().getString(R.string.trx_13);//ejercicio actual nombre
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";//ID video youtube

        //titulo ejercicio al principio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Carga de gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for GifImageView; if the asset can't be opened the
        // exception is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Marco activo en círculo principal sobre numero rutina
        ImageView ejer14 = findViewById(R.id.ejer14);
        // Highlights the routine-step marker ejer14 with the exercise icon tinted red through
        // SRC_IN, which keeps the icon's shape and replaces its colours.
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        //Ilustración de las articulaciones
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);


        //Información del ejercicio
        final String titulo = ejercicioName;
        // These locals freeze the current field values for the listener below, which reads only
        // these copies.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives four extras keyed titulo, desc, gif and video; on
                // returning, the countdown is still paused until continue is pressed.
                final Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner calls methods on
        // mBottomBanner.
        setUpBottomBanner();


        //Mensaje encima del temporizador
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);


        // Preferences supply only the "pito" (whistle) and "voz" (voice) switches read later, both
        // true when unset; the duration does not come from them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultDuration = "60";
        String durationString = defaultDuration;
        // Always 60 here, so the countdown runs 60 seconds.
        duration = Integer.parseInt(durationString);

        //Cuenta atrás principio
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar half a turn, so its fill starts from the opposite point of the circle.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Voz que indica nombre del ejercicio sobre temporizador
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int delay = 100;//delay entre cada tick cuenta 500=0,5seg
        // 60 × 1000 = 60000 ms, with a tick every 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, delay) {// cuenta y actualiza vista
            public void onTick(long millisUntilFinished) {
                // After a pause or cancel, the first tick stops this timer instead of updating,
                // and timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás se ha cancelado o pausado
                    // Integer division shows whole seconds rounded down: 59950 ms displays "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//Mostrar cuentra atrás
                    // Dividing by duration × 10 gives the percentage left: 30000 / 600 = 50, and
                    // 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);// barra circulo progreso

                    timeRemaining = millisUntilFinished; // guardar tiempo restante
                } else {
                    cancel(); // cancelar la cuenta atrás
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after pausing or leaving, which would
                // otherwise start the next exercise anyway.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;//voz nombre ejercicio
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(ejercicioName);//voz de nombre de ejercicio
                }
                progressBar.setProgress(0);

                //Paso a siguiente rutina
                Intent iMainNew = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(iMainNew);
                overridePendingTransition(0, 0);//sin animación
                // Unlike the arrow buttons' finish(), finishAffinity also closes the activities
                // beneath this one that share its affinity, leaving the next exercise on top.
                finishAffinity();
            }
        }.start();


        //Cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself while being built; pausing here means the countdown
                // stays stopped after it is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //icono compartir en cabecera
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterward.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Boton continua
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring continue while running stops a second timer from being started
                // alongside the first.
                if (!isPaused) return;
                //Voz que indica "Sigue"
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);

                }

                //Inicia cuenta atrás
                gifImageView.startAnimation();//animación gif
                isPaused = false; // reiniciar la variable de pausa
                isCanceled = false; // reiniciar la variable de cancelación
                // Example: after pausing at 42300 ms, the new timer runs 42300 ms, and the bar
                // resumes at 42300 / 600 = 70 because the divisor still uses the full duration.
                long newMillis = timeRemaining; // tiempo restante desde el momento en que se presionó el botón "pausa"
                if (countDownTimer != null) {
                    // Stops the old timer before it is replaced, so only one timer drives the
                    // views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so any change to one must be
                // copied to the other.
                countDownTimer = new CountDownTimer(newMillis, delay) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás se ha cancelado o pausado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));//Mostrar cuentra atrás
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);// barra circulo progreso

                            timeRemaining = millisUntilFinished; // guardar tiempo restante
                        } else {
                            cancel(); // cancelar la cuenta atrás
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_14.this.ejercicioName;//voz nombre ejercicio
                            ttsManager.initQueue(ejercicioName);//voz de nombre de ejercicio
                        }
                        progressBar.setProgress(0);

                        //Paso a siguiente rutina
                        Intent iMainNew = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(iMainNew);
                        overridePendingTransition(0, 0);//sin animación
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Boton pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                //Voz que indica "Pause"
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }

                // The running timer sees this on its next tick, within 100 ms, and stops itself.
                isPaused = true; // Pausar la cuenta atrás
            }
        });


        //Retroceso
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer's ticks and finish from acting after
                // this screen is left.
                isPaused = true; // Pausar la cuenta atrás
                isCanceled = true; // Cancelar la cuenta atrás por completo

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_14.this.ejercicio0Name;//voz nombre ejercicio 0
                    // Speaks the previous exercise's name before going back to it.
                    ttsManager.initQueue(ejercicio0Name);//voz de nombre de ejercicio 0
                }

                //Paso a anterior ejercicio
                Intent iMainNew = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(iMainNew);
                overridePendingTransition(0, 0);//sin animación
                // Closes only this activity, not the ones beneath it.
                finish();
            }
        });

        //Avance
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar la cuenta atrás
                isCanceled = true; // Cancelar la cuenta atrás por completo

                //Voz nombre ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_14.this.ejercicioName;//voz nombre ejercicio
                    ttsManager.initQueue(ejercicioName);//voz de nombre de ejercicio
                }

                //Paso al siguiente ejercicio
                Intent iMainNew = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(iMainNew);
                overridePendingTransition(0, 0);//sin animación
                finish();

            }
        });


        //Ad Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Requests a fresh interstitial each time one is closed, so one can be loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // First load, started when the screen opens so an ad may be ready by the time the user
        // exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; this does not touch the
        // countdown flags.
        gifImageView.startAnimation();//animación gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog and pauses, so back alone never
        // leaves the routine.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);//SHOW
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Banner en la parte inferior
    private void setUpBottomBanner() {
        // Marks the listed device as a test device for this banner request.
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

    //Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building an instance creates and shows the dialog, so callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Exit closes this routine's stacked screens, reopens Clase4Nivel1Entreno5 and
                    // shows the interstitial; isCanceled then blocks any late timer callback.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    //Banner Interstidial
    private void requestNewInterstitial() {
        // Built like the banner request, with the same test device; loading replaces the
        // interstitial's pending ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes and pauses the banner along with the activity lifecycle; the null checks
            // cover a lifecycle call before the banner view is found.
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
        // Cancels the countdown when the activity is destroyed, so it stops ticking once the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
