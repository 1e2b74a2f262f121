/*
 * Runs one timed exercise step of a class routine: it shows the exercise name and a looping GIF
 * loaded from assets, counts down 40 seconds on a progress bar and a text timer, and then opens
 * the next pause screen. The flags isPaused and isCanceled are shared by every button handler and
 * by the countdown callbacks. Handlers only set the flags, and a running timer notices them on its
 * next tick and cancels itself, which leaves timeRemaining at the last ticked value. The continue
 * button then builds a fresh timer from that value. Voice announcements and the whistle are
 * switched by the "voz" and "pito" shared preferences, both on by default, and a bottom banner and
 * an interstitial ad are loaded while the screen lives.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases2.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners are registered; the handlers only read
     * it when clicked, which happens after onCreate has set it.
     */
    private TTSManager ttsManager = null;

    /**
     * Display name, description, asset GIF file name, video id and the next exercise's name; the
     * first four are copied into the detail screen's extras, and the name strings are appended to
     * spoken announcements.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Set by every handler that interrupts or leaves the exercise, and cleared only by the
     * continue button; a timer that sees it true cancels itself on its next tick, and its onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves for another screen or exits the routine, so a timer callback still
     * arriving cannot navigate a second time; it is reset only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds (40); it is used both to build the first timer (40000 ms) and as
     * the divisor in the progress calculation.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z70);

        ImageView container = findViewById(R.id.image);
        container.setImageResource(R.drawable.clases_02);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        ImageView containerImageView = findViewById(R.id.ejer11);
        containerImageView.setImageResource(R.drawable.ic_tool_8);
        // Opening the details pauses the exercise: the running timer cancels itself on its next
        // tick, and the user resumes with the continue button after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Cargar las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("40");

        //boton INFO
        final ImageView info1 = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses the exercise the same way as opening the details.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2NoEquip(MainActivity11.this);
            }
        });

        // Setup ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view has to be looked up before this call, because setUpBottomBanner loads
        // the ad into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the timer is running are ignored, so resuming never starts a second
                // live timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reset isCanceled
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is created on each resume, counting from timeRemaining; the old one
                // is cancelled above, so only one timer is live.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer checks the flags on each 100 ms tick and cancels itself, so the
                        // last value stored in timeRemaining is where a later resume starts.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining time into a value that falls from 100 to 0 over
                            // the exercise: with duration 40 the divisor is 400, so 40000 ms gives
                            // 100, 20000 ms gives 50 and 399 ms gives 0.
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
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar que se continúa
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        // Referenciar al botón "Pausa"
        ImageView pausa = findViewById(R.id.pausa);

        // Establecer el listener de clic para el botón "Pausa"
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta regresiva y establecer isPaused en true
                gifImageView.stopAnimation();
                // Pausing only announces and sets the flag; the countdown cancels itself on its
                // next tick, and timeRemaining keeps the value that was last shown.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        // Referenciar al botón "Atrás"
        ImageView atras = findViewById(R.id.left);

        // Establecer el listener de clic para el botón "Atrás"
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta regresiva y establecer isPaused en true
                isPaused = true;
                // Both flags are set before leaving, so any tick or finish callback that still
                // arrives neither updates the views nor runs onCountdownFinish, which would open a
                // second pause screen.
                isCanceled = true; // set isCanceled to true
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa y el ejercicio actual
                    String str = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(str + ejercicioName);
                }
                // Back leads to the pause screen before this exercise (Pause_11). The transition
                // animation is turned off, and this activity finishes so it does not stay on the
                // back stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Referenciar al botón "Adelante"
        ImageView adelante = findViewById(R.id.right);

        // Establecer el listener de clic para el botón "Adelante"
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta regresiva y establecer isPaused en true
                isPaused = true;
                isCanceled = true; // set isCanceled to true
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa y el siguiente ejercicio
                    String str = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(str + ejercicioNext);
                }
                // Same destination as onCountdownFinish, so skipping ahead acts like finishing the
                // 40 seconds early, but without the whistle.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close button
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the exercise stays paused
                // after the dialog closes until the continue button is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Pauses before handing off to the share chooser, so the countdown does not finish
                // while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Obtener la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Invertir la barra
        progressBar.setRotation(180);

        // Obtener el TextView del temporizador
        textView = (TextView) findViewById(R.id.timer);

        // inicializar el ttsManager
        ttsManager = new TTSManager();
        // This must run before any handler or the finishing timer calls initQueue.
        ttsManager.init(MainActivity11.this);

        // Crear temporizador
        long durationInMillis = duration * 1000;
        // The first countdown, 40 × 1000 = 40000 ms with 100 ms ticks, starts as soon as the
        // screen is created; its callbacks follow the same rules as the timer built on resume.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { // check for isCanceled
                    cancel();
                } else {
                    // Integer division shows whole seconds left, rounded down: 39999 ms shows 39
                    // and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or navigation may have happened after the last tick, so the flags are
                // checked again before moving on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Interstitial Ad begins
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // When an interstitial is closed, a new one is requested at once, so the exit dialog has a
        // fresh ad to show next time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial now; the only place it is shown is the exit dialog's leave
        // button.
        this.requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible and stops it in onStop; these
        // callbacks do not touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the exercise and asks for
        // confirmation through the exit dialog.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may have left the bar above zero, so it is cleared before the whistle and
        // the announcement.
        progressBar.setProgress(0);

        // Reproducir el sonido del pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Anunciar la pausa y el siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            ttsManager.initQueue(str + ejercicioNext);
        }


        // Pasar a la pausa siguiente
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        // Normal completion goes to Pause_12, the same screen as the forward button, and this
        // activity finishes so back does not return to a finished timer.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner request with the test device added; both listener callbacks are empty, so loading
        // and closing the banner change nothing on the screen.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Keeps the banner's own pause and resume in step with the activity's lifecycle.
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
        // Cancels whichever timer was created last, so no tick reaches the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its buttons can change the activity's flags, finish it and show its
     * interstitial; all of the work happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
                    // The class list is started first and the interstitial is shown after it;
                    // isCanceled keeps any later timer callback from opening a pause screen once
                    // this one finishes.
                    mInterstitialAd.show();
                    isCanceled = true; // set isCanceled to true
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; isPaused stays true, so resuming the countdown
            // still needs the screen's continue button.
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
