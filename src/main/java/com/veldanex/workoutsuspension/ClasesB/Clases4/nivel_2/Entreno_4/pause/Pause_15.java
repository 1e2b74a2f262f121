/*
 * Runs a ten-second get-ready screen before the next exercise: it shows that exercise's name and
 * GIF, counts down on a progress bar and a seconds label, then opens MainActivity15. Pause and
 * Continue share state through isPaused, isCanceled and timeRemaining. A pause makes the running
 * timer cancel itself on its next tick, and Continue starts a new timer from the last recorded
 * remaining time. The info, detail, share, close and back actions also pause, so the countdown
 * resumes only through Continue. Left and right jump straight to MainActivity7 or MainActivity15,
 * and set isCanceled so the old timer cannot navigate again.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicioName is spoken when moving on to MainActivity15, and ejercicio0Name when the left
     * button goes back to MainActivity7.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, which also scales the bar: the value millisUntilFinished /
     * (duration * 10) runs from 100 down to 0 whatever the duration.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager      = null;
    /**
     * isPaused stops the countdown and blocks onFinish, and isCanceled marks that the screen is
     * being left. timeRemaining holds the remaining milliseconds from the last tick, which is
     * where Continue resumes.
     */
    private boolean isPaused           = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled         = false;
    private long timeRemaining         = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would start a
        // fresh ten-second timer from onCreate.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exercise list pauses the countdown, and closing that dialog does not
                // resume it; only Continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(Pause_15.this);
            }
        });

        // The left and right buttons announce these names when they navigate away.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName  = getResources().getString(R.string.trx_10);
        ejercicioDesc  = getResources().getString(R.string.trx_10);
        ejercicioGif   = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the view empty without stopping the screen, and the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer8.setColorFilter(ContextCompat
                .getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // The anonymous listener below can only capture final or effectively final locals, so the
        // field values are copied here as they stand in onCreate.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before leaving, so coming back from the detail screen leaves the
                // countdown stopped until Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 10 gives 10 * 1000 = 10000 ms for the timer below, and the progress
        // divisor becomes 100.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // ttsManager is set up here, before any timer callback or button can call initQueue on it.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The timer stops itself from inside a tick. Once a flag is set, the next tick
                // (about 100 ms later) calls cancel(), and timeRemaining keeps the value recorded
                // before the pause.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Example: with 7350 ms left, the label shows 7350 / 1000 = 7 and the bar gets
                    // 7350 / 100 = 73.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If a pause or a left/right jump happened during the last interval, onFinish must
                // not whistle, speak or open MainActivity15.
                if (isPaused || isCanceled) return;
                // Both settings default to on when never saved: "pito" gates the whistle call and
                // "voz" gates speaking the exercise name.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozAsistente = sharedPref.getBoolean("voz", true);
                if(vozAsistente) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        // BOTÓN DE CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close confirmation pauses the countdown, and its continue button only
                // dismisses the dialog, so the timer stays stopped until Continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN DE COMPARTIR
        ImageView fabShare = (ImageView) findViewById(R.id.buttonShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the share chooser opens, so it can't run out
                // while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Botón de continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                boolean vozWeiter = sharedPref.getBoolean("voz", true);
                if(vozWeiter) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;
                // Resumes from the last tick's value. Example: paused with 4200 ms recorded, the
                // new timer runs 4200 ms and the label restarts at 4.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled directly as well, in case it has not yet seen
                // isPaused on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, and the running timer notices it on its next tick.
                // The pause prompt is spoken whether or not the timer had already stopped.
                isPaused = true;
                boolean voz_activada = sharedPref.getBoolean("voz", true);
                if(voz_activada) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Botón Derecha
        ImageView siguiente= (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and makes its onFinish
                // return early, so MainActivity15 is not started a second time.
                isPaused = true;
                isCanceled = true;
                boolean vozSiguiente = sharedPref.getBoolean("voz", true);
                if(vozSiguiente) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, closes only this screen and leaves the activities
                // below it in place.
                finish();
            }
        });

        // Botón izquierda
        ImageView anterior= (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flags keep the old timer from later opening MainActivity15 after the
                // jump back to MainActivity7.
                isPaused = true;
                isCanceled = true;
                boolean vozAnterior = sharedPref.getBoolean("voz", true);
                if(vozAnterior) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // ¿Se está ejecutando la actividad?
    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; the countdown stays in whatever state isPaused left it.
        gifImageView.startAnimation();
    }

    // ¿Se ha detenido la actividad?
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the GIF but touches neither isPaused nor the timer.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner, non-static class, so its listeners can set the activity's isCanceled and
     * finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Si el button es presionado
            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that a pending tick or finish does
                    // nothing; Clase4Nivel2Entreno4 is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_15.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {dialog.dismiss(); }});
            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request, loads it into the bottom banner,
        // and attaches a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {}
        });
    }

    /**
     * The banner is resumed and paused in step with the activity.
     */
    public void onResume() { super.onResume(); if (mBottomBanner != null) mBottomBanner.resume(); }

    public void onPause() { super.onPause(); if (mBottomBanner != null) mBottomBanner.pause(); }

    /**
     * Cancelling the timer here keeps its callbacks from running after the activity is gone, for
     * example from starting MainActivity15 once the user has left.
     */
    public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel(); if (mBottomBanner != null) mBottomBanner.destroy();}
}
