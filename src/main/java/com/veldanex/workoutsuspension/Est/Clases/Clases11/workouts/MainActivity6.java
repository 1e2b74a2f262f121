/*
 * Runs one timed exercise of a class workout. It shows the exercise's title, an animated GIF read
 * from assets and a 25-second countdown, then goes to a pause screen. The running timer ticks
 * every 100 ms, updates the label, the progress bar and timeRemaining, and cancels itself once
 * isPaused or isCanceled is set; every button and the exit dialog communicate through these two
 * flags. Resume starts a new timer from timeRemaining. The way out is the previous button
 * (Pause_6), the next button or the end of the countdown (Pause_15), or the exit dialog
 * (Clase11Activity), and every one of these finishes this activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.pause.Pause_6;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    // EJERCICIO
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise; it is spoken when going forward or when the countdown
     * finishes.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Eight slots of the shared exercise layout, all hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // TIMER
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    // Variable para guardar el estado del temporizador
    private boolean isPaused = false;
    /**
     * The current timer. The resume button cancels it and puts a new one here, and onDestroy
     * cancels whatever it refers to by then.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by previous, next or exit. Only resume clears it,
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran unpaused; resume counts down from here.
     * The value is 0 before any such tick.
     */
    private long timeRemaining = 0;

    // ADMOB
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device doesn't recreate the activity and start a fresh
        // 25 s countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Data for this step: the exercise's name and description, its GIF asset, its video id and
        // the name of the next exercise.
        ejercicioName = getResources().getString(R.string.est_45);
        ejercicioDesc = getResources().getString(R.string.Desc_est_45);
        ejercicioGif = "est_45.gif";
        ejercicioVideo = "THWOmmaZbug";
        ejercicioNext = getResources().getString(R.string.est_46);

        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_12);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed read is swallowed: the GIF stays blank, while the countdown and the buttons
        // still run.
        try {
            // Obtener el GIF de la carpeta assets
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Establecer los bytes del GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            // Comenzar la animación
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Acceso a la ventana con los detalles del ejercicio.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // ejer6 is the one slot given the ic_tool_8 image on this screen.
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Sends title, description, GIF name and video id to the detail screen under the keys
        // titulo, desc, gif and video. Setting isPaused lets the next tick cancel the countdown,
        // so the user resumes by hand after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ventUrl = new Intent(MainActivity6.this, DetailActivityClases.class);
                ventUrl.putExtra("titulo", title);
                ventUrl.putExtra("desc", description);
                ventUrl.putExtra("gif", gifName);
                ventUrl.putExtra("video", videoId);
                MainActivity6.this.startActivity(ventUrl);
            }
        });

        // TIMER
        // Initialize the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);
        // Duración del ejercicio en segundos
        duration = Integer.parseInt("25");

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON "REANUDAR TEMPORIZADOR"
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // The early return when not paused prevents a second timer from starting on repeated taps.
        // The previous timer is cancelled, then a new one starts from timeRemaining, using the
        // same 100 ms step and the same tick and finish logic as the timer started in onCreate.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The countdown stops here: once any action has set a flag, the next tick
                        // cancels the timer rather than updating the display, leaving
                        // timeRemaining at the last value shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // No navigation while paused or leaving, so a finishing timer can't open
                        // Pause_15 during another transition.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON "PAUSAR TEMPORIZADOR"
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the animation, speaks the pause cue and sets the flag. The timer ends itself on
        // its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //BOTON "ANTERIOR"
        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags first, so the running timer no longer updates the display and never
        // reaches onCountdownFinish. It announces the current exercise's name, opens Pause_6 with
        // no transition animation, and finishes.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);}
                //Ventana Pausa
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON "SIGUIENTE"
        ImageView right = (ImageView) findViewById(R.id.right);
        // Same steps as the previous button, but the cue names ejercicioNext and the target is
        // Pause_15, which is also where the countdown leads when it ends.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);}
                //Ventana Pausa
                Intent intent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown; dismissing the dialog leaves it paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first, then shares the store page as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar empty toward the opposite side on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // progressBar, textView and ttsManager are set only at this point, after the listeners
        // that read them were registered. This is safe for clicks, which can only arrive once
        // onCreate has returned, and the timer below starts only after these fields are set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);
        // With duration 25, the countdown covers 25000 ms and ticks every 100 ms.
        long millisInFuture = duration * 1000;
        long interval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                textView.setText(String.valueOf(millisUntilFinished/1000));
                // The divisor is duration*10 = 250, so 25000 ms left gives progress 100, 10000
                // gives 40 and anything under 250 gives 0. The label shows whole seconds by
                // integer division, so 9950 ms reads 9.
                int progress = (int) (millisUntilFinished / (duration*10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The timer ran out with no flag set, so the exercise ends on its own.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // The GIF runs only while the screen is visible: it starts here and stops in onStop.
        super.onStart();
        // Reanudar la animación
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is skipped, so the back key doesn't close the screen. It brings up the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows the dialog at once; the instance itself is thrown
     * away.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key closes only the dialog, and the workout remains paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue just dismiss the dialog without resuming; the timer stays paused
            // until the resume button is pressed.
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before Clase11Activity starts, so a timer still running
                    // can neither tick on nor navigate to Pause_15.
                    MainActivity6.this.isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase11Activity.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It clears the bar, plays the
     * whistle and the spoken next-exercise cue according to the "pito" and "voz" preferences (both
     * default to true), then opens Pause_15 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if (sharedPref.getBoolean("voz", true)){
            // Get the text to be spoken from your resources
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device in this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // TEST DEVICE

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

        if (mBottomBanner != null) {
            // Forwards the activity's resume to the AdView, as the Mobile Ads SDK expects; onPause
            // and onDestroy forward pause and destroy the same way.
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
        // Cancels the timer countDownTimer refers to now, which may be the one resume created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
