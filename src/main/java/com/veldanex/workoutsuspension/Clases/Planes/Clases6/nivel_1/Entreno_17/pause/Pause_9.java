/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * details while a seconds counter and progress bar count down. One CountDownTimer drives the
 * screen at a time. Its ticks store the remaining milliseconds in timeRemaining, and the shared
 * flags isPaused and isCanceled decide whether the next tick cancels it and whether onFinish acts.
 * The pause, info, share and close handlers only set isPaused; the continue button then builds a
 * fresh timer from timeRemaining. When a countdown ends, the whistle and voice cues play if their
 * preferences allow and MainActivity9 opens, while the arrow buttons jump at once to MainActivity8
 * or MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor in onTick, so a
     * zero here would divide by zero there.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds the last remaining milliseconds recorded by a running tick, and the continue button
     * restarts from it. The constructor sets it to 0, so a resume before any tick has run starts a
     * zero-length countdown.
     */
    private long timeRemaining;
    /**
     * isPaused alone marks a countdown that the continue button can resume. isPaused together with
     * isCanceled marks one being abandoned for another screen.
     */
    private boolean isPaused  = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is voiced when the left arrow goes back. ejercicioName is the upcoming
     * exercise, voiced on finish and on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo;
    String ejercicioDesc;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    public Pause_9() { timeRemaining = 0; }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";

        // Hides the exercise indicators from ejer11 to ejer15, so only the earlier indicators stay
        // visible for this workout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. An IOException is swallowed,
        // which leaves the view without an animation while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Tints the ejer9 indicator with colorRojo using SRC_IN, so the icon's shape is kept and
        // its pixels are recolored.
        ImageView ejer7 =  findViewById(R.id.ejer9);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Final copies of the fields, captured by the anonymous click listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // initialize the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_9.this);
        // Gives 40 seconds, which the next step turns into 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the shrinking progress value moves
        // from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initialize the TTS object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // set the countdown duration
        long countdownDuration = 1000 * duration;

        // create a countdown timer
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled flag makes this tick cancel the timer. The timer is never
                // restarted in place; the continue button creates a new one from timeRemaining.
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 400, which maps milliseconds onto a 0–100
                    // scale. For example, 40000 gives 100, 20000 gives 50 and 399 gives 0, because
                    // this is integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Ajusta este valor según tus necesidades
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else { cancel(); }
            }
            public void onFinish() {
                // Stops a timer that reaches its end after a pause or cancel from playing cues or
                // opening the next screen.
                if (isPaused || isCanceled) return;
                // get the value of the "pito" preference
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                // play the whistle sound if the "pito" preference is enabled
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //  get the value of the "voz" preference
                boolean playVoice = sharedPref.getBoolean("voz", true);
                // activate TTS if the "voz" preference is enabled
                if (playVoice) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }
                //reset the progress bar
                progressBar.setProgress(0);
                //open the activity
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity9 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {
                // The instance is not kept. Its constructor builds and shows the dialog. isPaused
                // is set afterwards, and the timer stops at its next tick.
                DialogCerrarRutina dialogCloseRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Ignores taps while the countdown is running, so a second timer is never started
                // alongside the first one.
                if (!isPaused) return;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String exerciseName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseName);
                } // se reanuda el temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer is already canceled or about to cancel itself. Canceling it again
                // here keeps only the new timer live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer, but starts from the saved
                // remaining time. Progress still divides by duration*10, so the bar continues from
                // the point where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Ajusta este valor según tus necesidades
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String exerciseName = ejercicioName;
                            ttsManager.initQueue(exerciseName);
                        }
                        //reset the progress bar
                        progressBar.setProgress(0);
                        //open the activity
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, so the timer keeps running until its next tick, at
                // most about 100 ms later, and then cancels itself.
                isPaused = true;
                // reproduce el mensaje de voz da "pause" si está habilitado en SharedPreferences
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String exerciseName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exerciseName);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick and makes
                // onFinish return early, so it cannot also open MainActivity9. Plain finish()
                // closes only this activity.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String exerciseName = ejercicio0Name;
                    ttsManager.initQueue(exerciseName);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Does the same as the left arrow but skips ahead to MainActivity9, speaking the
                // upcoming exercise's name.
                isPaused = true;
                isCanceled = true;
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Ties the GIF animation to visibility. It starts whenever the activity becomes visible,
     * including on return from the detail or share screens.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Sobrescritura del método onBackPressed()
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the quit dialog and pauses the countdown the
        // same way the close button does.
        DialogCerrarRutina dialogCloseRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit confirmation from its constructor. It works on the outer
     * activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by back, by an outside tap, or by the close or continue
            // buttons only closes it. The countdown stays paused until the continue button on the
            // screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Marks the countdown as abandoned before finishing, so a timer callback that
                    // arrives late does nothing. The user is then sent to Clase6Nivel1Entreno17.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request. The listener callbacks are left
        // empty, so loading and closing the ad change nothing on screen.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
            }
            @Override public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner. The null checks cover the time before onCreate has
        // assigned it.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no tick or finish callback runs after the activity is
        // destroyed. A timer that was replaced earlier was already canceled when the continue
        // button was pressed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
