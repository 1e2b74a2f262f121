/*
 * Runs the 40-second rest countdown shown before the next exercise of a workout sequence. It
 * displays that exercise's name, looping GIF and a detail link, plus a bottom banner ad. A
 * CountDownTimer updates a seconds label and a progress bar. Button listeners and the timer
 * callbacks share isPaused, isCanceled, timeRemaining and timer: listeners only set the flags, the
 * next tick cancels the timer, and continue rebuilds a timer from timeRemaining. The screen leaves
 * in four ways: to MainActivity11 when the countdown ends or on next, to MainActivity10 on back,
 * or to Clase5Nivel2Entreno6 from the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the total time and also the divisor that scales the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action and cleared only by the continue button; while true, ticks
     * cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is leaving (back, next, exit dialog), so a pending tick or onFinish
     * cannot start another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; stays 0 until the first such tick,
     * and continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_11.this);
            }
        });

        // Name of the exercise before this rest, spoken only when the back button returns to
        // MainActivity10.
        ejercicio0Name = getResources().getString(R.string.z38);  //last_ejercicio
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        //Nombre
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be read, setup goes on with no animation loaded.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);  //linea donde se carga la imagen
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //EjerciciosImage
        ImageView ejercicios = findViewById(R.id.ejer11);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent secondIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                secondIntent.putExtra("titulo", titulo1);
                secondIntent.putExtra("desc", desc);
                secondIntent.putExtra("gif", gif);
                secondIntent.putExtra("video", video);
                startActivity(secondIntent);
            }
        });

        // Cargar el anuncio de adversos

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        //Entrenamiento
        final TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the timer below is built with 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);  //gira  el progressBar

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);

        // duration is an int, so the product is computed in int and then widened; 40 gives 40000.
        final long time = duration * 1000;

        timer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Every pause and exit listener only sets isPaused or isCanceled, and the next tick
                // (within 100 ms) cancels the timer. Until that tick runs, the timer can still
                // reach onFinish.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps the remaining time onto 0..100: with 40 s,
                    // 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway.
                    long milisegundos = millisUntilFinished / (duration*10);
                    progressBar.setProgress((int)milisegundos);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Covers a finish that arrives after a flag was set but before a tick could cancel
                // the timer.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true when never saved, so the
                // whistle and speech are on unless turned off.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String saveEjercicioName = ejercicioName;
                    ttsManager.initQueue(saveEjercicioName);
                }

                progressBar.setProgress(0);  //setear el progressBar en 0
                // Speech for the next exercise is queued before the switch to MainActivity11, so
                // the name is announced as that screen opens.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // back/next, which call only finish.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the reference is not used
                // after that.
                DialogCerrarRutina builder = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the countdown was paused.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)){
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the new one starts, so its leftover ticks
                // cannot change the shared fields.
                long inMyTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer timer1 = new CountDownTimer(inMyTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            long milisegundos = millisUntilFinished / (duration*10);
                            progressBar.setProgress((int)milisegundos);
                            // Guarda el tiempo restante cada vez si el temporizador está en movimiento
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detenemos el temporizador cuando isPausado se establece en verdadero
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String saveEjercicioName = ejercicioName;
                            ttsManager.initQueue(saveEjercicioName);
                        }
                        progressBar.setProgress(0);  //setear el progressBar en 0
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer1.start();
                // Stored in the field so later pauses, continue and onDestroy act on the timer
                // that is actually running.
                timer = timer1;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause button also speaks a pause cue when voice is enabled; the countdown
                // stops at its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick and keeps a
                // late onFinish from also opening MainActivity11.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String saveEjercicio0Name = ejercicio0Name;
                    ttsManager.initQueue(saveEjercicio0Name);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown: the same flags as back, then it jumps straight
                // to MainActivity11.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String saveEjercicioName = ejercicioName;
                    ttsManager.initQueue(saveEjercicioName);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Empezar o detener gif
    @Override
    protected void onStart() {
        // The GIF animates only while the activity is visible: it starts in onStart and stops in
        // onStop.
        super.onStart();
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog and pauses instead of closing the screen
        // directly.
        DialogCerrarRutina builder = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // <!--banner-->
    private void setUpBottomBanner(){
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; null-checked because the field is set only
        // in onCreate.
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
        // Cancels the current timer so a countdown cannot reach onFinish and start MainActivity11
        // after this activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog: every caller has already set isPaused, so the countdown stays
     * stopped while it is open.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set; the countdown resumes only when the continue
                    // button on the screen is tapped.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as leaving so a tick or finish still pending cannot also
                    // navigate, then closes this screen and opens Clase5Nivel2Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the close icon: only dismisses, and the screen stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
