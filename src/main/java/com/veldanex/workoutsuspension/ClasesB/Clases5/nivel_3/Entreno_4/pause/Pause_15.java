/*
 * Runs a ten-second rest screen inside a timed workout. It shows the name and GIF of the upcoming
 * exercise and counts down with a progress bar. At zero it may whistle and announce that exercise,
 * then opens MainActivity15 and closes the task's activities. Every listener and both timers share
 * three fields. isPaused and isCanceled make a running timer stop itself and make onFinish do
 * nothing. timeRemaining, saved on each tick, lets the continue control start a fresh timer where
 * the pause left off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicioName is the exercise that follows this pause; it feeds the title, the detail screen
     * and the announcement when moving forward. ejercicio0Name is spoken only when stepping back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds; it also scales the progress value, so it must not be zero.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by the info, detail, share, pause, back-key and close actions and cleared only by the
     * continue control. isCanceled is set when leaving this screen, and the continue control also
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer activeTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Forzar vista portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Incluir layout final
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /* Dialog info */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opening the info dialog pauses the countdown so it cannot run out behind the
                // dialog; only the continue control resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno4 dialog = new DialogInfoClases5Nivel3Entreno4(Pause_15.this);
            }
        });

        /* Ejercicios */
        ejercicio0Name = getResources().getString(R.string.trx_19);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        /* Titulo ejercicio */
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /* Gif rutina */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        /* Nivel ejercicio */
        ImageView ejer8 =  findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /* Imagen del ejercicio */
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        /* Info del ejercicio */
        LinearLayout info = findViewById(R.id.info);
        // These final copies are what the listener captures, so the detail screen receives the
        // values as they are here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            Intent intent;
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top without finishing this activity; on return the
                // countdown is still paused.
                intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /* Banner ad */
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Pausa */
        TextView tvPausa =  findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        /* Preferencias (pitido y voz) */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Barra progreso */
        String dur = "10";
        // Parsed from a literal, giving a 10,000 ms countdown that ticks every 100 ms.
        duration = Integer.parseInt(dur);
        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        /* Voz */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /* Iniciar countDownTimer */
        activeTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself here rather than in the buttons, so a pause takes
                // effect within one tick interval. The display then keeps its last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is the share of the full duration left, scaled to 0–100.
                    // With duration 10 the divisor is 100, so 7,500 ms left gives a progress of 75
                    // and a text of 7500 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that pass the flag check, so this holds the time left
                    // just before a pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a finish that arrives while paused or canceled from advancing the workout
                // behind a dialog or after the screen has been left.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the announcement happen
                // unless they are stored as false.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. The arrow controls use finish(), which closes only this one.
                finishAffinity();
            }
        }.start();

        /* Cerrar */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no further call is
                // needed.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Compartir */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /* Continuar */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns on any tap while the countdown is running. Without this, a tap would
                // start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemain = timeRemaining;
                // The previous timer is canceled before its replacement starts, so only one timer
                // writes to the views and to timeRemaining.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Counts from timeRemaining, but progress still divides by the full duration, so
                // the bar continues from the same point: resuming at 4,200 ms shows 42. Its body
                // repeats the first timer's, so a change to one usually needs the same change in
                // the other.
                activeTimer = new CountDownTimer(timeRemain, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* Botón pausa */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only sets the flag; the running timer sees it at its next tick and cancels
                // itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        /* Retroceder */
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot also open MainActivity15.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Avanzar */
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including on return from the
        // detail screen, even when the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // 'BACK' button
    @Override
    public void onBackPressed() {
        // The back key leaves nothing directly: it opens the close dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Dialog 'Cerra entrenamiento' */
    private class DialogCerrarRutina{

        /**
         * An inner, non-static class, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown waits for the on-screen continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first, so a tick arriving before the activity is gone
                    // stops the timer instead of advancing the workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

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
        // The banner is assigned in onCreate; these null checks cover a layout that lacks the
        // banner view.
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
        // Cancels whichever timer activeTimer refers to at this point: the first countdown or the
        // latest one started by the continue control.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
