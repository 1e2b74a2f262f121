/*
 * Runs a 40-second rest screen before the next exercise of a workout. It shows that exercise's
 * name, animated GIF and icon, counts down on a timer text and progress bar, then opens
 * MainActivity15. The flags isPaused and isCanceled are shared by every button and both countdown
 * timers. Pause, info, share, exit and back set isPaused, so the running timer cancels itself on
 * its next tick while timeRemaining keeps the last remainder; continue starts a fresh timer from
 * that remainder. Whistle and speech cues follow the "pito" and "voz" preferences, which default
 * to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is the previous exercise's name and is spoken by the left arrow; the others
     * describe the upcoming exercise and are passed to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops ticking and blocks onFinish, and continue can clear it; isCanceled is set
     * only when leaving the screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, read by continue to size the restarted timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before the info dialog opens, so the count stays
        // paused until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(Pause_15.this);
            }
        });

        //CARGAR EL NOMBRE DEL EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z43);

        //CARGAR NOMBRE, DESCRIPCION, GIF Y VIDEO DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView viewName = findViewById(R.id.titulo);
        viewName.setText(ejercicioName);

        //CARGAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is caught and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONO DEL EJERCICIO
        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DEL EJERCICIO
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_04);

        //layout info, abrir DetailActivity
        String titu = ejercicioName;
        // These local copies are effectively final, so the anonymous click listener can capture
        // them.
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //ADVIEW
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        //Pausa
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The rotation flips the bar, so it drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created and initialised with this activity before any initQueue call; all spoken cues go
        // through this one instance.
        ttsManager = new TTSManager();

        ttsManager.init(this);

        // With duration 40 this is 40000 ms, ticked every 100 ms.
        final long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick cancels this timer instead of updating
                // the display. timeRemaining then keeps its last value for continue.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The value falls from 100 toward 0. At 40000 ms it is 40000 / 400 = 100, and
                    // at 20000 ms it is 50; the text at 20000 ms shows 20 because the seconds are
                    // truncated.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If a pause or exit happened just before the end, the screen stays put and does
                // not advance.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakThis = ejercicioName;
                    ttsManager.initQueue(speakThis);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so MainActivity15 is left without this rest screen behind it.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //CERRAR RUTINA
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is built and shown by its constructor. The pause set here stays in
                // force whichever dialog button is used, except exit, which leaves the screen.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the count before the chooser opens. Returning from it restarts only the
                // GIF, through onStart.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView next = findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Ignored while the count is running, so a tap can't restart it or speak the
                // resume cue.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakThis = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakThis);
                }
                // Also clears isCanceled, although only the exit paths set it, and those leave the
                // screen.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press starts a new timer from the saved remainder and clears both flags.
                // Any earlier timer still running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused after a tick at 23400 ms, the new timer runs 23.4 s, the text
                // shows 23 and the bar 23400 / 400 = 58. If no tick has run yet, this is still 0.
                long millisRemaining = timeRemaining;
                countDownTimer = new CountDownTimer(millisRemaining, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and hand-off to MainActivity15 as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakThis = ejercicioName;
                            ttsManager.initQueue(speakThis);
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

        //PAUSA
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            // Does not cancel the timer directly; the next onTick sees isPaused and cancels it,
            // within about 100 ms.
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakThis = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakThis);
                }
            }
        });

        //ANTERIOR EJERCICIO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the running timer stops on its next
                // tick and its onFinish can't also open MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakThis = ejercicio0Name;
                    ttsManager.initQueue(speakThis);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, finish closes only this screen.
                finish();
            }
        });

        //NEXT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakThis = ejercicioName;
                    ttsManager.initQueue(speakThis);
                }
                // Skips the rest period and opens the same exercise screen that the countdown
                // leads to.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

//ANIMACION DEL GIF AL MOSTRAR Y OCULTAR LA ACTIVIDAD
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example back from
        // DetailActivityClases. It restarts only the GIF; the countdown stays paused until
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOG CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog. The close and continue buttons only dismiss it and leave isPaused
     * set, so the user must still press the continue icon to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss the dialog too, with the same result as close: the count stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any leftover tick from updating the screen before the
                    // activity closes and the plan screen Clase4Nivel3Entreno6 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Listener callbacks are empty, so a load result or a closed ad changes nothing on this
        // screen.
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

    //ADVIEW RESUME ONPAUSE Y ONDESTROY
    @Override
    public void onResume() {
        // The banner is null-checked in each lifecycle method.
        super.onResume();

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
        // Stops the countdown so it doesn't keep ticking or navigating after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
