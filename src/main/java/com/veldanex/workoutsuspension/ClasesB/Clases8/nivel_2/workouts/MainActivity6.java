/*
 * Runs one timed suspension-training exercise screen: it shows the exercise title, an animated GIF
 * loaded from assets and a 40-second countdown, with a seconds label and a progress bar. A single
 * countdown timer drives the screen; the shared isPaused and isCanceled flags make it stop itself
 * on its next tick, and timeRemaining lets the continue button restart it from where it stopped.
 * When the countdown ends, the whistle and voice cues play according to the "pito" and "voz"
 * preferences, then the screen moves on to Pause_7. The arrow buttons jump to Pause_6 or Pause_7,
 * and the close dialog can leave the routine for Clase8ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView  textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by any button that interrupts the exercise; a running timer cancels itself on its next
     * tick while this is true, and the continue button needs it true before it restarts.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer tick or finish that still arrives does not update
     * views or start the next screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    /**
     * Last tick value saved by a running timer, used as the milliseconds left; the continue button
     * restarts the countdown from it.
     */
    private long timeRemaining;
    /**
     * Registered as a test device on the banner ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * timeRemaining starts at 0 until the first timer tick stores a value.
     */
    public MainActivity6 () {
        this.timeRemaining = 0;
    }

    String ejercicioNext;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Wires every button to the shared pause flags, then creates the TTS manager and starts the
     * first countdown last. The listeners read textView, progressBar and ttsManager only when
     * clicked or ticking, which happens after onCreate has assigned them further down.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown while the info dialog is open; nothing
                // here resumes it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(MainActivity6.this);
            }
        });
        //datos del ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // Spoken after the "pausa" string when the screen moves to the next exercise.
        ejercicioNext = getResources().getString(R.string.trx_01);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);
        //titulo
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //gif ejercicio
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is ignored and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin gif si el asset no se puede leer
        }
        //detail activity
        final String titulo = ejercicioName;
        // Copied into final locals so the detail listener captures the values as set here.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //imagen ejercicio
        ImageView ejercicio6 = findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);
        //boton para ir a detail activity
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and opens the detail screen, passing title, description, GIF
                // file name and video id as extras.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //variable que obtiene si es sonido on-off desde settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        //ocultar imagenes extra's
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);
        //fin imagenes extra's
        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner; resume, pause and destroy are forwarded to it in the lifecycle
        // methods below.
        setUpBottomBanner();
        //continuar boton
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused exercise can be resumed, so a second tap while running does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The restarted countdown runs only for the time left when the previous timer last
                // ticked, not for the full duration.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so two timers never tick against the same views
                // and timeRemaining.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // Pausing does not stop the timer directly; it stops itself here within
                        // one 100 ms interval and leaves timeRemaining at its last stored value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + l / 1000);
                            // With duration 40 the divisor is 400: 40000 ms left gives 100 and
                            // 20000 ms gives 50, so progress is the percentage of time still left.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A paused or cancelled timer must not advance to the next screen when it
                        // ends.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so the resume cue is spoken unless the
                // user switched voice off.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        //fin continuar boton
        //pausa boton
        ImageView pausa = findViewById(R.id.pausa);
        // Pauses without cancelling, so the continue button can resume from timeRemaining; the
        // voice cue follows the "voz" preference.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        //fin pausa boton
        //flecha izquierda
        ImageView fleftButton = findViewById(R.id.left);
        fleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancelling as well as pausing keeps a late tick or finish from acting after this
                // screen has been replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String td3 = text + name;
                    ttsManager.initQueue(td3);
                }
                // Goes back to Pause_6 with no transition animation and finishes this screen so it
                // is not left on the back stack.
                Intent myIntent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }

        });
        //fin flecha izquierda
        //flecha derecha
        ImageView frightButton = findViewById(R.id.right);
        frightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String td3 = text + next;
                    ttsManager.initQueue(td3);
                }
                // Skips forward to Pause_7, the same target as a finished countdown, announcing
                // the next exercise first.
                Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }

        });
        //fin flecha derecha
        //dialog cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close dialog and pauses; choosing to stay only dismisses it, so the
                // countdown stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //fin dialog cerrar
        //share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //fin share button
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as the
        // percentage left drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so any cue from buttons or
        // onCountdownFinish has an instance to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //temporizador
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        // First countdown of the full duration, ticking every 100 ms; its body matches the timer
        // built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds by integer division, so 39900 ms left displays "39".
                    textView.setText("" + l / 1000);
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    //animacion gif, iniciar
    @Override
    protected void onStart () {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again after onStop halted it.
        gifImageView.startAnimation();
    }
    //animacion gif, cerrar
    @Override
    protected void onStop () {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //boton de retorno
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the exercise like the
        // close button.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
        //fin boton de retorno
    //pito y voz de fin
    private void onCountdownFinish () {
        // Empties the bar, since the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String td3 = pausa + next;
            ttsManager.initQueue(td3);
        }
        // A finished exercise always continues to Pause_7, finishing this screen with no
        // transition.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }
    //fin pito y voz de fin
    //codigo banner activity
    //form para inicializar el banner
    private void setUpBottomBanner() {
        // The banner request is built with DEVICE_ID as a test device; the listener only calls the
        // default callbacks.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in the lifecycle methods.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it does not keep ticking or start Pause_7 after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner!= null)
            mBottomBanner.destroy();
    }
    //fin codigo banner activity
    //codigo boton cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers only need to create
         * an instance.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer cancelled, closes every activity in this task with
                    // finishAffinity, then opens Clase8ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase8ActivityNivel_2.class));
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
}
//fin codigo boton cerrar
