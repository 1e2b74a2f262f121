/*
 * Runs one timed exercise screen of a class routine: it shows the exercise title, a GIF read from
 * assets and a 25-second countdown with a circular progress bar, plus optional spoken cues and a
 * whistle. A CountDownTimer updates the seconds text and the bar on each tick and records
 * timeRemaining. The flags isPaused and isCanceled are set by the pause, info, share, close, back
 * and arrow actions, and they make the timer cancel itself and skip its finish step. The continue
 * button replaces the timer with a new one that starts from timeRemaining. When the countdown
 * ends, or the next arrow is pressed, the screen opens Pause_3 and finishes; the previous arrow
 * opens Pause_2 instead.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds; it sets the starting milliseconds and is also the divisor
     * base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    // For the voice
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both arrows; only the continue button clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left; it also stops onFinish from navigating, and only continue
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining=0;
    /**
     * Passed to addTestDevice so this device is registered as a test device for ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anula la rotación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region Guardar textos
        ejercicioName = getResources().getString(R.string.est_16);
        ejercicioDesc = getResources().getString(R.string.Desc_est_16);
        // The GIF name is an asset path read below and also passed to the detail screen, while the
        // video value is only forwarded in the detail intent.
        ejercicioGif = "est_16.gif";
        ejercicioVideo = "odv9Dx2dkv0";
        // ejercicioNext is spoken when the user moves forward, whether by the next arrow or at the
        // natural end of the countdown.
        ejercicioNext = getResources().getString(R.string.est_17);
        //endregion

        //region Establece las imagenes de los materiales necesarios
        // Se ponen todas en invisible
        ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        // GONE, unlike INVISIBLE, removes these eight images from the layout so they take no
        // space.
        findViewById(R.id.ejer8).setVisibility(View.GONE);
        findViewById(R.id.ejer9).setVisibility(View.GONE);
        findViewById(R.id.ejer10).setVisibility(View.GONE);
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);
        //endregion
        //region Establece la primera imagen
            ImageView img = findViewById(R.id.image);
            img.setImageResource(R.drawable.est_clases_08);
        //endregion
        //region TITULO EJERCICIO
        TextView titulo= findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
        //endregion

        //region Formato del GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; if reading fails
        // the exception is dropped, the GIF area stays empty and the rest of the screen still sets
        // up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //endregion

        //region DESCRIPCION DEL EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
            ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way the pause button
                // does, so on return the user resumes it with continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        //region SHARED_PREFERENCES
        //pilota la preferencia para saber si estás usando la voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //endregion

        //region Duración del ejercicio en segundos
        duration = Integer.parseInt("25");
        //endregion

        //region Banner publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since the setup loads the ad into it.
        setUpBottomBanner();
        //endregion

        //region Configurar botón para continuar
        ImageView button_continuar = findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running countdown is left untouched; continue acts only after something has
                // paused it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // reanuda el temporizador con el tiempo restante
                long initialTime = timeRemaining;
                // The old timer is cancelled so only one timer writes timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement counts down from the saved milliseconds; for example, after a
                // pause with 12,300 ms left it restarts at 12,300 and the bar resumes at 49.
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer checks the flags on its next tick and cancels itself. A pause
                        // or exit takes effect within about 100 ms, and timeRemaining keeps the
                        // last value written before that.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates to whole seconds, so 24,900 ms shows 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // porcentaje del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 25 the divisor is 250, so 25,000 ms gives 100, 12,500
                            // ms gives 50, and the value falls toward 0 as time runs out.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or exit does not navigate; only
                        // an uninterrupted run calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //pone la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        //endregion

        //region Configurar botón para pausa
        ImageView button_pausa = findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining for continue.
                gifImageView.stopAnimation();
                //pone la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        //endregion

        //region Configurar botón para volver
        ImageView button_anterior = findViewById(R.id.left);
        button_anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer stops and its onFinish cannot
                // also open Pause_3 after this screen has gone to Pause_2.
                isPaused = true;
                isCanceled = true;
                //pone la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pausa = getResources().getString(R.string.pausa);
                    //alterna mensaje con el nombre del ejercicio
                    String texto = ejercicioName;
                    ttsManager.initQueue(sn_Pausa+texto);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate, and finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Configurar botón para siguiente Button_Ejer1
        ImageView button_siguiente = findViewById(R.id.right);
        button_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //pone la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_Pausa = getResources().getString(R.string.pausa);
                    //alterna mensaje con el nombre del ejercicio siguiente
                    String texto = ejercicioNext;
                    ttsManager.initQueue(sn_Pausa+texto);
                }
                // Skipping forward leads to the same Pause_3 screen that the natural end of the
                // countdown opens.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region BOTÓN PARA CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it; the countdown is paused meanwhile
                // and stays paused after a plain dismiss until continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region BOTÓN PARA COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser offers any app that accepts plain text, and the countdown stays
                // paused after the user returns.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion

        //region >>>> Pone en marcha el temporizador
        //rotación progreso circular
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        //textView
        textView = findViewById(R.id.timer);

        // Initialize textToSpeech
        ttsManager = new TTSManager();
        // progressBar, textView and ttsManager are assigned before the first timer starts because
        // onTick and onCountdownFinish use them; the listeners set up above only fire after
        // onCreate returns.
        ttsManager.init(this);

        // 25 seconds becomes 25,000 ms; the second constructor argument below is the tick interval
        // in ms.
        long initialTime = duration * 1000;

        // This first timer has the same tick and finish logic as the one that continue builds, and
        // continue replaces it after a pause.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    //endregion

    //region Animar el Gif al abrir el activity
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts whenever the screen becomes visible, including on return from the detail
        // or share screens; the countdown itself stays paused until continue.
        gifImageView.startAnimation();
    }
    //endregion

    //region Parar la animación del gif al cerrar
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden keeps it from running behind the detail, share or
        // next screens.
        gifImageView.stopAnimation();
    }
    //endregion

    //region Al pulsar hacia atrás, saltará el método del cuadro de diálogo de salida
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; like the close button, it opens the exit dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //endregion

    //region Cuadro de diálogo al pulsar cerrar
    private class DialogCerrarRutina{
        /**
         * Builds and shows the exit dialog in one step, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(final Context contexto){

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a touch outside dismiss the dialog, which has the same
            // effect as the X and continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BOTONES
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Al hacer clic en X cierra el cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Al hacer clic en salir detiene el temporizador y vuelve a la clase
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
                }
            });

            //Al hacer clic en continuar cierra el cuadro de diálogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly because the last tick may have left it just above zero.
        progressBar.setProgress(0);
        // make whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // speech the pause with the next exercise name
        if (sharedPref.getBoolean("voz", true)) {
            String sn_Pausa = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(sn_Pausa+texto);
        }
        // The end of the countdown leads to the same Pause_3 screen as the next arrow.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks the configured device as a test device; the listener callbacks below
        // do nothing.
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
        // The null check guards calls that come before the banner view has been found.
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
        // Cancelling here stops any pending tick or finish from touching views or opening Pause_3
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
