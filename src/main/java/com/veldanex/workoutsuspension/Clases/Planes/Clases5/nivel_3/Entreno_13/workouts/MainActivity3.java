/*
 * Runs one timed exercise of a workout: it shows the exercise title and a looping GIF from assets,
 * counts down 40 seconds on a label and a rotated progress bar, and then hands over to the Pause_4
 * rest screen. A countdown timer ticks every 100 ms. The pause, info, share and close controls and
 * the back key interrupt it only by setting the shared isPaused flag, and the next tick then
 * cancels the timer. The left and right buttons and the close dialog's exit also set isCanceled.
 * Continuing starts a new timer from timeRemaining, the value the last unpaused tick stored.
 * Whistle and spoken cues follow the "pito" and "voz" preferences, and a banner ad is loaded at
 * the bottom.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Added as a test device to the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds, set to 40 in onCreate. The first timer uses it as 40 ×
     * 1000 = 40000 ms, and every tick divides by it to scale the remaining time into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. The running timer reads it on its next
     * tick and cancels itself, and onFinish skips the hand-over while it is true. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Only one timer should run at a time. The continue button cancels this one before replacing
     * it, and onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by the left or right button or the close dialog's exit. A
     * tick or finish that sees it does nothing, so it cannot start the Pause_4 hand-over
     * afterwards. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing before the info dialog opens keeps the countdown frozen while the dialog is
        // shown. The user resumes with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Código que se ejecutará al hacer clic en el ImageView
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno13(MainActivity3.this);
            }
        });

        // The current exercise's name, description, asset GIF file and video id. ejercicioNext
        // holds the same string MainActivity4 uses as its exercise name, and it is what the voice
        // announces when moving forward.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z59);


        //Ejercicios-----------------------------------------------
        ejer11 = findViewById(R.id.ejer11);
        // The shared layout has slots up to ejer15, and this screen hides the last five.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes. If the
            // file cannot be opened, the error is swallowed and the view stays empty, but the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Datos del ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        // Of the numbered slot views, this screen sets an image only on ejer3; MainActivity4 does
        // the same on ejer4.
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Sends the final copies made above, fixed at the values just loaded. The exercise is
            // paused first, and it stays stopped after returning from the detail screen until
            // continue is pressed.
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Tiempo---------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Integer Timer   ----> Lo transformo a String y luego a Integer
        String durationString = "40";
        // Fixed at 40 seconds, which is the basis of both the total time and the progress scale.
        duration = Integer.parseInt(durationString);

        //-----------*************Banner*****************

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The AdView must be found before setUpBottomBanner runs, because that method loads the ad
        // into this field.
        setUpBottomBanner();

        //Continuar--------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the timer is running, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long RemainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is also cancelled explicitly, in case it has not ticked since
                    // the pause and so has not yet cancelled itself.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate, but starts
                // from timeRemaining. For example, after pausing with 23450 ms left, the new timer
                // shows 23 and a progress of 23450 / 400 = 58.
                countDownTimer = new CountDownTimer(RemainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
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
                }.start();
                //----------------------------------MODO VOZ---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // A missing "voz" preference counts as on, so the cue is spoken by default.
                    String weiter =  getResources().getString(R.string.sn_weiter);
                    String toSpeak = weiter;
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        //Pausa--------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF is stopped directly. The countdown itself halts at its next tick,
                // when it sees isPaused and cancels without updating the views.
                gifImageView.stopAnimation();
                //----------------------------------MODO VOZ---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =  getResources().getString(R.string.sn_pause);
                    String toSpeak = pausa;
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        //Detrás--------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first. That way neither a later tick nor onFinish of the
                // running timer can open Pause_4 after this screen has moved on to Pause_3. The
                // voice names the current exercise.
                isPaused = true;
                isCanceled = true;
                //----------------------------------MODO VOZ---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =  getResources().getString(R.string.pausa);
                    String next =  ejercicioName;
                    String toSpeak = pausa + next;
                    ttsManager.initQueue(toSpeak);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch instant. finish() removes this
                // exercise from the back stack, so back from the pause screen does not return
                // here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Delante--------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as going back: the timer is stopped before leaving so onCountdownFinish
                // does not open a second Pause_4.
                isPaused = true;
                isCanceled = true;
                //----------------------------------MODO VOZ---------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =  getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String toSpeak = pausa + next;
                    ttsManager.initQueue(toSpeak);
                }
                Intent j = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar--------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough
                // and the reference is not used again. isPaused holds the countdown while the
                // dialog is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------------------- compartir -------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Shares a fixed plain-text store link through the system chooser. The exercise
                // stays paused on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Cronometro
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls as time runs out, is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all listeners are set up. The listeners use it only when clicked, and
        // clicks arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Cronometro
        long totalTime = duration * 1000;
        // The first run lasts 40 × 1000 = 40000 ms with a tick every 100 ms and starts as soon as
        // the screen is created.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer without touching the views.
                // This is how pausing and leaving actually stop the countdown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division means the label shows whole seconds, so 39999 ms reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time against a total of 100: with 40 s, 40000 ms / 400
                    // = 100 at the start and 10000 ms / 400 = 25 with ten seconds left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks store the remaining time, so continue resumes from the
                    // last value actually shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after pausing or leaving is ignored. The hand-over
                // therefore happens only when the time runs out without interruption.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the close dialog and
        // pauses the exercise.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-----------------------Regresar al principio---------------
    private void onCountdownFinish() {
        // Reached only from an onFinish that found both flags clear. It empties the bar and plays
        // the whistle and voice cues, both on by default. Then it replaces this screen with
        // Pause_4 without animation.
        progressBar.setProgress(0);
        //----------------------------------MODO PITO---------------------------------------------
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //----------------------------------MODO VOZ---------------------------------------------
        if (sharedPref.getBoolean("voz", true)) {
            String pausa =  getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String toSpeak = pausa + next;
            ttsManager.initQueue(toSpeak);
        }

        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets up the bottom banner ad request.
     */
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
        // listener set afterwards has empty callbacks.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Do nothing.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is resumed, paused and destroyed in step with the activity. The null checks
        // cover the case where the view was not found.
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
        // Cancelling the last timer keeps it from running on after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //---------------------------Dialog Cerrar Rutina--------------------------------------------------
    @SuppressWarnings("FieldCanBeLocal")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            // The dialog has no title bar and a transparent window background, so only the
            // layout's own content shows. Because it is cancelable, the back key dismisses it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Controlar fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //*****************[ Cerrar ]**********************************
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //*****************[ Cerrar ]**********************************
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This icon and the continue button only dismiss the dialog. The exercise
                    // stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            //*****************[ Button Salir ]**********************************
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled so no late finish opens Pause_4.
                    // finishAffinity() then finishes this activity and those below it in the task
                    // with the same affinity, before Clase5Nivel3Entreno13 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));
                }
            });

            //*****************[ Continuar ]**********************************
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
