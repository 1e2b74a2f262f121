/*
 * Shows a ten-second get-ready countdown before the exercise screen MainActivity7, with the
 * exercise title, a GIF read from assets, a tinted progress icon and a bottom banner ad. The flags
 * isPaused and isCanceled and the field timeRemaining are shared by the click handlers and both
 * countdown timers. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. The resume icon then builds a fresh timer from timeRemaining. When time runs out, a
 * whistle and the spoken exercise name play if enabled, and MainActivity7 opens.
 */
package com.veldanex.workoutsuspension.Clases.Clases14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.DialogInfoClases14NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;

    /**
     * Both flags are checked by each tick and by onFinish. isPaused is set by pause, info, share,
     * close and back. isCanceled is set when leaving through the arrows or quitting. Either flag
     * stops the countdown from advancing or navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished written by a running tick. A paused timer cancels itself
     * without writing here, so this keeps the value from the tick before the pause, and the resume
     * icon restarts from it.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //==================Forzar orientacion Vertical========================

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //==========================
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //==========================MOSTRAR  TITULO************
        TextView mClaseTitulo = (TextView) findViewById(R.id.titulo);
        mClaseTitulo.setText(ejercicioName);

        //==========================Gif=======================

        //cargar gif en activity (los gif estan dentro de assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        // The whole asset is read into a byte array and handed to the view. If opening or reading
        // throws, setBytes and startAnimation are skipped and the countdown still runs.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //=========================ICONO ROJO PARA INDICAR EL EJERCICIO ACTUAL****************************
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but replaces its colors with the tint.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //==================================================================================================

        //imagen colapsable para mostrar descripcion ejercicio -- Toolbar
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_14);

        //======================CLICK EN circulo i Abrir ACTIVITY DETAIL/ EJERCICIOS ====================

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mIrActivityInfoEjercicio = (LinearLayout) findViewById(R.id.info);
        mIrActivityInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the countdown. Returning from the
                // detail screen does not clear it, so the countdown stays stopped until the resume
                // icon is tapped.
                isPaused = true;
                //============pasar data a DetailActivityClases================
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //=================boton i Ir dialogoInfo1=====================================

        ImageView mIrDialogoInfo1 = (ImageView) findViewById(R.id.buttonInfoClases);
        mIrDialogoInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown in the same way as the info row; it stays stopped after the
                // dialog closes.
                isPaused = true;
                DialogInfoClases14NoEquip dialogInfo = new DialogInfoClases14NoEquip(Pause_7.this);  //Abrir Dialogo
            }
        });

        //==========================================================Anuncios Admob==============================================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, since setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();
        //====================================================PAUSA=======================================

        TextView mTextViewPausa = (TextView) findViewById(R.id.textPausa);
        mTextViewPausa.setText(R.string.preparate);


        //Estoy obteniendo el tiempo PAUSA para mostrar la cuenta regresiva de segundos/milisegundos........
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempoPause = "10";            // forzar que el tiempo de Pausa es 10 seg. Y no viene de Settings
        // duration also sets the progress divisor in both onTick bodies, so the bar always spans 0
        // to 100 whatever this value is.
        duration = Integer.parseInt(tiempoPause);

        //===============CIRCULO DE PROGRESS BAR=================
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped as the progress value falls.
        progressBar.setRotation(180);
        //=============CIRCULO DE PROGRESS BAR=====================
        textView = (TextView) findViewById(R.id.timer);
        // text-to-speech
        ttsManager = new TTSManager();
        // init runs before the timer and the listeners, which call initQueue.
        ttsManager.init(this);
        //duration = tiempo en segundos.......Ahora convertir en mlliseg.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Built with a 100 ms interval argument and started at once. The resume handler later
        // cancels this instance and replaces it.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows 9 and 950 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Está vacío el progressBar hasta que se recibe un numeros que se van mostrando en la parte interna.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly. The first tick after a flag is set
                    // cancels it here and leaves timeRemaining untouched.
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a timer that ran out after a pause or after leaving the screen from
                // playing sounds or opening the next screen.
                if (isPaused || isCanceled) return;

                // Both preference reads default to true, so the whistle and the voice play when
                // the settings were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }

                // vaciar la barra al terminar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones beneath it in the task that
                // share its affinity, so back from MainActivity7 does not return to this pause
                // screen.
                finishAffinity();
            }
        }.start();

        //=============BOTON Cerrar Activity, cerrar rutina***************BOTON Cerrar Activity======================================================

        ImageView buttonCloseRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCloseRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the quit dialog at once. The countdown is
                // paused too, and dismissing the dialog leaves it paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //=============boton Compartir la app=========================

        ImageView mCompartir = (ImageView) findViewById(R.id.buttonShare);
        mCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the chooser closes, until the resume icon is
                // tapped.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //========icono SEGUIR CORRIENDO ******************icono SEGUIR CORRIENDO =============

        ImageView seguirCorriendo = (ImageView) findViewById(R.id.continuar);
        seguirCorriendo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTTS);
                }

                //reanudar el gif al continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;
                // Resumes from the last tick's value. For example, pausing at 6300 ms restarts
                // with 6300 ms left, and the bar continues from 63.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old instance so only one timer can tick and reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Está vacío el progressBar hasta que se recibe un numeros que se van mostrando en la parte interna.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer, so any change to it must be made in
                    // both places.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTTS = ejercicioName;
                            ttsManager.initQueue(textTTS);
                        }
                        // vaciar la barra al terminar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //============BOTON PAUSA ===============****************PAUSA pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detener el gif al pausar
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick, and only
                // the resume icon restarts the countdown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTTS);
                }
            }
        });
        //=================flecha IZQUIERDA ==========================
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well as isPaused keeps the still-running timer from
                // reaching onFinish and opening MainActivity7 after this screen has moved to
                // MainActivity6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks ejercicio0Name, which is set from the same string resource as
                    // ejercicioName.
                    String textTTS = ejercicio0Name;
                    ttsManager.initQueue(textTTS);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        //=================flecha DERECHA  ==========================
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }
                // Skips the rest of the pause and opens the same exercise screen the countdown
                // would reach.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused holds, while
        // the countdown itself stays paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //=================================BOTON BACK: muestra el dialogo de cerrar rutina=============================
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the quit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //=================Dialogo para cerrar la rutina y volver a Clase14Activity ====
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or the back key only dismisses the dialog, like the
            // X and continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonXCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir exits, and buttonContinuar only dismisses.
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //============ X cerrar dialogo *********
            buttonXCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            //===========Boton Salir: cierra la rutina y vuelve a Clase14Activity =============
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled first stops any pending tick or finish callback from
                    // navigating while this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only marks the activity to close, so this startActivity still runs
                    // and opens Clase14Activity.
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
                }
            });
            //===============  continuar: cierra el dialogo ================
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    //==========================================================Anuncios Admob==============================================================
    private void setUpBottomBanner() {


        // addTestDevice marks the device with this ID as a test device, so it is served test ads.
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
        if (mBottomBanner != null) {
            // Passes the activity's resume and pause on to the banner, and onDestroy releases it.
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
        if (countDownTimer != null) {
            // Stops the countdown, so its onFinish cannot start MainActivity7 after the activity
            // is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
