/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and animated GIF,
 * counts down from 45 seconds, and then moves on to the next pause screen. One countdown is active
 * at a time, and all the click handlers share the isPaused, isCanceled and timeRemaining fields
 * with it. Pausing only sets a flag, and the running timer stops itself on its next tick. The
 * continue button then builds a new timer from the last stored remaining time. The arrows, the end
 * of the countdown and the exit dialog each set the flags before leaving, so a stopped timer
 * cannot trigger a second navigation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    //ACT 12
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that pauses the exercise. The continue button clears it, and only acts
     * while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left rather than paused. Any timer still alive then skips
     * both its UI updates and onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, as of the last timer tick. It stays 0 until the first tick has run, and
     * the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog instance is not kept. The timer stays paused after the dialog, until
                // continue is pressed.
                DialogInfoClases5Nivel3Entreno11 cd = new DialogInfoClases5Nivel3Entreno11(MainActivity12.this);
            }
        });

        // Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z83);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Click en el boton info
        final String title_clase = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String yt = ejercicioVideo;

        // Reuses the img variable for a second, unrelated icon on the same layout.
        img = (ImageView) findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise's title, description, GIF asset name and video id to the
                // detail screen, under the keys that screen reads.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", title_clase);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", yt);
                startActivity(intent);
            }
        });

        // The preference keys "voz" and "pito" are read with a default of true, so both voice and
        // whistle are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45, so the first timer runs for 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the exercise is already running does nothing, so two
                // timers never run at once from this button.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer object before replacing it, so it cannot tick again
                // against the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set flags. Each timer checks them on its next tick
                        // and cancels itself, leaving timeRemaining at the last value it shows.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: for a 45 s duration the divisor is
                            // 450, so 45000 ms left gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = MainActivity12.this.getResources().getString(R.string.sn_weiter);
                    MainActivity12.this.ttsManager.initQueue(textToSpeech);
                }
            }
        });

        //BOTON PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pausing stops only the animation and sets the flag. The timer cancels itself on its next
        // tick, and timeRemaining keeps the value it last stored.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = MainActivity12.this.getResources().getString(R.string.sn_pause);
                    MainActivity12.this.ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        //FLECHA IZQ
        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() stops a timer that is still running from also
                // calling onCountdownFinish and opening a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = MainActivity12.this.getResources().getString(R.string.pausa);
                    // The exercise name is appended directly to the spoken prefix, with no
                    // separator added here.
                    MainActivity12.this.ttsManager.initQueue(textToSpeech + ejercicioName);
                }
                // Going back opens Pause_12, while going forward and the natural end of the
                // countdown both open Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zero for both animations switches screens with no transition effect.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FLECHA DER
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = MainActivity12.this.getResources().getString(R.string.pausa);
                    MainActivity12.this.ttsManager.initQueue(textToSpeech + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is never used.
                // Dismissing it with the cross or continue buttons leaves isPaused true, so the
                // user still has to press continue.
                DialogCerrarRutina cd = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear el intent para compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Crear el intent para el selector de aplicaciones
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");

                // Iniciar la actividad de compartir
                startActivity(shareIntent);
            }
        });

        // Configurar la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it is drawn from the opposite side as the
        // progress value falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before either timer exists and before any click can arrive, because the handlers
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration × 1000 converts seconds to milliseconds: 45 × 1000 = 45000.
        long timer = duration * 1000;
        // Configurar el temporizador
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or cancel does nothing. This keeps a
                // stale timer from leaving the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar la cuenta atrás
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible. isPaused is untouched, so a
        // paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks for confirmation through
        // the same dialog as the close button.
        DialogCerrarRutina cd = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires up and shows the exit-confirmation dialog entirely inside its constructor,
     * using the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it the same way as the cross
            // button, without leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCross = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);

            buttonCross.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so a running timer cannot navigate on its own.
                    // finishAffinity then closes this task's activities before the workout
                    // overview is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish while neither flag is set. It zeroes the bar, plays the
     * optional whistle and voice cues, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the following exercise by appending its name to the spoken prefix, as the
            // forward arrow does.
            String textToSpeech = MainActivity12.this.getResources().getString(R.string.pausa);
            MainActivity12.this.ttsManager.initQueue(textToSpeech + ejercicioNext);
        }
        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers the given device id as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so ad events have no effect on the exercise screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null check covers the lifecycle calls that can arrive before onCreate has assigned
        // the banner.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels only the current timer object. Earlier timers were already cancelled by the
        // continue handler when it replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
