/*
 * Runs one timed exercise step of a workout. It plays the exercise GIF from assets and counts down
 * 35 seconds, shown as whole seconds and on a progress bar, then opens a pause screen. A
 * CountDownTimer ticking every 100 ms reads the shared flags isPaused and isCanceled. The pause,
 * info, share, close and back actions only set those flags, and the continue button builds a fresh
 * timer from timeRemaining. Finishing or using the left and right buttons can speak a phrase
 * through TTSManager, starts Pause_2 or Pause_3, and finishes this activity. A bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity{

    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) switches, both treated
     * as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by info, pause, share, close and back; only the continue button sets it back to
     * false. Every timer callback checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so neither a pending tick nor onFinish should act. It
     * is cleared again only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it feeds both the starting millis and the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    //nombre ejercicio actual
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Establecer solamente orientación vertical.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_info_clases =  findViewById(R.id.buttonInfoClases);
        // Opens the training info dialog and pauses. The timer cancels itself on its next tick and
        // stays stopped until the continue button is pressed.
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity2.this);     //Dialogo que muestra los datos del entrenamiento
            }
        });

        //Asignar nombre del ejercicio, GIF
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_17);

        //Asignar imagen de cabecera
        ImageView cabecera =  findViewById(R.id.image);
        cabecera.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF del ejercicio
        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; if the asset cannot be opened, the
        // view stays empty and setup goes on.
        try {
            InputStream streamGif = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        d_tool_8();

        //Botón Información
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout =  findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Usamos las preferencias por defecto
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "35";
        // Parses to 35 seconds; the countdown below therefore runs 35,000 ms.
        duration = Integer.parseInt(duration2);

        //Anuncio de google admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Presses while the timer is running are ignored, so a second timer is never
                // started beside a live one.
                if (!isPaused) return;
                // Resume the timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any old timer before the field is replaced, so two timers never drive
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last shown value; for example, paused at 20,400 ms, the new
                // timer counts down from 20,400 ms, not from 35,000 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34,950 ms shows "34" and the last
                            // second shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 350, so 35,000 ms gives 100, 17,500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A pause set in the last 100 ms may not be seen by a tick before the
                        // finish, so the finish checks the flags again.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume phrase only when speech is enabled.
                if(sharedPref.getBoolean("voz",true)) {
                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiter);
                }
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause the timer
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String sPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPause);
                }
                // Only sets the flag; the running timer cancels itself on its next tick, as noted
                // on the timer below.
                isPaused = true;
            }
        });

        //izquierda
        ImageView izquierda = findViewById(R.id.left);
        // Sets both flags before leaving so that a tick still pending cancels the timer and
        // onFinish cannot also launch Pause_3.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioDesc = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name before
                    // opening Pause_2.
                    ttsManager.initQueue(pausa +ejercicioDesc);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Switches screens with no animation, and finish removes this step so back does
                // not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //derecha
        ImageView derecha = findViewById(R.id.right);
        // Same leave sequence as the left button, but it announces the next exercise and opens
        // Pause_3, like a natural finish without the whistle.
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioDesc = ejercicioNext;
                    ttsManager.initQueue(pausa +ejercicioDesc);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses. The timer stays stopped after the
                // dialog is dismissed until the continue button is pressed.
                new DialogCerrarRutina(MainActivity2.this);  //Dialogo para cerrar la rutina
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser and pauses this
                // step.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // The bar is rotated so that it drains in the opposite direction on screen as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);                                           //Rotar barra de progreso 180 grados
        textView =  findViewById(R.id.timer);
        // Created here, after the listeners are set, but still before any click can run, since
        // clicks are only handled after onCreate returns.
        ttsManager = new TTSManager();                                           //Crear instancia de la clase TTSManager
        ttsManager.init(this);                                                  //Inicializar la instancia de TTSManager

        // 35 * 1000 is computed as an int and widened to 35,000 ms.
        long millis = duration * 1000;                                          //Milisegundos duración
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // Every pause path only sets a flag, and the next tick (within 100 ms) cancels the
                // timer, so timeRemaining keeps the value from the last tick shown.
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF each time the activity becomes visible, for example after returning from
     * the detail screen; the isPaused flag and the timer are not changed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Botón atrás: abre el diálogo para cerrar la rutina
    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour: back never finishes this activity directly; it
        // opens the close dialog and pauses instead.
        new DialogCerrarRutina(MainActivity2.this);  //Dialogo para cerrar la rutina
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; the instance is not kept, and the dialog's
         * own buttons hold all later behaviour.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // Transparent window background, so only the dialog layout's own shape is drawn.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon and the continue button both only dismiss the dialog, leaving
                    // the step paused.
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marked canceled first so that no timer callback can open a pause screen
                    // after the routine is left.
                    isCanceled = true;
                    dialog2.dismiss();
                    // Finishes this activity and the ones below it in the same task, then starts
                    // the routine screen Clase6Nivel3Entreno15.
                    finishAffinity();
                    startActivity(new Intent(MainActivity2.this.getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        }
    }


    /**
     * Puts the ic_tool_8 drawable into the ejer2 image view.
     */
    private void d_tool_8() {
        ImageView imageView2 =  findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_tool_8);
    }

    // Runs when the countdown timer finishes
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // Play a whistle sound when the countdown finishes
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            // Announces the next exercise before Pause_3 opens, the same as the right button.
            String ejercicioDesc = ejercicioNext;
            ttsManager.initQueue(pausa +ejercicioDesc);
        }
        // Start Pause activity
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Anuncio de google admob
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, loads it into the banner and
        // sets a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() { }
            public void onAdClosed() { }
        });
    }
    /**
     * Used only by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity; the null checks guard against a view
        // that was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish runs against a destroyed activity, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
