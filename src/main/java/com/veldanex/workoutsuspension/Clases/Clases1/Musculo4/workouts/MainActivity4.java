/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets,
 * and a 40-second countdown that drives a text view and a reversed progress bar. Most controls
 * share two flags, isPaused and isCanceled. Setting either one makes the running timer cancel
 * itself on its next tick, and the continue button starts a new timer from the remaining time
 * saved in timeRemaining. When the countdown runs out, or the user taps left or right, the screen
 * may speak a cue, then opens a pause activity and finishes itself. Default shared preferences
 * decide the voice and whistle cues, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Values for the exercise on this screen. ejercicioNext is only spoken, as the name of the
     * exercise that follows.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress bar: the divisor duration * 10
     * turns the remaining milliseconds into a value from 0 to 100.
     */
    private int duration;
    /**
     * Set by most buttons to stop the countdown. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that a timer still running neither updates views nor
     * calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every unpaused tick. Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * The timer last started. Continue cancels it before starting a new one, and onDestroy cancels
     * it so no tick runs after teardown.
     */
    private CountDownTimer activeTimer;

    //SECCION ANUNCIOS
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //SECCION ANUNCIOS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not rebuild the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z26);
        ejercicioDesc = getResources().getString(R.string.Desc_z26);
        ejercicioGif = "z26.gif";
        ejercicioVideo = "G0eYxz1su6s";
        ejercicioNext = getResources().getString(R.string.z27);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the IOException is ignored and the view stays empty.
        // The timer and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These locals are captured by the info listener below and pass the values assigned above
        // to the detail screen.
        String ejercicioName1 = ejercicioName;
        String ejercicioDesc1 = ejercicioDesc;
        String ejercicioGif1 = ejercicioGif;
        String ejercicioVideo1 = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the timer stays stopped after returning from the detail
                // screen. The user has to press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName1);
                intent.putExtra("desc", ejercicioDesc1);
                intent.putExtra("gif", ejercicioGif1);
                intent.putExtra("video", ejercicioVideo1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 seconds, so the progress divisor is 400.
        duration = Integer.parseInt("40");


        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect of showing itself. The countdown
                // stays paused until continue is pressed.
                new DialogInfoClasesM4NoEquip(MainActivity4.this);
            }
        });



        //SECCION ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //SECCION ANUNCIOS

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each continue starts a fresh timer from the saved remaining time. The earlier
                // timer is cancelled first, so only one timer drives the views.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // Example: if the user paused at 23400 ms, the new timer counts from 23400. Its
                // first tick shows "23" and progress 23400 / 400 = 58.
                long msTimeRemaining = timeRemaining;
                CountDownTimer countDownTimer = new CountDownTimer(msTimeRemaining, 100) {
                    @Override
                    public void onTick(long msRemaining) {
                        // Pausing works through the flags. The next tick, at most 100 ms later,
                        // sees them and cancels the timer, and onFinish is then skipped.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msRemaining / 1000));
                            int progress = (int) (msRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msRemaining; // Keep the remaining time for resuming
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                activeTimer = countDownTimer;
                activeTimer = countDownTimer;
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNext1);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNext1);
                }
                // The flag alone stops the countdown, because the timer cancels itself on its next
                // tick. timeRemaining keeps the last value for continue.
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating away, so the old timer cancels on its next
                // tick instead of firing onCountdownFinish, which would open a second pause
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity4.this.ejercicioName;
                    // Left announces the current exercise again and opens Pause_4.
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                Intent pauseIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(pauseIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity4.this.ejercicioNext;
                    // Right announces the next exercise and opens Pause_5, the same target as a
                    // finished countdown.
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                Intent pauseIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(pauseIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object is not kept, because its constructor shows the dialog. Pausing
                // first keeps the countdown from finishing while the dialog is open.
                MainActivity4.DialogCerrarRutina dialogCerrarRutina = new MainActivity4.DialogCerrarRutina( MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Shares a fixed plain-text message through the system chooser.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Obtiene referencia a ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotar ProgressBar 180 grados, para que se muestre de derecha a izquierda
        progressBar.setRotation(180);
        // Obtiene referencia a TextView
        textView = findViewById(R.id.timer);

        // Inicializa el manejador de texto a voz (TTS)
        ttsManager = new TTSManager();
        // Listeners above call ttsManager only on later clicks, so creating it here, after they
        // are set up, still comes before any use.
        ttsManager.init(this);

        // Configurar la duración en milisegundos
        long msDuration = duration * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(msDuration, 100) {
            @Override
            public void onTick(long msRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msRemaining / 1000));
                    // Example: at 30000 ms the text shows 30000 / 1000 = 30 and progress is 30000
                    // / 400 = 75. Integer division truncates, so 39999 ms shows "39".
                    int progress = (int) (msRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msRemaining; // Keep the remaining time for resuming
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        activeTimer = countDownTimer;
        activeTimer = countDownTimer;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        MainActivity4.DialogCerrarRutina dialogCerrarRutina = new MainActivity4.DialogCerrarRutina( MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the close-routine dialog from its constructor. Dismissing the dialog leaves
     * the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap only dismisses the dialog, the same as the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps the still-scheduled timer from opening a
                    // pause screen after this one finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));;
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
     * Called only from onFinish when neither flag is set. The bar is cleared because the last
     * tick, up to 100 ms earlier, can leave it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle preference "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity4.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        // A zero transition with finish swaps straight to the pause screen and leaves this one out
        // of the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    //SECCION ANUNCIOS
    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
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
        // The null check guards the banner calls in case the layout has no view with that id.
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
        // Cancelling here stops ticks that would otherwise keep writing to views of a destroyed
        // activity.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //SECCION ANUNCIOS
}
