/*
 * Runs one timed exercise screen of a workout sequence, showing the exercise title, a GIF loaded
 * from assets, and a 40-second countdown with a progress bar and a seconds label. Click handlers
 * and the countdown timers share three fields: isPaused, isCanceled and timeRemaining. Pausing
 * sets a flag that makes the running timer cancel itself on its next tick, and continuing builds a
 * new timer from the saved remaining time. The left arrow leads to Pause_14, while the right arrow
 * and the end of the countdown lead to Pause_15, and each of these finishes this activity. Voice
 * prompts through TTSManager and the whistle are gated by the "voz" and "pito" preferences, both
 * defaulting to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {



    /**
     * Shows the whole seconds left, e.g. 39,950 ms left is shown as 39.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the first timer's length and also the progress divisor,
     * so both scale together.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick. When true, the timer cancels itself and onFinish skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen so that no pending tick or finish navigates a second time;
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick and the start value for a resumed timer; it
     * stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to addTestDevice when building the banner request.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //se establece orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog stops the animation and pauses the countdown before it opens.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        // Name of the following exercise, spoken when moving right or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_14);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //Establece titulo
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //establece gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream stream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory. On IOException the view stays without an image
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(stream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The detail listener below captures these locals rather than reading the fields when
        // clicked.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //Establece icono
        ImageView imageViewIconos = findViewById(R.id.ejer14);
        imageViewIconos.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Opens the detail screen with four extras after pausing; the countdown stays
                    // paused after returning until continue is pressed.
                    Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                    //Creamos la información a pasar entre actividades
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
            }
        });

        //preparo toda la configuración de voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, so duration is 40.
        duration = Integer.parseInt("40");

        // cargamos el ID de los banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first because setUpBottomBanner uses it directly.
        setUpBottomBanner();

        ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while running are ignored, so a live countdown is never restarted from a
                // stale timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its reference is replaced, so its callbacks
                // cannot run alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, a pause at 23,400 ms restarts a
                // 23.4-second countdown on the same progress scale, because the divisor still uses
                // the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 400, so 40,000 ms gives 100, 20,000 ms
                            // gives 50 and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here within one 100 ms tick
                            // of the flag being set.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Without this guard, a timer reaching zero after a pause or exit would
                        // still open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Detiene el tiempo del temporizador y el gif
        ImageView boton_pause = findViewById(R.id.pausa);
        boton_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. The flag set below makes its next tick cancel
                // it, and timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Pause the countdown
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the countdown timer
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String tx = ejercicioName;
                    ttsManager.initQueue(pausa + tx);
                }
                // Zero transition animations make the switch instant, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the countdown timer
                isPaused = true;
                isCanceled = true;

                // Announces the next exercise's name, the same prompt spoken when the countdown
                // ends.
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String tx = ejercicioNext;
                    ttsManager.initQueue(pausa + tx);
                }

                // Same destination as the end of the countdown.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Agregamos el codigo para cerrar la vista actual
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Agregamos el codigo para compartir la vista actual
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share through the system chooser. The countdown stays paused
                // afterward.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Initialize views
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated so it drains from the opposite side as progress drops from 100 toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        // Clicks are handled only after onCreate returns, so ttsManager is set by then even though
        // the listeners above were registered earlier.
        ttsManager.init(this);


        // Countdown timer
        long millisInFuture = duration * 1000; // 1 second = 1000 milliseconds
        // The initial timer uses the same tick and finish logic as the one built by continue.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Update the progress bar and text each tick
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and text each tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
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
        // Restarts the GIF whenever the screen becomes visible, even while isPaused is true; the
        // countdown itself stays paused.
        gifImageView.startAnimation(); // Start the animation when the activity starts

    } //Start

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Stop the animation when the activity stops
    }

    @Override
    public void onBackPressed() {
        //Llamamos al metodo personalizado
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    } //Atras

    /**
     * The constructor builds and shows the dialog; being an inner class lets its buttons set
     * isCanceled and finish the activity's task.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            //Aqui creamos nuestro dialogo al mismo estilo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the activity stays paused.
                    dialog.dismiss();

                }
            });

            buttonSalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled so a pending timer cannot navigate. finishAffinity closes
                    // this task's activities before the workout screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            //Finalmente mostramos el dialogo
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small remainder before onFinish.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            // Whistle and voice are independent, so both can play, one, or neither.
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String tx = ejercicioNext;
            ttsManager.initQueue(pausa + tx);
        }
        // Same exit path as the right arrow, except for the whistle.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    //Anuncios de AdMob
    private void setUpBottomBanner() {
        // Registers the test device, then starts loading the banner; the listener callbacks do
        // nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // These banner calls follow the activity lifecycle; the null checks guard the case where
        // the banner was never found.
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
        // Cancels the timer so no ticks update views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
