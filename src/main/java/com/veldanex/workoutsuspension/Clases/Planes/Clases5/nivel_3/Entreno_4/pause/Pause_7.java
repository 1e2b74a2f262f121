/*
 * Runs a 10-second rest screen before the next exercise. It shows that exercise's name and
 * animated GIF, and counts down with a text timer and a progress bar. At zero it plays a whistle
 * and speaks the exercise name, each only if its preference is on, then opens MainActivity7 and
 * clears the task below it. Info, share, close, back and pause all set isPaused; the running timer
 * sees the flag on its next tick and cancels itself, and the continue button builds a new timer
 * from timeRemaining. Left and right set both flags and jump straight to MainActivity6 or
 * MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    // constantes
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Read for the keys "pito" (whistle) and "voz" (spoken cues), both treated as on when never
     * stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also scales the progress bar, so a resumed timer keeps the same
     * bar level.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption (info, detail, share, close, back, pause, left, right); only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so any tick or finish still pending does nothing once the user
     * has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count shown on screen; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Nombre de la rutina
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown; nothing in the dialog
        // resumes them, so the user must press continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno4(Pause_7.this);
            }
        });

        // INFO DEL EJERCICIO SIGUIENTE

        ejercicio0Name = getResources().getString(R.string.z49);
        // The upcoming exercise's name, description, GIF asset and video id are fixed here and
        // feed the title, the detail screen and the speech at finish or skip.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";


        // Subir la informacion del ejercicio

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened, the exception is
            // swallowed and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView icono = (ImageView) findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colors with solid red while keeping its shape, marking
        // this icon among the row of exercise icons.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // INFORMACIÓN DEL EJERCICIO
        final String titulo = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout buttonGifInfo = (LinearLayout) findViewById(R.id.info);
        buttonGifInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown pauses before the detail screen covers this one, so rest time is
                // not lost while reading; continue is needed on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent;
                detailIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call, since setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        // TEXTO DE PAUSA
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds becomes a 10000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works through flags. Within 100 ms of isPaused or isCanceled being set,
                // the next tick takes the cancel branch. timeRemaining keeps the last value shown
                // so that a resume can start from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7500 ms left gives progress 75 and
                    // text 7, since integer division truncates.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }


            }

            public void onFinish() {
                // A finish that still arrives after a pause or exit must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);

                Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the task, so
                // back from MainActivity7 does not return to the rest screen or earlier exercises.
                finishAffinity();
            }
        }.start();
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        // The close dialog's own continue button only dismisses it; the countdown stays paused
        // until the on-screen continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cerrar diálogo
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the share chooser keeps the countdown from expiring and jumping
                // ahead while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView BPlay = (ImageView) findViewById(R.id.continuar);
        BPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                // The old timer must be cancelled here: if pause was pressed less than 100 ms ago,
                // it may not have ticked yet, and with the flags now cleared it would keep running
                // next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved value, but progress still divides by the
                // full duration. Resuming at 4300 ms gives bar 43 and text 4.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Detener el ejercicio
        ImageView BPause = (ImageView) findViewById(R.id.pausa);
        BPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stops on its own next tick, within 100 ms, once the flag is set;
                // pressing pause again only repeats the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }


            }
        });

        // IR AL EJERCICIO ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running countdown cancels and a late finish cannot
                // also navigate; only this screen closes, so back from MainActivity6 returns below
                // it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent mainIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Saltar al ejercicio siguiente
        ImageView BSkip = (ImageView) findViewById(R.id.right);
        BSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause and goes to the same exercise screen that the
                // countdown would reach.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Cerrar diálogo
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request adds a test device id, and the listener's callbacks are left empty, so the
        // banner only loads and shows.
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
     * onResume-onPause-onDestroy
     */
    @Override
    public void onResume() {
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
        // Cancelling on destroy stops later ticks from touching this screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the dialog; the caller does not keep the object.
     */
    private class DialogCerrarRutina {
        // CONSTRUCTOR
        private DialogCerrarRutina(Context context) {
            final Dialog cerrar_rutina = new Dialog(context);
            cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrar_rutina.setCancelable(true);
            cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) cerrar_rutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button) cerrar_rutina.findViewById(R.id.buttonContinuar);


            // BOTÓN CERRAR DIÁLOGO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrar_rutina.dismiss();

                }
            });

            // BOTÓN ABANDONAR RUTINA
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps a pending finish from also opening MainActivity7 after the
                    // user chose to quit to the routine screen.
                    isCanceled = true;
                    cerrar_rutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });

            // BOTÓN CERRAR DIÁLOGO
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown is resumed by the on-screen
                    // continue button.
                    cerrar_rutina.dismiss();
                }
            });

            // MOSTRAR DIÁLOGO
            cerrar_rutina.show();
        }
    }

}
