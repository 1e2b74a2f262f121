/*
 * Runs one timed suspension-training exercise screen: it shows the exercise's animated GIF, counts
 * down fifty seconds with a number and a progress bar, then opens the following pause screen. The
 * flags isPaused and isCanceled are shared with the countdown's tick callback, which cancels its
 * own timer as soon as either flag is set. timeRemaining keeps the last ticked value, so the
 * continue button can build a new timer from that point. Pause, info, share, back and close only
 * set isPaused, while left, right, the natural finish and the exit dialog set isCanceled and
 * leave; voice prompts depend on the "voz" preference and the whistle on "pito".
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 50 in onCreate; the progress formula divides by duration
     * * 10, so it must not be zero.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by every action that halts the countdown; the continue button acts only while it is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so a timer still running neither updates the views nor
     * calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, used as the start value when the continue
     * button rebuilds the timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Registered as a test device on each banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation keeps a rotation from recreating the activity, which would run
        // onCreate again and start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTÓN INFO### #############################################
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused, so the countdown cancels itself on its next tick
        // while the info dialog is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(MainActivity8.this);
            }
        });

        // Valores pasados del main a la clase
        final String titu = new String(this.ejercicioName = getResources().getString(R.string.trx_06));
        // Like titu, each final local also stores its value into the matching field; the info
        // listener below captures these finals. Name and description both read trx_06.
        final String des = new String(this.ejercicioDesc = getResources().getString(R.string.trx_06));
        final String g = new String(this.ejercicioGif = "trx_06.gif");
        final String v = new String(this.ejercicioVideo = "k7OD8v9VTC8");
        // Name of the following exercise, spoken when moving forward or when the countdown ends.
        this.ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(getResources().getString(R.string.trx_06));

        // Ejer 1
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if reading fails, the
        // view stays empty and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede cargar, se continúa sin animación.
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise, passing title, description, GIF file and
        // video id as the extras "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ocultamos las imagenes de los ejercicios que no se usan
        ejer = (ImageView) findViewById(R.id.ejer11);
        // Only ejer8 is shown with its icon; the slots ejer11 to ejer15 are removed from the
        // layout.
        ejer.setVisibility(View.GONE);
        ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setVisibility(View.GONE);
        ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setVisibility(View.GONE);
        ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setVisibility(View.GONE);
        ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 50-second exercise, so the first timer below starts at 50 * 1000 = 50,000 ms.
        duration = Integer.parseInt("50");

        //ANUNCIOS ##################################################
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ################################################ BOTON CONTINUAR ######################################################
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer before replacing it, so two timers never write the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante guardado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));
                            // Percentage of time left: with duration 50 the divisor is 500, so
                            // 25,000 ms gives 50 and 50,000 ms gives 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en una variable de instancia global
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how a pause takes effect: the flag is read on the next tick,
                            // about 100 ms later, and timeRemaining keeps the last accepted value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer cancelled by a pause or by leaving must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                // Iniciar el contador con el tiempo restante
                countDownTimer.start();
                // Speaks the resume prompt only when the "voz" preference is on, which is also the
                // default when it has never been set.
                boolean sonidoActivado = sharedPref.getBoolean("voz", true);
                if (sonidoActivado) {
                    String speak = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(speak);
                }
            }
        });

        // ################################################ BOTON PAUSA ######################################################
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                boolean sonidoActivado = sharedPref.getBoolean("voz", true);
                if (sonidoActivado) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });

        // ################################################ BOTON LEFT ######################################################
        ImageView backward = (ImageView)findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer from updating or finishing, then the
                // screen announces a pause with this exercise's name, opens Pause_8 without a
                // transition animation and closes itself.
                isPaused = true;
                isCanceled = true;
                boolean sonidoActivado = sharedPref.getBoolean("voz", true);
                if (sonidoActivado) {
                    String a = getResources().getString(R.string.pausa);
                    String b;
                    b = ejercicioName;
                    ttsManager.initQueue(a + b);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ################################################ BOTON RIGHT ######################################################
        ImageView forward = (ImageView)findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but announces the next exercise and opens
                // Pause_9, the same screen a finished countdown leads to.
                isPaused = true;
                isCanceled = true;
                boolean sonidoActivado = sharedPref.getBoolean("voz", true);
                if (sonidoActivado) {
                    String a = getResources().getString(R.string.pausa);
                    String b;
                    b = ejercicioNext;
                    ttsManager.initQueue(a + b);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón CERRAR ########################################################
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; the dialog's own buttons decide whether the routine
        // ends.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Configurar la acción del botón Close
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón COMPARTIR ########################################################
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Configurar la acción del botón Share
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; the countdown stays paused
                // until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progress bar and counter
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // TTS is set up before the first countdown starts; the button listeners that use
        // ttsManager run only after onCreate returns.
        ttsManager.init(this);

        // show starting values
        long millisUntilFinished = duration * 1000;
        // First timer for the full duration; its callbacks follow the same rules as the one built
        // by the continue button.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Reached only when the time ran out with neither flag set.
                onCountdownFinish();
                }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Animation follows visibility: it restarts whenever the screen becomes visible and stops
        // in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    // mostrar cuadro de dialogo al preionar botón de retroceso
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Sets the bar to zero, because the last tick can leave it above zero, plays the whistle and
     * speaks the next exercise if their preferences allow, then opens Pause_9 and closes this
     * screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        boolean bpito = sharedPref.getBoolean("pito", true);
        if (bpito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean sonidoActivado = sharedPref.getBoolean("voz", true);
        if (sonidoActivado) {
            String a = getResources().getString(R.string.pausa);
            String b;
            b = ejercicioNext;
            ttsManager.initQueue(a + b);
        }

        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // M E T O D O S   A N U N C I O S ##########################################################

    private void setUpBottomBanner() {
        // Each banner request marks DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {
                // Código a ejecutar cuando se carga el anuncio banner
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity's own lifecycle.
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

    // C U A D R O   D E   D I A L O G O ##########################################################
    private class DialogCerrarRutina {
        // ################ --- DIALOG CERRAR RUTINA --- ###################
        private DialogCerrarRutina (Context context) {
            // Builds a cancelable, untitled dialog with a transparent background around the custom
            // exit layout.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Obtener referencias a los botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Configurar OnClickListener para cada botón
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as left, closes every activity of this task below and
                    // including this one, then opens the routine overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; resuming the countdown still needs
                    // the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
