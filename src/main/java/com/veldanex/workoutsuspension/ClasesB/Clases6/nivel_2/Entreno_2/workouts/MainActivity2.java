/*
 * Runs one timed exercise screen of a suspension-training routine. It shows the exercise title and
 * GIF, counts down a fixed number of seconds with a numeric label and a progress bar, and then
 * opens a rest screen. The button handlers and the running countdown share two flags, isPaused and
 * isCanceled: handlers only set them, and the timer's next tick cancels itself. Resuming builds a
 * fresh timer from the saved timeRemaining. Spoken cues and a whistle depend on the "voz" and
 * "pito" preferences, and the bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The left, right and countdown-finish paths all call finish(), so this screen does not stay on
 * the back stack after moving to a rest screen.
 */
public class MainActivity2 extends AppCompatActivity {

    //Publicidad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by the pause, info, detail, close, share and back actions; the timer reads it on every
     * tick and stops itself, so no handler has to cancel the timer directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Marks that the screen is being left; only the continuar handler clears it, and onFinish
     * checks it so a late finish cannot start a second navigation.
     */
    private boolean isCanceled = false;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Last remaining time in milliseconds written by a tick; continuar restarts from this value,
     * and it is still 0 before the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds; it also serves as the divisor that turns milliseconds into a
     * progress value.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientación de la pantalla a vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick, at
                // most about 100 ms later.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno2 dialogInfoClases2Nivel1Entreno1 = new DialogInfoClases6Nivel2Entreno2(MainActivity2.this);
            }
        });

        // INFORMACIÓN DEL EJERCICIO

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // FIN DE INFORMACIÓN DEL EJERCICIO

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Mostrar Título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostrar GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened, the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Información del ejercicio

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Otros ejercicios que no hay en esta rutina

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Icons for exercises outside this routine are hidden.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Publicidad
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración de cada ejercicio en segundos
        duration = Integer.parseInt("40");
        // The banner is loaded once here; onResume, onPause and onDestroy then drive it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón continuar (para reanudar cuando se pulsa un botón en la misma clase)
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before being replaced, so only one timer ever
                // writes timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with a 100 ms tick; for example, a pause
                // at 23,400 ms resumes with 23 seconds on the label.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        //La pausa está activada
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Actualiza el tiempo restante a segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same scaling as the first timer: remaining milliseconds divided by
                            // duration times 10.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A timer that ends after a pause or exit must not open the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference is explicitly false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Botón de pausa
        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag; timeRemaining keeps its last value so
                // continuar can resume from there.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                //La pausa es (no pausa) igual a SÍ es pausa
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any pending tick or finish does nothing while this screen
                // closes; the cue names the current exercise before Pause_2 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Turns off the activity transition animation for the switch.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but the cue names the next exercise and Pause_3 opens,
                // which is the same screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio2 = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio2);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR ACTIVITY (DIALOGO)
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer is held only
                // through the flag until the user taps continuar.
                DialogCerrarRutina dialogClosePro = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system share chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is created after the listeners are registered; they use it only when
        // tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field; with duration 40 it is 40 * 1000 = 40,000 ms.
        long timeRemaining = duration * 1000L;

        // First countdown, started right away with a 100 ms tick.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                //La pausa está activada
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Actualiza el tiempo restante a segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is 40 * 10 = 400, so 40,000 ms gives 100, 20,000 ms gives 50 and
                    // 399 ms gives 0; the label shows whole seconds, so 39,999 ms reads 39.
                    progressBar.setProgress(progress);
                    // Qualified with MainActivity2.this to write the field rather than the
                    // shadowing local above.
                    MainActivity2.this.timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Reached only when the full time runs out without a pause or exit.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, but isPaused stays set, so the
        // timer waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogClosePro = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference is explicitly false.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio2 = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio2);
        }
        // Opens Pause_3 without animation and closes this screen.
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //PUBLICIDAD
    private void setUpBottomBanner() {
        // Builds an ad request that also registers the test device ID.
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
        // The null checks guard the lifecycle calls in case onCreate did not assign the banner.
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
        // The timer is cancelled so it cannot tick against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //CUADRO DE DIALOGO PARA CANCELAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor both builds and shows the dialog; the object holds no state, and callers
         * keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialogClose = new Dialog(context);
            dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses it; as with the close and continue buttons, the timer
            // stays paused until continuar.
            dialogClose.setCancelable(true);
            dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogClose.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialogClose.findViewById(R.id.buttonCerrar);
            Button exit = dialogClose.findViewById(R.id.buttonSalir);
            Button continueTraining = dialogClose.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first so any timer callback still pending does nothing.
                    isCanceled = true;
                    dialogClose.dismiss();
                    // Closes every activity in this task before returning to the
                    // Clase6Nivel2Entreno2 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });

            // Continuing only closes the dialog; isPaused stays true, so the countdown resumes
            // only through the continuar button.
            continueTraining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.dismiss();
                }
            });

            dialogClose.show();
        }
    }
}
