/*
 * A ten-second rest countdown that shows the next exercise's title and looping GIF. When it ends
 * it can whistle and speak that exercise's name, then opens MainActivity5 and closes the task's
 * other activities. Every control shares two flags, isPaused and isCanceled, which the timer
 * callbacks check instead of being stopped directly. Continue builds a fresh timer from the last
 * saved timeRemaining. The arrows jump to MainActivity4 or MainActivity5, and close or back opens
 * a dialog that can exit to Clase4Nivel2Entreno3.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed at 10 in onCreate; also the divisor base for the progress
     * value.
     */
    private int duration;
    /**
     * True while the countdown is halted; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once the screen is being left; it stops callbacks the same way isPaused does, but
     * continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; stays 0 until the first tick writes it, and
     * continue restarts from this value.
     */
    private long timeRemaining = 0;
    String ejercicioDesc;
    String ejercicioName;
    /**
     * Spoken only by the left arrow, which leads to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioGif;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown, and it stays paused after the dialog
        // closes until continue is tapped.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(Pause_5.this);
            }
        });

        // The text resources and the asset name below all describe the exercise that follows this
        // rest.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gifSourceBytes;
        try {
            // Reads the whole GIF asset into memory; if the read throws, the view stays empty and
            // the rest of the screen still works.
            gifSourceBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifSourceBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color while keeping its shape.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the click listener below can capture them; they carry the exercise data
        // to DetailActivityClases.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Inicializamos el Banner Inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The layout must already be set, because the banner comes from findViewById.
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // settings para ajustar inicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String s = "10";
        // Parsing the literal yields 10, so the rest always lasts 10 s whatever the saved
        // preferences hold.
        duration = (Integer.parseInt(s));

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the other side as its value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // voz para ajustar inicio
        ttsManager = new TTSManager();
        // Set up before the timer starts, since onFinish and the buttons queue speech through this
        // manager.
        ttsManager.init(Pause_5.this);

        // For example, 10 s * 1000 = 10000 ms; the int product is widened to long.
        long milliseconds = (duration * 1000);

        // Ticks every 100 ms; onFinish runs only if neither flag is set by then.
        countDownTimer = new CountDownTimer(milliseconds, 100)
        {

            public void onTick(long millisUntilFinished)
            {
                // Pause and close never cancel the timer directly. Each tick checks the flags and
                // stops itself, so a pause only takes effect at the next 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divisor is duration * 10 = 100 ms, so 10000 ms left gives 100 and 5000 ms
                    // gives 50, a percentage of the time left.
                    int i = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()
            {
                // A flag set after the last tick still stops the sound and the navigation here.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to on when never saved.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and every one below it in the task, so back from
                // MainActivity5 cannot return to this rest.
                finishAffinity();

            }
        }.start();

        final ImageView cerrar =(ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog appears first; the pause flags are set right after, so the next tick
                // stops the timer.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused on return until continue is
                // tapped.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar1 =(ImageView)findViewById(R.id.continuar);
        continuar1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored while the countdown runs, so a stray tap cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Also clears the cancel flag, so a restarted timer can reach onFinish.
                isCanceled = false;

                // Read before the old timer is cancelled; a pause before any tick leaves 0 here.
                long continuar = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each tap builds a new timer. The paused one is cancelled first, so only one timer
                // keeps running at a time.
                countDownTimer = new CountDownTimer(continuar, 100)
                {

                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divided by the full duration, so progress picks up where it
                            // paused and is not rescaled.
                            int i = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish()
                    {
                        // Same guard as the first timer, checked again because a flag may be set
                        // between the last tick and the finish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the running timer cancels itself on its
        // next tick and keeps timeRemaining.
        final ImageView pausar3 = (ImageView)findViewById(R.id.pausa);
        pausar3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // Setting both flags first keeps this activity's timer from firing onFinish and
            // opening MainActivity5 after navigation.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String mensaje = ejercicio0Name;
                ttsManager.initQueue(mensaje);
            }
            Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timeout path, so activities below this one in the task
                // are kept.
                finish();
            }
        });

        // Skips the rest early and goes to the same MainActivity5 the countdown would open,
        // speaking the same name.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the activity becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden, such as during the detail or share
        // screens.
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers set the pause
     * flags themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, which, like the close icon, leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the rest canceled so a pending onFinish cannot start MainActivity5
                    // after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen; this activity was already asked to
                    // finish just above.
                    Intent principal = new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class);
                    startActivity(principal);
                }
            });

            // Only dismisses; the countdown resumes only through the screen's continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so it opens the exit confirmation and pauses, without ever finishing
        // directly.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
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
            // Null check guards against onResume running without a banner having been found in
            // onCreate.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner pauses and resumes with the activity, so ad work halts while the screen
            // is in the background.
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer still held in the field, so it cannot fire after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
