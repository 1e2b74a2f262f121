/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 50 seconds with a text readout and a progress bar,
 * then moves on to the Pause_6 screen. The play, pause, back, forward, info, share and close
 * controls all steer the same countdown through two shared flags, isPaused and isCanceled, which
 * the timer callbacks check on every tick and on finish. Pausing lets the running timer cancel
 * itself while timeRemaining keeps the last remaining milliseconds, and resuming builds a fresh
 * timer from that value. Spoken cues go through TTSManager and a whistle through SoundPool, each
 * gated by a stored preference.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private  int duration;
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every control that stops the exercise. The timer callbacks cancel the timer when it
     * is true, and the play button only resumes when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para indicar si se ha cancelado el countdown
    /**
     * Milliseconds left at the last unpaused tick, and the starting point of each timer the play
     * button builds. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and only the play button resumes
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_07);
        TextView name = (TextView) findViewById(R.id.titulo);
        // gifImageView is assigned here, before any listener or onStart can use it.
        name.setText(ejercicioName);       gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view has no frames,
        // but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Asignar el titulo, la descripcion, el gif y el id del video del ejercicio
        String titu;
        String des;
        String g;
        String v;
        // Effectively final local copies, so the anonymous listener below can capture them.
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. Both timers and the progress math derive from it, so 50
        // gives 50000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton continuar
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the press unless paused keeps a second timer from running alongside an
                // active one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar isCanceled
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled explicitly because it may not yet have seen the pause
                // flag on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si isPaused o isCanceled son verdaderos antes de continuar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds left divided by duration*10 gives a 0 to 100 scale.
                            // With duration 50 the divisor is 500, so 50000 ms gives 100 and 25000
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause takes effect here, on the tick after the flag is set.
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A paused or cancelled timer must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Pronunciación
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String continuePronunciation = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, so it is set before any
                    // click can reach this line.
                    ttsManager.initQueue(continuePronunciation);
                }
            }
        });
        //Pause button
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausePronunciation = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausePronunciation);
                }
                // The running timer notices this flag on its next tick and cancels itself.
                isPaused = true;
            }
        });
        //Ir atras
        ImageView playAnterior = (ImageView) findViewById(R.id.left);
        playAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving so the running timer cancels itself on its next
                // tick rather than finishing later and opening Pause_6 as well.
                isCanceled = true;  // Establecer isCanceled a true
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // The spoken text is the pausa string followed by this exercise's own name.
                    String textoPausa = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoPausa);
                }
                // Back goes to Pause_5 with no transition animation, and finish() removes this
                // screen so the back stack does not return to it.
                Intent pausa = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Ir adelante
        ImageView playSiguiente = (ImageView) findViewById(R.id.right);
        playSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead opens the same Pause_6 screen as a finished countdown. The flag
                // stops the old timer from opening it a second time.
                isCanceled = true;  // Establecer isCanceled a true
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces the next exercise, the same cue onCountdownFinish gives.
                    String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(siguiente);
                }
                Intent pausa = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //DIALOGO Cerrar rutina
        ImageView cerrarDialog = (ImageView) findViewById(R.id.buttonClose);
        cerrarDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina alerta = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir en redes.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Countdown timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains the other way as progress falls from
        // 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set, but before onCreate returns, so no click finds it
        // null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration*1000 is computed as an int and then widened, so 50 gives 50000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // The first timer starts as soon as the screen is created, with ticks requested every 100
        // ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si isPaused o isCanceled son verdaderos antes de continuar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts when the screen is shown and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly. It shows the close
        // dialog and pauses instead.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Llamar al siguiente ejercicio.
    private void onCountdownFinish(){
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on, and it defaults to on.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(siguiente);
        }
        // The same destination as the forward button, reached here because the time ran out.
        Intent pausa = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(pausa);
        overridePendingTransition(0, 0);
        finish();
    }
    //Banners.
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is loaded into the bottom
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard against the banner lookup having returned nothing.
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
        // Cancelling keeps ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Dialogo Cerrar activity.
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only need to construct
         * it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only with the play button.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps a still running timer from opening Pause_6 after the user leaves.
                    isCanceled = true;  // Establecer isCanceled a true
                    dialog.dismiss();
                    // finishAffinity closes this task's activities before the plan screen
                    // Clase7ActivityNivel_3 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
