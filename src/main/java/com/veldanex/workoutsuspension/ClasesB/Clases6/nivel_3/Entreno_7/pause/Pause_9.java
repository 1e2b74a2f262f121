/*
 * Runs a 35-second rest countdown before one exercise of a suspension workout, showing the
 * upcoming exercise's title and animated GIF, then moves on to MainActivity9 when the time runs
 * out. A single CountDownTimer drives the on-screen seconds and the progress bar. The flags
 * isPaused and isCanceled are shared by every button handler and make a running timer cancel
 * itself on its next tick, while timeRemaining keeps the last ticked value so the continue button
 * can start a fresh timer from there. Clicks that open another screen or dialog pause the
 * countdown, and only the continue button restarts it. Voice and whistle cues depend on the "voz"
 * and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise; all countdown state lives in fields so the anonymous
 * listeners and timers can read and change it.
 */
public class Pause_9 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by each button that interrupts the rest; a running timer sees it on its next tick and
     * cancels itself, and onFinish returns early while it is true.
     */
    private boolean isPaused =false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through left, right or the exit dialog, so a timer still firing
     * does not whistle, speak or start MainActivity9.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds from the last tick that ran with both flags clear; the continue button starts
     * its new timer from here. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, used both for the timer length and as the base of the progress
     * divisor.
     */
    private int duration;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is spoken when going back to MainActivity8; ejercicioName is shown as the
     * title, spoken when moving forward and sent to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Builds the screen, starts the rest countdown at once and wires every button; all listeners
     * share the fields above rather than local state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton Informacion Clases
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown, which only the
                // continue button restarts.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel3Entreno7(Pause_9.this);
            }
        });

        //String conexion para el ejercicio anterior y el siguiente
        ejercicio0Name = getResources().getString(R.string.trx_21);
        ejercicioName = getResources().getString(R.string.trx_14);
        // The description uses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        int red = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN replaces the drawable's colours with red while keeping its alpha, marking this
        // exercise's position.
        ejercicio9.setColorFilter(red, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Boton informacion del siguiente ejercicio
        final String  title = ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String  description = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String  video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens on top; because isPaused is set, the countdown stops on
                // its next tick and stays frozen after returning until continue is pressed.
                gifImageView.stopAnimation();
                isPaused =true;

                Intent detailIntent = new Intent(Pause_9.this,DetailActivityClases.class);

                detailIntent.putExtra("titulo", title);

                detailIntent.putExtra("desc", description);

                //gif
                detailIntent.putExtra("gif", gif);

                //video
                detailIntent.putExtra("video", video);

                startActivity(detailIntent);
            }
        });

        //ANUNCIOS ************************************************************
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // -------------------------------------------------

        // Descanso -----------------------------------------
        TextView timer = findViewById(R.id.textPausa);
        timer.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed: parsing the literal gives 35 seconds.
        duration = Integer.parseInt("35"); //tiempos de descanso

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its value falls.
        progressBar.setRotation((float) 180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s gives 35000 ms; the int product stays in range for any rest under about 24 days.
        final long miliDuration = (duration * 1000);
        countDownTimer = new CountDownTimer(miliDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 34999 ms shows 34 and the last second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress falls from 100: with duration 35 the divisor is 350, so 35000 ms
                    // gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / ((long) duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause this holds the last tick before
                    // the pause, not the tick that cancelled.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops the timer and leaves the text and bar
                    // at their last values.
                    cancel();
                }
            }
            public void onFinish() {
                // Keeps a timer that ends after a pause or an exit from advancing to the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String newString= ejercicioName;
                    ttsManager.initQueue(newString); }

                progressBar.setProgress(0);
                //Ir al siguiente ejercicio
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so the next
                // exercise screen is left on its own.
                finishAffinity();
            }
        }.start();

        // Cerrar la rutina ----------------------------
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; dismissing it with close or continue
                // does not restart it.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the rest before the plain-text chooser opens.
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botones de navegación y retardo ----------------------------------------
        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the rest is paused, so a second timer is never started on top of
                // a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String WeiterDeutsch = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WeiterDeutsch);
                }
                // Clearing both flags lets the new timer's ticks run. Any earlier timer is
                // cancelled below.
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;
                // Resumes from the time saved by the last running tick.
                long miliDuration = timeRemaining;
                // Without this, an old timer that has not ticked since the pause would find both
                // flags clear again and keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original tick and finish logic; duration is unchanged, so the
                // divisor still reflects the full 35 seconds, and resuming at 12000 ms shows 12000
                // / 350 = 34.
                countDownTimer = new CountDownTimer(miliDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / ((long) duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)){
                            String newString= ejercicioName;
                            ttsManager.initQueue(newString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops the timer on its next tick, at most one interval later, rather
                // than at once.
                gifImageView.stopAnimation();
                isPaused =true;

                if (sharedPref.getBoolean("voz",true)){
                    String PauseDeutsch = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PauseDeutsch);
                }
            }
        });

        // izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps any late tick or finish from acting after this screen
                // is left.
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz",true)){
                    // Going back announces the previous exercise's name, then opens MainActivity8.
                    String ejercicio0Deutsch = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Deutsch);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity in onFinish, removes only this activity.
                finish();
            }
        });
        // derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same MainActivity9 the timer would reach, without
                // waiting for the rest to end.
                isPaused =true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz",true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent =  new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    // ANIMACION DE GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Boton Regresar del Dispositivo **********************************************************
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the rest the same way the
        // close button does.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    // ANUNCIOS***********************************************************************************
    // Poner el Anuncio de la parte inferior
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device, then loads the request into the bottom banner; both
        // listener callbacks do nothing.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the activity's resume and pause to the ad view so it can resume and pause its
        // own work.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // DIALOGO PARA PARAR LA RUTINA *************************************************************
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like the close and continue buttons, leaving
            // the rest paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalirDialogo = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialogo = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so any pending timer callback returns early, then closes
                    // this screen and opens Clase6Nivel3Entreno7.
                    isCanceled =true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                }
            });

            buttonContinuarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
