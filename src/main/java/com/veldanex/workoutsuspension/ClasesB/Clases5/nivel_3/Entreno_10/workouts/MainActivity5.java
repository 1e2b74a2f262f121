/*
 * Runs one exercise of a timed circuit. onCreate sets a fixed exercise, plays its GIF from assets,
 * loads a banner and starts a 20-second countdown. The controls only change the isPaused and
 * isCanceled fields, which each timer tick checks. A tick that sees either flag cancels its own
 * timer, and the continue button replaces that timer with a new one lasting the saved
 * timeRemaining. Reaching zero and the right arrow both lead to Pause_6 and the left arrow leads
 * to Pause_5; each finishes the activity, while the exit dialog's leave button clears the task and
 * opens Clase5Nivel3Entreno10.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Built in onCreate after every click listener is attached and before the first timer starts.
     * Listeners and onCountdownFinish use it without a null check.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set to 20 in onCreate. It gives the first timer's length and scales the progress at duration
     * * 10 ms per percent.
     */
    private int duration;
    /**
     * Filled in onCreate. ejercicioName is spoken by the left arrow; ejercicioNext is spoken by
     * the right arrow and at the countdown's end.
     */
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * True whenever the countdown should stand still. Many controls set it, and only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow or by the exit dialog, so the old timer's tick
     * or finish cannot act after navigation.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by an unpaused tick, used as the length of the next timer.
     * It is 0 before the first tick, so continue at that moment builds a zero-length timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * The test device id handed to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //info
        ImageView buttonInfoEntrenosMetabol = findViewById(R.id.buttonInfoClases);
        buttonInfoEntrenosMetabol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves isPaused set, so the timer waits for the continue button
                // after the dialog closes.
                new DialogInfoClases5Nivel3Entreno10(MainActivity5.this);
            }
        });

        //info ejercicio
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // ejercicioGif names an asset file read below; ejercicioVideo is only passed on to the
        // detail screen.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Para GIF
        try {
            // The asset stream is read fully into a byte array for the GIF view. An IOException is
            // ignored and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // The info listener captures these final copies, so the detail screen gets the values set
        // above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // Info ejercicios
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen on top without finishing this one. Coming back runs
                // onStart, which restarts the GIF while isPaused stays true.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // parseInt("20") gives 20, so the first timer gets 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        //publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the assignment just above, because setUpBottomBanner uses mBottomBanner
        // without a null check.
        setUpBottomBanner();

        //Continuar Rutina
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed; a press while the timer runs is ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long timeToContinue = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never both write to the
                    // views or both reach onFinish.
                    countDownTimer.cancel();
                }
                // Example: a pause at 8300 ms left gives an 8300 ms timer whose progress starts at
                // 8300 / 200 = 41, continuing the bar instead of refilling it.
                countDownTimer = new CountDownTimer(timeToContinue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress stays relative to the full 20 s: duration * 10 is 200, so
                            // progress equals the milliseconds left divided by 200.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, which is why pause
                            // and the arrows never call cancel() themselves.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // No navigation happens if the countdown runs out while paused or after
                        // the screen was left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announces the resume only when "voz" is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String initReady = MainActivity5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initReady);
                }
            }
        });


        //Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer notices at its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String initReady = MainActivity5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initReady);
                }
                isPaused = true;
            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cannot reach onCountdownFinish and open
                // Pause_6 after this arrow has opened Pause_5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initReady = MainActivity5.this.getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the "pausa" string immediately followed by the current
                    // exercise name.
                    String servicname = initReady + name;
                    ttsManager.initQueue(servicname);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation. finish() removes this exercise from the back stack, so
                // back on Pause_5 does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initReady = MainActivity5.this.getResources().getString(R.string.pausa);
                    // The right arrow announces the next exercise, the same text spoken when the
                    // countdown ends.
                    String next = ejercicioNext;
                    String servicename = initReady + next;
                    ttsManager.initQueue(servicename);
                }
                // Pause_6 is also the screen onCountdownFinish opens, so skipping and waiting out
                // the timer lead to the same place.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor, and the local reference is not used
                // afterwards.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from running out behind the share chooser.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The views are assigned before the first timer is created, because its ticks write to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 20 * 1000 = 20000 is widened to long.
        long timeToCount = duration * 1000; // Conversion de segundos a milisegundos
        countDownTimer = new CountDownTimer(timeToCount, 100) { // El segundo argumento es el intervalo en milisegundos
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds: 19999 ms shows 19, and under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // Restarts the GIF each time the screen becomes visible, even when isPaused is still set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isPaused is not set here, so a running countdown keeps going while the screen is hidden
        // and can still open Pause_6.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses; super.onBackPressed is never called.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Cleared explicitly because the last tick's value need not be 0.
        progressBar.setProgress(0);

        // The whistle plays when "pito" is on, then the voice line plays when "voz" is on; both
        // default to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String initReady = MainActivity5.this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String servicName = initReady + next;
            ttsManager.initQueue(servicName);
        }
        // Opens Pause_6, the same screen as the right arrow, and finishes without a transition
        // animation.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The exit confirmation appears as soon as it is constructed. Its X and continue buttons only
     * dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses it, and isPaused stays set afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView x = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so the timer cannot open Pause_6 after the task is
                    // cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task that share its affinity,
                    // then starts the workout screen Clase5Nivel3Entreno10.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device. The listener below has empty callbacks, so
        // load and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the lifecycle to the AdView: resume here, pause in onPause and destroy in
        // onDestroy.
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
    public void onDestroy() {    // Call the super class onDestroy().
        super.onDestroy();
        // Cancels the current timer so it cannot update views or open Pause_6 after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
