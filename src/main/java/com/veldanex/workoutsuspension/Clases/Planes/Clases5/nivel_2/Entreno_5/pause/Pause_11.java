/*
 * Runs a 55-second rest countdown shown before exercise screen MainActivity11, with a looping
 * exercise GIF, a progress bar, whistle and spoken cues, and a bottom ad banner. Every button
 * handler and the timer share two flags: isPaused and isCanceled. A running timer checks them on
 * each tick and stops, and its finish handler does nothing while either is set. Pausing keeps the
 * last remaining time in timeRemaining, and resume starts a new timer from that value. When the
 * countdown ends normally, the exercise name is spoken and the activity hands over to
 * MainActivity11, closing the activities below it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Rest length in seconds; it also serves as the divisor that maps milliseconds onto the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back. Only the resume button clears it, so the
     * countdown stays stopped after a dialog is dismissed until resume is pressed.
     */
    private boolean isPaused;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (rewind, forward, or the exit button in the close dialog).
     * The stale timer then stops on its next tick and its finish handler skips the screen change.
     */
    private boolean isCanceled;
    /**
     * Name spoken by rewind, which returns to the previous exercise, MainActivity10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Milliseconds left at the last tick that was not paused; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining;

    //ADMOB - baner
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Mostrar  DIALOGO
        isPaused = false;
        // The field starts empty, and the real manager is created further down, after the click
        // handlers are attached but before the timer starts.
        ttsManager = null;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(Pause_11.this);
            }
        });

        // TITULO Y EJERCICIO 0
        TextView titulo = findViewById(R.id.titulo);
        ejercicio0Name = getResources().getString(R.string.z64);
        // EJERCICIOS ENTRENO
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        titulo.setText(ejercicioName);

        // EJERCICIO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF comes from the app assets by file name; if it cannot be read, the exception
            // is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException e) {
        }

        // IMAGEN EJERCICIO
        ImageView iconEjer = findViewById(R.id.ejer11);
        iconEjer.setImageResource(R.drawable.ic_ejercicios);
        iconEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // BITMAP PRINCIPAL
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // IR A INFO DEL EJERCICIO
        final String titulo11 = ejercicioName;
        final String desc11 = ejercicioDesc;
        final String gif11 = ejercicioGif;
        final String video11 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo11);
                intent.putExtra("desc",desc11);
                intent.putExtra("gif",gif11);
                intent.putExtra("video",video11);
                startActivity(intent);
          }
        });

        // ADMOB BANERS mas info mas abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // INICIAR TIME
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate) ;

        // Cargo preferencias para usar SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length of 55 s, parsed from text; this gives valLong = 55000 ms below.
        String val = "55";
        duration = Integer.parseInt(val);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long valLong = duration * 1000;
        // Ticks every 100 ms, so a pause or cancel flag takes effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(valLong, 100){
            @Override
            public void onTick(long millisUntilFinished){
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows as 54 and the display reaches
                    // 0 during the final second.
                    textView.setText(String.valueOf((millisUntilFinished) / 1000));
                    // Divides by duration*10 = 550, giving a 0 to 100 scale: 55000 ms gives 100
                    // and 27500 ms gives 50.
                    int progress = (int) ((millisUntilFinished) / (duration *10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so it holds the value from just before the
                    // pause took effect.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after pause, rewind, forward or exit, which
                // would otherwise open the next exercise a second time.
                if (isPaused || isCanceled) return;
                // Both cue preferences default to on when the keys have never been saved.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);}
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Also closes the activities below this one in the task, so back from the exercise
                // screen cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the pause flag; the dialog decides whether to leave
                // or stay.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                // Launch sharing dialog
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // RESUME
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second timer is never started alongside one that is
                // still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long valLong = timeRemaining;
                // Cancels the old timer before replacing it; the old one normally has already
                // stopped itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy repeats the first timer's logic, so changes to tick or finish
                // behaviour must be made in both.
                countDownTimer = new CountDownTimer(valLong, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished) / 1000));
                            // Uses the same 0 to 100 scale based on the full 55 s, so the bar
                            // resumes from where it stopped rather than refilling.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)){
                            String name = ejercicioName;
                            ttsManager.initQueue(name);}
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSE
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flags change here; the timer stops itself on its next tick, and the
                // remaining time is kept for resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);}
            }
        });

        // BOTON REWIND , go to previous exercise
        ImageView rewind = findViewById(R.id.left);
        rewind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sets both flags before navigating, so the running timer stops and cannot also
                // fire MainActivity11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, only this activity is closed here.
                finish();
            }
        });

        // BOTON FAST FORWARD , go to next exercise
        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                // Skips the rest of the pause and opens the same exercise screen the countdown
                // would, announcing its name first when voice is on.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Exit confirmation dialog shared by the close button and the back key. It reads and writes
     * the outer activity's flags.
     */
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog; callers don't keep a reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling it by tapping outside or pressing back leaves the activity paused, just
            // as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            // BOTON CERRAR
            mCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // BOTON SALIR
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer on its next tick; the dialog is dismissed
                    // and the activity finishes.
                    isCanceled = true;
                    // Sets isCanceled first, so the timer stops and its finish handler cannot open
                    // MainActivity11 after the plan screen has started.
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                }
            });

            // BOTON CONTINUAR
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ADMOB carga y resultado de cargar
    private void setUpBottomBanner() {
        // Requests are marked for the registered test device ID.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //para test
        mBottomBanner.loadAd(adRequest1);
        // The listener is attached after loadAd and both callbacks are empty, so load results have
        // no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // ADMOB PARA MANEJO DE BATERÍA E ALGO MAS
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so it stops work while the
        // screen is hidden.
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
        // Cancels the timer on destroy so that no further ticks or finish handler run against this
        // activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
