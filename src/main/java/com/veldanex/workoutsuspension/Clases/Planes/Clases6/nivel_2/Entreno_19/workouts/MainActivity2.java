/*
 * Runs one timed exercise screen: it shows the exercise name, images and an animated GIF from
 * assets, and counts 35 seconds down on a progress bar and a seconds label. A custom countdown
 * timer drives the display. The shared flags isPaused and isCanceled make any running timer cancel
 * itself on its next tick, and timeRemaining, saved on each tick, lets the continue button start a
 * fresh timer from that point. If the count ends unpaused, the screen whistles and speaks (each
 * per a preference), opens Pause_3 and finishes. The back and forward buttons go to Pause_2 or
 * Pause_3, and a close dialog can end the routine and return to Clase6Nivel2Entreno19.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data is filled in onCreate: the GIF is an asset file name, and the video value is
     * passed unchanged to the detail screen.
     */
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;

    /**
     * Length of the exercise in seconds; it sets the timer's starting milliseconds and is also the
     * divisor in the progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by most buttons and the back key; a running timer sees it on its next tick (within 100
     * ms) and cancels itself, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through navigation or the exit dialog, so the timer stops and
     * never triggers onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used by the continue button; it stays 0 until the first
     * tick runs.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before the info dialog appears; dismissing that dialog does not resume,
                // only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo= "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);


        // Obtiene el recurso de la imagen y lo establece en el ImageView
        ImageView imagen = findViewById(R.id.image);
        int drawableResId = R.drawable.clases_06;
        imagen.setImageResource(drawableResId);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory before handing it to the view; on IOException the view
        // is left without an animation and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copia los datos del ejercicio a variables locales
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Obtiene el recurso de la imagen y lo establece en el ImageView
        ImageView imagen2 = findViewById(R.id.ejer2);
        int drawableResId2 = R.drawable.ic_tool_8;
        imagen2.setImageResource(drawableResId2);


        // Establece un OnClickListener en el layout de información
        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crea un intent para abrir la actividad de detalle y pasa los datos del ejercicio como extras
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                // Keys the detail activity reads: titulo, desc, gif and video.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        // Obtener referencia de SharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
        // Parses to 35 seconds.
        duration = Integer.parseInt("35");


        // Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running count never starts
                // a second timer in parallel.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved by the last tick, in a fresh timer; the old one is
                // cancelled first.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; this tick and finish logic mirrors the first timer created
                // at the end of onCreate.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { // check if countdown is paused or canceled
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time against duration: with 35 s, 35000 / 350 =
                            // 100 at the start, 17500 / 350 = 50 halfway, and below 350 ms it
                            // reaches 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save the remaining time
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause that happened after the last tick still blocks the move to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to on. ttsManager is created later in onCreate,
                // but click handlers run only after onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        // Boton Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag; the running timer cancels itself on its next tick, keeping
        // timeRemaining for resume.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        // Boton Atras
        ImageView atras = findViewById(R.id.left);
        // Setting both flags stops the timer before leaving. The voice then announces the current
        // exercise, Pause_2 opens without a transition animation, and this screen finishes.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioP = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioP);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton Adelante
        ImageView siguiente = findViewById(R.id.right);
        // Same as the back button, but it announces the next exercise and opens Pause_3, the same
        // target as a normal finish.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioS = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioS);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the count while it is open.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        // Pauses the count while the system share chooser is open; returning does not resume it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 to 0.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        // The speech manager is initialised before the first timer starts, so the first finish can
        // already speak.
        ttsManager.init(this);

        // The cast to long happens before the multiplication: 35 * 1000 = 35000 ms.
        long durationInMillis = (long) duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { // check if countdown is paused or canceled
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save the remaining time
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused says; the
        // countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog, so back never closes the
        // screen directly and only pauses the count.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, which leaves the
            // count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirdeldialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirdeldialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps the timer from acting. finishAffinity then
                    // closes this task's activities before the plan screen Clase6Nivel2Entreno19
                    // is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity2.this.getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the count stays paused until the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish while neither flag is set. It empties the bar in case
     * the last tick left it above 0, whistles if the pito preference is on, and speaks the pause
     * text followed by the next exercise's name if voz is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioN = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioN);
        }
        // Moves to Pause_3 and finishes, so this exercise screen is not left on the back stack.
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Loads one banner request built with the test device ID; the listener's callbacks are empty,
     * so the load result changes nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        super.onResume();
        // The null check protects lifecycle calls made before the banner view is assigned in
        // onCreate.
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
        // Cancels the timer so it cannot tick or finish into a destroyed activity and start
        // Pause_3 a second time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
