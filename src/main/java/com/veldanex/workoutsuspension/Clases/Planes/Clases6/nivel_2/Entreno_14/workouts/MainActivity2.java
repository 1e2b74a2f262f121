/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name, an animated
 * GIF read from assets, a countdown text with a progress bar, and a bottom banner ad. A 35-second
 * timer started in onCreate updates the views every 100 ms. Pause, info, share, close and back set
 * the shared isPaused flag, so the next tick cancels that timer while timeRemaining keeps its last
 * value; Continue then starts a fresh timer from it. The left button, the right button and the end
 * of the countdown open Pause_2 or Pause_3 and finish this screen, with spoken cues and an end
 * whistle gated by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All timer state lives in instance fields, so the first timer, every timer created by Continue,
 * and every click listener read and write the same flags.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, before any click can be handled; every
     * spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    //Declaro sharedPreferences
    private SharedPreferences sharedPref;

    //Track whether the timer is currently running
    private boolean isPaused = false;
    /**
     * Holds the timer that is current now; Continue cancels it before replacing it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the dialog's exit button, and cleared only by
     * Continue; like isPaused, it makes the next tick cancel the timer and makes onFinish skip
     * moving on.
     */
    private boolean isCanceled = false;

    //Track timeRemaining
    private long timeRemaining = 0;

    //Initi duration
    private int duration;

    //Declaro la imagen de fondo (GIF)
    private GifImageView gifImageView;

    //Declaro el progressBar y el timer
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left; integer division truncates, so 12499 ms displays 12.
     */
    private TextView textView;

    //Declaro las vistas
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Strings para los videos de youtube
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //BANNER
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Previene rotar el teléfono
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_clase_ejercicio);

        //Acción para el buttonInfo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the countdown paused before the info dialog is
                // created with this activity as its context; the timer halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno14 dialog = new DialogInfoClases6Nivel2Entreno14(MainActivity2.this);
            }
        });

        //Strings para los videos de youtube
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        //VIDEO DE YOUTUBE/
        ejercicioVideo = "SzlE8B9SV6U";
        //SIGUIENTE EJERCICIO
        ejercicioNext = getResources().getString(R.string.z78);

        //Se ocultan los ejercicios que no se usan
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // ejer11 through ejer15 are hidden on this layout.
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Imágen de fondo
        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_06);

        //Añado los nombres de los ejercicios
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Añado el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array and hands it to the view; an IOException is
        // swallowed, so setup continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        /**VIDEO*/
        //Strings para los videos de youtube
        final String titulo1 = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent infoClases = new Intent(MainActivity2.this, DetailActivityClases.class);
                infoClases.putExtra("titulo", titulo1);
                infoClases.putExtra("desc", desc);
                infoClases.putExtra("gif", gif);
                infoClases.putExtra("video", video);
                startActivity(infoClases);
            }
        });

        //Obtains the preference values
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtiene el valor del ejercicio
        duration = Integer.parseInt("35");

        //Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();

        //Llamo a las funciones Button
        buttonContinuar();
        buttonPausa();
        buttonAtras();
        buttonSiguiente();
        //Botón cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it shows the confirm dialog and pauses
                // the countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir rutina
        ImageView shareRutina = (ImageView) findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the store link as plain text through a system chooser titled
                // "Share with".
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Obtiene el progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as progress falls toward 0.
        progressBar.setRotation(180);

        //Obtiene el TTS y sistema de Cuenta regresiva
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity as context.
        ttsManager.init(this);

        //Sistema de cuenta regrsiva
        long milisInFuture = duration * 1000;
        // With duration 35 the timer runs 35 * 1000 = 35000 ms and ticks every 100 ms.
        long countDownInterval = 100;

        // Create and start new timer
        countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {

            // Callback fired on regular interval
            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect only here, on the next tick: the timer cancels
                // itself, and timeRemaining keeps the last value written before the flag was set.
                if (!isPaused && !isCanceled) {
                    //Muestra los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Fraction of the duration left, scaled to 0 to 100: millisUntilFinished / (35
                    // * 10), so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                    int cuentaRegresiva = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(cuentaRegresiva);

                    //Update timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }

            // Callback fired when the time is up
            @Override
            public void onFinish() {
                // A finish that arrives while paused or after leaving does nothing, so an
                // abandoned exercise does not move on to the next one.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //Inicia el Gif cuando se comienza la aplicación
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible again; the countdown stays
        // paused until Continue is pressed.
        gifImageView.startAnimation();
    }
    //Para el Gif por defecto
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the timer and its flags are left as they are.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks for confirmation and pauses, and only the dialog's
        // exit button leaves the workout.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the wrapper object
     * itself holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //Sin Titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Se puede cancelar
            dialog.setCancelable(true);
            //Se establece el fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Se establece el layout del cuadro de diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the Continue button both only dismiss the dialog; the countdown
            // stays paused until the screen's own Continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled makes a late onFinish do nothing. finishAffinity then
                    // closes this activity and the activities below it in the task, and the plan
                    // screen Clase6Nivel2Entreno14 is started in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sistema de cuenta regresiva.
     */


    //Botón continuar
    private void buttonContinuar() {
        //Obtiene el botón de continuar
        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue works only while paused, that is, after a pause, info, share, close or
                // back action has set isPaused.
                if (!isPaused) return;
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts so its ticks are not
                // cancelled; an older timer could also resume ticking, which is why it is
                // cancelled below.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long milisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling before the reference is overwritten keeps an older instance from
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved timeRemaining. For example, pausing at 20400 ms
                // resumes with the text showing 20 and the progress at 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {

                    // Callback fired on regular interval
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration rather than by timeRemaining, so
                            // the bar continues from where it stopped instead of refilling.
                            int cuentaRegresiva = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(cuentaRegresiva);

                            //Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }

                    // Callback fired when the time is up
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "continue" cue is spoken only when the "voz" preference is on; it defaults
                // to true when unset.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
    }

    //Botón Pausa
    private void buttonPausa() {
        //Obtiene el botón de pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the animation and sets isPaused; the timer stops on its next tick,
                // and Continue restarts it from timeRemaining.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });
    }

    //Botón Atrás
    private void buttonAtras() {
        //Obtiene el botón de atrás
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish cannot also open Pause_3.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Speaks the pause text followed by this exercise's own name, whereas the
                    // right button speaks ejercicioNext.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Calling overridePendingTransition(0, 0) right after startActivity suppresses the
                // transition animation; finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Botón Siguiente
    private void buttonSiguiente() {
        //Obtiene el botón de siguiente
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left button, but it announces the next exercise and
                // opens Pause_3.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Reached only from onFinish when neither flag is set. It clears the bar, plays the whistle
     * and speaks the next exercise as the preferences allow, then opens Pause_3 and finishes, as
     * the right button does.
     */
    private void onCountdownFinish() {

        //Resetea el progressBar
        progressBar.setProgress(0);

        //Suena un pito al finalizar
        boolean pito = sharedPref.getBoolean("pito", true);
        // "pito" defaults to true when unset, so the whistle plays unless it has been turned off.
        if(pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Dice en que ejercicio se debe continuar
        boolean voz = sharedPref.getBoolean("voz", true);
        if(voz) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Bottom Banner.
     */

    private void setUpBottomBanner() {

        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks below are empty.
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
        // Resumes the banner along with the activity, and onPause pauses it, so the ad view
        // follows the activity lifecycle.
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
        // Cancels the current timer so its callbacks stop touching the views and starting screens
        // after the activity is destroyed; the banner is then destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
