/*
 * Runs a 30-second rest countdown between two exercises of a routine, showing the upcoming
 * exercise's name, looping GIF and info link, with controls to pause, resume, skip back to
 * MainActivity4 or forward to MainActivity5, share, or leave the routine. Everything is wired up
 * in onCreate, where a CountDownTimer is started at once. The click listeners and the timer
 * callbacks share three fields: isPaused, isCanceled and timeRemaining. The listeners only flip
 * the flags, and the timer notices them on its next 100 ms tick and cancels itself. Resuming
 * starts a fresh timer from the remaining time, and the timer's onFinish moves on to MainActivity5
 * unless a flag is set.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    // Atributos del temporizador
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it is also the divisor in the progress formula, so it
     * must stay non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, share, close and back actions; a tick that sees it true cancels its
     * own timer, so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false; // posible estado del temporizador
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (back, forward, exit dialog), so that neither a late tick nor
     * onFinish updates the UI or launches MainActivity5.
     */
    private boolean isCanceled = false; // posible estado del temporizador
    /**
     * Last remaining time written by an unpaused tick; the continue button restarts from this
     * value, so the countdown resumes where the display stopped.
     */
    private long timeRemaining = 0; // tiempo restante del temporizador
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Filled in onCreate: ejercicio0Name is spoken when going back, ejercicioName is the title and
     * is spoken when moving forward or when the countdown ends; ejercicioDesc, ejercicioGif and
     * ejercicioVideo go to the info screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_19);
        ejercicioName = getResources().getString(R.string.est_20);
        ejercicioDesc = getResources().getString(R.string.Desc_est_20);
        ejercicioGif = "est_20.gif";
        ejercicioVideo = "l_7_rmnNufQ";

        // The shared layout holds markers ejer5 to ejer15; this screen hides ejer8 through ejer15
        // and marks ejer5 below.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; an IOException is
        // swallowed, leaving the view without an animation while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejercicios5 = (ImageView) findViewById(R.id.ejer5);
        ejercicios5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape.
        ejercicios5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_01);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opening the details pauses the countdown through isPaused; on return the user must press
        // continue to restart it.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo2);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //Admob banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEMPORIZADOR
        TextView pausar = findViewById(R.id.textPausa);
        pausar.setText(R.string.preparate);
        // Cargar las preferencias guardadas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Obtener la duración del temporizador
        duration = Integer.parseInt("30");
        // Obtener la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it visually shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        // Obtener el TextView
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crear el temporizador inicial
        long millisInFuture = duration * 1000; // convertir la duración en milisegundos
        // Ticks every 100 ms. The anonymous callbacks read the activity's flags directly, which is
        // how the listeners control it without holding their own timer reference.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Actualizar el TextView con el tiempo restante en segundos
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 14,999 ms shows as 14.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                }else{
                    // El temporizador está pausado o cancelado
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against finishing after a pause or skip, since the pause flag is only
                // noticed on a tick.
                if (isPaused || isCanceled) return;
                // El temporizador ha finalizado: pasar al siguiente ejercicio
                if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the left/right buttons, which call finish(), this closes every activity
                // in the task below this one as well, so back from MainActivity5 does not return
                // to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mensaje para cerrar rutina
                DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link to the app's store page through the system chooser,
                // pausing first so the countdown does not expire meanwhile.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing continue while running does nothing, so a second timer is never started
                // on top of a live one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text); }
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the screen; the old timer
                // is cancelled below.
                isPaused = false;
                isCanceled = false;
                // El temporizador se reanuda desde el tiempo restante
                long millisInFuture = timeRemaining;
                // The old timer may still be live if it has not ticked since the pause, so it is
                // cancelled before the reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; duration is unchanged, so the
                // progress scale stays relative to the full 30 seconds.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el TextView con el tiempo restante en segundos
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        }else{
                            // El temporizador está pausado o cancelado
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // El temporizador ha finalizado: pasar al siguiente ejercicio
                        String text = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(text);
                        progressBar.setProgress(0);
                        Intent timer2 = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(timer2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Establecer un OnClickListener para el ImageView "pausa"
        ImageView pausaImageView = findViewById(R.id.pausa);
        // Only sets the flag and speaks; the running timer stops itself on its next tick, and
        // timeRemaining keeps the last value shown.
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = Pause_5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and makes onFinish
                // return, so this screen cannot also launch MainActivity5 after the user has gone
                // back.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); }
                Intent left = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest early, speaking the upcoming exercise name just as onFinish does.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                Intent right = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, paired with the stop in onStop;
        // the countdown state is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Mensaje para cerrar rutina
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown, and
        // only the dialog's exit button closes the screen.
        DialogCerrarRutina dialog_cerrar_rutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Inner class so its buttons can set the activity's isCanceled and call finish and
     * startActivity on it. Close and continue only dismiss the dialog, leaving isPaused true, so
     * the countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled before finishing so a timer still running cannot fire
                    // onFinish and open MainActivity5 after the user chose to exit to
                    // Clase1Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));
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

    /**
     * Loads one banner request per activity creation; the listener's callbacks are empty, so load
     * and close events have no effect here.
     */
    private void setUpBottomBanner() {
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
    @Override
    public void onResume() {
// Resume Admob adview.
        super.onResume();
        // The null checks guard the banner calls in case a lifecycle callback runs without the
        // banner view having been found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
// Pause Admob adview.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
// Destroy Admob adview.
        super.onDestroy();
        // Cancels whichever timer countDownTimer last held; its callbacks hold a reference to this
        // activity and would otherwise still run after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
