/*
 * Runs a 50-second rest countdown before an exercise. It shows the exercise title and an animated
 * GIF from assets, and counts down on a progress bar and a timer text. When time is up it plays a
 * whistle and announces the exercise, depending on stored preferences, then opens MainActivity5.
 * Every control that interrupts the rest sets the shared isPaused or isCanceled flags, and the
 * running timer checks them on each tick and cancels itself. Resuming builds a new timer from
 * timeRemaining, while the left and right buttons jump to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the divisor that scales the remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button; both
     * timers read it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when this screen is left for another one, so a timer still running neither updates views
     * nor navigates when it ends; the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick. Only onTick writes it, and the continue button
     * uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, announced when the left button is tapped.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Evitar el volteo de pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        //Dilogo de información (INICIO)
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the rest while the info dialog is
                // open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel3Entreno5(Pause_5.this);
            }

        });

        //Ejercicio anterior y siguiente
        ejercicio0Name = getResources().getString(R.string.trx_01);

        // Rutina (INICIO) ------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        // Passed with the other exercise fields to the detail screen opened from the info area.
        ejercicioVideo = "71elshiqis0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes its data as a byte
        // array. If the asset can't be opened, the exception is ignored and the view stays empty.
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);
        // Rutina (FIN) ---------------------------------------------------------------------------

        // Visualización de información del ejercicio (INICIO) ------------------------------------
        final String titulo2 = ejercicioName;
        final String descripcion2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout cv = (LinearLayout) findViewById(R.id.info);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", descripcion2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Visualización de información del ejercicio (FIN) --------------------------------------

        // Google AdMob Bottom (INICIO)  ----------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // Google AdMob Bottom (FIN)  -------------------------------------------------------------

        // Pausa - Preparate (INICIO)  ------------------------------------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Pausa - Preparate (FIN)  ---------------------------------------------------------------

        // Cuenta regresiva (INICIO)  -------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 50 seconds, so the countdown below runs for 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Flipped half a turn, so the fill is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for duration seconds and is started at once, so the rest begins as
        // soon as the screen is created.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is never stopped directly. Handlers only set these flags, and the
                // running timer cancels itself on its next tick, within 100 ms.
                if (isPaused || isCanceled) { // Si el contador se detuvo, se cancela la actualización de la interfaz de usuario
                    cancel();
                } else { // De lo contrario, se actualiza la interfaz de usuario
                    // Maps remaining time to 0..100: ms / (50 * 10) turns 50000 into 100, 25000
                    // into 50 and 499 into 0. The shown seconds are floored, so 49999 ms displays
                    // 49.
                    int progressDegree = (int) (millisUntilFinished / (duration*10));
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    progressBar.setProgress(progressDegree);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Returns without sound or navigation when the rest was paused or abandoned, so
                // only an uninterrupted countdown moves on to the exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never stored, so whistle and voice are on
                // unless turned off.
                if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicioN);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with the activities below it in the task that
                // share its affinity, so going back from the exercise screen does not return into
                // the rest.
                finishAffinity();
            }
        }.start();
        // Cuenta regresiva (FIN)  ----------------------------------------------------------------

        // Cerrar rutina (INICIO)  ----------------------------------------------------------------
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept here.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        // Cerrar rutina (FIN)  -------------------------------------------------------------------

        // Compartir aplicación (INICIO)  ---------------------------------------------------------
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // Compartir aplicación (FIN)  ------------------------------------------------------------

        // Continuar (INICIO)  --------------------------------------------------------------------
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated taps can't start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true))  {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its replacement is created, so only one timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining rather than the full duration, while progress is
                // still scaled by duration: a resume at 20000 ms starts the bar at 20000 / 500 =
                // 40.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { // Si el contador se detuvo, se cancela la actualización de la interfaz de usuario
                            cancel();
                        } else { // De lo contrario, se actualiza la interfaz de usuario
                            int progressDegree = (int) (millisUntilFinished / (duration*10));
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            progressBar.setProgress(progressDegree);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicioN = ejercicioName;
                            ttsManager.initQueue(ejercicioN);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Continuar (FIN)  -----------------------------------------------------------------------

        // Pause (INICIO)  ------------------------------------------------------------------------
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the value from its last update.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz",true))  {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        // Pause (FIN)  ---------------------------------------------------------------------------

        // Cambiar de ejercicio (INICIO)  ---------------------------------------------------------
            //ID izquieda
            ImageView izquierda = (ImageView)findViewById(R.id.left);
            izquierda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags makes the running timer cancel itself and keeps its
                    // onFinish from opening MainActivity5 after this screen has gone.
                    isPaused=true;
                    isCanceled=true;
                    if (sharedPref.getBoolean("voz",true))  {
                        String ejercicio0 = ejercicio0Name;
                        ttsManager.initQueue(ejercicio0);
                    }
                    Intent intent = new Intent(Pause_5.this, MainActivity4.class  );
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike the end of the countdown, only this activity is finished here.
                    finish();
                }
            });

            //ID derecha
            ImageView derecha = (ImageView)findViewById(R.id.right);
            derecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the rest of the pause and goes straight to the exercise that follows
                    // it, announcing that exercise's name.
                    isPaused=true;
                    isCanceled=true;
                    if (sharedPref.getBoolean("voz",true))  {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }
                    Intent intent = new Intent(Pause_5.this, MainActivity5.class  );
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        // Cambiar de ejercicio (FIN)  ------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The pause flags are left as they
        // are, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; the countdown keeps running while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the rest while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Cuadro de dialogo: Cerrar (INICIO)
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close icon. In
            // every dismiss path the rest stays paused until the continue button on the screen is
            // tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Desaparecer cuadro de dialogo
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Alternativa salir
            salir.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps a running timer from navigating after the routine
                    // is left.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            //Alternativa continuar
            continuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Mostras cuadro de dialogo
            dialog.show();
        }
    }
    // Cuadro de dialogo: Cerrar (FIN)

    // Google AdMob Bottom (INICIO)
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the attached listener callbacks do
        // nothing.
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
    // Google AdMob Bottom (FIN)

    // Ciclo de vida del anuncio (INICIO)
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancelling here stops a countdown that would otherwise keep ticking and navigating after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Ciclo de vida del anuncio (FIN)
}
