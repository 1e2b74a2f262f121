/*
 * Runs a 40-second get-ready countdown between two exercise screens, showing the upcoming
 * exercise's title and looping GIF, and opens MainActivity4 when the time runs out. onCreate wires
 * everything: it starts a CountDownTimer whose ticks write the seconds left and the progress bar,
 * and every button shares two flags, isPaused and isCanceled, that the timer checks on each tick
 * and at finish. Pausing only sets a flag, while continuing builds a fresh timer from
 * timeRemaining, the last value a live tick stored. The arrow buttons jump straight to
 * MainActivity3 or MainActivity4, close or back opens a confirm dialog that can exit to
 * Clase4Nivel3Entreno2, and banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Shared by every spoken cue in this screen: the end of the countdown, pause, continue and the
     * arrows.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Set by pause, info, share, close, back and the arrows; only the continue button clears it,
     * so dismissing a dialog alone leaves the countdown stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows, exit), so a timer that is still running neither updates
     * views nor opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length of the countdown in seconds; also the divisor base for the progress value.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialogInfo = new DialogInfoClases4Nivel3Entreno2(Pause_4.this);
            }
        });

        // ejercicio0Name is the previous exercise, spoken only by the left arrow; ejercicioName is
        // the upcoming one, used for the title, the final announcement and the right arrow.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Nombre de los ejercicios
        final TextView title1 = (TextView) findViewById(R.id.titulo);
        title1.setText(ejercicioName);
        // imagen de los ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view is fed a byte array rather
            // than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif se sigue con el resto de la pantalla
        }
        // indicador de ejercicios
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        // The fourth indicator is tinted red to mark this position in the sequence, while the five
        // later indicators below are hidden.
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Imagen del fragment de pausa
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        // ir a el detalle del ejercicio
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String titu = ejercicioName;
                String des = ejercicioDesc;
                String g = ejercicioGif;
                String v1 = ejercicioVideo;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v1);
                startActivity(intent);
            }
        });
        // Indicadores de ejercicios para clases B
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
        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // texto de pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // obtener los ajustes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        // controlar la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the falling progress value empties
        // it from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // With duration 40 this is 40000 ms, ticking every 100 ms.
        int ml_segundos = duration * 1000;

        // tiempo en cuenta atrás
        countDownTimer = new CountDownTimer(ml_segundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close, back and the arrow buttons stop this timer by setting these two
                // flags, and the next tick, at most 100 ms later, cancels the timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as "39" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progresoIncrementar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresoIncrementar);
                    // Saved only on live ticks, so after a pause it holds the time at the moment
                    // of pausing, give or take one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // detener el contador de tiempo
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, which must not
                // whistle, speak or open the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {//ejecuta el pito final de la preración
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {//ejecuta el nombre del siguiente ejercicio con voz
                    String text = ejercicioName;
                    // Announces the name of the exercise the next screen starts.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); // establecer a 0

                //lleva al siguiente ejercicio y lo inicia
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity4 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built before pausing; its close and continue buttons only dismiss
                // it, leaving the countdown paused until the continue button below is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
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

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // The chooser lets the user pick any app that accepts plain-text ACTION_SEND
                // intents.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // boton de continuar ejecutando
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a double tap cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {//anuncia con voz que se continúa
                    String text = Pause_4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run even if something had set it;
                // both flags must be false or the first tick cancels the timer again.
                isCanceled = false;
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before replacing it; otherwise two timers could
                    // both write the views and both open MainActivity4 when they finish.
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, e.g. pausing at 23400 ms makes a 23400 ms
                // timer, while progress still divides by the full duration so the bar resumes at
                // 58 instead of jumping back to 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progresoIncrementar = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresoIncrementar);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a late finish after pause or cancel does
                        // nothing.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); // establecer a 0
                        //lleva al próximo ejercicio y lo inicia
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, so the next exercise replaces this screen
                        // and those below it with the same affinity.
                        finishAffinity();
                    }
                }.start();
            }
        });
        // boton de pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the running timer cancels itself on its next tick
                // and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {//anuncia la pausa con voz
                    String text = Pause_4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // boton de anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops at its next tick and its finish
                // can never launch MainActivity4 on top of MainActivity3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//ejecuta el nombre del ejercicio anterior con voz
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the automatic path, plain finish closes only this activity.
                finish();
            }
        });
        // boton de siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double flag as the left arrow, so the countdown cannot open MainActivity4 a
                // second time after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//ejecuta el nombre del siguiente ejercicio con voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // intersticial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps another interstitial ready for the next exit through
        // the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load at creation, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    }
    //------------------------------------------------------------------- On Start -------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the screen becomes visible again and stopped in onStop
        // when it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirm dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//----------------------------------------------------------- Icons Dialogs --------------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog immediately, so creating an instance is enough and no
         * reference needs to be kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog cerrarEntreno = new Dialog(context);
            cerrarEntreno.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it, with the
            // countdown still paused.
            cerrarEntreno.setCancelable(true);
            cerrarEntreno.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarEntreno.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) cerrarEntreno.findViewById(R.id.buttonCerrar);
            Button exit = (Button) cerrarEntreno.findViewById(R.id.buttonSalir);
            Button continuar = (Button) cerrarEntreno.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarEntreno.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarEntreno.dismiss();
                    // Clears this activity and those below it with the same affinity before
                    // opening the routine screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                    // The interstitial is shown from this context after navigating; it shows only
                    // if a load has completed.
                    mInterstitialAd.show();
                    // Stops a timer that might still be running from ticking further or finishing
                    // into MainActivity4.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarEntreno.dismiss();
                }
            });
            cerrarEntreno.show();
        }
    }

//------------------------------------------------------------------- Banner ---------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        AdRequest banner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad is requested before the listener is attached; both listener methods are empty, so
        // banner events cause no action here.
        mBottomBanner.loadAd(banner);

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
        if (mBottomBanner != null) {
            // Null checks cover lifecycle calls that could arrive before onCreate has assigned the
            // banner.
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
        if (countDownTimer != null) {
            // Cancelling here keeps the timer from touching the views or opening MainActivity4
            // after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
//------------------------------------------------------------ Intersticial ----------------------------------------------------------------------------------------

    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Used both at creation and after every interstitial is closed; each call starts a fresh
        // load on the same InterstitialAd.
        mInterstitialAd.loadAd(request);
    }
}
