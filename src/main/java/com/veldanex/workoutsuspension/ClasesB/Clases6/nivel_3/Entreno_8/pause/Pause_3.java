/*
 * Runs a timed screen that shows a looping GIF from assets, a seconds countdown and a progress
 * bar, and opens MainActivity3 when 30 seconds have run out. The buttons and the timers talk
 * through shared fields. Pausing sets isPaused, and the next tick stops the timer while
 * timeRemaining keeps the last value it saw. Continuing then starts a new timer from
 * timeRemaining. The left and right buttons set isCanceled and jump to MainActivity2 or
 * MainActivity3 at once, while the close button and back show an exit dialog. The whistle and
 * spoken cues depend on the "pito" and "voz" preferences, both defaulting to true, and the bottom
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All timer state lives in instance fields so that the anonymous listeners and both timer
 * instances read and write the same values.
 */
public class Pause_3 extends AppCompatActivity{

    /**
     * The four ejercicio fields are filled once in onCreate and then read by the title, the GIF
     * loader, the detail screen extras and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken only when the left button leaves this screen for MainActivity2.
     */
    String ejercicio0Name;

    private android.content.SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Timer length in seconds, and also the base of the progress formula in every tick, including
     * the ticks of resumed timers.
     */
    private int duration;
    /**
     * Set by the info, detail, share, pause, close and back actions, and cleared only by the
     * continue button; a running timer notices it on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once set, any pending tick cancels its timer and onFinish returns early, so a screen that is
     * already leaving never starts MainActivity3 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; it is the start value for a
     * resumed timer and stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /** BOTON INFO POP-UP **/
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pausing here makes the running timer cancel itself on its next tick, at most
                // about 100 ms later, so no time passes while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno8(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView.setBytes; if the asset can't be
            // read, the exception is swallowed and setup goes on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageFondo = (ImageView) findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_b_06);

        // These final copies give the click listener below stable values to put in the extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras travel under the keys "titulo", "desc", "gif" and "video"; the
                // receiving activity must read these same keys.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // This screen hides the indicators ejer9 through ejer15 in the shared layout.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        /** BANNER **/
        mBottomBanner = findViewById(R.id.av_bottom_banner) ;

        // admob config comment if you don't need admob
        {
            setUpBottomBanner();
        }

        /** TEXTO CIRCULOS PREPARACIÓN / PAUSA **/
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches that every cue below checks.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the values
        // fall.
        progressBar.setRotation(180);
        textView  = (TextView) findViewById(R.id.timer);

        /** TTS VOZ **/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo Ejercicio
        countDownTimer = new CountDownTimer((duration*1000),100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 14950 ms shows as 14.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the share of the full duration that is left. For example, 15000
                    // / (30 * 10) = 50, and 30000 ms gives 100.
                    int value = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Ticks are how the timer notices a pause or a cancel, since the pause paths
                    // only set flags and never stop the timer directly.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Returns early so that a timer that finishes after a pause or navigation doesn't
                // whistle, speak or start MainActivity3.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if ((sharedPref.getBoolean("voz", true))) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from MainActivity3 won't return into this flow.
                finishAffinity();
            }
        }.start();

        /** BOTON CERRAR RUTINA, CON POP-UP **/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog doesn't stop the timer; pausing here keeps it from running out while
                // the dialog is open.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** BOTON SHARE **/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                // Startactivity with a chooser lets the user pick the target app; the timer stays
                // paused until the continue button is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /** BOTON CONTINUAR **/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so repeated presses can't start a second
                // timer.
                if (!isPaused) return;
                if ((sharedPref.getBoolean("voz", true))) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old instance before replacing it, so only one timer ever drives the
                // display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tiempo Ejercicio
                countDownTimer = new CountDownTimer((timeRemaining),100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(value);
                            // Keeps the saved remaining time current, so the next pause and resume
                            // pick up where this run stopped.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Shares the finish rules of the first timer: a flagged run does nothing,
                        // and a clean finish goes to MainActivity3.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /** BOTON PAUSA **/
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick, and timeRemaining
                // then holds the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        /** BOTON DE LA IZQUIERDA **/
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that comes in before this activity
                // is destroyed cancels its timer instead of finishing into MainActivity3.
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String rep = ejercicio0Name;
                    ttsManager.initQueue(rep);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, this finish() leaves the rest of the task in place.
                finish();
            }
        });

        /** BOTON DE LA DERECHA **/
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same state as the left button, but it goes forward to MainActivity3 and speaks
                // this exercise's name.
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again, for example on
        // return from the detail or share screens, and independently of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** CONFIGURAR EL BANNER **/
    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device as test ad requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** DIALOGO PERSONALIZADO POR SI SE QUIERE SALIR DE LA RUTINA EN MEDIO DE UN ENTRENO **/
    private class DialogCerrarRutina {

        /**
         * Built and shown straight from the constructor, so callers just create an instance. The
         * close and continue buttons only dismiss, which leaves the timer paused until the
         * continue button on the screen is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog salirDialogo = new Dialog(context);
            salirDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it, with the same effect as the close button.
            salirDialogo.setCancelable(true);
            salirDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            salirDialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogoButton = (ImageView) salirDialogo.findViewById(R.id.buttonCerrar);
            Button salirDialogoButton = (Button) salirDialogo.findViewById(R.id.buttonSalir);
            Button continuarDialogoButton = (Button) salirDialogo.findViewById(R.id.buttonContinuar);

            cerrarDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    salirDialogo.dismiss();
                }
            });

            salirDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the flag before finishing, so no timer callback can still open
                    // MainActivity3 after the exit.
                    isCanceled = true;
                    salirDialogo.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            continuarDialogoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    salirDialogo.dismiss();
                }
            });

            salirDialogo.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so the null check only matters if onCreate failed
        // before that point.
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
        // Canceling here keeps the timer from calling into this activity after it has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
