/*
 * Runs one timed exercise of a workout. It shows the exercise's title and looping GIF from the
 * assets, counts down 35 seconds with a text timer and a progress bar, and then moves to a pause
 * screen, with an optional whistle and spoken cue. The shared flags isPaused and isCanceled are
 * read on every timer tick, and they are how the info, detail, pause, share, close and navigation
 * controls halt the countdown. The continue button builds a new timer from timeRemaining, which is
 * the last value a running tick recorded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds, set once in onCreate. It also serves as the divisor that
     * turns the milliseconds left into a progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that halts the countdown and cleared only by the continue button. A
     * running timer stops itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this exercise (left, right, or exit from the close dialog), so that a late
     * onFinish cannot trigger a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioNext is the name spoken when moving forward to Pause_8. The other three values
     * describe this exercise and are also handed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog only pauses. Nothing here resumes, so the user has to tap
                // continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(MainActivity7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened, the view stays empty and the rest of the setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //METODO PARA PASAR INFORMACION DE ACTIVITY ACTUAL A DETAILS
        String titu, desc, gif, video;
        // The values are copied into locals that are never reassigned, so the anonymous click
        // listener below can capture them.
        titu = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;
        ImageView imagenDrawable7 = findViewById(R.id.ejer7);
        imagenDrawable7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one while the countdown stays paused.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal, so duration is 35 here.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Taps while the timer is running are ignored, so a second timer cannot be started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left. For example, a pause seen after the
                // tick at 20,400 ms gives a fresh 20,400 ms countdown.
                long durationInMillis = timeRemaining;
                // The old timer is cancelled first, in case it has not yet seen the pause flag and
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause is seen on the next tick, up to 100 ms later, or at the start
                        // of onFinish. Cancelling inside onTick also stops onFinish, so a paused or
                        // left exercise never reaches onCountdownFinish.
                        if (isPaused || isCanceled) {
                            // Pausa el temporizador si isPaused es verdadero o se cancela si isCanceled es verdadero
                            cancel();
                        } else {
                            // Actualiza la interfaz de usuario si no está pausado ni cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35,000 ms gives 100, 17,500
                            // ms gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Llama a onCountdownFinish cuando el temporizador haya terminado
                        onCountdownFinish();
                    }
                }.start();

                // Anuncia el texto por voz
                boolean vocesActivadas = sharedPref.getBoolean("voz", true);
                // The "voz" preference defaults to true when it has never been set, so cues are
                // spoken by default.
                if (vocesActivadas) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Anuncia el texto por voz
                boolean vocesActivadas = sharedPref.getBoolean("voz", true);
                if (vocesActivadas) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The flag is the only thing that stops the timer; the running timer cancels
                // itself on its next tick.
                isPaused = true;

            }
        });

        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set before navigating, so any tick or onFinish that arrives
                // before this activity is destroyed does nothing.
                isPaused = true;
                isCanceled = true;
                // Anuncia el texto por voz
                boolean vocesActivadas = sharedPref.getBoolean("voz", true);
                if (vocesActivadas) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto + texto2);
                }
                // Left goes to Pause_7 and announces this exercise. Right and the natural end go
                // to Pause_8 and announce the next one.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                // Anuncia el texto por voz
                boolean vocesActivadas = sharedPref.getBoolean("voz", true);
                if (vocesActivadas) {
                    String texto = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto + texto2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Only the dialog's exit button leaves. Its close and continue buttons just
                // dismiss it, and the countdown stays paused until continue is tapped on this
                // screen.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link to the app's store page through the system share
                // chooser, and pauses the exercise while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }


        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as the value falls from 100 it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is set up at the end of onCreate. No click can run before onCreate returns, so every
        // listener above sees an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35,000 ms for the first run.
        long durationInMillis = duration * 1000;

        // The first countdown starts as soon as the screen is built and ticks every 100 ms.
        // onFinish calls onCountdownFinish only if neither flag has been set by then.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausa el temporizador si isPaused es verdadero o se cancela si isCanceled es verdadero
                    cancel();
                } else {
                    // Update UI only if not paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Llama a onCountdownFinish cuando el temporizador haya terminado
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. This does not touch
        // isPaused, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as the close button instead of leaving, and it pauses
        // the exercise.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Se llama cuando el temporizador haya terminado
        progressBar.setProgress(0);
        // The "pito" preference also defaults to true. The whistle plays before the spoken cue is
        // queued.
        boolean whistleEnabled = sharedPref.getBoolean("pito", true);
        if (whistleEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean vocesActivadas = sharedPref.getBoolean("voz", true);
        if (vocesActivadas) {
            String texto = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto + texto2);
        }
        // Like the right button, the natural end goes to Pause_8. Finishing here keeps this
        // exercise out of the back stack.
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        MainActivity7.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner loads once from onCreate. Its listener callbacks are empty, so loading and
        // closing have no further effect here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where the view was never found in the layout.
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
        // Cancelling the timer here stops any further tick from touching views after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance is all that is needed: the constructor inflates the dialog, wires its
     * three buttons, and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or a tap outside dismisses the dialog like the close
            // icon does, leaving the exercise paused.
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
                public void onClick(View v) {
                    // isCanceled is set so that no pending timer callback navigates to a pause
                    // screen while the exit runs.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the same task
                    // with the same affinity, and then the plan screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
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
}
