/*
 * Runs one timed exercise screen. It loads the exercise title and an animated GIF from assets,
 * then starts a 40-second countdown that drives a seconds label and a progress bar; at zero it
 * moves on to Pause_14. The button handlers and the timer callbacks share two flags, isPaused and
 * isCanceled. Setting either one makes the next tick cancel the timer and turns onFinish into a
 * no-op. Each live tick saves timeRemaining, so the resume button can build a fresh timer that
 * starts where the old one stopped. Whistle and voice prompts are switched on or off by the
 * default shared preferences "pito" and "voz".
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Exercise strings are filled in onCreate. ejercicioName is spoken by the left button, and
     * ejercicioNext is spoken whenever the screen moves on to Pause_14.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * This runs when the countdown reaches zero. It does the same as the right button: optional
     * whistle, optional spoken announcement, then a move to Pause_14 with no animation.
     */
    private void onCountdownFinish() {
        // Clears the bar explicitly instead of leaving whatever value the last 100 ms tick wrote.
        progressBar.setProgress(0);
        // Whistle at the end of the exercise if enabled
        boolean pito = sharedPref.getBoolean("pito", true);
        // An unset "pito" preference counts as true, so the whistle plays by default.
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announce the next exercise if voice is enabled
        boolean vozMuestraLee = sharedPref.getBoolean("voz", true);
        if (vozMuestraLee) {
            String txtI = getResources().getString(R.string.pausa);
            String txtS = ejercicioNext;
            // The pausa string and the next exercise name are joined with no separator added here.
            ttsManager.initQueue(txtI+txtS);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Disable transition animation
        finish(); // Finish current activity
    }

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by pause, info, detail, share, close and back. Only the resume button sets it
     * back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set to true only when the screen is being left (left, right, or the dialog's exit). It keeps
     * a late onFinish from navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Refreshed on every live tick and read only by the resume button. It stays 0 until the first
     * tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    // Tiempo duración
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set portrait mode
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and sets isPaused, so the next tick
                // stops the timer until resume is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        // Establecer la imagen desde la carpeta drawable
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        // Obtener el TextView en el layout
        TextView tituloView = findViewById(R.id.titulo);
        // Establecer el texto en el TextView
        tituloView.setText(ejercicioName);

        // Obtener el GifImageView en el layout
        gifImageView = findViewById(R.id.gifImageView);
        // Cargar el GIF desde la carpeta assets
        try {
            // If the asset can't be opened, the catch below leaves the view without a GIF. onStart
            // and the resume button still call startAnimation on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer
        }

        // Llamar a la actividad Clases
        final String titu = ejercicioName;
        // These final copies capture the exercise values at this point for use inside the
        // anonymous click listener.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Imagen boton info
        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setImageResource(R.drawable.ic_tool_8);

        // Logica Click para ejercicios
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF file name and video value
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds. The progress divisor (duration * 10) and totalTime are both derived
        // from it.
        duration = Integer.parseInt("40");

        /// addListener para adView del bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        // Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the timer is running, which keeps a second countdown from
                // being started alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive before the field is overwritten, so two timers
                // never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the remaining time saved by the last live tick. For example,
                // pausing at 23400 ms resumes a 23400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el valor de ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Same scaling as the first timer: remaining ms divided by 400 gives a
                            // 0–100 value.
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

                // LOGICA BOTON CONFIGURACION VOZ
                boolean vozMuestraLee = sharedPref.getBoolean("voz", true);
                // An unset "voz" preference counts as true, so the resume prompt is spoken by
                // default.
                if (vozMuestraLee) {
                    String txtI = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtI);
                }
            }
        });


        // Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. Setting isPaused makes its next onTick call
                // cancel().
                gifImageView.stopAnimation();
                // LOGICA BOTON CONFIGURACION VOZ
                boolean vozMuestraLee = sharedPref.getBoolean("voz", true);
                if (vozMuestraLee) {
                    String txtI = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtI);
                }

                isPaused = true;
            }
        });


        // Boton Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick or onFinish still pending does
                // nothing.
                isPaused = true;
                isCanceled = true;
                // LOGICA BOTON CONFIGURACION VOZ
                boolean vozMuestraLee = sharedPref.getBoolean("voz", true);
                if (vozMuestraLee) {
                    String txtI = getResources().getString(R.string.pausa);
                    String txtS = ejercicioName;
                    // The left button announces this exercise's own name, not ejercicioNext.
                    ttsManager.initQueue(txtI+txtS);
                }

                // Zero transition animations plus finish() swap this screen for Pause_13 without
                // leaving it in the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                finish(); // Finish current activity
            }
        });

        // Boton Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same steps as onCountdownFinish, except that it also sets isCanceled
                // and skips the whistle.
                isPaused = true;
                isCanceled = true;
                // LOGICA BOTON CONFIGURACION VOZ
                boolean vozMuestraLee = sharedPref.getBoolean("voz", true);

                if (vozMuestraLee) {
                    String txtI = getResources().getString(R.string.pausa);
                    String txtS = ejercicioNext;
                    ttsManager.initQueue(txtI+txtS);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable transition animation
                finish(); // Finish current activity
            }
        });

        // BUTTON CLOSE (X)
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown first and the timer is then paused. Dismissing it leaves isPaused
        // true, so the countdown stays stopped until resume is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar el diálogo de cerrar la rutina
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout the same way the info and detail buttons do.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Wraps the text/plain send intent in a system chooser so the user picks the
                // target app.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Logica Progress TIMER Y TTS
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses its fill direction, so it drains from the opposite
        // side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set up. Clicks can only arrive
        // after onCreate returns, so the handlers never see it as null.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);
        // 40 * 1000 gives 40000 ms. The product is computed as an int and then widened to long.
        long totalTime = duration * 1000;

        // The timer ticks every 100 ms. Each live tick shows whole seconds by integer division, so
        // 39950 ms displays "39".
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el valor de ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Progress is the remaining ms divided by (duration * 10). For example, 40000
                    // / 400 = 100 at the start and 20000 / 400 = 50 halfway, so the bar runs from
                    // 100 down to 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause flags are checked on each tick, so a tick that finds either flag
                    // set cancels this timer from inside its own callback.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Navigation happens only when neither flag is set, so a paused or abandoned
                // screen never jumps to Pause_14 on its own.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the activity becomes visible again, for example after the
        // detail screen closes.
        super.onStart();
        // Comenzar la animación del GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stopping the GIF while the screen is hidden does not pause the countdown; only the
        // isPaused flag does that.
        super.onStop();
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so Back shows the close-routine dialog instead of leaving the
        // screen directly.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the close-routine dialog as soon as it is constructed. It is an inner
     * class, so its handlers can set the activity's isCanceled flag and call its methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 makes the window background fully transparent, so only the
            // custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Listener para el button cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Listener para el button salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so any remaining timer callback does
                    // nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity() closes this activity and those below it in the task that
                    // share its affinity. The workout's entry screen is then started fresh.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class);
                    startActivity(intent);
                }
            });

            // Listener para el button continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // dialog.setCancelable(true) means Back or an outside tap also dismisses the dialog,
            // with the same effect as the close and continue buttons.
            dialog.show();

        }
    }

    /**
     * The listener's overridden callbacks are empty, so loading the banner has no effect on the
     * timer or the screen.
     */
    private void setUpBottomBanner() {
        /// -------------------Inicio Añadimos banner inferior-----------------------------------
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request registers DEVICE_ID as a test device before the ad is loaded into the bottom
        // banner.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        /// -------------------Fin añadimos banner inferior-----------------------------------
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a call that arrives before onCreate has assigned the banner.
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
        // Cancelling here keeps a running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    // AD MOBIL
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
}
