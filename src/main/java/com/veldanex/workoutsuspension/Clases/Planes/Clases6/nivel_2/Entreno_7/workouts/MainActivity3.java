/*
 * Runs one timed exercise of a workout. It shows the exercise name, a GIF from the app assets and
 * a 40-second countdown with a mirrored progress bar. Pausing actions set isPaused or isCanceled,
 * the running timer cancels itself at its next tick, and timeRemaining keeps the last ticked value
 * for the continuar button to restart from. The left button leaves for Pause_3, while the right
 * button and the natural end of the countdown leave for Pause_4, and each of these finishes the
 * activity. The "voz" and "pito" preferences gate voice prompts and the whistle, and only a bottom
 * banner ad is loaded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Data for the current exercise, set in onCreate. The first four go to the detail screen, and
     * ejercicioNext is spoken when moving on to Pause_4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Tool icon slots that onCreate hides.
     */
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also scales the progress value, so it is set before the first
     * timer is created.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick and in onFinish. When true, ticks cancel the timer and onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise. It has the same effect on ticks and onFinish as isPaused, and
     * only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It starts at 0, so resuming before any tick
     * creates a zero-length countdown.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // INICIO INFORMACION PAUSA
        ImageView mButtonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses and opens the info dialog. Resuming is left to the continuar button.
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(MainActivity3.this);
            }
        });
        // FIN INFORMACION PAUSA
        //Constantes
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);
        //ImageView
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
        //ImageView
        ImageView mImagePagina = findViewById(R.id.image);
        mImagePagina.setImageResource(R.drawable.clases_06);
        //TextView
        TextView mTextViewPagina = findViewById(R.id.titulo);
        mTextViewPagina.setText(ejercicioName);
        // CARGAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory. A failed open is swallowed, leaving the view
        // empty while the countdown still runs.
        try {
            byte[] gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // INICIO ELEMENTOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Shows the tool icon used by this exercise in its slot.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout mLayout = findViewById(R.id.info);
        // Pauses and opens the detail screen with the four values under the keys "titulo", "desc",
        // "gif" and "video".
        mLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(MainActivity3.this, DetailActivityClases.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });
        // FIN ELEMENTOS
        // INICIO SHARED PREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so a full countdown is 40000 ms.
        duration = Integer.parseInt("40");
        // INICIO ADMOB
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // FIN ADMOB
        // INICIO BOTON CONTINUAR
        final ImageView mButton01 = findViewById(R.id.continuar);
        mButton01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Presses while the timer is running are ignored, so only one timer drives the
                // views.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels a timer that may not yet have seen the flag at a tick, so two timers
                // never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder with the same 100 ms tick and finish logic as
                // the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated. For example, 12800 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The value is 400 when duration is 40, so 40000 ms gives 100 and
                            // 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancels after a flag is set, which leaves timeRemaining at the
                            // last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out while paused or after leaving must not open
                        // Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Resume prompt, spoken only when "voz" is on, with true as the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumir);
                }
            }
        });
        // FIN BOTON CONTINUAR
        // INICIO BOTON PAUSA
        final ImageView mButton02 = findViewById(R.id.pausa);
        // Only sets the flag, so the timer stops at its next tick. Each press repeats the spoken
        // prompt.
        mButton02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });
        // FIN BOTON PAUSA
        // INICIO BOTON ANTERIOR
        final ImageView mButton03 = findViewById(R.id.left);
        // Stops the timer through both flags, announces the pause followed by this exercise's own
        // name, opens Pause_3 without a transition and finishes.
        mButton03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausar + ejercicio);
                }
                // pausa
                Intent in = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // FIN BOTON ANTERIOR
        // INICIO BOTON SIGUIENTE
        final ImageView mButton04 = findViewById(R.id.right);
        mButton04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flags stop the running timer before Pause_4 is opened.
                isPaused = true;
                isCanceled = true;
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausar + ejercicio);
                }
                // pausa
                Intent in = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                // Removes this screen so going back from Pause_4 does not return to a stopped
                // countdown.
                finish();
            }
        });
        // FIN BOTON SIGUIENTE
        // INICIO BOTON VOLVER
        ImageView mButtonClose = findViewById(R.id.buttonClose);
        // Asks for confirmation before leaving the routine, pausing while the dialog is open.
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // FIN BOTON VOLVER
        // INICIO BOTON COMPARTIR
        ImageView mShare = findViewById(R.id.buttonShare);
        // Pauses and sends a plain-text link through the system share chooser.
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });
        // FIN BOTON COMPARTIR
        // INICIO PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar so it is drawn reversed while progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // FIN PROGRESS BAR
        // INICIO MOTOR DE VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // FIN MOTOR DE VOZ
        // INICIO TIEMPO
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The same guard as the resumed timer, so only an unpaused, uncanceled run reaches
                // Pause_4.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // FIN TIEMPO
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses instead of closing the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The natural end of the countdown does the same as the next button. It goes to the Pause_4
     * screen and announces the next exercise.
     */
    private void onCountdownFinish() {
        // A final tick at 450 ms leaves 450 / 400 = 1, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is on, with true as the default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausar = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausar + ejercicio);
        }
        Intent in = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Test device identifier attached to the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Declared here but assigned in onCreate; the lifecycle methods below null-check it.
     */
    private AdView mBottomBanner;

    /**
     * Builds one request tagged with the test device and loads it; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Stops the countdown when the activity is destroyed, so onCountdownFinish does not open
        // Pause_4 for a screen that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as a side effect of construction; the created object
     * is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continuar button both only dismiss the dialog; the timer
            // stays paused until the on-screen continuar button is pressed.
            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set first so any pending tick cancels and onFinish cannot open
                    // Pause_4 during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then starts
                    // Clase6Nivel2Entreno7 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
