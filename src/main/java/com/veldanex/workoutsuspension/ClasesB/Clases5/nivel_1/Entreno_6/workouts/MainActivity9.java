/*
 * Runs one timed exercise screen of a suspension-training circuit: it shows the exercise's title,
 * image and looping GIF, counts down 35 seconds on a progress bar and a seconds label, and then
 * moves on to the next rest screen. A countdown timer's tick and finish handlers read the shared
 * isPaused and isCanceled flags, so the pause, info, share and close actions only set flags and
 * the running timer stops itself on its next tick. The continue button rebuilds the timer from the
 * saved timeRemaining. The left, right and finish paths each announce by voice when the "voz"
 * preference allows, open a rest activity and finish this one. Banner and interstitial ads are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Handlers are wired in onCreate before ttsManager, progressBar and textView are assigned; that is
 * safe only because clicks and ticks arrive after onCreate has returned and by then all three are
 * set.
 */
public class MainActivity9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate; every voice prompt queues text through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, fixed at 35 in onCreate; it is both the timer total and the
     * divisor that turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every action that leaves or covers the exercise; a tick that sees it cancels the
     * timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer activeTimer;
    /**
     * Set when leaving for another screen, so a tick or finish already queued cannot also call
     * onCountdownFinish and open a second activity.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick that was not paused; the continue button starts the
     * new timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Read for the "voz" (voice prompts) and "pito" (whistle) flags, both treated as on when
     * missing.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the animation and marks the workout paused before the info dialog opens
                // over the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno6 dialogInfoClases5Nivel1Entreno6 = new DialogInfoClases5Nivel1Entreno6(MainActivity9.this);
            }
        });

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        // Imagen del ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Título del ejercicio
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // Animación del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view takes a byte array; if the asset
        // can't be read the exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Copies captured by the info listener below, which passes them to the detail screen as
        // the extras "titulo", "desc", "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Ajuste específico de las herramientas
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and the GIF before the detail activity covers this one.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        // Obtención de variables de duración de ejercicio y descanso
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is a constant string parsed to an int, so duration is always 35 here despite
        // the preferences having been loaded above.
        final String value = "35";
        duration = Integer.parseInt(value);

        // Anuncios bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause, so a second press or a press while running can't start
                // a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer object before replacing it, so two timers never update the
                // same views.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Reanudar el temporizador
                activeTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350 for 35 s, so 35,000 ms maps to 100 and 0 ms to
                            // 0; the bar is a percentage of the exercise left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Guard against the timer finishing between a pause or cancel and its next
                        // tick; without it the screen would advance while paused.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        // botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag; the timer itself stops on its next
                // tick, which leaves timeRemaining at the last shown value for the continue
                // button.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

                isPaused = true;
            }
        });

        // botón izquierdo
        ImageView imageViewleft = (ImageView) findViewById(R.id.left);
        imageViewleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so no tick or finish from the running timer can trigger
                // onCountdownFinish after this screen hands over to the previous rest screen.
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador

                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.pausa);
                    final String frase = ejercicioName;
                    // Spoken prompt is the R.string.pausa text directly followed by this
                    // exercise's name, with no separator added here.
                    ttsManager.initQueue(string + frase);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen immediate; finish() removes
                // this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // botón derecho
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same hand-over as the left button, but forward to Pause_10 and announcing the
                // next exercise, which matches what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador

                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.pausa);
                    final String frase = ejercicioNext;
                    ttsManager.initQueue(string + frase);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón cerrar el circuito
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Al hacer clic en el botón "Cerrar Rutina" abrir dialogo personalizado
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Sends a plain-text link to the app's store page through the system share
                // chooser, after pausing the workout.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Crea el timer y asigna un progress bar y un text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el text to speech
        ttsManager = new TTSManager();
        // Must precede any voice prompt; the first timer finish is the earliest automatic use.
        ttsManager.init(this);

        // Asigna la duración del temporizador en milisegundos
        long duracion = duration * 1000;

        // First run of the countdown; its handlers match the ones built by the continue button, so
        // pause and resume behave the same on either timer.
        activeTimer = new CountDownTimer(duracion, 100){
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 34,900 ms displays as "34".
                    textView.setText(""+millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Anuncio de interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Interstitial listener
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
        // Restarts the GIF whenever the activity becomes visible again, mirroring onStop below.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close-routine dialog and pauses the workout.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the circuit; all of its work happens in the constructor,
     * which ends by showing it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close icon
            // and the continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; isPaused
                    // stays set by whoever opened it.
                    dialog.dismiss();
                }
            });

            exitRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine opens the workout overview and shows the interstitial on
                    // top of it. Setting isCanceled makes the timer stop on its next tick. The
                    // dialog is dismissed and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it zeroes the bar, plays the
     * whistle and speaks the next exercise if enabled, then replaces this screen with the Pause_10
     * rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Cuando el contador llega a cero reproduce un pito
        if(sharedPref.getBoolean("pito",true)) {
            // Uses the application context rather than this activity, which finishes a few lines
            // later.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String string = getResources().getString(R.string.pausa);
            final String frase = ejercicioNext;
            ttsManager.initQueue(string + frase);
        }

        // Tras finalizar el countDownTimer inicia el Ejercicio siguiente
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner () {

        // The banner request and each interstitial request are built with the same test-device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the banner has no effect on the
        // workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls arriving when the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish runs against views of a destroyed
        // activity.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Starts an asynchronous load into the single interstitial instance; called once from onCreate
     * and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load interstitial ad.
        mInterstitialAd.loadAd(adRequest);
    }
}
