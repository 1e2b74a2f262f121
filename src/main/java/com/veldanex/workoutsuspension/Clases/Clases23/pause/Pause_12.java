/*
 * Runs a 50-second get-ready countdown before the exercise named by R.string.z17, showing its
 * animated GIF, a shrinking progress bar and the remaining seconds, then opens MainActivity12.
 * Tick handling is shared through isPaused, isCanceled and timeRemaining: the pause, info, share,
 * close and back actions set isPaused, the next tick then cancels the timer, and the resume button
 * starts a fresh timer from the last stored remainder. The left and right arrows cancel the
 * countdown and jump to MainActivity11 or MainActivity12. When the whistle and voice preferences
 * allow it, a whistle and spoken cues from TTSManager mark each transition. A bottom banner and an
 * interstitial ad are loaded, and the interstitial is shown when the user quits from the close
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The tick handlers also use it to scale the remaining
     * milliseconds onto a 0–100 progress range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown and cleared only by the resume button. A
     * tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for another one, so that a tick or finish still pending
     * from the old timer does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was not paused. Resuming builds
     * a new timer from this value, so it starts at 0 until the first such tick has stored
     * something.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the user steps back to the previous exercise with the left arrow.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    public void onBackPressed() {
        // Constructing DialogCerrarRutina shows the quit dialog by itself. Pausing here means the
        // countdown stays stopped even if the dialog is dismissed, until the resume button is
        // pressed.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the GIF plays only while the activity is visible.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from calling onFinish and opening MainActivity12
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No girar la pantalla
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is spoken by the left arrow. The current exercise's name,
        // description, GIF asset and video id are shown here and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z17);
        ejercicioDesc = getResources().getString(R.string.Desc_z17);
        ejercicioGif = "z17.gif";
        ejercicioVideo = "mDIeogZ8SYQ";
        final TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array. If the asset cannot be opened, the
        // exception is swallowed and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon with colorRojo using SRC_IN, so only its shape keeps the colour.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        //PALABRAS NECESARIAS PARA PASAR AL DETALLE(DESCRIPCION DEL EJERCICIO)
        final String titulo = ejercicioName,
                    desc = ejercicioDesc,
                    gif = ejercicioGif,
                    video = ejercicioVideo;

        //PANTALLA DESCRIPCION DEL EJERCICIO
        LinearLayout detalleRutina = findViewById(R.id.info);
        // Opening the exercise details pauses the countdown first. The user has to press resume
        // after returning.
        detalleRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //MOSTRAR BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Requests the bottom banner as soon as the view is found, before the timer is built.
        this.setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener Preferences y fijar la duracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 50 seconds. sharedPref is only read later for the
        // whistle and voice switches.
        duration = Integer.parseInt("50");

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so as progress falls from 100 to 0 it
        // shrinks toward the opposite edge.
        progressBar.setRotation(180);

        // Initialize text view to display timer
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // TTSManager must be initialised here before any handler calls initQueue to speak a cue.
        ttsManager.init(this);

        // Calcular duracion en milisegundos
        final long duracion = duration * 1000;

        // Abrir el Dialogo Informacion de Conexion
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the countdown as well. The dialog itself does not resume
        // it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases23NoEquip dialog = new DialogInfoClases23NoEquip(Pause_12.this);
            }
        });

        // Iniciar CountDownTimer
        countDownTimer = new CountDownTimer(duracion, 100 ) {

            // Ticks every 100 ms. Because a paused timer cancels itself on its next tick, pausing
            // stops the countdown within about one tick.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value comes from millis / (duration * 10). With duration 50 the
                    // divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 499 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling here is how pause and cancel actually stop the timer.
                    // timeRemaining keeps the value from the previous tick.
                    this.cancel();
                }
            }
            public void onFinish() {
                // Guards against finishing after a pause or screen change that happened too late
                // for a tick to catch.
                if (isPaused || isCanceled) return;
                // Play whistle sound when 0
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and voice cues are on by default when the "pito" or "voz"
                    // preference has never been set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS ALERTA
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_12.this.ejercicioName;
                    // Start radio ansage
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Open next Activity
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // Back from MainActivity12 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        //DIALOGO CERRAR RUTINA, PARAR TIMER Y GIF
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button does what the back key does: it shows the quit dialog and
                // pauses.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //DIALOG SHARE BUTTON
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        //BOTON REANUDAR ELEMENTOS DE LA CLASE
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only while paused. Repeated presses during a running countdown would
                // otherwise start extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_weiter);
                    // Start radio ansage
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before its replacement is created, so only one
                // timer drives the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar CountDownTimer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick logic as the first timer. Progress is still scaled by the full
                    // duration, so the bar continues from where it stopped instead of restarting
                    // at 100.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }
                    }
                    // Same finish sequence as the first timer: guard, whistle, speak the exercise
                    // name, then open MainActivity12 and close this task's stack.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TTS ALERTA
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_12.this.ejercicioName;
                            // Start radio ansage
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        // Open next Activity
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA RELOJ
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The running timer cancels itself on its
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_pause);
                    // Start radio ansage
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        //BOTON IR AL EJERCICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick or finish still pending from the running timer
                // do nothing once navigation starts.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = ejercicio0Name;
                    // Start radio ansage
                    ttsManager.initQueue(ejercicioName);
                }
                // Unlike onFinish, the arrows call only finish(), so activities earlier in the
                // stack remain.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON IR AL EJERCICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward announces the upcoming exercise and opens the same screen
                // onFinish would, without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_12.this.ejercicioName;
                    // Start radio ansage
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Inicializar interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloads a fresh interstitial whenever one is closed, so the next quit can show an ad
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load. It may still be loading when the user quits, and show() is
        // called from the dialog without checking.
        requestNewInterstitial();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request. Both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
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

    /*
     *	Reaunude la anuncio */
    @Override
    public void onResume() {
        // The banner is resumed and paused together with the activity. Null checks cover the
        // lifecycle calls.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*
     *	Pausa anuncio */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Building an instance is all it takes to show the quit dialog; callers keep no reference to
     * it. It reads the outer activity's interstitial, isCanceled flag and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog =new Dialog(context);
            // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the custom layout's own
            // background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The X and continue buttons only dismiss. The countdown stays paused until the
            // screen's own resume button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quitting opens Clase23Activity and shows the interstitial. It sets
                    // isCanceled so any pending timer callback does nothing, then finishes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
