/*
 * Runs another timed exercise screen of the same workout on the same layout: an exercise GIF from
 * assets, a 35-second countdown with a seconds label and a progress bar, voice prompts and a
 * bottom banner. The isPaused and isCanceled flags are shared between the buttons and the
 * countdown. Interrupting handlers only set isPaused, the next tick cancels the timer, and
 * timeRemaining keeps where it stopped so resume can start a new timer from there. The left arrow
 * opens Pause_3 and announces this exercise again, while skip and the natural end both open
 * Pause_4 and announce the next one; each of these finishes the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed as the test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting handler; the countdown reads it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen so that a leftover tick or onFinish does not navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last active tick, used as the start of a resumed timer; 0
     * until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Only ejer11 to ejer15 are assigned, and each is hidden; the other fields stay null.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(MainActivity3.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = this.getResources().getString(R.string.z38);

        // This screen hides the layout's last five exercise icon slots.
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

        // ======= Línea = ImageView
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // ======= Línea = TextView
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ======= Línea = Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The stream is handed to IOUtils to be read fully; if opening or reading fails, the view
        // gets no image and the countdown still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // ======= Línea = Botón Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        // Gives this exercise's slot, ejer3, its tool icon.
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent main = new Intent(MainActivity3.this, DetailActivityClases.class);
                main.putExtra("titulo", titu);
                main.putExtra("desc", des);
                main.putExtra("gif", g);
                main.putExtra("video", v);
                startActivity(main);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 35 seconds, since a constant is parsed.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // ======= Botones de navegación
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start parallel timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled. The new timer runs only the time left,
                // while progress still divides by the full 35 s, e.g. 21000 ms left gives 21000 /
                // 350 = 60.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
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
                        // Keeps a timer that ended while paused, or after the screen was left,
                        // from calling onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice counts as on unless the preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
                // The running timer stops at its next tick; nothing else is needed to pause it.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so the timer left behind cannot update views or
                // navigate after finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pre = getResources().getString(R.string.pausa);
                    // Announces this exercise's own name, not the next one, before opening
                    // Pause_3.
                    String exe = ejercicioName;
                    ttsManager.initQueue(pre + exe);
                }
                Intent anterior = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the natural end: announce the next exercise and open Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pre = getResources().getString(R.string.pausa);
                    String exe = ejercicioNext;
                    ttsManager.initQueue(pre + exe);
                }
                Intent siguiente = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                // Opening the close dialog pauses the exercise; dismissing it leaves it paused
                // until resume is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses so the countdown does not end while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties in the opposite direction as the value falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Created after the listeners that use it; they can only fire after onCreate returns.
        ttsManager.init(this);
        // Configurar timer de cuenta regresiva
        int countdownTime = duration * 1000;
        // 35000 ms with a tick requested every 100 ms, started at once.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The label truncates to whole seconds. Progress is remaining ms over duration
                    // × 10: 35000 / 350 = 100 at the start, and 7000 / 350 = 20 with 7 s left.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso
                    progressBar.setProgress(progress); // Establecer el progreso en porcentaje
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante actualizado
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
        // Restarts the GIF whenever the screen is visible again; the countdown still waits for
        // resume.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog and pauses instead of leaving.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor; its close and continue buttons only
         * dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so that a pending tick or onFinish from this screen stays
                    // inert.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes every activity in this task, then starts Clase6Nivel1Entreno7 on
                    // its own.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Empties the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);

        // The whistle counts as on when the preference was never set.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        // Speech ready siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)){
            String pre = getResources().getString(R.string.pausa);
            String exe = ejercicioNext;
            ttsManager.initQueue(pre + exe);
        }

        // Pausa 3 (Siguiente ejercicio)
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner once; the listener only passes its callbacks to the base class.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling stops ticks that would otherwise update views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
