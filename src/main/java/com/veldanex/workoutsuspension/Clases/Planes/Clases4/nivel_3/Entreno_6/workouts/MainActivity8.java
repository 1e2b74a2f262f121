/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF from assets and a 40-second countdown with a progress bar, and speaks cues through
 * TTSManager when the "voz" preference is on. The countdown starts in onCreate. Pause, info,
 * detail, share and close actions only raise isPaused, and the running timer cancels itself on its
 * next tick, leaving timeRemaining for the continue button to build a fresh timer from. When time
 * runs out or the forward arrow is tapped the screen moves to Pause_9, the back arrow goes to
 * Pause_8, and the close dialog can leave to Clase4Nivel3Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Raised by every action that interrupts or leaves the exercise; each tick reads it and
     * cancels the timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is being left (back, forward, exit from the dialog), so a pending
     * tick or finish cannot call onCountdownFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and becomes the
     * length of the timer the continue button creates.
     */
    private long timeRemaining = 0;
    /**
     * Replaced rather than restarted on each resume; the continue button cancels the old instance
     * first so two timers do not drive the same views.
     */
    private CountDownTimer countDownTimer;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //test id
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the whole screen and starts the countdown at once; progressBar, textView and
     * ttsManager are assigned near the end but before the timer starts, so the timer callbacks
     * find them set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //EL BOTÓN DE INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and freezes the exercise before the info class is constructed with
                // this activity; the timer halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 dialogInfoClases4Nivel3Entreno6 = new DialogInfoClases4Nivel3Entreno6(MainActivity8.this);

            }
        });

        // variables de cada ejercicio
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read below through getAssets and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        //IMAGEN
        ImageView image =  (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //TITULO DEL EJERCICIO
        TextView titulo = findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF CADA EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened the exception is swallowed, so the timer still runs with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies captured by the detail listener and sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //HERRAMIENTA QUE SE NECESITA PARA EL EJERCICIO
        ImageView ejer8= (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        //ABRIR ACTIVIDAD DETALLE DEL EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video
                // string under the keys "titulo", "desc", "gif" and "video"; on return the
                // exercise stays paused until continue is tapped.
                Intent i = new Intent(MainActivity8.this, DetailActivityClases.class);

                //VARIABLES PARA CADA EJERCICIO
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video",v);

                startActivity(i);

            }
        });

        //TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 40 seconds here; duration scales both the initial timer
        // and the progress formula.
        String tiempo = "40";
        duration = Integer.parseInt(tiempo);

        //BANNERS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // load bottom bannerad
        setUpBottomBanner();

        //EL BOTON CONTINUAR
        ImageView iniciar = (ImageView) findViewById(R.id.continuar);
        iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the exercise, so tapping continue while the
                // timer is running cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; for example, paused at 23,400 ms left, the
                // new timer runs 23.4 s rather than the full 40.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate, with 100 ms passed as
                // the tick interval.
                countDownTimer =new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A paused timer cancels itself rather than being cancelled by the pause
                        // button, so stopping can lag by up to one tick and timeRemaining keeps
                        // the last unpaused value.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 39,950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0–100. With duration 40 the divisor is 400,
                            // so 40,000 ms gives 100 and 20,000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel is dropped, so a stopped
                        // exercise does not advance.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so speech stays on unless it was
                // explicitly turned off.
                if (sharedPref.getBoolean("voz", true)) {


                    String textFortTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textFortTTS);

                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and raises the flag; the running timer sees isPaused on
                // its next tick and cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String textFortTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textFortTTS);

                }
                isPaused = true;
            }
        });

        //ir al anterior
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags go up before leaving, so the timer cannot fire onCountdownFinish and
                // start Pause_9 while this screen is switching to Pause_8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The pause phrase is followed by the current exercise name.
                    String textFortTTS2 = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textFortTTS2);

                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Zero transition animations make the switch instant, and finish removes this
                // exercise screen from the back stack.
                overridePendingTransition(0,0);
                finish();

            }
        });

        //ir al siguiente
        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The spoken cue names the next exercise, the same phrase used when the
                    // countdown ends on its own.
                    String textFortTTS3 = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textFortTTS3);

                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //CERRAR DIALOGO
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog object shows it; the exercise stays paused whichever
                // button is chosen, until continue is tapped.
                DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the timer is paused first so it
                // does not run out while another app is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TIEMPO DEL EJERCICIO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the shrinking progress value empties the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the timer starts and before any listener can run, because every spoken
        // cue goes through initQueue on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);
        // 40 s × 1000 = 40,000 ms.
        long millisInFuture = (duration*1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        };
        // Counting starts as soon as the screen is created, without waiting for a tap.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not fall through to the default behaviour; it opens the close dialog and
        // pauses the exercise instead.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CERRADO DIALOGO
    private class DialogCerrarRutina {
        /**
         * The whole dialog is built and shown in the constructor, so callers only need to
         * construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close and
            // continue buttons do, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks any pending timer finish, then finishAffinity clears this task's
                    // activities and the plan screen Clase4Nivel3Entreno6 starts fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });
            //continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //al terminar el tiempo del contador
    private void onCountdownFinish() {
        // Reached only from a timer finish that was neither paused nor cancelled. It plays the
        // whistle if "pito" (default true) is set, speaks the next exercise, then replaces this
        // screen with Pause_9 as the forward arrow does.
        progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

            }
            if (sharedPref.getBoolean("voz", true)) {
                String textFortTTS2 = getResources().getString(R.string.pausa)+ejercicioNext;
                ttsManager.initQueue(textFortTTS2);

            }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();}

    // Load bottom banner
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device; the listener callbacks are empty and
        // change nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity, so it does not keep
            // refreshing while the screen is hidden.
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
        // Cancelling here stops a still-running timer from calling onCountdownFinish and starting
        // Pause_9 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
