/*
 * Runs one timed exercise screen of a workout. onCreate shows the exercise title and its GIF from
 * assets, then starts a 20-second countdown that updates a seconds label and a progress bar every
 * 100 ms. It also wires the info, detail, pause, resume, skip, share and close buttons. The
 * countdown and every button share the isPaused and isCanceled flags: setting either makes the
 * next tick cancel the timer, and timeRemaining keeps the last ticked value so resume can start a
 * fresh timer from it. When the countdown ends undisturbed, onCountdownFinish optionally whistles
 * and speaks, then replaces this screen with Pause_15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that halts the workout; timer ticks read it and cancel the timer, and
     * only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either skip button, or exit in the close dialog) so a
     * late tick or finish callback cannot open another screen; resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; resume builds its new timer
     * from this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //Cuadro de Dialogo
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here stops the countdown at its next tick, and it stays stopped after the dialog
        // closes until the resume button is pressed.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno4 d = new DialogInfoClases6Nivel3Entreno4(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";

        ejercicioNext = getResources().getString(R.string.trx_10);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView Titulo=(TextView)findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // Reads the whole GIF asset into memory; if it cannot be read the exception is dropped
            // and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ex)
        {}

        // Final copies of the exercise fields, captured by the detail listener below and sent as
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView e6 = (ImageView)findViewById(R.id.ejer7);
        e6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent(MainActivity7.this, DetailActivityClases.class);
                detalle.putExtra("titulo", title);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it is also the progress divisor base, so the bar starts at
        // 100 for any length (duration × 1000 ms / (duration × 10)).
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume only acts after a pause, so pressing it while the timer runs never starts
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer is cancelled before it is replaced so at most one instance can
                // still deliver ticks or a finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;} else {cancel();}
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The preference is read on each press, so the voice setting applies without
                // reopening the screen; it defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView leftcontrol = (ImageView)findViewById(R.id.left);
        leftcontrol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its finish callback cannot open a second pause screen.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Announces the current exercise, while the forward button and a normal finish
                    // announce the next one.
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Opens Pause_7 with no transition animation and finishes this activity, so Back
                // does not return to a running exercise.
                Intent st = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(st);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightcontrol = (ImageView)findViewById(R.id.right);
        rightcontrol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Skipping forward goes to the same Pause_15 screen that a finished countdown
                // opens.
                Intent st = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(st);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Closing asks for confirmation through DialogCerrarRutina and pauses meanwhile; staying
        // in the workout leaves it paused.
        ImageView cerraryo= (ImageView) findViewById(R.id.buttonClose);
        cerraryo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser.
                Intent startSendIntent = new Intent(Intent.ACTION_SEND);
                startSendIntent.setType("text/plain");

                startSendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(startSendIntent, "Share with"));                }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees turns the bar around, so it shrinks from the other end as progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can be handled, since the pause, resume and skip listeners use
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // 20 × 1000 = 20,000 ms, ticking every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that sees either flag cancels the timer instead of updating, which is how
                // pause takes effect.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 12,340 ms left the label shows 12 and the bar 12340 / (20 ×
                    // 10) = 61.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;} else {cancel();}
            }
            public void onFinish() {
                // A finish that arrives after pausing or leaving must not jump to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving immediately.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a countdown ends with neither flag set.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick leaves it at whatever was remaining at that moment.
        progressBar.setProgress(0);
        // The whistle and the voice are controlled by separate preferences, each defaulting to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());         }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        Intent st = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(st);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a banner request that registers DEVICE_ID as a test device, then loads it.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity lifecycle; the null check covers a view that
        // was not found.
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
        // Cancelling here keeps timer callbacks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the close dialog; no reference needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close icon, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // isCanceled makes any later tick or finish do nothing; finishAffinity closes
                    // this activity and those beneath it sharing its affinity, then
                    // Clase6Nivel3Entreno4 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    MainActivity7.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // Only dismisses the dialog; the countdown stays stopped until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
