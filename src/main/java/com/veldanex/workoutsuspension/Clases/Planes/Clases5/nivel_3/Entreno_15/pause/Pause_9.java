/*
 * Runs the 40-second rest countdown that comes before the next exercise in a workout sequence,
 * showing that exercise's name, animated GIF and an info link while the timer runs. A
 * CountDownTimer ticks every 100 ms and updates the seconds label, the progress bar and
 * timeRemaining. The shared flags isPaused and isCanceled make a running timer cancel itself on
 * its next tick and stop onFinish from acting. Continue builds a fresh timer from timeRemaining.
 * When the countdown ends it can whistle and speak the exercise name, depending on preferences,
 * then opens MainActivity9; the left and right arrows jump to MainActivity8 or MainActivity9 at
 * once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.DialogInfoClases5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One screen per rest step: the target exercise, the next activity and the exit destination are
 * all fixed in the code below.
 */
public class Pause_9 extends AppCompatActivity {
    /**
     * Countdown length in seconds; it sets the timer length and the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Name of the previous exercise, spoken only when the left arrow goes back to MainActivity8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    // referencia al banner
    private AdView mBottomBanner;

    /**
     * Set by the pause, info, close, share and back actions and by both arrows; only Continue
     * clears it, and Continue only acts when this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Marks the countdown as abandoned, so neither a tick nor onFinish may move the screen on;
     * Continue resets it to false.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that updated the screen; Continue uses it as the new
     * timer's start, so it is frozen while paused.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info icon: pauses before opening the info dialog, so the countdown cannot move on while
        // the dialog is open.
        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(Pause_9.this);
            }
        });

        // Definir nombres e informaciones de los ejercicios
        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name; it is read from assets for the GIF view and also sent to the detail
        // screen.
        ejercicioGif = "z64.gif";
        // Passed as the "video" extra to DetailActivityClases.
        ejercicioVideo = "kJTcAzsC1Go";

        // Cambie el título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream;
        // Loads the whole GIF into memory for GifImageView; if the asset cannot be read, setBytes
        // and startAnimation are skipped and nothing is reported.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // cambiar la imagen
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // Final copies so the anonymous click listener can capture the values as they were set
        // here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown; it stays paused on return until Continue
        // is tapped.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Cargar banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Cambiar el texto de preparación
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; with the 100 ms tick this gives about 400 ticks for a full run.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it fills from the opposite side from the default as it
        // drains.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms.
        long tiempo = Long.valueOf(duration*1000);

        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and the timer cancels itself. After a pause the screen
                // holds the last value until the next tick.
                if (isPaused == true || isCanceled == true){
                    cancel();
                }else {
                    // Integer division floors the seconds: 39,950 ms shows "39", and the last
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to a 0–100 scale: 40,000 / (40 × 10) = 100 at the start,
                    // 20,000 / 400 = 50 halfway, 399 / 400 = 0 near the end.
                    int prog = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(prog);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer can still reach onFinish after a pause or after navigating away; this
                // guard stops it from whistling, speaking or opening the next screen in that case.
                if (isPaused || isCanceled) return;
                // Comprobar si se debe emitir un pitido
                if (sharedPref.getBoolean("pito", true)){
                    // Tocar un pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Anuncio de nombre ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                // Empties the bar before leaving, since the last tick may have left it slightly
                // above zero.
                progressBar.setProgress(0);

                // Ir a la siguiente página
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so going back from
                // MainActivity9 does not return to this pause screen.
                finishAffinity();
            }
        }.start();


        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog itself; the reference is not
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif animation
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the countdown is already running, the tap is ignored, as is any spoken
                // message.
                if (!isPaused) return;
                // Continúe el entrenamiento
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 23,400 ms left, the new timer starts at 23,400, shows "23",
                // and sets progress to 23,400 / 400 = 58.
                long tiempo = timeRemaining;

                // The old timer may still be scheduled even though it cancels itself on its next
                // tick; cancelling it here ensures it cannot tick or finish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int prog = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a late finish after a pause or a jump
                        // does nothing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Anuncio de nombre ejercicio
                        if (sharedPref.getBoolean("voz", true)){
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);

                        // Ir a la siguiente página
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Comprobando la configuración de voz
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Back arrow: setting both flags makes the running timer cancel on its next tick. finish()
        // leaves the activities below in place, unlike the timer's normal finish.
        ImageView enter_left = findViewById(R.id.left);
        enter_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Anuncio de nombre ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Forward arrow: skips the rest of the countdown and opens the same next exercise the
        // timer would.
        ImageView enter_right = findViewById(R.id.right);
        enter_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Anuncio de nombre ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the state of
        // isPaused; the countdown does not restart here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the timer is left to the pause flags and
        // onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: this shows the exit dialog and pauses the countdown
        // instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);

        // stop gif animation
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation. The close icon and "continue" button only dismiss the dialog, so the
     * countdown stays paused until the screen's own Continue is tapped. The exit button abandons
     * the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, just like the close icon.
            dialog.setCancelable(true);
            // Clears the window background so the rounded dialog layout shows without a rectangle
            // behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button contiunuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before leaving, so a timer that is still scheduled cannot
                    // open the next exercise after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout overview for this level and session; this activity
                    // was already finished above.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class));
                }
            });
            contiunuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // Cargar el banner de inferior
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so ad events have no
        // effect on the screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case the banner view was not found.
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

    // Cuando se destruye el banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish runs against a destroyed activity;
        // Continue replaces countDownTimer, so this is always the latest one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }

}
