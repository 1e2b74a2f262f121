/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF loaded from assets and a
 * 35-second countdown with a progress bar, then moves to Pause_5 or Pause_6. A 100 ms
 * CountDownTimer reads the shared isPaused and isCanceled flags on each tick and cancels itself
 * once either is set. Controls only set these flags, and Continue replaces the timer with one that
 * starts from timeRemaining. Voice prompts depend on the "voz" preference and the end whistle on
 * "pito", and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Exercise length in seconds (35); it sets the first countdown's length and is the base of the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Ticks and onFinish read this flag; controls that halt the count set it, and only Continue
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Current timer; Continue cancels and replaces it, onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left so a late tick or finish does nothing; cleared by
     * Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran; Continue resumes from it. It is 0
     * until the first such tick.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    //Google AdMob
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Per-exercise data set in onCreate; ejercicioNext is what the right arrow and the end of the
     * count announce.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation does not recreate the activity and restart the count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog pauses the GIF and sets isPaused; the count halts on its next
                // tick and waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity5.this);
            }
        });

        // Set Datos de la activity
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; an IOException is ignored and the screen runs
        // without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Local finals captured by the detail-screen listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) this.findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the count; onStart restarts the GIF on return,
                // but the count still needs Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                // Extras use the keys "titulo", "desc", "gif" and "video" for title, description,
                // GIF file name and video id.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences; every read of "voz" and "pito" here treats an unset value as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so seconds is 35 and the first timer gets 35000 ms.
        int seconds = Integer.parseInt("35");
        duration = seconds;

        //Poner Banner
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // The banner loads immediately; onResume, onPause and onDestroy pass the lifecycle on to
        // it.
        setUpBottomBanner();

        // Boton Continuar
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // Both flags were just cleared, so an old timer that has not ticked since the
                // pause would keep counting too; cancelling it first leaves a single timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved value: paused with 8700 ms left, the new timer shows 8
                // and sets progress to 8700 / 350 = 24.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Progreso de la barra en base al tiempo restante respecto al total
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that finishes after a pause or cancel does not navigate, so
                        // leaving the screen is not followed by a second jump.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; it cancels itself on its next tick, at most 100
                // ms later, and timeRemaining keeps the previous tick's value.
                isPaused = true;
            }
        });

        // Boton izquierda, espacio para mayor comprensión del boton
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause
                isPaused = true;
                // Both flags are set before leaving so the timer can neither update views nor call
                // onCountdownFinish once the screen finishes.
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The left button speaks the current exercise name, the right button the next
                    // one.
                    ttsManager.initQueue(text + name);
                }

                // Left goes to Pause_5 and right goes to Pause_6, which is also where the timer's
                // natural finish leads.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // 0, 0 turns off the transition animation so the pause screen replaces this one
                // without animation.
                overridePendingTransition(0, 0);

                // finish() keeps this screen out of the back stack under the pause screen.
                finish();
            }
        });

        // Boton derecha, espacio para mayor comprensión del boton
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the exit dialog; the count pauses while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                // Closing the dialog with the X or Continuar leaves isPaused set, so the count
                // resumes only through Continue.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count as well before the chooser opens with the fixed plain
                // text.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // rotar la barra de progreso 180 grados
        progressBar.setRotation(180);

        // textView, progressBar and ttsManager are all assigned before the first timer starts,
        // since its ticks and the listeners use them.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Every spoken prompt on this screen goes through this one TTSManager.
        ttsManager.init(this);

        // duration * 1000 is computed as an int, 35 * 1000 = 35000, then widened to long.
        long millis = duration * 1000;
        // The first timer uses the same tick and finish rules as the one built by Continue; both
        // write timeRemaining.
        countDownTimer = new CountDownTimer(millis, 100) { // Iniciar temporizador
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Progreso de la barra en base al tiempo restante respecto al total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // For 35 s the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                    // under 350 ms gives 0.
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; the countdown depends on isPaused and may still need
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the GIF leaves the countdown flags unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the count instead of leaving; super.onBackPressed
        // is not called.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to the end without a pause or cancel; it always moves on to
     * Pause_6, the same screen as the right button.
     */
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick may have left a value above 0.
        progressBar.setProgress(0);
        // The whistle plays before the spoken prompt is queued, and only when "pito" is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**********************************************************************************************/
    //Anuncios Banner Inferior
    private void setUpBottomBanner(){

        final AdRequest mBottomAdRequest;
        // DEVICE_ID is added as a test device before the request is built and loaded.
        mBottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mBottomAdRequest);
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
        // Banner resume and pause mirror the activity's, each guarded against a missing view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so no tick runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a title-less, transparent-background exit dialog from its constructor; only
     * Salir leaves the workout.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside only dismisses it, and isPaused stays set.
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
                    // isCanceled stops the timer at its next tick and blocks navigation from
                    // onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then the plan screen is opened as the new start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
