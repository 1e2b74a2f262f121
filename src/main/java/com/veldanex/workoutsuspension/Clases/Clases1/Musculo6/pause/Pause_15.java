/*
 * Runs a 40-second rest screen before the exercise whose texts come from the z105 resources. It
 * shows that exercise's name and looping GIF, plus a countdown that drives a seconds label and a
 * progress bar. When the countdown ends it may whistle and speak the exercise name, depending on
 * preferences, then opens MainActivity15. The fields isPaused, isCanceled and timeRemaining are
 * shared by the timers and every button: pausing actions set isPaused, the running timer cancels
 * itself on its next tick, and Continue builds a fresh timer from timeRemaining. The left and
 * right arrows skip straight to MainActivity14 or MainActivity15, and the lifecycle methods drive
 * the GIF, the banner and the timer.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is the name spoken when going back with the left arrow; the other four
     * describe the exercise that follows this rest and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by Pause, Info, Share, the detail link and the close dialog; both timers check it on
     * each tick and in onFinish, so a paused countdown neither advances nor navigates.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the dialog's exit button, so that a timer
     * still ticking cancels itself and its onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused; Continue restarts
     * the countdown from this value. It stays 0 until such a tick updates it.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    // IDs de tu dispositivo para pruebas.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z101);

        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        // The GIF is looked up by this file name in the app's assets, not in drawable resources.
        ejercicioGif = "z105" + ".gif";
        ejercicioVideo = "Yas0kF33MVE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The asset is read fully into memory before being handed to the GIF view; if it cannot be
        // opened, the exception is swallowed and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){
        }

        ImageView icono = findViewById(R.id.ejer15);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        LinearLayout linearLayout = findViewById(R.id.info);
        // These final copies let the anonymous click listener below capture the values.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        // Opening the detail screen pauses the countdown first, so the rest does not run out while
        // the user reads; they must tap Continue when they return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_15.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", finalTitulo);
                myIntent.putExtra("desc", finalDesc);
                myIntent.putExtra("gif", finalGif);
                myIntent.putExtra("video", finalVideo);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This gives duration = 40 seconds; it is the divisor base for the progress calculation,
        // so changing it changes both the length and the progress scale.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually empty out from the other side as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // El primer valor es el tiempo total en milisegundos a contar hacia atrás
        // y el segundo valor es el tiempo en el cual queremos que cada tick vaya transcurriendo, en este caso 100 milisegundos
        long millisInFuture = duration * 1000 + 0;
        // Ticks every 100 ms, so a pause takes effect within about one tick of the flag being set.
        long countDownInterval = 100;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor; the countdown stays paused
                // after it closes.
                new DialogInfoClasesM6NoEquip(Pause_15.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself here instead of being cancelled by
                // the button, so the last stored timeRemaining is from the previous tick.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates: with 39950 ms left the label shows 39, and it
                    // shows 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration*10 to get a 0–100 value: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard stops a timer that finished while paused or after leaving the screen
                // from playing sounds or opening the next exercise.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and the voice
                // play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent nueva_ventana = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nueva_ventana);
                // Quitar la animación de transición al cambiar de activities.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // Back from the exercise does not return to the rest screen.
                finishAffinity();
            }

        }.start();

        // Mostrar el diálogo para salir de la rutina.
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses, so the countdown cannot move on to the next
                // exercise while the user decides.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown because the chooser covers this screen.
                isPaused = true;
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                // Clearing isCanceled along with isPaused lets the new timer tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the stored remainder, for example 25300 ms. Progress
                // still divides by duration*10, so the bar continues from about 63 instead of
                // restarting at 100.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // interval in milliseconds

                if (countDownTimer != null) {
                    // Cancels the old timer object in case its next tick has not yet cancelled it,
                    // so two timers never update the label at once.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Does the same as the first timer's onFinish; a change to either should be
                    // made in both.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent nueva_ventana = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(nueva_ventana);
                        // Quitar la animación de transición al cambiar de activities.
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
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer stops itself at its next tick, and the voice
                // announces the pause if enabled.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish will not also start an activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent nueva_ventana = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(nueva_ventana);
                // Quitar la animación de transición al cambiar de activities.
                overridePendingTransition(0, 0);
                // finish, unlike the finishAffinity used when the countdown ends, closes only this
                // screen and keeps earlier activities in the task.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest goes straight to the same exercise screen the countdown would
                // open, announcing its name first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent nueva_ventana = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nueva_ventana);
                // Quitar la animación de transición al cambiar de activities.
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // BOTON ATRAS DEL TELEFONO para salir.
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as a side effect of construction; the inner
     * class can set isCanceled on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing to continue only dismisses the dialog; the countdown
                    // stays paused until the Continue button on the screen is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that the running timer's onFinish
                    // cannot open the next exercise after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent mainActivity = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(mainActivity);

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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the bottom banner
        // view.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The null checks guard the banner calls in this method, onPause and onDestroy.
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
        // Cancelling here stops a countdown still running when the activity is destroyed, so it
        // cannot whistle, speak or open an activity afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
