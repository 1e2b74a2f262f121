/*
 * Shows a 40-second rest countdown before the exercise named by z28, with its title, looping GIF
 * and a link to its details. At zero it can whistle and speak that name, then opens MainActivity6
 * while finishing the task's earlier screens. All controls act through two shared flags, isPaused
 * and isCanceled. Buttons only set them; each timer tick checks them and cancels itself, and
 * onFinish checks them again before navigating. timeRemaining holds the last running tick so
 * continuar can build a fresh timer from there. left and right leave at once for MainActivity5 or
 * MainActivity6, and back or close opens a dialog whose exit goes to Clase5Nivel3Entreno13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";//Anuncios de Prueba
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private int duration;

    /**
     * Spoken when left returns to MainActivity5. ejercicioName below is the title and is spoken on
     * finish or right.
     */
    String ejercicio0Name;
    /**
     * Set by info, share, pause, close, back, left and right, and cleared only by continuar. Any
     * tick that sees it cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, which keeps a late onFinish from opening MainActivity6.
     * Only continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last running tick, and 0 until the first such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Portrait only, so rotation does not recreate the activity and restart the countdown at
        // 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown. Only continuar resumes it afterwards.
                new DialogInfoClases5Nivel3Entreno13(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // Only ejer11 to ejer15 are looked up here, and all of them are hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. A failure to open it is ignored: the GIF stays
            // blank, but the screen and timer still work.
            final byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {}

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icon = findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener can capture them.
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from finishing while the detail screen is on
                // top. The extras are keyed titulo, desc, gif and video.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo",title1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Anuncios de Google
        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sDuration = "40";
        // Yields 40, so the timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(sDuration);

        progressBar  = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value drops toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer Cuenta Regresiva
        long millisInFuture = duration * 1000; // 40 segundos
        // 100 ms ticks refresh the label and bar ten times a second, and a set flag takes effect
        // within one tick.
        long countDownInterval = 100; // 0.1 segundos
        // The timer starts right away. Everything after it only wires buttons that steer it
        // through the flags.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction: 25900 ms shows 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular el progreso actual (de 0 a 100)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 10000 gives 25, and
                    // under 400 gives 0.
                    progressBar.setProgress(progress);
                    // Kept on each running tick as the starting point for continuar.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // If the screen was paused or is being left, the run-out must not open the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String ejer2Name = ejercicioName;
                    ttsManager.initQueue(ejer2Name);
                }
                progressBar.setProgress(0);
                // Opens the exercise whose name was just announced.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Finishes this screen and the same-affinity activities below it, so MainActivity6
                // does not lead back here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog; setting the flag stops the countdown until
                // continuar.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops while the share chooser is open and needs continuar to
                // resume.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown runs, so a second tap cannot start a parallel timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Cleared before the new timer starts; otherwise its first tick would cancel it.
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved remainder while progress still uses the full duration.
                // For example, 15600 ms left gives label 15 and bar 39.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 0.1 segundos
                // The previous timer is canceled so only one set of callbacks can fire.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick and finish logic, so edits must be applied to
                // both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcular el progreso actual (de 0 a 100)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String ejer2Name = ejercicioName;
                            ttsManager.initQueue(ejer2Name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes; the running timer stops itself on its next tick and
                // timeRemaining is kept.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer and stop its onFinish from also opening
                // MainActivity6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ann = ejercicio0Name;
                    ttsManager.initQueue(ann);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish keeps the activities below this one, unlike the finishAffinity in
                // onFinish.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting the flags before leaving keeps the old timer from starting MainActivity6
                // a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ann = ejercicioName;
                    ttsManager.initQueue(ann);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden without changing the countdown flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back only pauses and opens the confirm dialog.
        new Pause_6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without this flag, the timer's onFinish could still open MainActivity6 after
                    // the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this activity is finished before Clase5Nivel3Entreno13 opens; screens
                    // below it stay.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));
                }
            });

            // Only dismisses the dialog; the countdown remains paused until the screen's continuar
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Set up the bottom banner ads.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not affect the countdown or the screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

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
        // Canceled so no tick or finish callback runs after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
