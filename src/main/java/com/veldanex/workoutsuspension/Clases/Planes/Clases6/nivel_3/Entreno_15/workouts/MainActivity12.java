/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and a looping GIF,
 * counts down 35 seconds on a label and a progress bar, and when the countdown ends it plays an
 * optional whistle, passes the next exercise's name to ttsManager and replaces itself with
 * Pause_13. The countdown callbacks and the buttons share isPaused, isCanceled and timeRemaining:
 * an interrupting action only sets a flag, the running timer's next tick sees it and cancels
 * itself, and the continue button builds a new timer from timeRemaining. The left and right arrows
 * jump to Pause_12 or Pause_13, while back and the close button open an exit dialog that can
 * return to the plan screen. Voice prompts and the whistle follow the voz and pito preferences,
 * and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Text and asset names for this exercise, filled once in onCreate; ejercicioNext is the name
     * announced when moving forward, ejercicioName the one announced when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress scale, since progress is the
     * milliseconds left divided by duration * 10.
     */
    private int duration;
    /**
     * Set by every action that interrupts or leaves the exercise; while true, the next onTick
     * cancels the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a timer that finishes
     * late cannot reach onCountdownFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Assigned near the end of onCreate; click handlers run only after onCreate returns, so it is
     * set before any of them calls initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_show = findViewById(R.id.buttonInfoClases);
        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog stops the animation and pauses the countdown; nothing
                // here resumes it, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno15(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.this);
            }
        });

        // The exercise texts come from string resources, while the GIF is an asset file name that
        // is loaded below through getAssets.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the detail click handler and sent as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEj12 = findViewById(R.id.ejer12);
        imageEj12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // DetailActivityClases receives the exercise under the keys titulo, desc, gif and
                // video; the countdown stays paused when that screen returns.
                Intent intent = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the initial timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // ADS
        //ad container where the banner will be displayed
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only after a pause; a click while the timer runs is ignored, so a
                // second timer is not started alongside a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // The old timer may not yet have reached a tick that saw the pause flag, so it is
                // cancelled explicitly before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining rather than from duration, so the label and bar pick
                // up where the last unpaused tick left them; the callbacks repeat the initial
                // timer's logic.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 35 the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Forzar la salida del CountDownTimer si se detiene o cancela
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that finishes after a pause or cancel must not advance the
                        // workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts stay on unless the voz preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto;
                    texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView btn_pause = findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto;
                    texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // Pausing only sets the flag; the running timer cancels itself at its next tick,
                // and timeRemaining keeps the last value shown.
                isPaused=true;
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, because the timer is not cancelled directly
                // here; it stops at its next tick, and its onFinish cannot open Pause_13 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto;
                    texto = getResources().getString(R.string.pausa);
                    String Name = ejercicioName;
                    ttsManager.initQueue(texto+Name);
                }

                // The left arrow goes back to Pause_12 with no transition animation, and finishing
                // removes this screen so back does not return to it.
                Intent next = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.this, Pause_12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView btn_next = findViewById(R.id.right);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto;
                    texto = getResources().getString(R.string.pausa);
                    String Next = ejercicioNext;
                    ttsManager.initQueue(texto+Next);
                }

                // The right arrow opens Pause_13, the same screen onCountdownFinish opens, after
                // announcing ejercicioNext.
                Intent next = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.this, Pause_13.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView btn_cerrar = findViewById(R.id.buttonClose);
        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Behaves like the back button: shows the exit dialog and pauses the countdown.
                new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        ImageView btn_share = findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a fixed plain-text message through the system chooser; the countdown
                // stays paused afterwards.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        //----------------------------------------------------------------------------------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned 180 degrees, which flips the direction in which it fills as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //----------------------------------------------------------------------------------------------------------------------------

        // inicializar ttsManager para pronunciar el texto
        ttsManager = new TTSManager();
        // init takes this activity as its context and must run before any handler calls initQueue.
        ttsManager.init(this);

        // Starts counting as soon as the screen is created; the label shows whole seconds, so
        // 34999 ms left displays 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Once the screen is paused or cancelled, the timer cancels itself instead of
                // updating, which freezes timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    // Forzar la salida del CountDownTimer si se detiene o cancela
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
        // Restarts the GIF when the screen becomes visible again; onStop stops it while the screen
        // is hidden, without touching the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is open.
        new com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Exit confirmation built on a plain Dialog; it is an inner class so its handlers can set
     * isCanceled and call the activity's finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside or pressing back dismisses it just
            // as the close and continue buttons do; none of these resume the countdown.
            dialog.setCancelable(true);

            // Si quiero hacer transparente mi dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Infla y establece el layout cuadro_dialogo_cerrar_rutina.xml
            // como vista del dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a timer finishing during teardown cannot open
                    // Pause_13.
                    isCanceled = true;
                    // Cerramos la actividad actual para no regresar
                    dialog.dismiss();
                    // finishAffinity closes this activity along with those below it in the task
                    // that share its affinity, and then the plan screen Clase6Nivel3Entreno15 is
                    // started fresh.
                    finishAffinity();
                    // Volvemos a la pantalla del entreno
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle unless pito is false, announces the next exercise and replaces this screen with
     * Pause_13.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            //reproduce un sonido de silvato
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto;
            texto = getResources().getString(R.string.pausa);
            String Next = ejercicioNext;
            ttsManager.initQueue(texto+Next);
        }

        Intent intento2 = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity12.this, Pause_13.class);
        startActivity(intento2);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads one banner request that registers DEVICE_ID as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        //The AdRequest object has information such as targeting and mediation settings
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { //Called when an ad is loaded.
            }
            @Override
            public void onAdClosed() { //Called when the user is about to return to the application after clicking on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume and pause lifecycle events to the banner; the null check covers a
        // banner view that was not found.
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
        // Cancels whichever timer the field currently holds; a timer created by the continue
        // button replaces the original in this field, so the running timer is the one cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
