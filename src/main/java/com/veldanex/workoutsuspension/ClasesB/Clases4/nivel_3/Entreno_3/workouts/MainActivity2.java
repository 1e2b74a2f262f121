/*
 * Runs one timed exercise screen that leads on to the next step: a 20-second countdown shown as
 * whole seconds and on a rotated progress bar, an animated GIF from assets, voice prompts and a
 * whistle gated by the "voz" and "pito" preferences, and a bottom banner ad. Pause, info, share,
 * close and back stop the GIF and set isPaused. The ticking timer then cancels itself, and
 * continue builds a new timer from timeRemaining. Reaching zero or tapping the right arrow
 * announces the next exercise and replaces this screen with Pause_3, while the left arrow goes to
 * Pause_2. The exit dialog sets isCanceled and returns to Clase4Nivel3Entreno3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Every banner request built here registers this value as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private GifImageView gifImageView;
    /**
     * ejercicioNext holds the name of the following exercise. It is only spoken, in the prompts of
     * the right arrow and of onCountdownFinish.
     */
    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicioNext;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Each tick and each onFinish reads isPaused and isCanceled. If either is true, the timer
     * cancels itself and skips the end sequence, which also means it never opens Pause_3.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Holds the milliseconds left at the last tick that ran unpaused, and starts at 0 before any
     * tick. Continue uses it as the length of its new timer.
     */
    private long timeRemaining = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The click handlers below use textView, progressBar and ttsManager, which are assigned
        // further down. This only works because clicks are dispatched after onCreate returns.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

            // Pauses without a voice prompt and opens the class info dialog. The timer stays
            // stopped until continue is tapped.
            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    new DialogInfoClases4Nivel3Entreno3(MainActivity2.this);
                }
            });

        // The name and the description read the same string resource, so the detail screen gets
        // identical title and description text.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for GifImageView. An IOException is swallowed,
        // so the countdown still starts if the GIF is missing.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the detail listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

            LinearLayout linearLayout3 = findViewById(R.id.info);
            // Pauses and opens DetailActivityClases. The four extra keys have to match what that
            // activity reads.
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                    intent.putExtra("titulo",titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "20";
        // The duration is fixed at 20 seconds, and every progress calculation divides by duration
        // * 10, which is 200.
        duration= Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes only when paused. timeRemaining is not checked, so the new timer is
                // built from whatever value the last unpaused tick left, including 0 if no tick
                // ran.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long durationLeft = timeRemaining;
                // The previous timer is canceled, and the new one is created, started and stored
                // in the same expression.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused timer is not suspended. It cancels itself, and only
                        // timeRemaining keeps the point where it stopped. Every pause path
                        // therefore has to set isPaused, or the timer keeps running.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With a divisor of 200, 20000 ms gives 100, 12000 ms gives 60 and 150 ms
                        // gives 0. The text line above shows whole seconds, so 19999 ms shows 19.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Manejar el fin de la cuenta regresiva
                        onCountdownFinish();

                    }
                }.start();

                // The resume prompt is spoken only when "voz" is on, and it defaults to true.
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonPaused = findViewById(R.id.pausa);
        // Only stops the GIF, speaks the prompt and sets the flag. The running timer cancels
        // itself on its next tick, and timeRemaining keeps the last value.
        buttonPaused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Pausar la animación gif

                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                isPaused = true;

            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so that the running timer cancels itself on
                // its next tick and never calls onCountdownFinish after this activity has started
                // Pause_2.
                isPaused = true;
                isCanceled = true;

                // The prompt is the pausa string followed by this exercise's own name, while the
                // right arrow and the end of the countdown announce ejercicioNext instead.
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String voice = msg + name;
                    ttsManager.initQueue(voice);
                }

                // finish after starting Pause_2 removes this screen from the back stack. The
                // zero-duration transition override makes the switch instant.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer, so onCountdownFinish cannot start Pause_3 a second
                // time after this button has already started it.
                isPaused = true;
                isCanceled = true;

                // Uses the same prompt as onCountdownFinish, so skipping ahead and finishing
                // normally sound alike.
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    String voice = msg + name;
                    ttsManager.initQueue(voice);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // The dialog constructor shows the dialog and returns immediately, so the GIF stop and the
        // pause flag below apply while it is open.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses first, then hands a plain-text store link to the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Código para compartir el contenido
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The bar is rotated 180 degrees, so the fill empties toward the opposite end as the
        // progress value falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar la ProgressBar 180 grados
        textView = findViewById(R.id.timer);

        // One TTS helper is shared by every prompt on this screen, including the one in
        // onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000; // 20 s
        long countDownInterval = 100; // 0,1 s

        // This tick and finish logic matches the timer built by continue, so changes must be made
        // to both.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // The flags are checked first, so a stopped timer never updates the views or
                // overwrites timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText("" + millisUntilFinished / 1000);
                int progress = (int) (millisUntilFinished / (duration * 10)); // porcentaje restante
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;

            }

            public void onFinish() {
                // A timer that runs out while paused or canceled returns here without navigating,
                // so Pause_3 is opened at most once per screen.
                if (isPaused || isCanceled) return;
                // Manejar el fin de la cuenta regresiva
                onCountdownFinish();
            }

        };
        countDownTimer.start();

    }



    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again, without checking isPaused.
        super.onStart();

        // Iniciar la animación del gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden, for example while the detail screen or the
        // share chooser is on top.
        super.onStop();

        // Detener la animación del gif
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves this screen directly. It opens the exit dialog and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * This runs when the countdown reaches zero. It plays the whistle and speaks the prompt, each
     * only if its preference is on, and both default to on. It then moves to Pause_3 with no
     * animation and closes this screen.
     */
    private void onCountdownFinish() {
        // timeRemaining is left at its last tick value, because this screen closes at the end of
        // this method.
        progressBar.setProgress(0); // Restablece la barra de progreso a 0

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            String voice = msg + name;
            ttsManager.initQueue(voice);
        }

        // Starting Pause_3 and then calling finish replaces this screen. With no transition
        // animation, the pause screen appears instantly.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Creating an instance builds and shows the exit-confirmation dialog, and the object itself is
     * not kept. The dialog is cancelable, so back or an outside tap dismisses it like the close
     * icon and the continue button. Each of these leaves the timer stopped until the screen's
     * continue icon is tapped.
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
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving so that any timer still ticking stops
                    // itself and does not start Pause_3.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones beneath it in the task that
                    // share its affinity. startActivity then opens Clase4Nivel3Entreno3 as the
                    // screen to land on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno3.class));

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
     * The banner loads with DEVICE_ID as a test device, and the listener overrides are empty, so
     * banner events change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {

            }
            @Override
            public void onAdClosed()
            {

            }
        });
    }

    /**
     * Forwards resume to the banner. The null check covers a call before onCreate has assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Forwards pause to the banner so it is suspended while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Canceling the timer keeps ticks and onFinish from running after the activity is destroyed,
     * and destroying the banner releases it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
