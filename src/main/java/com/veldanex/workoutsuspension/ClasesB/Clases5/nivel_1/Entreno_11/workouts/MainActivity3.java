/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, image and a looping
 * GIF from assets, counts down 35 seconds with a second counter and a progress bar, then moves on
 * to a pause screen. The shared flags isPaused and isCanceled link the timer to the buttons.
 * Pause, info, share, close and back set isPaused, and the running timer cancels itself on its
 * next tick; the continue button builds a fresh timer from the last remaining time. Left and right
 * jump to Pause_3 or Pause_4, and a natural finish goes to Pause_4, with voice and whistle
 * controlled by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; it builds the initial millisecond total and is also the
     * divisor for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every button that leaves or interrupts the exercise; ticks that see it cancel the
     * timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the paths that leave the screen (left, right and the dialog's exit), so a late
     * tick or finish does nothing; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, which continue uses as the new timer length; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * These strings are set once in onCreate; the name and next are spoken in announcements, and
     * the first four are sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Cuadro de dialogo info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the GIF and sets isPaused, so the timer stops on its next
        // tick and runs again only after the continue button is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 dialogInfoEjercicios = new DialogInfoClases5Nivel1Entreno11(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_18);

    // Poner imagen del ejercicio
    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_05);

    // Poner el nombre del ejercicio
    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    // Poner GIF
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
        // The GIF is read from assets as raw bytes; on IOException the catch does nothing, so the
        // screen and timer carry on without an animation.
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException e) {
    }

    // Final copies so the anonymous listener below can capture them.
    final String titulo2 = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;


    // Entrar en el detalle del ejercicio
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before leaving stops the timer while the detail screen is open; the
                // extras keys "titulo", "desc", "gif" and "video" are what the detail screen
                // receives.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //Texto a voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String input = "35";
        // Here duration becomes 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(input);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // Boton continuar
        ImageView btnStart = (ImageView) findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so a second timer is never started
                // on top of a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining changes only in onTick, so this is the value from the last tick
                // before pausing, for example about 20300 if the pause came with roughly 20
                // seconds left.
                long timeToUse = timeRemaining;

                // The old timer may already have cancelled itself, but cancelling again makes sure
                // only the new one is live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer para contar desde el tiempo actual
                countDownTimer = new CountDownTimer(timeToUse, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress is measured against the full duration, not the resumed
                            // length, so the bar carries on from where it stopped; with duration
                            // 35 the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and
                            // anything under 350 gives 0.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está en pausa o cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Anunciar por voz que se continúa
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes the next tick, within
                // about 100 ms, call cancel(), and onFinish returns early if it fires while
                // paused.
                gifImageView.stopAnimation();

                // Anunciar la pausa por voz y detener el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops any pending tick or finish from also starting Pause_4,
                // and finish() removes this screen from the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent mainIntent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(mainIntent);
                // Passing 0 for both animations switches off the transition between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left button, but it goes to Pause_4 and announces the next exercise
                // instead of the current one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent mainIntent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Cuadro de dialogo cerrar
        ImageView buttonCerrar2 = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity3.DialogCerrarRutina dialog = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String enlace =  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, enlace);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it shrinks from the other side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear un nuevo CountDownTimer
        long timeToUse = duration * 1000;

        // The first run uses the same tick and finish logic as the timer built by the continue
        // button.
        countDownTimer = new CountDownTimer(timeToUse, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está en pausa o cancelado, cancelar el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen comes to the foreground, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the close dialog and does not leave directly; the exercise is paused
        // while the dialog is open.
        MainActivity3.DialogCerrarRutina dialog = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown ends. It resets the bar, plays the whistle unless "pito" is off, and
     * announces the next exercise unless "voz" is off; both settings default to on. It then moves
     * to Pause_4 just like the right button.
     */
    private void onCountdownFinish() {
        // Clearing the bar here leaves it empty, because the last tick may have set a small
        // nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent mainIntent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Publicidad
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID, so ad requests from that device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both overrides only call super, so the listener adds no behavior of its own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate; the null check covers lifecycle calls that arrive
        // without it.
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
        // Cancelling here stops late ticks from updating views or finishes from starting Pause_4
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Custom Dialog
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a touch outside dismisses it with the same effect
            // as Continuar, and the timer stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Cancelling first stops the timer from ticking or finishing into Pause_4
                    // while the app moves away.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this screen and the screens below it in the task that
                    // share its affinity; the routine screen is then started fresh in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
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
}
