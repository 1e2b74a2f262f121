/*
 * Runs the 10-second get-ready countdown before exercise MainActivity15, showing the coming
 * exercise's name and GIF, a shrinking progress bar and a bottom ad banner. onCreate builds the
 * screen and starts a CountDownTimer. When it finishes, it may play a whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity15 and
 * closes this task's stack. The buttons share the isPaused, isCanceled and timeRemaining fields
 * with the timers: pausing sets a flag that the running timer checks on its next tick, resuming
 * starts a fresh timer from timeRemaining, and skipping sets both flags so no late onFinish can
 * navigate away a second time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the previous exercise; spoken only when the left button goes back to MainActivity7.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor that turns milliseconds left into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by the running timer's onTick, which cancels itself when either is set,
     * and at the start of its onFinish; pausing therefore ends the current timer, and resuming
     * starts a new one.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; a resumed timer starts from this
     * value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opens the list of the workout's exercises and pauses the countdown, which stays stopped
        // until the continuar button is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);

        ejercicioGif = "z37.gif";
        // Not used on this screen; only forwarded as the "video" extra to the detail screen.
        ejercicioVideo = "rOmAC7jScvU";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory; if reading fails, the view stays blank and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses first so the countdown does not reach zero and jump to the next exercise while
        // the detail screen is open.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        //Cargamos el AdView desde el XML.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView pause = this.findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration =  Integer.parseInt("10");

        progressBar = this.findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 = 10000 ms in total, with a tick every 100 ms below.
        long fin = (long) duration * 1000;

        countDownTimer = new CountDownTimer(fin, 100) {

            public void onTick(long milisegundos) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 7300 ms shows as "7" and the last 999 ms show
                    // "0".
                    textView.setText("" + milisegundos / 1000);
                    // Progress is ms / (duration × 10): 10000 / 100 = 100 at the start and 7300 /
                    // 100 = 73 later, falling to 0 at the end. The bar is rotated 180 degrees, so
                    // it drains from the other side.
                    int progress = (int) (milisegundos / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisegundos;

                }else {

                    // Stops this timer for good. Resuming never restarts it; the continuar handler
                    // creates a new one.
                    this.cancel();

                }

            }

            public void onFinish() {
                // A timer that reaches its end after a pause or skip must not play sounds or open
                // the next exercise.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when unset, so sound and voice are on until
                // turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, so
                // pressing back in MainActivity15 does not return to this pause screen.
                finishAffinity();

            }
        }.start();


        // Shows the quit confirmation and pauses. The dialog does not block, so the flag is set
        // right after it appears.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses before the share chooser covers the screen.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot run two timers at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 7300 ms starts a new timer of 7300 ms. The progress
                // still divides by the full duration, so the bar resumes at 73 instead of
                // restarting.
                final long fin = timeRemaining;

                // Cancels any older timer before the field is overwritten, so only one timer can
                // update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(fin, 100) {

                    public void onTick(long milisegundos) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + milisegundos / 1000);
                            int progress = (int) (milisegundos / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisegundos;

                        }else {

                            this.cancel();

                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

        // Only sets the flag; the running timer cancels itself on its next tick, at most about 100
        // ms later.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }

            }
        });

        // Setting both flags keeps the running timer from ticking or finishing after this screen
        // is left. Only this activity is finished, unlike the finishAffinity used on completion.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the countdown and goes straight to MainActivity15, as a normal finish
        // would, but without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even when the countdown is
        // paused; timer state is unaffected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks for confirmation and pauses meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its buttons can set the activity's isCanceled and call its
     * finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancels the countdown before leaving, so no pending onFinish opens the next
                    // exercise after the user has quit back to Clase6Nivel2Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class);
                    startActivity(intent);

                }
            });

            // Only closes the dialog; isPaused stays set, so the user must press continuar to
            // restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    // Configuramos el AdView.
    private void setUpBottomBanner() {

        // Creamos la solicitud de anuncio de Bottom.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargamos el bottomAdView con la solicitud de anuncio.
        mBottomBanner.loadAd(bottomAdRequest);

        // Configuramos el AdListener para el Bottom.
        mBottomBanner.setAdListener(new AdListener() {

            // Both listener callbacks are empty, so ad loading and closing have no effect on the
            // screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Método invocado cuando el Activity reanuda su ejecución
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is set in onCreate, but the null check keeps this safe if the layout has no
        // such view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Método invocado cuando el Activity va a perder el foco
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Método invocado antes de destruir el Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks cannot touch views or start activities after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
