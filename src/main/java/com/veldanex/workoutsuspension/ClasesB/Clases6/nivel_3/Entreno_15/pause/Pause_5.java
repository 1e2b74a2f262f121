/*
 * Runs a 45-second rest countdown that leads into the exercise named by R.string.trx_20. It fills
 * the shared exercise layout with that exercise's title, GIF and images, then shows the countdown
 * as a seconds label and a progress bar. When the countdown ends it plays the whistle and voice
 * cues the preferences allow and jumps to MainActivity5. Two flags, shared by the click handlers
 * and the timer callbacks, steer the countdown: isPaused halts it until the continue button
 * rebuilds a timer from timeRemaining, and isCanceled stops it once the user leaves through the
 * arrows or the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It sets the timer's starting milliseconds and also the
     * divisor that scales the progress bar, so both stay consistent if it changes.
     */
    private int duration;
    /**
     * Set by every dialog, detail, share and pause action. Only the continue button clears it, so
     * after any of those the countdown stays stopped until continue is tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen. From then on tick callbacks call cancel() and onFinish
     * returns early, so the automatic jump to MainActivity5 cannot follow a navigation the user
     * already made.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick. The continue button uses it as the
     * length of the replacement timer; it stays 0 if no running tick has happened yet.
     */
    private long  timeRemaining= 0;
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hacer la aplicación estática portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Vista a utilizar
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialogo información
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and the countdown; closing the dialog
                // does not resume them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(Pause_5.this);
            }
        });

        // Recibir los datos de los ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo= "66fminpAxmw";

        // Cambiar el titulo del ejercicio actual
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cambiar el gif del ejercicio actual
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            // Reads the whole GIF asset into memory before handing it to the view. If opening or
            // reading fails, the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Calcular el numero de ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen de intensidad
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Dialogo descripcion
        final String name = ejercicioName;
        final String desc_dialog = ejercicioDesc;
        final String gif_dialog = ejercicioGif;
        final String video_dialog = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the rest timer is frozen while DetailActivityClases is in
                // front, and it stays frozen after returning until continue is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc_dialog);
                intent.putExtra("gif", gif_dialog);
                intent.putExtra("video", video_dialog);
                startActivity(intent);
            }
        });

        // Cargar anuncio banner bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Calcular el texto pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Compartir preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener valor tiempo de duracion y actualizar tiempo
        duration = Integer.parseInt("45");

        // Inicializar progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180f);

        // Inicializar timer
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar audio
        if(ttsManager==null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // Inicializar temporizador de descanso
        countDownTimer = new CountDownTimer(duration*1000, 100){
            public void onTick(long millisUntilFinished){
                // While paused or canceled, the first tick that arrives stops this timer instead
                // of updating the UI, so timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 44900 ms remaining displays as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100. The divisor is duration*10 = 450, so
                    // 45000 ms gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish(){
                if (isPaused || isCanceled) return;
                // Configuración del sonido de la alarma
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    // Decir nombre del ejercicio
                    ttsManager.initQueue(ejercicioName);
                }

                // Ocultar la barra de progreso antes de reiniciarla
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the same task that
                // share its affinity, not just this one; the arrow buttons below use finish()
                // instead.
                finishAffinity();
            }

        }.start();

        // Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog, so the returned instance is
                // not needed afterwards.
                final DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar entrenamiento
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a tap cannot start a second timer
                // alongside the active one.
                if (!isPaused) return;
                // Setear el texto de contunuar
                if (sharedPref.getBoolean("voz", true)) {
                    // Continuar
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the rebuilt timer tick even if a flag was set
                // earlier on this screen.
                isCanceled = false;

                // Reanudar temporizador de descanso
                long restante = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This new timer replaces the first one, which is cancelled just above.
                countDownTimer = new CountDownTimer(restante, 100){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // Decir nombre del ejercicio
                            ttsManager.initQueue(ejercicioName);
                        }

                        // Ocultar la barra de progreso antes de reiniciarla
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer is not cancelled here directly; its next tick sees isPaused
                // and stops itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Pausado
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Anterior ejercicio
        ImageView showLeft = (ImageView) findViewById(R.id.left);
        showLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the still-running timer neither updates
                // views nor fires its own transition.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, which is read from R.string.trx_07
                    // in onCreate.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView showRight = (ImageView) findViewById(R.id.right);
        showRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here; isPaused is untouched, so a paused countdown stays
        // paused when the screen becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of leaving, it opens the exit dialog and
        // pauses the countdown.
        final DialogCerrarRutina  dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Ad
    private void setUpBottomBanner() {
        // Request ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ad
        mBottomBanner.loadAd(adRequest);

        // Ad listener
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
        // Cancelling here keeps a pending tick or finish callback from reaching this activity's
        // views or starting MainActivity5 after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless exit dialog with a transparent background. Cerrar and
         * Continuar only dismiss it, leaving the countdown paused until the continue button is
         * tapped.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside also dismisses the dialog, with the
            // same effect as Cerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the timer cannot fire its own transition while
                    // this activity finishes and the workout's start screen,
                    // Clase6Nivel3Entreno15, opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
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
}
